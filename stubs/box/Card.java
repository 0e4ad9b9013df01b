/*
 * Answers each APDU from a Properties card file. Balance and serial are kept in memory only, so a
 * load never reaches the file.
 */
package box;

import etc.cgutech.bluetoothboxapi.Utils;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the ETC user card that the stand-in box holds: loaded from a card file (hex contents
 * of files 0015, 0016, the 0018 and 0019 records, balance, online serial, key), it answers the
 * APDUs the library's commands send. MAC1 and TAC are HMAC-SHA256 of their inputs under the card
 * file's key, cut to 4 bytes.
 */
public class Card {
	private final Properties file = new Properties();
	private final SecureRandom random = new SecureRandom();
	private long balance;
	private int serial;
	/** The record whose length a 6C answer gave, for the 00C00000 that follows. */
	private String pending;
	/** Amount, transaction type and terminal of the initialize for load under way. */
	private String load;

	public Card(String path) throws IOException {
		try (Reader in = new FileReader(path)) {
			file.load(in);
		}
		balance = Long.parseLong(file.getProperty("balance"), 16);
		serial = Integer.parseInt(file.getProperty("serial"), 16);
	}

	/** The card's response to one APDU: data, then the status word. */
	synchronized String apdu(String apdu) {
		int p1 = Integer.parseInt(apdu.substring(4, 6), 16);
		int p2 = Integer.parseInt(apdu.substring(6, 8), 16);
		int le = Integer.parseInt(apdu.substring(apdu.length() - 2), 16);
		switch (apdu.substring(0, 4)) {
		// Any select succeeds here, unlike an ISO 7816 card, which answers 6A82 for a file it
		// lacks.
		case "00A4":
			return "9000";
		case "00B0": {
			String data = file.getProperty(String.format("%04X", p1 & 0x1F));
			return data == null ? "6A82" : data.substring(p2 * 2, (p2 + le) * 2) + "9000";
		}
		case "00B2": {
			String[] records = file.getProperty(String.format("%04X", p2 >> 3), "").split(",");
			if (p1 < 1 || p1 > records.length || records[p1 - 1].isEmpty()) {
				return "6A83";
			}
			String record = records[p1 - 1];
			if (le != record.length() / 2) {
				pending = record;
				return String.format("6C%02X", record.length() / 2);
			}
			return record + "9000";
		}
		case "00C0":
			return pending == null || le != pending.length() / 2 ? "6F00" : pending + "9000";
		case "805C":
			return String.format("%08X", balance) + "9000";
		case "8050": {
			load = apdu.substring(12, 20) + apdu.substring(6, 8) + apdu.substring(20, 32);
			String state = String.format("%08X%04X", balance, serial);
			String rnd = String.format("%08X", random.nextInt());
			return state + "0100" + rnd + mac(rnd + state + load) + "9000";
		}
		case "8052": {
			if (load == null) {
				return "6985";
			}
			balance += Long.parseLong(load.substring(0, 8), 16);
			String tac = mac(load + String.format("%04X", serial++) + apdu.substring(10, 24));
			load = null;
			return tac + "9000";
		}
		default:
			return "6D00";
		}
	}

	private String mac(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(Utils.hexStringTobytes(file.getProperty("key")), "HmacSHA256"));
			return Utils.bytesToHexString(mac.doFinal(Utils.hexStringTobytes(data))).substring(0, 8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
