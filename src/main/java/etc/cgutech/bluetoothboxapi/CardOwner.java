/*
 * A plain mutable holder filled by CardOwnerParser; nothing validates the values.
 */
package etc.cgutech.bluetoothboxapi;

/**
 * The card holder (file 0016), as readable text.
 */
public class CardOwner {
	/**
	 * ownerId and staffId are one-byte codes as 2 hex digits, and ownerLicenseType is kept the
	 * same way.
	 */
	private String ownerId;
	private String staffId;
	/**
	 * ownerName and ownerLicenseNumber are decoded text with padding trimmed.
	 */
	private String ownerName;
	private String ownerLicenseNumber;
	private String ownerLicenseType;

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerLicenseNumber() {
		return ownerLicenseNumber;
	}

	public void setOwnerLicenseNumber(String ownerLicenseNumber) {
		this.ownerLicenseNumber = ownerLicenseNumber;
	}

	public String getOwnerLicenseType() {
		return ownerLicenseType;
	}

	public void setOwnerLicenseType(String ownerLicenseType) {
		this.ownerLicenseType = ownerLicenseType;
	}
}
