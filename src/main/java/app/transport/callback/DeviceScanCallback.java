/*
 * TransportController runs both on its worker; results that arrive after a stop or timeout are
 * dropped.
 */
package app.transport.callback;

import android.bluetooth.BluetoothDevice;

/** Devices a scan finds, and the end of its time. */
public interface DeviceScanCallback {
	void onDeviceFound(BluetoothDevice device, int rssi);

	void onScanTimeout();
}
