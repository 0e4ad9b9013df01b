/*
 * A fixed APDU whose 43-byte answer is what CardInfoParser expects.
 */
package app.command;

/** Reads the 43 bytes of the card's basic information, file 0015. */
public class ReadCardInfoCommand extends BluetoothCommand {
	public ReadCardInfoCommand() {
		super(CARD_CHANNEL, "00B095002B");
	}
}
