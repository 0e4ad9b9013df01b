/*
 * Keeps the first 4 data bytes as hex; unlike in Mac1Parser, a DataParseException reaches the
 * caller unchanged.
 */
package app.parser;

import app.exception.DataParseException;

/** Credit for load: the TAC, 4 bytes hex. */
public class Mac2Parser {
	private final String tag;

	private Mac2Parser(String tag) {
		this.tag = tag;
	}

	public static Mac2Parser parse(String recv) throws DataParseException {
		return new Mac2Parser(CardResponse.data(recv, 4));
	}

	public String getTag() {
		return tag;
	}
}
