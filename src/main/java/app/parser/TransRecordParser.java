/*
 * Builds a TransRecord from the 23-byte record by fixed hex offsets. Serial, overdraft and amount
 * become numbers, while type, terminal, date and time stay hex.
 */
package app.parser;

import app.exception.DataParseException;

import etc.cgutech.bluetoothboxapi.TransRecord;

/** File 0018: serial 2, overdraft 3, amount 4, type, terminal 6, date 4, time 3. */
public class TransRecordParser {
	private final TransRecord record;

	private TransRecordParser(TransRecord record) {
		this.record = record;
	}

	public static TransRecordParser parse(String recv) throws DataParseException {
		String d = CardResponse.data(recv, 23);
		// Amount uses Integer.parseInt on 8 hex digits, so 000003E8 gives 1000, but anything above
		// 7FFFFFFF throws NumberFormatException.
		return new TransRecordParser(new TransRecord(Integer.parseInt(d.substring(0, 4), 16),
				Integer.parseInt(d.substring(4, 10), 16), Integer.parseInt(d.substring(10, 18), 16),
				d.substring(18, 20), d.substring(20, 32), d.substring(32, 40), d.substring(40, 46)));
	}

	public TransRecord getRecord() {
		return record;
	}
}
