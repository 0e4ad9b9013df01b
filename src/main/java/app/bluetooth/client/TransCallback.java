/*
 * Completes transCommand by copying the reply into the caller's buffer and setting
 * BluetoothBoxClient.transResult, which transCommand returns once this wakes it.
 */
package app.bluetooth.client;

import app.transport.callback.DataCallback;

import etc.cgutech.bluetoothboxapi.Utils;

class TransCallback implements DataCallback {
    final byte[] buffer;
    final BluetoothBoxClient client;

    TransCallback(BluetoothBoxClient client, byte[] rdata) {
        this.client = client;
        this.buffer = rdata;
    }

    @Override
    public boolean onRecv(String channel, byte[] data) {
        // The channel's hex is placed before the data's hex and the whole converted to bytes, so
        // buffer receives the channel bytes first, followed by the data.
        String hex = channel + Utils.bytesToHexString(data);
        byte[] cmdData = Utils.hexStringTobytes(hex);
        // A buffer too small for the reply is left untouched and -3 is reported instead of a
        // length.
        if (this.buffer.length < cmdData.length){
            BluetoothBoxClient.transResult = -3;//接收缓冲区过小
        }else{
            System.arraycopy(cmdData, 0, this.buffer, 0, cmdData.length);
            BluetoothBoxClient.transResult = cmdData.length;
        }

        this.client.unlock("transCommand&onRecv");
        return true;
    }

    @Override
    public boolean onSendTimeout(byte[] bytes) {
        // -2 marks a send timeout to the caller of transCommand.
        BluetoothBoxClient.transResult = -2;
        this.client.unlock("transCommand&onSendTimeout");
        return false;
    }
}
