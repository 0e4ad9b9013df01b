/*
 * A fixed APDU whose 55-byte answer is what CardOwnerParser expects.
 */
package app.command;

/** Reads the 55 bytes of the card holder, file 0016. */
public class ReadCardOwnerCommand extends BluetoothCommand {
	public ReadCardOwnerCommand() {
		super(CARD_CHANNEL, "00B0960037");
	}
}
