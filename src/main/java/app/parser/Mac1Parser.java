/*
 * Keeps the 16 data bytes of the initialize-for-load answer as one hex string and slices it on
 * demand. Key version (hex 12 to 14) and algorithm (14 to 16) have no getter. Failures are
 * rethrown as ResponseParseException with the same message.
 */
package app.parser;

import app.exception.DataParseException;
import app.exception.ResponseParseException;

/**
 * Initialize for load: balance 4 (cbb), online serial 2 (on), key version, algorithm, random 4,
 * MAC1 4, all hex.
 */
public class Mac1Parser {
	private final String data;

	private Mac1Parser(String data) {
		this.data = data;
	}

	public static Mac1Parser parse(String recv) throws ResponseParseException {
		try {
			return new Mac1Parser(CardResponse.data(recv, 16));
		} catch (DataParseException e) {
			throw new ResponseParseException(e.getMessage());
		}
	}

	public String getCbb() {
		return data.substring(0, 8);
	}

	public String getOn() {
		return data.substring(8, 12);
	}

	public String getRandom() {
		return data.substring(16, 24);
	}

	public String getMac1() {
		return data.substring(24, 32);
	}
}
