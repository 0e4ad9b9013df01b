/*
 * Holds a card record as display text: several setters take hexadecimal strings and store labels
 * or decoded text instead of the input. The type, user-type, color and vehicle-class setters parse
 * a hex code and map the listed values to fixed labels, any other value to an unknown label; owner
 * and city names are decoded from hex as GB2312. Each getter returns what its setter stored, or
 * null before that setter runs.
 */
package app.bluetooth.protocol;

import java.io.UnsupportedEncodingException;

public class CardInfo {

	private String cardNo;
	private String cardType;
	private String deviceCode;
	private String ownerName;
	private String remark;
	private String memo;
	private String cityName;
	private String userType;
	private String color;
	private String vehicleClass;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {

		// Parsed as hex, so "16" is 0x16 = 22 and selects the first label; a null or non-hex
		// string makes parseInt throw NumberFormatException, leaving the field unchanged.
		int value = Integer.parseInt(cardType, 16);

		switch (value) {
		case 0x16:
			this.cardType = "储值卡";
			break;
		case 0x17:
			this.cardType = "记账卡";
			break;
		default:
			this.cardType = "未知卡";
			break;
		}

	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = decodeHexGb2312(ownerName);
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = decodeHexGb2312(cityName);
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {

		// e.g. "06" parses to 6 and selects the second label; "6" gives the same.
		int value = Integer.parseInt(userType, 16);

		switch (value) {
		case 0x00: {
			this.userType = "普通用户";
			break;
		}
		case 0x06: {
			this.userType = "工作车卡用户";
			break;
		}

		default:
			this.userType = "未知";
			break;
		}

	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {

		// Only 0 to 3 have labels; "0A" parses to 10 and falls to the default.
		int value = Integer.parseInt(color, 16);

		switch (value) {
		case 0x00:
			this.color = "蓝色";
			break;
		case 0x01:
			this.color = "黄色";
			break;
		case 0x02:
			this.color = "黑色";
			break;
		case 0x03:
			this.color = "白色";
			break;
		default:
			this.color = "未知";
			break;
		}

	}

	public String getVehicleClass() {
		return vehicleClass;
	}

	public void setVehicleClass(String vehicleClass) {
		// Codes 0x01 to 0x04 and 0x11 to 0x15 each have a label; "11" is 17, the first of the
		// second group, while "05" falls to the default.
		int value = Integer.parseInt(vehicleClass, 16);
		switch (value) {
		case 0x01:
			this.vehicleClass = "客一";
			break;
		case 0x02:
			this.vehicleClass = "客二";
			break;
		case 0x03:
			this.vehicleClass = "客三";
			break;
		case 0x04:
			this.vehicleClass = "客四";
			break;
		case 0x11:
			this.vehicleClass = "货一";
			break;
		case 0x12:
			this.vehicleClass = "货二";
			break;
		case 0x13:
			this.vehicleClass = "货三";
			break;
		case 0x14:
			this.vehicleClass = "货四";
			break;
		case 0x15:
			this.vehicleClass = "货五";
			break;
		default:
			this.vehicleClass = "未知";
			break;
		}

	}

	// 将小写十六进制字符串按 GB2312 解码为文本
	private static String decodeHexGb2312(String hex) {
		// Only lowercase digits are found here; any other character has index -1, so "A0" gives -1
		// * 16 + 0 = -16, stored as 0xF0 after masking, while "c4" gives 12 * 16 + 4 = 196.
		String hexDigits = "0123456789abcdef";
		char[] hexChars = hex.toCharArray();
		// An odd length drops the last digit: "abc" yields one byte.
		byte[] bytes = new byte[hex.length() / 2];
		int n;

		for (int i = 0; i < bytes.length; i++) {
			n = hexDigits.indexOf(hexChars[2 * i]) * 16;
			n += hexDigits.indexOf(hexChars[2 * i + 1]);
			// The mask keeps the low 8 bits, so 196 becomes the signed byte -60.
			bytes[i] = (byte) (n & 0xff);
		}

		// Empty if the charset is unavailable.
		String text = "";

		try {
			text = new String(bytes, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return text;
	}
}
