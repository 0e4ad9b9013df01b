/*
 * power(true) installs accept as the connection handler and starts a thread that sends the box's
 * scan result to every registered scan callback every 50 ms. accept builds the service and wraps
 * the app's GATT callback, so each write is acknowledged and, once FrameCodec joins a full frame,
 * answered. Card answers go back prefixed by the channel, 0001 and their byte length.
 */
package box;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import app.command.BluetoothCommand;
import app.transport.core.FrameCodec;
import app.transport.core.TransportController;

import etc.cgutech.bluetoothboxapi.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the Bluetooth LE card box, a device this machine lacks. It meets the library through
 * Robolectric's Bluetooth shadows as a real box meets the phone: while on it advertises under its
 * name and takes connections; it joins the packets written to its write characteristic into frames,
 * passes card-channel APDUs to the card it holds and answers in packets on its notify characteristic,
 * from its own thread.
 */
public class CardBox {
	public static final String ADDRESS = "00:11:22:33:44:55";
	private final BluetoothDevice device;
	private final Card card;
	private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "card-box");
		t.setDaemon(true);
		return t;
	});
	private volatile boolean on;
	private BluetoothGatt gatt;
	private BluetoothGattCallback phone;
	private BluetoothGattCharacteristic notify;

	public CardBox(String name, Card card) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		this.card = card;
	}

	/** On, the box advertises and takes connections; off, it drops its link and is not found. */
	public void power(boolean on) {
		this.on = on;
		if (on) {
			shadowOf(device).setGattConnectionInterceptor(this::accept);
			BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
			Thread advertiser = new Thread(() -> advertise(scanner), "card-box-advertiser");
			advertiser.setDaemon(true);
			advertiser.start();
		} else {
			shadowOf(device).setGattConnectionInterceptor(null);
			thread.execute(() -> {
				if (gatt != null) {
					shadowOf(gatt).notifyDisconnection(ADDRESS);
				}
			});
		}
	}

	/** Sends a frame of the box's own (channel, then data, hex), such as a card in or out. */
	public void send(String frame) {
		thread.execute(() -> {
			for (byte[] packet : FrameCodec.split(Utils.hexStringTobytes(frame))) {
				notify.setValue(packet);
				phone.onCharacteristicChanged(gatt, notify);
			}
		});
	}

	private void advertise(BluetoothLeScanner scanner) {
		ScanResult result = new ScanResult(device, null, -60, 0);
		while (on) {
			try {
				for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
					callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
				}
				Thread.sleep(50);
			} catch (Exception e) {
				// a scan started or stopped meanwhile: advertise again
			}
		}
	}

	private void accept(BluetoothGatt g) {
		BluetoothGattService service = new BluetoothGattService(TransportController.SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(TransportController.WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		notify = new BluetoothGattCharacteristic(TransportController.NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(TransportController.CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		ShadowBluetoothGatt shadow = shadowOf(g);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		phone = shadow.getGattCallback();
		gatt = g;
		FrameCodec codec = new FrameCodec();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				phone.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				phone.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				phone.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				byte[] frame = codec.join(c.getValue());
				phone.onCharacteristicWrite(g, c, status);
				if (frame != null) {
					thread.execute(() -> answer(Utils.bytesToHexString(frame)));
				}
			}
		});
		thread.execute(() -> shadow.notifyConnection(ADDRESS));
	}

	private void answer(String frame) {
		String channel = frame.substring(0, 2);
		if (channel.equals(BluetoothCommand.CARD_CHANNEL)) {
			String response = card.apdu(frame.substring(2));
			send(channel + String.format("0001%02X", response.length() / 2) + response);
		} else if (channel.equals(BluetoothCommand.NO_SLEEP_CHANNEL)) {
			send(channel + "00");
		}
	}
}
