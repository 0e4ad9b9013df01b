/*
 * A fixed APDU with no parameters on the card channel.
 */
package app.command;

/** Selects the toll application, ADF 1001. */
public class SelectCommand extends BluetoothCommand {
	public SelectCommand() {
		super(CARD_CHANNEL, "00A40000021001");
	}
}
