/*
 * Relays the results of scan to the caller's BluetoothScanCallback: a found device is reported by
 * name and a scan timeout as onTimeout, with both skipped when no callback was given. It never
 * touches the client's fields or the waiting flag, so scan returns without blocking.
 */
package app.bluetooth.client;

import app.transport.callback.DeviceScanCallback;

import android.bluetooth.BluetoothDevice;

import etc.cgutech.bluetoothboxapi.callback.BluetoothScanCallback;

class ScanCallbackAdapter implements DeviceScanCallback {
    final BluetoothBoxClient client;
    final BluetoothScanCallback callback;

    ScanCallbackAdapter(BluetoothBoxClient client, BluetoothScanCallback bluetoothScanCallback) {
        this.client = client;
        this.callback = bluetoothScanCallback;
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi) {
        if (this.callback != null) {
            this.callback.onScan(bluetoothDevice.getName());
        }

    }

    @Override
    public void onScanTimeout() {
        if (this.callback != null) {
            this.callback.onTimeout();
        }

    }
}
