/*
 * Drives the scan phase of connect: each found device whose name ends with client.deviceName gets
 * a 5000 ms connect with connectCallback, which later wakes the waiting thread, while a scan
 * timeout records -1 and wakes it directly.
 */
package app.bluetooth.client;

import app.transport.callback.DeviceScanCallback;
import app.transport.core.TransportManager;

import android.bluetooth.BluetoothDevice;

import etc.cgutech.bluetoothboxapi.LogHelper;

class ScanCallback implements DeviceScanCallback {
    final BluetoothBoxClient client;

    ScanCallback(BluetoothBoxClient client) {
        this.client = client;
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi) {
        LogHelper.LogD("BluetoothBoxAPI", "扫描到蓝牙" + bluetoothDevice.getName());
        // Suffix match: deviceName "123" matches a device named "ABC123"; unnamed devices are
        // skipped, and each matching device found starts its own connect.
        if (bluetoothDevice.getName() != null && bluetoothDevice.getName().endsWith(this.client.deviceName)) {
            try {
                TransportManager.getInstance().getController().connect(bluetoothDevice, 5000, this.client.connectCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onScanTimeout() {
        LogHelper.LogD("BluetoothBoxAPI", "扫描超时");
        this.client.setResult(-1, "连接超时");
        this.client.unlock("ScanCallback&onScanTimeout");
    }
}
