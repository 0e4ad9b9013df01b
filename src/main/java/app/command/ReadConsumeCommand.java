/*
 * n fills one hex byte, so 1 gives 00B201CC00; above 255 the APDU gains a digit.
 */
package app.command;

/**
 * Reads consume record n of file 0019 with Le 00: the card answers 6C and the record's length,
 * and the record is then fetched with 00C00000.
 */
public class ReadConsumeCommand extends BluetoothCommand {
	public ReadConsumeCommand(int n) {
		super(CARD_CHANNEL, String.format("00B2%02XCC00", n));
	}
}
