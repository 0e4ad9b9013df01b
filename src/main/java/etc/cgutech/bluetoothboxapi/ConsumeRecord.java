/*
 * An immutable value built by ConsumeRecordParser; every field is final and set only by the
 * constructor.
 */
package etc.cgutech.bluetoothboxapi;

/**
 * One consume record of file 0019: the toll road entry or exit the card last passed. Network,
 * station, lane and status are hex as the card holds them; time is in seconds since 1970.
 */
public class ConsumeRecord {
	private final String networkNo;
	/**
	 * networkNo has 4 hex digits, stationNo 4, laneNo 2 and status 2.
	 */
	private final String stationNo;
	private final String laneNo;
	/**
	 * The card's 4-byte unsigned value, up to 4294967295, which needs a long.
	 */
	private final long time;
	/**
	 * Whatever CardInfo's vehicle-class getter returned for the raw byte.
	 */
	private final String vehicleClass;
	private final String status;
	/**
	 * Decoded plate text with padding trimmed.
	 */
	private final String vehicleNumber;

	public ConsumeRecord(String networkNo, String stationNo, String laneNo, long time, String vehicleClass,
			String status, String vehicleNumber) {
		this.networkNo = networkNo;
		this.stationNo = stationNo;
		this.laneNo = laneNo;
		this.time = time;
		this.vehicleClass = vehicleClass;
		this.status = status;
		this.vehicleNumber = vehicleNumber;
	}

	public String getNetworkNo() {
		return networkNo;
	}

	public String getStationNo() {
		return stationNo;
	}

	public String getLaneNo() {
		return laneNo;
	}

	public long getTime() {
		return time;
	}

	public String getVehicleClass() {
		return vehicleClass;
	}

	public String getStatus() {
		return status;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}
}
