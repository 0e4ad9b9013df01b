/*
 * Builds the initialize-for-load APDU on the card channel and leaves termDate in a static field
 * that WriteCardCommand reads. The last GetMac1Command built therefore supplies the date for every
 * later credit.
 */
package app.command;

/**
 * Initialize for load: transaction type purchType, key index forGetCardInfo (2 hex digits), amount
 * in fen (decimal) and terminal number termNo (12 hex digits). The card answers with balance, online
 * serial, key version, algorithm, random and MAC1. termDate (yyyyMMddHHmmss), the time the host
 * computes MAC2 over, is kept for the credit for load that follows.
 */
public class GetMac1Command extends BluetoothCommand {
	static String termDate;

	public GetMac1Command(int purchType, String amount, String termNo, String termDate, String forGetCardInfo) {
		// amount is parsed as decimal and written as 8 hex digits. Type 2 and amount "100" give 02
		// and 00000064; a non-numeric amount throws NumberFormatException.
		super(CARD_CHANNEL, String.format("805000%02X0B%s%08X%s10", purchType, forGetCardInfo,
				Long.parseLong(amount), termNo));
		GetMac1Command.termDate = termDate;
	}
}
