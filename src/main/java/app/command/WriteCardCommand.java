/*
 * Reads GetMac1Command's static termDate when built, so a GetMac1Command must come first; without
 * one, the text null is sent.
 */
package app.command;

/**
 * Credit for load with the host's MAC2 (8 hex digits) and the date and time that GetMac1Command
 * was given; the card answers with the TAC.
 */
public class WriteCardCommand extends BluetoothCommand {
	public WriteCardCommand(String mac2) {
		super(CARD_CHANNEL, "805200000B" + GetMac1Command.termDate + mac2 + "04");
	}
}
