/*
 * Converts between hex text and bytes: each pair of digits becomes one byte, and each byte becomes
 * two upper-case digits.
 */
package etc.cgutech.bluetoothboxapi;

/**
 * Hex strings to bytes and back; hex is written in upper case.
 */
public class Utils {
	public static byte[] hexStringTobytes(String hex) {
		// The length is halved and rounded down, so a string of odd length loses its last digit.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Masking gives 0 to 255, so byte -93 prints as A3.
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}
}
