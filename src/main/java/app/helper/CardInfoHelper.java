/*
 * Reads a card's information file and then its balance through the shared Bluetooth box client,
 * and copies the parsed values into a CardInformation the caller supplies. readCardInfo runs the
 * two reads in a fixed order and stops at the first send error or parse failure, returning service
 * code -1 with a message. The card fields are already filled when the balance read fails, so a
 * caller can get a partly filled object alongside a failure status. One lazily created instance
 * keeps the client reference.
 */
package app.helper;

import app.command.BluetoothCommand;
import app.command.ReadBalanceCommand;
import app.command.ReadCardInfoCommand;
import app.parser.BalanceParser;
import app.parser.CardInfoParser;

import app.bluetooth.client.BluetoothBoxClient;
import app.bluetooth.protocol.TransferResult;

import etc.cgutech.bluetoothboxapi.CardInformation;
import etc.cgutech.bluetoothboxapi.LogHelper;
import etc.cgutech.bluetoothboxapi.ServiceStatus;

public class CardInfoHelper {
	private static CardInfoHelper instance;
	private BluetoothBoxClient client;
	
	/**
	 * The constructor is private, so this method is the only way to get an instance; the instance
	 * is created on the first call.
	 */
	public static CardInfoHelper getInstance() {
		if(instance == null)
			instance = new CardInfoHelper();
		
		return instance;
	}

	private CardInfoHelper() {
		client = BluetoothBoxClient.getInstance();
	}
	
	/**
	 * 获取卡片基本信息及余额
	 */
	public synchronized ServiceStatus readCardInfo(CardInformation cardInformation) {
		ServiceStatus status = new ServiceStatus();

		// Only this null-argument case also sets the OBU code to -1; the later failures set just
		// the service code.
		if (cardInformation == null) {
			status.setServiceCode(-1);
			status.setObuCode(-1);
			status.setMessage("cardInfomation为空");
			return status;
		}

		LogHelper.LogD("CardInfoHelper", "获取0015文件");
		TransferResult recv = readCardInfoFile();
		
		if (recv.getErrCode() != 0) {
			status.setServiceCode(-1);
			status.setMessage("获取卡片信息失败："+recv.getErrMessage());
			return status;
		}
		
		// The catch covers any Exception, so a runtime failure while parsing or reading the card
		// fields also becomes a -1 status instead of propagating.
		try {
			CardInfoParser parser = CardInfoParser.parse(recv.getRecvData());
			cardInformation.setCardId(parser.getCardInfo().getCardId());
			cardInformation.setCardType(parser.getCardInfo().getCardType());
			cardInformation.setCardVersion(parser.getCardInfo().getCardVersion());
			cardInformation.setProvider(parser.getCardInfo().getProvider());
			cardInformation.setSignedDate(parser.getCardInfo().getSignedDate());
			cardInformation.setExpiredDate(parser.getCardInfo().getExpiredDate());
			cardInformation.setVehicleNumber(parser.getCardInfo().getVehicleNumber());
			cardInformation.setUserType(parser.getCardInfo().getUserType());
			cardInformation.setPlateColor(parser.getCardInfo().getPlateColor());
			cardInformation.setVehicleMode(parser.getCardInfo().getVehicleMode());
		} catch(Exception e) {
			status.setServiceCode(-1);
			status.setMessage("获取卡片信息失败:" + e.getMessage());
			return status;
		}
		
		LogHelper.LogD("CardInfoHelper", "获取余额");
		recv = readBalanceFile();
		
		if (recv.getErrCode() != 0) {
			status.setServiceCode(-1);
			status.setMessage("获取余额失败:"+recv.getErrMessage());
			return status;
		}
		
		// The balance is parsed outside any try block, and the number is turned into a string by
		// appending "".
		BalanceParser parser = BalanceParser.parse(recv.getRecvData());
		cardInformation.setBalance(parser.getBalance() + "");

		status.setServiceCode(0);
		status.setMessage("获取卡片信息成功");

		return status;
	}
	
	private TransferResult readCardInfoFile() {
		BluetoothCommand cmd = new ReadCardInfoCommand();
		
		// This read passes 3 and 2000 to sendWithParams, while the balance read passes 3 and 1000.
		return client.sendWithParams(cmd.getChannel(), cmd.getData(), 3, 2000);
	}
	
	private TransferResult readBalanceFile() {
		BluetoothCommand cmd = new ReadBalanceCommand();
		
		return client.sendWithParams(cmd.getChannel(), cmd.getData(), 3, 1000);
	}
}
