/*
 * Turns the asynchronous transport controller into blocking calls on one shared client. connect,
 * disconnect, send, sendWithParams and transCommand each set the static waiting flag, start a
 * request on TransportManager's controller with callback objects bound to this client, then block
 * in lock until a callback calls unlock or the deadline passes. Callbacks report through shared
 * fields: status for connect and disconnect, result for the send methods, and the static
 * transResult for transCommand. Those five methods are synchronized, so requests on the instance
 * run one at a time, while scan only relays to a caller's callback and does not block.
 */
package app.bluetooth.client;

import app.bluetooth.protocol.TransferResult;

import app.device.BluetoothAdapterHelper;
import app.transport.callback.ConnectionCallback;
import app.transport.callback.DataCallback;
import app.transport.callback.DeviceScanCallback;
import app.transport.core.TransportController;
import app.transport.core.TransportManager;
import app.transport.error.TransportException;

import etc.cgutech.bluetoothboxapi.BluetoothGloableReceiver;
import etc.cgutech.bluetoothboxapi.LogHelper;
import etc.cgutech.bluetoothboxapi.ServiceStatus;
import etc.cgutech.bluetoothboxapi.Utils;
import etc.cgutech.bluetoothboxapi.callback.BluetoothScanCallback;

import java.util.concurrent.TimeoutException;

public class BluetoothBoxClient {
	private final String logTag = "BluetoothBoxAPI";
	/**
	 * Suffix that ScanCallback matches against found device names; set by connect.
	 */
	String deviceName; // 需要连接的蓝牙设备名称
	/**
	 * Written by setResult from callbacks and by the error paths; connect and disconnect null it
	 * before starting and return it.
	 */
	private ServiceStatus status = null; // 服务状态
	/**
	 * Replaced on each send and transCommand. Callbacks write into whichever instance the latest
	 * one created.
	 */
	TransferResult result = null; // 信息交互返回结果
	private static BluetoothBoxClient instance;

	/**
	 * Milliseconds; setTimeout never stores less than 3000, so this 1500 default holds only until
	 * setTimeout is first called.
	 */
	private int timeoutMs = 1500; // 默认1.5秒超时

	/**
	 * Registered with TransportManager by setReceiver to forward data that arrives outside a
	 * request.
	 */
	private DataCallback recvCallback = new ReceiveCallback(this);

	//扫描回调
	private DeviceScanCallback scanCallback = new ScanCallback(this);

	//连接回调
	ConnectionCallback connectCallback = new ConnectCallback(this);

	//断开连接回调
    ConnectionCallback disconnectCallback = new DisconnectCallback(this);

	// 发送命令并获取返回结果的回调
	DataCallback sendRecvCallback = new SendReceiveCallback(this);

	// 发送命令时蓝牙状态的回调
	ConnectionCallback sendCmdCallback = new SendCommandCallback(this);

    /**
     * unlock() notifies only while this is true. Each call sets it before starting its request, so
     * a callback that comes before lock() is not lost; unlock() clears it before notifying.
     */
    static volatile boolean waiting = false;
    /**
     * Distinct from the instance monitor held by the synchronized methods: lock waits on this
     * object, and wait releases only it, so callbacks reach unlock and setResult without the
     * instance monitor.
     */
    private final Object lock = new Object();

	/**
	 * Optional listener; the callbacks that forward to it check it for null first.
	 */
	BluetoothGloableReceiver receiver;

	public void setReceiver(BluetoothGloableReceiver receiver) {
		this.receiver = receiver;
		// 注册蓝牙中途接收回调
		TransportManager.getInstance().registerDataCallback(this.recvCallback);
	}

	/**
	 * Replaces status with a new object instead of editing it, so a status already returned to a
	 * caller keeps its values; serviceCode is left unset here.
	 */
	public void setResult(int code, String message) {
		this.status = new ServiceStatus();
		this.status.setObuCode(code);
		this.status.setMessage(message);
		LogHelper.LogD("BluetoothBoxAPI.setResult", Thread.currentThread()
				.toString());
	}

	/**
	 * Creates the single instance on the first call and returns that same one on later calls.
	 */
	public static BluetoothBoxClient getInstance() {

		if (instance == null) {
			instance = new BluetoothBoxClient();
		}

		return instance;
	}

	private BluetoothBoxClient() {

	}

