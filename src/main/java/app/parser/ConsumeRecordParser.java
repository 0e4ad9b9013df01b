/*
 * Builds a ConsumeRecord from the 43-byte record by fixed hex offsets. Network, station, lane and
 * status stay hex, the vehicle class passes through CardInfo and the plate is decoded as text; the
 * other fields are skipped. The answer must be the 9000 one from the fetch, since a 6C answer
 * fails in CardResponse.
 */
package app.parser;

import app.bluetooth.protocol.CardInfo;
import app.exception.DataParseException;

import etc.cgutech.bluetoothboxapi.ConsumeRecord;

/**
 * File 0019, 43 bytes: application type, length, lock flag, network 2, station 2, lane, time 4,
 * vehicle class, status, marking station 9, staff 3, shift, plate 12, reserved 4.
 */
public class ConsumeRecordParser {
	private final ConsumeRecord record;

	private ConsumeRecordParser(ConsumeRecord record) {
		this.record = record;
	}

	public static ConsumeRecordParser parse(String recv) throws DataParseException {
		String d = CardResponse.data(recv, 43);
		CardInfo codes = new CardInfo();
		codes.setVehicleClass(d.substring(24, 26));
		// Time is 4 bytes read as unsigned hex into a long; 5F5E1000 gives 1600000000.
		return new ConsumeRecordParser(new ConsumeRecord(d.substring(6, 10), d.substring(10, 14),
				d.substring(14, 16), Long.parseLong(d.substring(16, 24), 16), codes.getVehicleClass(),
				d.substring(26, 28), CardResponse.text(d.substring(54, 78))));
	}

	public ConsumeRecord getRecord() {
		return record;
	}
}
