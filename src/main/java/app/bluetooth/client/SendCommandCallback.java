/*
 * Handles link events during send and sendWithParams by writing an error into client.result, which
 * those methods created just before sending, then waking the waiting thread: -2 for a drop or
 * timeout, -3 for an error. A drop is also passed to the receiver; onConnect only logs.
 */
package app.bluetooth.client;

import app.transport.callback.ConnectionCallback;

import etc.cgutech.bluetoothboxapi.LogHelper;

class SendCommandCallback implements ConnectionCallback {
    final BluetoothBoxClient client;

    SendCommandCallback(BluetoothBoxClient client) {
        this.client = client;
    }

    @Override
    public void onConnect() {
        LogHelper.LogW("BluetoothBoxAPI", "发送数据时，蓝牙连接成功响应");
    }

    @Override
    public void onDisconnect() {
        this.client.result.setErrCode(-2);
        this.client.result.setErrMessage("获取信息时，蓝牙连接断开");
        if (this.client.receiver != null) {
            this.client.receiver.onDisconnect();
        }

        this.client.unlock("sendCmdCallback&onDisconnect");
    }

    @Override
    public void onTimeout() {
        LogHelper.LogW("BluetoothBoxAPI", "发送数据时，蓝牙连接超时");
        this.client.result.setErrCode(-2);
        this.client.result.setErrMessage("获取信息超时");
        this.client.unlock("sendCmdCallback&onTimeout");
    }

    @Override
    public void onError(String message) {
        this.client.result.setErrCode(-3);
        this.client.result.setErrMessage("获取信息时，发生异常");
        this.client.unlock("sendCmdCallback&onError");
    }
}
