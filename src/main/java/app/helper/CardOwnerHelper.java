/*
 * Reads the cardholder file through the shared Bluetooth box client and copies the parsed owner
 * fields into a CardOwner the caller supplies, reporting the outcome as a ServiceStatus. A failed
 * send or a DataParseException gives service code -1 with a message, and nothing is copied in
 * either case. The instance from getInstance is created lazily, but the constructor is public, so
 * other instances can also be built.
 */
package app.helper;

import app.command.BluetoothCommand;
import app.command.ReadCardOwnerCommand;
import app.parser.CardOwnerParser;

import app.bluetooth.client.BluetoothBoxClient;
import app.bluetooth.protocol.TransferResult;
import app.exception.DataParseException;

import etc.cgutech.bluetoothboxapi.CardOwner;
import etc.cgutech.bluetoothboxapi.LogHelper;
import etc.cgutech.bluetoothboxapi.ServiceStatus;

public class CardOwnerHelper {
	private static CardOwnerHelper instance;
	
	private BluetoothBoxClient client;
	
	public CardOwnerHelper() {
		client = BluetoothBoxClient.getInstance();
	}
	
	public static CardOwnerHelper getInstance() {
		if(instance == null)
			instance = new CardOwnerHelper();
		
		return instance;
	}
	/**
	 * 获取持卡人信息
	 */
	public ServiceStatus readCardOwner(CardOwner cardOwner) {
		ServiceStatus status = new ServiceStatus();
		// A null target is rejected before anything is sent, with both codes set to -1.
		if(cardOwner == null) {
			status.setServiceCode(-1);
			status.setObuCode(-1);
			status.setMessage("cardOwner");
			return status;
		}
			
		LogHelper.LogD("Read0016FileHelper", "获取0016文件");
		TransferResult recv = readOwnerFile();
		
		if(recv.getErrCode() != 0) {
			status.setServiceCode(-1);
			status.setMessage("获取卡片信息失败："+recv.getErrMessage());
			return status;
		}
		
		// Only DataParseException is caught here; any other exception from the parser or the
		// getters propagates to the caller.
		try {
			CardOwnerParser parser = CardOwnerParser.parse(recv.getRecvData());
			cardOwner.setOwnerId(parser.getOwner().getOwnerId());
			cardOwner.setStaffId(parser.getOwner().getStaffId());
			cardOwner.setOwnerName(parser.getOwner().getOwnerName());
			cardOwner.setOwnerLicenseNumber(parser.getOwner().getOwnerLicenseNumber());
			cardOwner.setOwnerLicenseType(parser.getOwner().getOwnerLicenseType());
		} catch(DataParseException e) {
			status.setServiceCode(-1);
			status.setMessage("获取持卡人信息失败:" + e.getMessage());
			return status;
		}
		
		
		// The OBU code is not set on success; it keeps whatever value the new ServiceStatus starts
		// with.
		status.setServiceCode(0);
		status.setMessage("获取卡片信息成功");
		
		return status;
	}
	
	private TransferResult readOwnerFile() {
		BluetoothCommand cmd = new ReadCardOwnerCommand();
		
		return client.sendWithParams(cmd.getChannel(), cmd.getData(), 3, 2000);
	}
}
