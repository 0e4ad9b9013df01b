/*
 * Sends a write-card command built from the supplied MAC2 value and returns the tag parsed from
 * the reply as serviceInfo in a ServiceStatus. Empty input, a send error or a DataParseException
 * each return service code -1 with a message. Only the two later cases also set the OBU code to
 * -1. The class keeps no client field and fetches BluetoothBoxClient.getInstance() on every call.
 */
package app.helper;

import app.command.BluetoothCommand;
import app.command.WriteCardCommand;
import app.parser.Mac2Parser;

import app.bluetooth.client.BluetoothBoxClient;
import app.bluetooth.protocol.TransferResult;
import app.exception.DataParseException;

import etc.cgutech.bluetoothboxapi.LogHelper;
import etc.cgutech.bluetoothboxapi.ServiceStatus;

public class WriteCardHelper {
	private static WriteCardHelper instance;

	public static WriteCardHelper getInstance() {
		if (instance == null)
			instance = new WriteCardHelper();

		return instance;
	}

	public synchronized ServiceStatus writeCard(String mac2) {
		ServiceStatus status = new ServiceStatus();
		// A null or empty mac2 is rejected before any command is sent.
		if (mac2 == null || mac2.length() == 0) {
			status.setServiceCode(-1);
			status.setMessage("mac2为空");
			LogHelper.LogD("WriteCardHelper", "发送指令失败:mac2为空");
			return status;
		}
		LogHelper.LogD("WriteCardHelper", "正在写卡       mac2: " + mac2);
		BluetoothCommand cmd = new WriteCardCommand(mac2);
		TransferResult tr = BluetoothBoxClient.getInstance().send(cmd.getChannel(), cmd.getData());

		if (tr.getErrCode() != 0) {
			status.setServiceCode(-1);
			status.setObuCode(-1);
			status.setMessage("发送指令失败:" + tr.getErrMessage());
			LogHelper.LogD("WriteCardHelper", "发送指令失败:" + tr.getErrMessage());
			return status;
		}
		
		try {
			// The reply is parsed twice, once for serviceInfo and once for the log line. A parse
			// failure in either call goes to the catch below.
			status.setServiceInfo(Mac2Parser.parse(tr.getRecvData()).getTag());
			LogHelper.LogD("WriteCardHelper", "TAG:" + Mac2Parser.parse(tr.getRecvData()).getTag());
		} catch (DataParseException e) {
			status.setServiceCode(-1);
			status.setObuCode(-1);
			status.setMessage("写卡失败:" + e.getMessage());
			LogHelper.LogD("WriteCardHelper", "写卡失败:" + e.getMessage());
			return status;
		}
		
		// Success sets only the service code and the message; the OBU code keeps its initial
		// value.
		status.setServiceCode(0);
		status.setMessage("写卡成功");
		return status;
	}
}
