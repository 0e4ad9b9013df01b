/*
 * split is static and builds every outgoing packet list, while join keeps a per-instance buffer,
 * so each link needs its own FrameCodec and in-order packets. For example, frame A3 01 becomes the
 * single packet 00 02 A3 01 A2, since A3 XOR 01 is A2. An 18-byte frame grows to 21 bytes and goes
 * out as a 20-byte and a 1-byte packet.
 */
package app.transport.core;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The box link's framing, both ways: the length of channel and data (2 bytes), the channel byte and
 * the data, then their XOR, cut into 20-byte packets. A receiver joins packets by the length.
 */
public class FrameCodec {
	public static final int PACKET_SIZE = 20;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public static List<byte[]> split(byte[] frame) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// write(int) keeps the low 8 bits, so the length is big-endian; lengths above 65535 keep
		// only their low 16 bits.
		all.write(frame.length >> 8);
		all.write(frame.length);
		all.write(frame, 0, frame.length);
		all.write(check(frame));
		byte[] bytes = all.toByteArray();
		List<byte[]> packets = new ArrayList<>();
		for (int i = 0; i < bytes.length; i += PACKET_SIZE) {
			packets.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + PACKET_SIZE)));
		}
		return packets;
	}

	/** Adds a packet; gives the frame once all of it is in, or null before. A bad check drops it. */
	public byte[] join(byte[] packet) {
		buffer.write(packet, 0, packet.length);
		byte[] bytes = buffer.toByteArray();
		int length = bytes.length < 2 ? -1 : ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		if (length < 0 || bytes.length < length + 3) {
			return null;
		}
		// The buffer is emptied once a frame is complete, so bytes after its check byte in the
		// same packet are dropped, and so is a frame whose check fails.
		buffer.reset();
		byte[] frame = Arrays.copyOfRange(bytes, 2, length + 2);
		return bytes[length + 2] == check(frame) ? frame : null;
	}

	private static byte check(byte[] frame) {
		byte check = 0;
		for (byte b : frame) {
			check ^= b;
		}
		return check;
	}
}