	public void scan(int timeout, final BluetoothScanCallback scanCallback) {
		try {
			// timeout is in seconds: 10 becomes 10000 ms. Found devices and the timeout reach the
			// caller through ScanCallbackAdapter, and this returns without waiting.
			TransportManager.getInstance().getController().startScan(timeout * 1000,
					new ScanCallbackAdapter(this, scanCallback));

		} catch (TransportException e) {

			// 打开失败则回调的扫描Fail
			if (scanCallback != null) {
				// Only a start that throws reports onError; the caller's callback may be null.
				scanCallback.onError("蓝牙扫描不可用");
			}

		}
	}

	public void stopScan() {

		// Stops only while the controller reports scanning; in any other state nothing happens.
		if (TransportManager.getInstance().getController().getState() == TransportController.STATE_SCANNING) {

			try {
				TransportManager.getInstance().getController().stopScan();
			} catch (TransportException e) {
				e.printStackTrace();
			}
		}

	}

	// 设置超时时间
	public void setTimeout(int timeout) {
		// Clamps seconds to 3..60 and stores milliseconds: 90 gives 60000, 1 gives 3000, 10 gives
		// 10000.
		if (timeout > 60){
			timeoutMs = 60000;
		}else if (timeout < 3){
			timeoutMs = 3000;
		}else{
			timeoutMs = timeout * 1000;
		}
	}

	// 扫描名称以指定名称结尾的设备并连接，阻塞直到得到连接结果
	public synchronized ServiceStatus connect(String deviceName) {
		
		//先判断蓝牙是否打开
		if (!BluetoothAdapterHelper.getInstance().isEnabled()) {
			// Returns at once with -1 in both codes when the adapter is off, without scanning.
			this.status = new ServiceStatus();
			this.status.setObuCode(-1);
			this.status.setServiceCode(-1);
			this.status.setMessage("蓝牙未打开");
			return this.status;
		}
		
		//如果当前处于扫描状态先关闭扫描
		if (TransportManager.getInstance().getController().getState() == TransportController.STATE_SCANNING) {
			// A scan already running is stopped before this call starts its own; a failure to stop
			// is only logged.
			try {
				TransportManager.getInstance().getController().stopScan();
			} catch (TransportException e) {
				LogHelper.LogW(logTag, "蓝牙未扫描时关闭蓝牙扫描");
			}
		}
		
		try {
			// Cleared so the returned status comes from this attempt's callbacks or from the catch
			// below.
			this.status = null;
			this.deviceName = deviceName;
			waiting = true;
			TransportManager.getInstance().getController().startScan(this.timeoutMs, this.scanCallback);
			LogHelper.LogD("BluetoothBoxAPI.connect", Thread.currentThread()
					.toString());
			// Blocks until ScanCallback.onScanTimeout or a ConnectCallback method calls unlock: the
			// scan, then the 5000 ms connect that ScanCallback starts.
			this.lock("connect", this.timeoutMs + 5000);
		} catch (Exception e) {
			// Also reached when lock times out after timeoutMs + 5000 + 1000 ms, e.g. 3000 + 5000
			// + 1000 = 9000 ms; the message then depends on whether the adapter is still on.
			this.status = new ServiceStatus();
			this.status.setObuCode(-1);
			if (!BluetoothAdapterHelper.getInstance().isEnabled()) {
				this.status.setMessage("手机蓝牙未打开");
			} else {
				this.status.setMessage("蓝牙未断开");
			}
			e.printStackTrace();
		}

		return this.status;

	}

	public synchronized ServiceStatus disconnect() {
		try {
			this.status = null;
			waiting = true;
			TransportManager.getInstance().getController().disconnect(disconnectCallback);
			// Waits timeoutMs plus lock's extra second; every DisconnectCallback event reports
			// code 0, so only an exception or a timeout gives -1.
			this.lock("disconnect", this.timeoutMs);
			LogHelper.LogD("BluetoothBoxAPI","断开连接返回");
		} catch (Exception e) {
			this.status = new ServiceStatus();
			this.status.setObuCode(-1);
			this.status.setMessage("当前蓝牙未连接");
			LogHelper.LogW("BluetoothBoxAPI","断开蓝牙失败:"+e.getMessage());
		}

		return this.status;
	}

