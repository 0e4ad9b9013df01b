/*
 * An immutable value built by TransRecordParser; every field is final and set only by the
 * constructor.
 */
package etc.cgutech.bluetoothboxapi;

/**
 * One transaction record of file 0018. Amounts are in fen; type, terminal, date (yyyyMMdd) and
 * time (HHmmss) are hex as the card holds them.
 */
public class TransRecord {
	/**
	 * serial comes from 2 bytes, 0 to 65535.
	 */
	private final int serial;
	/**
	 * overdraft comes from 3 bytes, up to 16777215.
	 */
	private final int overdraft;
	/**
	 * amount comes from 4 bytes into an int, so it holds only values up to 2147483647.
	 */
	private final int amount;
	private final String type;
	/**
	 * terminal is 12 hex digits.
	 */
	private final String terminal;
	private final String date;
	private final String time;

	public TransRecord(int serial, int overdraft, int amount, String type, String terminal, String date, String time) {
		this.serial = serial;
		this.overdraft = overdraft;
		this.amount = amount;
		this.type = type;
		this.terminal = terminal;
		this.date = date;
		this.time = time;
	}

	public int getSerial() {
		return serial;
	}

	public int getOverdraft() {
		return overdraft;
	}

	public int getAmount() {
		return amount;
	}

	public String getType() {
		return type;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}
}
