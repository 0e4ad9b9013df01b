/*
 * A fixed APDU with no parameters, so every instance carries identical data.
 */
package app.command;

/** Gets the purse balance, 4 bytes in fen. */
public class ReadBalanceCommand extends BluetoothCommand {
	public ReadBalanceCommand() {
		super(CARD_CHANNEL, "805C000204");
	}
}
