/*
 * Checked, so every TransportController call that can refuse to start must declare or catch it.
 */
package app.transport.error;

/** A transport call that cannot start in the link's present state. */
public class TransportException extends Exception {
	public TransportException(String message) {
		super(message);
	}
}
