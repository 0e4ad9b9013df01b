/*
 * A plain mutable holder with no checks. Both codes start at 0, so a fresh ServiceStatus reads as
 * done until they are set; message and serviceInfo start null.
 */
package etc.cgutech.bluetoothboxapi;

/**
 * What a client or helper call tells the app: obuCode and serviceCode (0 = done), a message, and
 * for some calls the data the app hands on (serviceInfo).
 */
public class ServiceStatus {
	private int obuCode;
	private int serviceCode;
	private String message;
	private String serviceInfo;

	public int getObuCode() {
		return obuCode;
	}

	public void setObuCode(int obuCode) {
		this.obuCode = obuCode;
	}

	public int getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(int serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getServiceInfo() {
		return serviceInfo;
	}

	public void setServiceInfo(String serviceInfo) {
		this.serviceInfo = serviceInfo;
	}
}
