/*
 * Reads consumption records one at a time by index, starting at 1, and appends each parsed record
 * to the caller's list. The first parse failure ends the read. If at least one record was read,
 * this counts as success with i-1 records; if none was read, it is a failure. A send error stops
 * the loop with -1 codes and keeps the records already added.
 */
package app.helper;

import app.command.BluetoothCommand;
import app.command.ReadConsumeCommand;
import app.parser.ConsumeRecordParser;

import app.bluetooth.client.BluetoothBoxClient;
import app.bluetooth.protocol.TransferResult;
import app.exception.DataParseException;

import etc.cgutech.bluetoothboxapi.LogHelper;
import etc.cgutech.bluetoothboxapi.ServiceStatus;

import java.util.List;

public class ReadConsumeHelper {
	private static ReadConsumeHelper instance;
	
	private BluetoothBoxClient client;
	
	public ReadConsumeHelper() {
		client = BluetoothBoxClient.getInstance();
	}
	
	public static ReadConsumeHelper getInstance() {
		if(instance == null)
			instance = new ReadConsumeHelper();
			
		return instance;
	}
	
	/**
	 * For a count of 0 or less, or when all count records parse, the status is returned as
	 * constructed; no codes or message are set here.
	 */
	public ServiceStatus readConsumeRecords(int count, List recordList) {
		ServiceStatus status = new ServiceStatus();
		
		for(int i = 1; i <= count; i++) {
			BluetoothCommand cmd = new ReadConsumeCommand(i);
			TransferResult recv = client.send(cmd.getChannel(), cmd.getData());
			String readResponse = recv.getRecvData();
			if(recv.getErrCode() != 0) {
				status.setServiceCode(-1);
				status.setMessage("发送指令失败:"+recv.getErrMessage());
				status.setObuCode(-1);
				break;
			}
			// When the reply is exactly ten characters and begins with "0001026C", a second
			// command is sent on the card channel. The command is "00C00000" followed by the
			// reply's last two characters; for example, "0001026C2B" leads to "00C000002B". Its
			// reply replaces recv for parsing.
			if(readResponse.length() == 10 && readResponse.startsWith("0001026C")) {
				recv = client.send(BluetoothCommand.CARD_CHANNEL, "00C00000" + readResponse.substring(readResponse.length() - 2));
			}
			ConsumeRecordParser parser = null;
			try {
				parser = ConsumeRecordParser.parse(recv.getRecvData());
			} catch(DataParseException e) {
				if(i > 1) {
					status.setServiceCode(0);
					status.setMessage("成功获取消费过程["+ (i - 1) +"]条文件");
					status.setObuCode(0);
					return status;
				} else {
					status.setServiceCode(-1);
					status.setMessage("获取消费过程文件失败:" + recv.getRecvData());
					status.setObuCode(-1);
					return status;
				}
			}
			// parser cannot be null here, because every catch path above returns.
			recordList.add(parser.getRecord());
			LogHelper.LogW("ReadCardConsume", "["+ i + "]" + recv.getRecvData());
		}
		
		return status;
	}
}
