/*
 * Cuts the 55-byte holder answer by fixed hex offsets. The two one-byte codes and the licence type
 * stay hex, while the name (hex 4 to 44) and the licence number (hex 44 to 108) are decoded as
 * text and trimmed.
 */
package app.parser;

import app.exception.DataParseException;

import etc.cgutech.bluetoothboxapi.CardOwner;

/** File 0016: owner id, staff id, name 20, licence number 32, licence type. */
public class CardOwnerParser {
	private final CardOwner owner = new CardOwner();

	public static CardOwnerParser parse(String recv) throws DataParseException {
		String d = CardResponse.data(recv, 55);
		CardOwnerParser parser = new CardOwnerParser();
		parser.owner.setOwnerId(d.substring(0, 2));
		parser.owner.setStaffId(d.substring(2, 4));
		parser.owner.setOwnerName(CardResponse.text(d.substring(4, 44)));
		parser.owner.setOwnerLicenseNumber(CardResponse.text(d.substring(44, 108)));
		parser.owner.setOwnerLicenseType(d.substring(108, 110));
		return parser;
	}

	public CardOwner getOwner() {
		return owner;
	}
}
