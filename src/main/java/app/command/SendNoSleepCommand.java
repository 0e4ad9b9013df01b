/*
 * seconds become four hex digits, so 300 gives 012C; 65535 is the largest value that fits.
 */
package app.command;

/** Keeps the box awake for the given number of seconds. */
public class SendNoSleepCommand extends BluetoothCommand {
	public SendNoSleepCommand(int seconds) {
		super(NO_SLEEP_CHANNEL, String.format("%04X", seconds));
	}
}
