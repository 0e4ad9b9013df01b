/*
 * Ends the wait in disconnect: disconnect, timeout and error all record code 0 and wake the
 * waiting thread, so the caller sees success whichever of them fires, while onConnect only logs.
 */
package app.bluetooth.client;

import app.transport.callback.ConnectionCallback;

import etc.cgutech.bluetoothboxapi.LogHelper;

class DisconnectCallback implements ConnectionCallback {

    final BluetoothBoxClient client;

    DisconnectCallback(BluetoothBoxClient client) {
        this.client = client;
    }

    @Override
    public void onConnect() {

        LogHelper.LogD("BluetoothBoxAPI", "disConnectCallback:蓝牙连接成功");

    }

    @Override
    public void onDisconnect() {
        this.client.setResult(0, "连接成功断开");
        this.client.unlock("disConnectCallback&onDisconnect");
    }

    @Override
    public void onTimeout() {
        this.client.setResult(0, "连接成功断开");
        this.client.unlock("disconnectCallback&onTimeout");
    }

    @Override
    public void onError(String message) {
        this.client.setResult(0, "连接成功断开");
        this.client.unlock("disconnectCallback&onTimeout");
    }
}
