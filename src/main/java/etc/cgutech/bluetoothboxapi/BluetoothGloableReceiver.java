/*
 * Unlike DataCallback, onRecv gets the bytes alone, with no channel, and returns nothing.
 */
package etc.cgutech.bluetoothboxapi;

/**
 * Implemented by the app and given to setReceiver: link events and the frames the box sends on its
 * own (card in, card out).
 */
public interface BluetoothGloableReceiver {
	void onConnect();

	void onDisconnect();

	void onRecv(byte[] data);
}
