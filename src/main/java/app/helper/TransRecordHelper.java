/*
 * Reads transaction records for a card one index at a time and appends each parsed record to the
 * caller's list. A select command is sent first. The status is then set to success for the full
 * count in advance and rewritten after each record, so that it always reports how many records
 * were read. A parse failure on the first record is a failure. A later parse failure is success
 * with i-1 records. A send error breaks the loop with -1 codes.
 */
package app.helper;

import app.command.BluetoothCommand;
import app.command.ReadTransRecordCommand;
import app.command.SelectCommand;
import app.parser.TransRecordParser;

import app.bluetooth.client.BluetoothBoxClient;
import app.bluetooth.protocol.TransferResult;
import app.exception.DataParseException;

import etc.cgutech.bluetoothboxapi.LogHelper;
import etc.cgutech.bluetoothboxapi.ServiceStatus;

import java.util.List;

public class TransRecordHelper {
	
	//获取交易记录
	public ServiceStatus readTransRecords(String cardId, int count, List recordList) {
		ServiceStatus status = new ServiceStatus();
		
		// The select reply is ignored, so a failed select shows up only through the record reads
		// that follow.
		sendSelectCommand();
		// Because success is set before the loop, a count of 0 returns success with the message
		// "成功获取[0]条记录".
		status.setObuCode(0);
		status.setServiceCode(0);
		status.setMessage("成功获取["+count+"]条记录");
		for(int i = 1; i <= count; i++) {
			BluetoothCommand cmd = new ReadTransRecordCommand(cardId, i);
			TransferResult recv = client.send(cmd.getChannel(), cmd.getData());
			if(recv.getErrCode() != 0) {
				status.setObuCode(-1);
				status.setServiceCode(-1);
				status.setMessage("发送指令失败:"+recv.getErrMessage());
				break;
			}
			try {
				LogHelper.LogW("TransRecord", "["+ i +"]" + recv.getRecvData());
				recordList.add(TransRecordParser.parse(recv.getRecvData()).getRecord());
				status.setObuCode(0);
				status.setServiceCode(0);
				status.setMessage("成功获取["+i+"]条记录");
			} catch(DataParseException e) {
				if(i == 1) {
					status.setObuCode(-1);
					status.setServiceCode(-1);
					LogHelper.LogW("ReadTransction", " ["+i+"]" + e.getMessage());
					status.setMessage("读取记录失败:" + e.getMessage());
				} else {
					status.setObuCode(0);
					status.setServiceCode(0);
					LogHelper.LogW("ReadTransction", "成功获取["+(i-1)+"]条记录");
					status.setMessage("成功获取["+(i-1)+"]条记录");
				}
				return status;
			}
			try {
				// Waits 100 ms between record reads. An interruption is printed and the loop
				// continues.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	private TransferResult sendSelectCommand() {
		BluetoothCommand selectCmd = new SelectCommand();
		return client.send(selectCmd.getChannel(), selectCmd.getData());
	}
	
	private static TransRecordHelper instance;
	/**
	 * Set once in the constructor from the shared client and used by both methods above.
	 */
	private BluetoothBoxClient client;
	
	public TransRecordHelper() {
		client = BluetoothBoxClient.getInstance();
	}
	
	public static TransRecordHelper getInstance() {
		if(instance == null)
			instance = new TransRecordHelper();
		
		return instance;
	}
}
