/*
 * Checks, without Bluetooth, the code tables behind CardInfo's labels, each parser's rejection of
 * bad answers, and how FrameCodec splits frames and joins them again.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.bluetooth.protocol.CardInfo;
import app.exception.DataParseException;
import app.exception.ResponseParseException;
import app.parser.BalanceParser;
import app.parser.CardInfoParser;
import app.parser.CardOwnerParser;
import app.parser.Mac1Parser;
import app.parser.TransRecordParser;
import app.transport.core.FrameCodec;

import java.util.List;

import org.junit.Test;

/** The rules the jobs rest on: code labels, answer checks and the link's framing. */
public class RulesTest {
	@Test
	public void cardInfoLabelsKnownAndUnknownCodes() {
		CardInfo info = new CardInfo();
		info.setCardType("17");
		assertEquals("记账卡", info.getCardType());
		// A code outside the table gives a catch-all label, not an error.
		info.setCardType("20");
		assertEquals("未知卡", info.getCardType());
		info.setUserType("06");
		assertEquals("工作车卡用户", info.getUserType());
		info.setUserType("01");
		assertEquals("未知", info.getUserType());
		info.setColor("03");
		assertEquals("白色", info.getColor());
		info.setColor("09");
		assertEquals("未知", info.getColor());
		info.setVehicleClass("15");
		assertEquals("货五", info.getVehicleClass());
		info.setVehicleClass("05");
		assertEquals("未知", info.getVehicleClass());
	}

	@Test
	public void parsersRejectAnErrorStatusAShortOrNoAnswer() {
		// The answer has the 0001-length-body form, but its status is 6A82 instead of 9000.
		assertThrows(DataParseException.class, () -> CardInfoParser.parse("0001026A82"));
		// A balance-sized answer is too short to hold owner data.
		assertThrows(DataParseException.class, () -> CardOwnerParser.parse("000106000004D29000"));
		assertThrows(DataParseException.class, () -> TransRecordParser.parse(null));
		// Each parser uses its own exception type: Mac1Parser throws ResponseParseException, and
		// BalanceParser throws IllegalArgumentException.
		assertThrows(ResponseParseException.class, () -> Mac1Parser.parse("0001026985"));
		assertThrows(IllegalArgumentException.class, () -> BalanceParser.parse("0001026A83"));
	}

	@Test
	public void aFrameCutIntoPacketsIsJoinedByItsLength() {
		byte[] frame = new byte[45];
		frame[0] = (byte) 0xA3;
		// A non-zero last byte shows the tail survives the split and join.
		frame[44] = 7;
		List<byte[]> packets = FrameCodec.split(frame);
		assertEquals(3, packets.size());
		FrameCodec codec = new FrameCodec();
		// join returns null until the last packet completes the frame.
		assertNull(codec.join(packets.get(0)));
		assertNull(codec.join(packets.get(1)));
		assertArrayEquals(frame, codec.join(packets.get(2)));

		// Flipping one bit of the final packet makes join give no frame.
		packets.get(2)[packets.get(2).length - 1] ^= 1;
		// The same codec is reused after a completed frame and joins the next one from scratch.
		codec.join(packets.get(0));
		codec.join(packets.get(1));
		assertNull(codec.join(packets.get(2)));
	}
}
