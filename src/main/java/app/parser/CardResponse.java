/*
 * Shared by every parser. It checks the box's status, cuts out the card's response by its length
 * byte, demands status word 9000 and hands back only the leading bytes the caller asks for; text
 * decodes padded character fields. Every failure it detects is a DataParseException carrying the
 * raw answer or status word.
 */
package app.parser;

import app.bluetooth.protocol.CardInfo;
import app.exception.DataParseException;

/**
 * Reads the box's answer on the card channel: status (00 = done), count, length, then the card's
 * response ending in its status word.
 */
class CardResponse {
	/** The first length bytes of the response's data, as hex, when the card said 9000. */
	static String data(String recv, int length) throws DataParseException {
		if (recv == null || recv.length() < 10 || !recv.startsWith("00")) {
			throw new DataParseException("应答无效:" + recv);
		}
		// The length byte counts response bytes, status word included. For example,
		// 000106000000649000 has 06, so size is 12 hex digits and the response is 000000649000. A
		// length that is not hex throws NumberFormatException instead.
		int size = Integer.parseInt(recv.substring(4, 6), 16) * 2;
		if (size < 4 || recv.length() < 6 + size) {
			throw new DataParseException("应答不完整:" + recv);
		}
		String response = recv.substring(6, 6 + size);
		String sw = response.substring(size - 4);
		if (!sw.equals("9000")) {
			throw new DataParseException("卡片返回" + sw);
		}
		// Bytes beyond length are ignored; fewer than length, not counting the status word, throw.
		if (size - 4 < length * 2) {
			throw new DataParseException("应答长度不足:" + response);
		}
		return response.substring(0, length * 2);
	}

	/** GB2312 text of a hex field, without its padding, through CardInfo's decoder. */
	static String text(String hex) {
		CardInfo info = new CardInfo();
		info.setOwnerName(hex.toLowerCase());
		return info.getOwnerName().trim();
	}
}
