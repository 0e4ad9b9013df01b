/*
 * Completes send and sendWithParams: a reply is stored in client.result as hex text with its
 * channel and errCode 0, while a send timeout sets errCode -1; both then wake the waiting thread
 * and return true.
 */
package app.bluetooth.client;

import app.transport.callback.DataCallback;

import etc.cgutech.bluetoothboxapi.LogHelper;
import etc.cgutech.bluetoothboxapi.Utils;

class SendReceiveCallback implements DataCallback {
    final BluetoothBoxClient client;

    SendReceiveCallback(BluetoothBoxClient client) {
        this.client = client;
    }

    @Override
    public boolean onRecv(String channel, byte[] data) {
        LogHelper.LogD("synBluetoothBoxAPI", "接收到数据   channel:" + channel + ", data:" + Utils.bytesToHexString(data));
        String hexData = Utils.bytesToHexString(data);
        // result must already exist; send and sendWithParams create it before starting the
        // request.
        this.client.result.setRecvChannel(channel);
        this.client.result.setRecvData(hexData);
        this.client.result.setErrCode(0);
        this.client.result.setErrMessage("获取信息成功");
        this.client.unlock("receiver&onRecv");
        return true;
    }

    @Override
    public boolean onSendTimeout(byte[] bytes) {
        this.client.result.setErrCode(-1);
        this.client.result.setErrMessage("获取信息超时");
        this.client.unlock("receiver&onSendTimeout");
        return true;
    }
}
