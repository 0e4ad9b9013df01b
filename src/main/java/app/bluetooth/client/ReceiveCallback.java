/*
 * Forwards data arriving outside a request to the receiver set by setReceiver, returning true only
 * when the channel is non-empty and a receiver exists; onSendTimeout returns false.
 */
package app.bluetooth.client;

import app.bluetooth.util.TextUtil;
import app.transport.callback.DataCallback;

class ReceiveCallback implements DataCallback {
    final BluetoothBoxClient client;

    ReceiveCallback(BluetoothBoxClient client) {
        this.client = client;
    }

    @Override
    public boolean onRecv(String channel, byte[] data) {
        if (!TextUtil.isEmpty(channel) && this.client.receiver != null) {
            this.client.receiver.onRecv(data);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onSendTimeout(byte[] bytes) {
        return false;
    }
}
