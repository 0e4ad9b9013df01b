/*
 * TransportController ignores both boolean results, and onRecv gets the data without its channel
 * byte.
 */
package app.transport.callback;

/** Frames from the box (channel hex, data), or a send that got no answer in time. */
public interface DataCallback {
	boolean onRecv(String channel, byte[] data);

	boolean onSendTimeout(byte[] frame);
}
