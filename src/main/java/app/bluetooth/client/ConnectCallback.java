/*
 * Reports the outcome of the connect that ScanCallback starts: each method records a status
 * through setResult before waking the thread blocked in connect, and onConnect and onDisconnect
 * also forward to the receiver when one is set.
 */
package app.bluetooth.client;

import app.transport.callback.ConnectionCallback;

class ConnectCallback implements ConnectionCallback {
    final BluetoothBoxClient client;

    ConnectCallback(BluetoothBoxClient client) {
        this.client = client;
    }

    @Override
    public void onConnect() {
        this.client.setResult(0, "连接成功");
        this.client.unlock("ConnectCallback&onConnect");
        if (this.client.receiver != null) {
            this.client.receiver.onConnect();
        }

    }

    @Override
    public void onDisconnect() {
        // When no request is waiting, unlock does nothing, so a later drop only updates status and
        // notifies the receiver.
        this.client.setResult(-1, "断开连接");
        this.client.unlock("ConnectCallback&onDisconnect");
        if (this.client.receiver != null) {
            this.client.receiver.onDisconnect();
        }

    }

    @Override
    public void onTimeout() {
        this.client.setResult(-1, "连接超时");
        this.client.unlock("ConnectCallback&onTimeout");
    }

    @Override
    public void onError(String message) {
        // An error reports -1, with the transport's message.
        this.client.setResult(-1, message);
        this.client.unlock("ConnectCallback&onError");
    }
}
