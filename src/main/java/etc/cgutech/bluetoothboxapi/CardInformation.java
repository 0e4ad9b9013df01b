/*
 * A plain mutable holder with a getter and setter per field and no checks. CardInfoParser fills
 * every field but balance, which stays null until setBalance is called.
 */
package etc.cgutech.bluetoothboxapi;

/**
 * The card's basic information (file 0015) and its balance in fen, as readable text.
 */
public class CardInformation {
	/**
	 * Network number followed by internal number, 20 hex digits.
	 */
	private String cardId;
	private String cardType;
	private String cardVersion;
	/**
	 * Decoded text of the issuer's first 4 bytes.
	 */
	private String provider;
	/**
	 * The start date as the card's 8 hex digits, unconverted; expiredDate is kept the same way.
	 */
	private String signedDate;
	private String expiredDate;
	/**
	 * Decoded plate text with padding trimmed.
	 */
	private String vehicleNumber;
	/**
	 * userType, plateColor and vehicleMode hold whatever CardInfo's getters gave for the raw code
	 * bytes.
	 */
	private String userType;
	private String plateColor;
	private String vehicleMode;
	/**
	 * A string, unlike the long that BalanceParser gives.
	 */
	private String balance;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardVersion() {
		return cardVersion;
	}

	public void setCardVersion(String cardVersion) {
		this.cardVersion = cardVersion;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getSignedDate() {
		return signedDate;
	}

	public void setSignedDate(String signedDate) {
		this.signedDate = signedDate;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getPlateColor() {
		return plateColor;
	}

	public void setPlateColor(String plateColor) {
		this.plateColor = plateColor;
	}

	public String getVehicleMode() {
		return vehicleMode;
	}

	public void setVehicleMode(String vehicleMode) {
		this.vehicleMode = vehicleMode;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
