/*
 * Carries one box link through scan, connect, service discovery and notification setup, then
 * handles framed sends and incoming frames. Callers connect, wait for onConnect, then send one
 * frame at a time. Shared fields change under the controller's lock, and every GATT event except
 * write acks is posted to the single worker, where timers and packet writes also run. Identity
 * checks on gatt, scan and pending make callbacks from an ended link, scan or send do nothing.
 */
package app.transport.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import app.device.BluetoothAdapterHelper;
import app.transport.callback.ConnectionCallback;
import app.transport.callback.DataCallback;
import app.transport.callback.DeviceScanCallback;
import app.transport.error.TransportException;

import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The Bluetooth LE link to the card box: scan, GATT connection with notifications on, framed sends
 * and the frames the box sends back. Every callback and timer runs on this controller's own thread.
 */
public class TransportController {
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	/** The notify characteristic's client configuration, written to turn notifications on. */
	public static final UUID CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final int STATE_IDLE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_SCANNING = 6;

	final Set<DataCallback> dataCallbacks = new CopyOnWriteArraySet<>();
	/**
	 * One thread keeps events, timers and writes in order, so codec needs no lock. While send's
	 * writes sleep or wait for acks here, other events queue behind them.
	 */
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "box-transport");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Filled straight from onCharacteristicWrite on the platform's thread. write blocks the worker
	 * while polling, so an ack posted to the worker would never arrive in time.
	 */
	private final BlockingQueue<Integer> writeAcks = new LinkedBlockingQueue<>();
	/**
	 * Replaced on each connect so half-joined bytes from an earlier link cannot prefix the new
	 * link's first frame.
	 */
	private FrameCodec codec = new FrameCodec();
	private volatile int state = STATE_IDLE;
	private volatile BluetoothGatt gatt;
	private ScheduledFuture<?> timer;
	private volatile ScanCallback scan;
	private ConnectionCallback connection;
	/**
	 * At most one send waits. A second send replaces the first, which then gets no callback, since
	 * take ends only the pending send.
	 */
	private Send pending;

	/** A frame waiting for its answer. */
	private static class Send {
		final byte[] frame;
		final DataCallback data;
		final ConnectionCallback connection;
		ScheduledFuture<?> timer;

		Send(byte[] frame, DataCallback data, ConnectionCallback connection) {
			this.frame = frame;
			this.data = data;
			this.connection = connection;
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * Fails if Bluetooth is off or a link exists, and a scan already under way ends without
	 * onScanTimeout. scan is stored before the scanner starts so the first result passes its
	 * check.
	 */
	public synchronized void startScan(int timeoutMs, final DeviceScanCallback callback) throws TransportException {
		if (!BluetoothAdapterHelper.getInstance().isEnabled()) {
			throw new TransportException("蓝牙未打开");
		}
		if (gatt != null) {
			throw new TransportException("蓝牙未断开");
		}
		endScan(scan);
		final ScanCallback scan = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, final ScanResult result) {
				worker.execute(() -> {
					if (TransportController.this.scan == this) {
						callback.onDeviceFound(result.getDevice(), result.getRssi());
					}
				});
			}
		};
		this.scan = scan;
		state = STATE_SCANNING;
		timer = worker.schedule(() -> {
			if (endScan(scan)) {
				callback.onScanTimeout();
			}
		}, timeoutMs, TimeUnit.MILLISECONDS);
		BluetoothAdapterHelper.getInstance().getAdapter().getBluetoothLeScanner().startScan(scan);
	}

	public synchronized void stopScan() throws TransportException {
		if (!endScan(scan)) {
			throw new TransportException("蓝牙未扫描");
		}
	}

	/** Ends scan s if it is the one under way. */
	private synchronized boolean endScan(ScanCallback s) {
		if (s == null || s != scan) {
			return false;
		}
		timer.cancel(false);
		scan = null;
		state = STATE_IDLE;
		BluetoothLeScanner scanner = BluetoothAdapterHelper.getInstance().getAdapter().getBluetoothLeScanner();
		if (scanner != null) {
			scanner.stopScan(s);
		}
		return true;
	}

	/**
	 * gatt is stored while the lock is held. The timeout closes the link and calls onTimeout only
	 * if it is still this link and still connecting; onConnect comes later, from connected.
	 */
	public synchronized void connect(BluetoothDevice device, int timeoutMs, final ConnectionCallback callback) throws TransportException {
		if (gatt != null) {
			throw new TransportException("蓝牙未断开");
		}
		endScan(scan);
		connection = callback;
		state = STATE_CONNECTING;
		final BluetoothGatt link = device.connectGatt(null, false, gattCallback);
		gatt = link;
		timer = worker.schedule(() -> {
			if (close(link, STATE_CONNECTING)) {
				callback.onTimeout();
			}
		}, timeoutMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * Closes the link in any state and reports onDisconnect on the worker. A waiting send is not
	 * ended here, so its own timer later ends it with onSendTimeout.
	 */
	public void disconnect(ConnectionCallback callback) throws TransportException {
		if (!close(gatt, -1)) {
			throw new TransportException("蓝牙未连接");
		}
		worker.execute(callback::onDisconnect);
	}

	/**
	 * Sends frame (channel byte, then data) in packets packetInterval ms apart. A packet write that
	 * Android refuses at once is tried again busyRetryCnt times, packetInterval apart; one acked with a
	 * failure is written again up to resendCnt times; one with no ack within writeTimeout ms is not,
	 * since it may have reached the box. The answer comes on the frame's channel within waitSendFin ms,
	 * or the send times out.
	 */
	public void send(final byte[] frame, final int packetInterval, final int resendCnt, final int busyRetryCnt,
			int waitSendFin, final int writeTimeout, final DataCallback data, final ConnectionCallback connection)
			throws TransportException {
		// pending and the answer timer are set before any packet goes out, so waitSendFin also
		// covers the writing. For example, a 45-byte frame becomes 48 bytes in three packets, and
		// packetInterval 50 spends 150 ms of the wait in pauses, one of them after the last
		// packet.
		final Send send = new Send(frame, data, connection);
		final BluetoothGatt link;
		synchronized (this) {
			if (state != STATE_CONNECTED) {
				throw new TransportException("当前蓝牙状态不能发送数据");
			}
			link = gatt;
			pending = send;
			send.timer = worker.schedule(() -> {
				if (take(send)) {
					data.onSendTimeout(frame);
				}
			}, waitSendFin, TimeUnit.MILLISECONDS);
		}
		worker.execute(() -> {
			BluetoothGattCharacteristic c = link.getService(SERVICE_UUID).getCharacteristic(WRITE_UUID);
			for (byte[] packet : FrameCodec.split(frame)) {
				if (!write(link, c, packet, packetInterval, resendCnt, busyRetryCnt, writeTimeout)) {
					if (take(send)) {
						connection.onError("蓝牙写数据失败");
					}
					return;
				}
				pause(packetInterval);
			}
		});
	}

	/**
	 * Returns true once an ack reports GATT_SUCCESS. busyRetryCnt 3 allows four
	 * writeCharacteristic calls with three pauses, and resendCnt 2 allows three writes while acks
	 * report failure. No ack within writeTimeout, or an interrupt, fails at once.
	 */
	private boolean write(BluetoothGatt link, BluetoothGattCharacteristic c, byte[] packet, int packetInterval,
			int resendCnt, int busyRetryCnt, int writeTimeout) {
		for (int resend = 0; resend <= resendCnt; resend++) {
			// Drops acks left from earlier writes so that poll waits for this write's ack.
			writeAcks.clear();
			c.setValue(packet);
			for (int busy = 0; !link.writeCharacteristic(c); busy++) {
				if (busy == busyRetryCnt) {
					return false;
				}
				pause(packetInterval);
			}
			Integer status;
			try {
				status = writeAcks.poll(writeTimeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				return false;
			}
			if (status == null) {
				return false;
			}
			if (status == BluetoothGatt.GATT_SUCCESS) {
				return true;
			}
		}
		return false;
	}

	/** Closes link g if it is still the one in use and, unless inState is -1, in that state. */
	private synchronized boolean close(BluetoothGatt g, int inState) {
		if (g == null || g != gatt || (inState >= 0 && state != inState)) {
			return false;
		}
		timer.cancel(false);
		gatt = null;
		state = STATE_IDLE;
		g.disconnect();
		g.close();
		return true;
	}

	/** Ends the send if it still waits; the one that ends it tells its callbacks. */
	private synchronized boolean take(Send send) {
		if (pending != send) {
			return false;
		}
		pending = null;
		send.timer.cancel(false);
		return true;
	}

	/**
	 * Acts only while connecting. The callback is read before close because, once the lock is
	 * released, a new connect may replace it.
	 */
	private void fail(BluetoothGatt g, String message) {
		final ConnectionCallback callback = connection;
		if (close(g, STATE_CONNECTING)) {
			callback.onError(message);
		}
	}

	private void notifyOn(BluetoothGatt g) {
		BluetoothGattService service = g.getService(SERVICE_UUID);
		if (service == null) {
			fail(g, "蓝牙设备无此服务");
			return;
		}
		BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
		BluetoothGattDescriptor config = notify.getDescriptor(CONFIG_UUID);
		config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if (!g.setCharacteristicNotification(notify, true) || !g.writeDescriptor(config)) {
			fail(g, "打开蓝牙通知失败");
		}
	}

	/**
	 * Takes the descriptor write's status. The link must still be current and connecting, so a
	 * timed-out link never reports onConnect; the callback runs outside the lock.
	 */
	private void connected(BluetoothGatt g, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			fail(g, "打开蓝牙通知失败");
			return;
		}
		ConnectionCallback callback;
		synchronized (this) {
			if (g != gatt || state != STATE_CONNECTING) {
				return;
			}
			timer.cancel(false);
			state = STATE_CONNECTED;
			codec = new FrameCodec();
			callback = connection;
		}
		callback.onConnect();
	}

	/**
	 * A waiting send's own callback gets onDisconnect; otherwise the connect callback does, even
	 * if the link was still connecting.
	 */
	private void lost(BluetoothGatt g) {
		ConnectionCallback callback;
		synchronized (this) {
			if (!close(g, -1)) {
				return;
			}
			Send send = pending;
			callback = send != null && take(send) ? send.connection : connection;
		}
		callback.onDisconnect();
	}

	/**
	 * The channel is frame[0] as two upper-case hex digits, so 0xA3 gives A3. A frame goes to the
	 * waiting send only on that send's channel; other frames, such as those the box sends on its
	 * own, go to every registered callback.
	 */
	private void received(BluetoothGatt g, byte[] packet) {
		final byte[] frame = codec.join(packet);
		if (frame == null || g != gatt) {
			return;
		}
		final String channel = String.format("%02X", frame[0]);
		final byte[] data = Arrays.copyOfRange(frame, 1, frame.length);
		final Send send = pending;
		if (send != null && send.frame[0] == frame[0] && take(send)) {
			send.data.onRecv(channel, data);
		} else {
			for (DataCallback callback : dataCallbacks) {
				callback.onRecv(channel, data);
			}
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			// Status is not read, and any state but connected counts as a lost link.
			worker.execute(() -> {
				if (newState != BluetoothProfile.STATE_CONNECTED) {
					lost(g);
				} else if (!g.discoverServices()) {
					fail(g, "查找蓝牙服务失败");
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, int status) {
			worker.execute(() -> notifyOn(g));
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
			worker.execute(() -> connected(g, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			writeAcks.offer(status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			onCharacteristicChanged(g, c, c.getValue());
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
			// Copied before the hand-off so the queued packet keeps its bytes if the value array
			// is reused.
			final byte[] packet = value.clone();
			worker.execute(() -> received(g, packet));
		}
	};

	/**
	 * Restores the interrupt flag, so the next writeAcks.poll in write throws and that write
	 * fails.
	 */
	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
