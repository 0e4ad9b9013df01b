/*
 * Obtains MAC1 for a purchase and returns the result as a query-style serviceInfo string. getMac1
 * keeps the device awake, reads the card's information file to check that the inserted card
 * matches cardId, sends the MAC1 command built from the purchase parameters, and parses the reply.
 * Every failure returns at once with both the OBU code and the service code set to -1. Success
 * sets both codes to 0 and attaches the string. All commands go through the single client taken
 * from BluetoothBoxClient in the constructor.
 */
package app.helper;

import app.command.BluetoothCommand;
import app.command.GetMac1Command;
import app.command.ReadCardInfoCommand;
import app.command.SendNoSleepCommand;
import app.parser.CardInfoParser;
import app.parser.Mac1Parser;

import app.bluetooth.client.BluetoothBoxClient;
import app.bluetooth.protocol.TransferResult;
import app.exception.DataParseException;
import app.exception.ResponseParseException;

import etc.cgutech.bluetoothboxapi.LogHelper;
import etc.cgutech.bluetoothboxapi.ServiceStatus;

public class GetMac1Helper {
	private static GetMac1Helper instance;
	
	private BluetoothBoxClient client;
	
	public static GetMac1Helper getInstance() {
		if (instance == null)
			instance = new GetMac1Helper();

		return instance;
	}
	
	/**
	 * 获取mac1
	 */
	public synchronized ServiceStatus getMac1(String cardId,
			int purchType, String amount, String termNo,
			String termDate, String forGetCardInfo) {

		ServiceStatus status = new ServiceStatus();
		
		LogHelper.LogD("GetMac1Helper", "下发不休眠指令");
		TransferResult recv = sendNoSleepCommand();
		if(recv.getErrCode() != 0) {
			status.setObuCode(-1);
			status.setServiceCode(-1);
			status.setMessage("获取mac1失败:设置不休眠异常("+recv.getErrMessage()+")");
			return status;
		}

		LogHelper.LogD("GetMac1Helper", "获取卡号");
		// 获取卡号
		String cardNumber = null;
		try {
			cardNumber = readCardNumber();
		} catch(DataParseException e) {
			status.setObuCode(-1);
			status.setServiceCode(-1);
			status.setMessage("获取mac1失败:" + e.getMessage());
			LogHelper.LogD("GetMac1Helper", "获取mac1失败:" + e.getMessage());
			return status;
		}
		// readCardNumber returns "" when its send fails, so a failed read appears here as a
		// card-number mismatch. A null cardId also fails as a mismatch before the substring call
		// below.
		if (!cardNumber.equals(cardId)) {
			status.setObuCode(-1);
			status.setServiceCode(-1);
			status.setMessage("获取mac1失败:卡号不匹配");
			LogHelper.LogD("GetMac1Helper", "获取mac1失败:卡号不匹配(1)" + cardId + ", (2)" + cardNumber);
			return status;
		}

		LogHelper.LogD("GetMac1Helper", "获取mac1");
		BluetoothCommand cmd = new GetMac1Command(purchType, amount, termNo,
				termDate, forGetCardInfo);
		// Unlike the helpers that call sendWithParams, this uses plain send and passes no extra
		// arguments.
		TransferResult tr = client.send(cmd.getChannel(),
				cmd.getData());
		if (tr.getErrCode() != 0) {
			status.setObuCode(-1);
			status.setServiceCode(-1);
			status.setMessage("获取mac1失败:" + tr.getErrMessage());
			return status;
		}
		
		Mac1Parser mac1Parser = null;
		try {
			mac1Parser = Mac1Parser.parse(tr.getRecvData());
		} catch (ResponseParseException e) {
			status.setObuCode(-1);
			status.setServiceCode(-1);
			status.setMessage("获取mac1失败:" + e.getMessage());
			return status;
		}
		
		// Takes the last 16 characters of cardId; for a 20-character id that is characters 4
		// through 19. An id shorter than 16 characters throws StringIndexOutOfBoundsException.
		String a_cid = cardId.substring(cardId.length() -16, cardId.length());//16位卡号
		// purchType is an int, so %s writes its decimal digits. The other fields come from the
		// parsed MAC1 reply, in the order random, cbb, mac1, on.
		String serviceInfo = String.format("a_cid=%s&a_pt=%s&a_rnd=%s&a_cbb=%s&a_m1=%s&a_on=%s",
				a_cid,
				purchType,
				mac1Parser.getRandom(),
				mac1Parser.getCbb(),
				mac1Parser.getMac1(),
				mac1Parser.getOn());
		
		LogHelper.LogI("GetMac1Helper", "serviceInfo:" + serviceInfo);

		status.setObuCode(0);
		status.setServiceCode(0);
		status.setMessage("获取mac1成功");
		status.setServiceInfo(serviceInfo);

		return status;
	}

	// 获取卡号
	private String readCardNumber() throws DataParseException {
		// This is the same command CardInfoHelper uses, but here only the card id is kept from the
		// parsed result.
		BluetoothCommand cmd = new ReadCardInfoCommand();

		TransferResult tr = client.send(cmd.getChannel(), cmd.getData());
		if (tr.getErrCode() != 0) {
			return "";
		}

		CardInfoParser cardInfoParser = CardInfoParser.parse(tr.getRecvData());

		return cardInfoParser.getCardInfo().getCardId();
	}
	
	public GetMac1Helper() {
		client = BluetoothBoxClient.getInstance();
	}
	
	private TransferResult sendNoSleepCommand() {
		// The argument 90 is passed to the command unchanged.
		BluetoothCommand cmd = new SendNoSleepCommand(90);
		return client.send(cmd.getChannel(), cmd.getData());
	}
}
