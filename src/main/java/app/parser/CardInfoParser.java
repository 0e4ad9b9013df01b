/*
 * Cuts the 43-byte basic-information answer into CardInformation fields by fixed hex offsets. It
 * decodes the issuer's first 4 bytes and the plate as text, and passes the four code fields
 * through a CardInfo set and get before storing them. Issuer bytes 4 to 7 are never read, and
 * balance is left unset.
 */
package app.parser;

import app.bluetooth.protocol.CardInfo;
import app.exception.DataParseException;

import etc.cgutech.bluetoothboxapi.CardInformation;

/**
 * File 0015: issuer 8 (province 4), card type, version, network number 2, internal number 8, start
 * and end dates 4 each, plate 12, user type, plate colour, vehicle class.
 */
public class CardInfoParser {
	private final CardInformation cardInfo = new CardInformation();

	public static CardInfoParser parse(String recv) throws DataParseException {
		String d = CardResponse.data(recv, 43);
		CardInfo codes = new CardInfo();
		codes.setCardType(d.substring(16, 18));
		codes.setUserType(d.substring(80, 82));
		codes.setColor(d.substring(82, 84));
		codes.setVehicleClass(d.substring(84, 86));

		CardInfoParser parser = new CardInfoParser();
		CardInformation info = parser.cardInfo;
		info.setProvider(CardResponse.text(d.substring(0, 8)));
		info.setCardType(codes.getCardType());
		info.setCardVersion(d.substring(18, 20));
		// Network number and internal number together, 20 hex digits, form the card id.
		info.setCardId(d.substring(20, 40));
		// Both dates are kept as the card's 8 hex digits, unconverted.
		info.setSignedDate(d.substring(40, 48));
		info.setExpiredDate(d.substring(48, 56));
		info.setVehicleNumber(CardResponse.text(d.substring(56, 80)));
		info.setUserType(codes.getUserType());
		info.setPlateColor(codes.getColor());
		info.setVehicleMode(codes.getVehicleClass());
		return parser;
	}

	public CardInformation getCardInfo() {
		return cardInfo;
	}
}
