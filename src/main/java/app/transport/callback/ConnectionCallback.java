/*
 * TransportController calls these on its worker thread; a lost link reports onDisconnect, even
 * while still connecting.
 */
package app.transport.callback;

/** Link events: made, lost, not made in time, or failed with the transport's message. */
public interface ConnectionCallback {
	void onConnect();

	void onDisconnect();

	void onTimeout();

	void onError(String message);
}