	public synchronized TransferResult send(String channel, String data){
        // A new result per call, made before the request starts, so callbacks write into this
        // call's object.
        this.result = new TransferResult();
		this.result.setSendChannel(channel);
		this.result.setSendData(data);
		int totalTimeout = this.timeoutMs;
		try {
			waiting = true;
			// channel and data are hex strings joined and sent as one byte array.
			TransportManager.getInstance()
					.getController()
					.send(Utils.hexStringTobytes(channel + data),
							10,
							3,
							3,
							totalTimeout,
							400, sendRecvCallback,
							sendCmdCallback);

			// lock adds a second to totalTimeout: the 1500 ms default waits up to 2500 ms, and a
			// timeout lands in the catch.
			this.lock("send", totalTimeout);

		} catch (Exception e) {
			// status is set too, although this method returns result with errCode -1.
			this.status = new ServiceStatus();
			this.status.setObuCode(-1);
			this.status.setMessage("当前蓝牙状态不能发送数据");
			this.result.setErrCode(-1);
			this.result.setErrMessage("当前蓝牙状态不能发送数据");
			// Clears the waiting flag if the send was refused or the wait interrupted.
			this.unlock("send");
			e.printStackTrace();
		}

        // Holds what the callbacks wrote, or the failure caught above.
        return this.result;
    }

	/**
	 * resendCnt and waitSendFin go to the controller in place of send's fixed values, and
	 * waitSendFin, in ms, also bounds the wait: 2000 gives a 3000 ms deadline in lock.
	 */
	public synchronized TransferResult sendWithParams(String channel, String data, int resendCnt, int waitSendFin){
		this.result = new TransferResult();
		this.result.setSendChannel(channel);
		this.result.setSendData(data);

		try {
			waiting = true;
			TransportManager.getInstance()
					.getController()
					.send(Utils.hexStringTobytes(channel + data),
							10,
							resendCnt,
							3,
							waitSendFin,
							400, sendRecvCallback,
							sendCmdCallback);

			this.lock("send", waitSendFin);

		} catch (Exception e) {
			this.status = new ServiceStatus();
			this.status.setObuCode(-1);
			this.status.setMessage("当前蓝牙状态不能发送数据");
			this.result.setErrCode(-1);
			this.result.setErrMessage("当前蓝牙状态不能发送数据");
			e.printStackTrace();
		}

		return this.result;
	}


    // 唤醒在 lock 中等待的线程
    final void unlock(String tag) {
		// Only the first callback for a request passes this check; later ones for the same request
		// find it false and notify no one.
		if (waiting) {
			// Cleared before notify so the woken thread's loop in lock sees false and returns.
			waiting = false;
			synchronized (lock) {
				LogHelper.LogW(logTag, "[" + tag + "] >>>>>>>>>>> unlock <<<<<<<<<<<<");
                // notify is enough because the thread inside lock is the only one that waits on
                // this monitor.
                lock.notify();
            }
        }
    }
    
    // 阻塞当前线程，直到回调中调用 unlock；超过请求的时限 ms 再加一秒仍无回调则抛出超时
    private void lock(String tag, int ms) throws InterruptedException, TimeoutException {
        // One second beyond the request's own limit: ms 5000 gives a deadline 6000 ms from now.
        long end = System.currentTimeMillis() + ms + 1000;
        synchronized (lock) {
			LogHelper.LogW(logTag, "[" + tag + "]>>>>>>>>>>> lock <<<<<<<<<<<<");
            // Loops so a spurious wakeup waits again for the time left, and returns at once if a
            // callback already cleared the flag.
            while (waiting) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    // Cleared so an unlock arriving after the timeout does nothing until the next
                    // request sets it again.
                    waiting = false;
                    throw new TimeoutException(tag);
                }
                lock.wait(left);
            }
        }
	}

    /**
     * Static and written by TransCallback; it stays 0 when only TransDisconnectCallback fires,
     * since that callback writes result instead.
     */
    static int transResult = 0;
    /**
     * Returns the number of reply bytes copied into rdata; -1 for bad send input, an exception or
     * a timeout; -2 for an empty receive buffer or a send timeout; -3 when rdata is too small.
     */
    public synchronized int transCommand(byte[] sdata, int slen, byte[] rdata){
        //参数空检查
        if (sdata == null || sdata.length < slen){
            LogHelper.LogD("BluetoothBoxAPI", "发送数据为空");
            return -1;
        }
        if (rdata == null || rdata.length < 1){
            LogHelper.LogD("BluetoothBoxAPI", "接收缓冲区为空");
            return -2;
        }

        transResult = 0;
        // TransDisconnectCallback writes its error here, so one is made as send does.
        this.result = new TransferResult();
        try {
			// Only the first slen bytes are sent, e.g. slen 4 of a 10-byte sdata sends 4.
			byte[] send = new byte[slen];
			System.arraycopy(sdata, 0, send, 0, slen);
			waiting = true;
			TransportManager.getInstance().getController().send(send, 10, 3, 3, 5000, 400, new TransCallback(this, rdata), new TransDisconnectCallback(this));

            // Fixed 5000 ms, independent of setTimeout, so the deadline is 6000 ms.
            this.lock("transCommand", 5000);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return transResult;
    }
}
