/*
 * A single shared helper that asks Android for the default adapter on every call. getAdapter gives
 * null on a phone without Bluetooth, which isEnabled checks, so check isEnabled before using
 * getAdapter.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;

public class BluetoothAdapterHelper {
	private static final BluetoothAdapterHelper instance = new BluetoothAdapterHelper();

	public static BluetoothAdapterHelper getInstance() {
		return instance;
	}

	/** The phone's default adapter, asked anew each time. */
	public BluetoothAdapter getAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	/** True when the phone has Bluetooth and it is on. */
	public boolean isEnabled() {
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}
}
