/*
 * Handles link events during transCommand: errors go into client.result (-2 on a drop, -1 on
 * timeout, -3 on error), a drop is also forwarded to the receiver, and each wakes the waiting
 * thread. transCommand returns transResult, not result, so after these it returns 0 unless
 * TransCallback set it.
 */
package app.bluetooth.client;

import app.transport.callback.ConnectionCallback;

class TransDisconnectCallback implements ConnectionCallback{

    final BluetoothBoxClient client;

    TransDisconnectCallback(BluetoothBoxClient client) {
        this.client = client;
    }

    @Override
    public void onConnect() {
    //连接成功
    }

    @Override
    public void onDisconnect() {
    //连接断开
        this.client.result.setErrCode(-2);
        this.client.result.setErrMessage("获取信息时，蓝牙连接断开");
        if (this.client.receiver != null) {
            this.client.receiver.onDisconnect();
        }

        this.client.unlock("transCommand&onDisconnect");
    }

    @Override
    public void onTimeout() {
    // 连接超时
        this.client.result.setErrCode(-1);
        this.client.result.setErrMessage("获取信息超时");
        this.client.unlock("transCommand&onTimeout");
    }

    @Override
    public void onError(String message) {
    //连接异常
        this.client.result.setErrCode(-3);
        this.client.result.setErrMessage("获取信息时，发生异常");
        this.client.unlock("transCommand&onError");
    }
}
