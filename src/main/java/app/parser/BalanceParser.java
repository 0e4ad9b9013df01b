/*
 * Takes the first 4 data bytes from CardResponse and reads them as unsigned hex. For example,
 * answer 000106000000649000 gives 100 fen, and FFFFFFFF still fits the long as 4294967295.
 */
package app.parser;

import app.exception.DataParseException;

/** The purse balance in fen. An answer that is not a balance throws IllegalArgumentException. */
public class BalanceParser {
	private final long balance;

	private BalanceParser(long balance) {
		this.balance = balance;
	}

	public static BalanceParser parse(String recv) {
		try {
			return new BalanceParser(Long.parseLong(CardResponse.data(recv, 4), 16));
		} catch (DataParseException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public long getBalance() {
		return balance;
	}
}
