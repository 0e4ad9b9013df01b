package app.bluetooth.protocol;

/**
 * Outcome of one send/receive exchange. Callbacks fill in the receive fields and the error fields
 * while the sending thread waits. errCode stays 0 until a callback, or a send the transport
 * refuses, sets it.
 */
public class TransferResult {
    private String sendChannel;
    private String sendData;
    private String recvChannel;
    private String recvData;
    private int errCode;
    private String errMessage;

    public TransferResult() {

    }

    @Override
    public String toString() {
    	// Single-line dump of all fields, for logging.
    	return String.format("send_channel:%s, send_data:%s, recv_channel:%s, recv_data:%s, err_code:%d, err_message:%s",
    			this.sendChannel, this.sendData, this.recvChannel, this.recvData, this.errCode, this.errMessage);
    }

    public void setSendChannel(String channel){
        this.sendChannel = channel;
    }

    public void setSendData(String data){
        this.sendData = data;
    }

    public void setRecvChannel(String channel){
        this.recvChannel = channel;
    }

    public String getRecvData() {
        return recvData;
    }

    public void setRecvData(String data){
        this.recvData = data;
    }

    public int getErrCode() {
		return errCode;
	}
	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}
	public String getErrMessage() {
		return errMessage;
	}
	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}
}
