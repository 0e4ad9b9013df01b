/*
 * n fills one hex byte, so 3 gives 00B203C417. The 23-byte answer is what TransRecordParser reads.
 */
package app.command;

/**
 * Reads transaction record n (23 bytes) of file 0018. The read record APDU has no field for the
 * card id; the card in the box is the one read.
 */
public class ReadTransRecordCommand extends BluetoothCommand {
	public ReadTransRecordCommand(String cardId, int n) {
		super(CARD_CHANNEL, String.format("00B2%02XC417", n));
	}
}
