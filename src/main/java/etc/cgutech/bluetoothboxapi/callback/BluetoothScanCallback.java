/*
 * Receives a scan's results: a name for each box seen, then a timeout, or an error message when
 * scanning cannot begin.
 */
package etc.cgutech.bluetoothboxapi.callback;

/**
 * Implemented by the app and given to scan: each box found by name, the end of the scan, or why
 * it could not start.
 */
public interface BluetoothScanCallback {
	boolean onScan(String name);

	void onTimeout();

	void onError(String message);
}
