/*
 * Drives the client and the card helpers end to end under Robolectric, against a CardBox that
 * setUp powers on and tearDown powers off. Each test gets a fresh card file copied from
 * stubs/card.properties with its balance set to hex 4D2, so answers that carry the balance are
 * predictable. Scan and receiver callbacks push strings onto one blocking queue, and the tests
 * poll it with time limits. A single-thread executor runs any call that must overlap a blocking
 * call on the test thread. The client is a shared singleton, so tearDown disconnects it and clears
 * its receiver.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.ScanResult;

import app.bluetooth.client.BluetoothBoxClient;
import app.helper.CardInfoHelper;
import app.helper.CardOwnerHelper;
import app.helper.GetMac1Helper;
import app.helper.ReadConsumeHelper;
import app.helper.TransRecordHelper;
import app.helper.WriteCardHelper;
import app.transport.core.TransportController;
import app.transport.core.TransportManager;

import box.Card;
import box.CardBox;

import etc.cgutech.bluetoothboxapi.BluetoothGloableReceiver;
import etc.cgutech.bluetoothboxapi.CardInformation;
import etc.cgutech.bluetoothboxapi.CardOwner;
import etc.cgutech.bluetoothboxapi.ConsumeRecord;
import etc.cgutech.bluetoothboxapi.ServiceStatus;
import etc.cgutech.bluetoothboxapi.TransRecord;
import etc.cgutech.bluetoothboxapi.Utils;
import etc.cgutech.bluetoothboxapi.callback.BluetoothScanCallback;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job of the library, from the client and helpers through the transport to the stand-in box. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * The box advertises this full name, while the tests pass connect only its tail BOX-07.
	 */
	private static final String NAME = "ETC-BOX-07";
	/**
	 * Matches the card file. Its last sixteen digits come back as a_cid in the getMac1 answer.
	 */
	private static final String CARD_ID = "44010101230000001234";
	/**
	 * This is a singleton, so its timeout, receiver and link carry over between tests unless setUp
	 * and tearDown reset them.
	 */
	private final BluetoothBoxClient client = BluetoothBoxClient.getInstance();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Filled by callbacks on other threads, so tests poll it with a wait rather than reading it
	 * directly.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	/**
	 * Runs one call at a time, such as disconnect or connect, while the test thread blocks on
	 * another call.
	 */
	private final ExecutorService thread = Executors.newSingleThreadExecutor();
	private CardBox box;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		shadowOf(adapter).setEnabled(true);
		Properties card = new Properties();
		try (Reader in = new FileReader("stubs/card.properties")) {
			card.load(in);
		}
		// Hex 4D2 is 1234, the balance readCardInfo reports. Loading an amount of 1000 then gives
		// 2234.
		card.setProperty("balance", "000004D2");
		// Writing a temporary copy leaves stubs/card.properties itself unchanged.
		File file = folder.newFile();
		try (Writer out = new FileWriter(file)) {
			card.store(out, null);
		}
		box = new CardBox(NAME, new Card(file.getPath()));
		box.power(true);
		client.setTimeout(3);
	}

	@After
	public void tearDown() {
		// Disconnect runs before the box powers off, so the next test starts with no link.
		client.disconnect();
		client.setReceiver(null);
		box.power(false);
	}

	private void connect() {
		assertEquals("连接成功", client.connect("BOX-07").getMessage());
	}

	private BluetoothScanCallback scanEvents() {
		return new BluetoothScanCallback() {
			public boolean onScan(String name) {
				// Always true, since adding to an unbounded queue cannot fail.
				return events.add(name);
			}

			public void onTimeout() {
				events.add("timeout");
			}

			public void onError(String message) {
				events.add(message);
			}
		};
	}

	private ServiceStatus getMac1(String cardId) {
		// The second argument reappears as a_pt=2 in the service info.
		return GetMac1Helper.getInstance().getMac1(cardId, 2, "1000", "440100000001", "20261215103000", "01");
	}

	@Test
	public void scanReportsTheBoxThenItsEnd() throws Exception {
		// The box repeats its advertisement every 50 ms, so the same name may arrive several times
		// before the end of the scan.
		client.scan(1, scanEvents());
		assertEquals(NAME, events.poll(5, TimeUnit.SECONDS));
		String event;
		// Skips repeated sightings until something other than the name arrives, which must be the
		// timeout.
		do {
			event = events.poll(5, TimeUnit.SECONDS);
		} while (NAME.equals(event));
		assertEquals("timeout", event);

		shadowOf(adapter).setEnabled(false);
		client.scan(1, scanEvents());
		// poll() does not wait here, so the error must already be queued when scan returns.
		assertEquals("蓝牙扫描不可用", events.poll());
	}

	@Test
	public void connectFindsTheBoxByTheEndOfItsName() {
		ServiceStatus status = client.connect("BOX-07");
		assertEquals(0, status.getObuCode());
		assertEquals("连接成功", status.getMessage());
	}

	@Test
	public void connectFailsWithTheBoxOffOrBluetoothOff() throws Exception {
		// With the box off, nothing advertises, and connect runs until its timeout.
		box.power(false);
		ServiceStatus status = client.connect("BOX-07");
		assertEquals(-1, status.getObuCode());
		assertEquals("连接超时", status.getMessage());

		// a scan stopped from another thread never times out, yet connect still ends
		Future<ServiceStatus> connecting = thread.submit(() -> client.connect("BOX-07"));
		// Waits until the scan is really under way; otherwise stopScan could run before it starts
		// and stop nothing.
		while (TransportManager.getInstance().getController().getState() != TransportController.STATE_SCANNING) {
			Thread.sleep(10);
		}
		client.stopScan();
		// Limits the wait to 20 seconds, so this fails instead of hanging if connect never ends.
		assertEquals(-1, connecting.get(20, TimeUnit.SECONDS).getObuCode());

		shadowOf(adapter).setEnabled(false);
		assertEquals("蓝牙未打开", client.connect("BOX-07").getMessage());
	}

	@Test
	public void connectToADeviceWithoutTheBoxServiceFails() {
		// The box is off, so the only device seen is this other one. Its name also ends in BOX-07,
		// so connect picks it. It connects but offers no service, so service discovery fails.
		box.power(false);
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(other).setName("PHONE-BOX-07");
		shadowOf(other).setGattConnectionInterceptor(
				g -> new Thread(() -> shadowOf(g).notifyConnection(other.getAddress())).start());
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(other, null, -50, 0));
		ServiceStatus status = client.connect("BOX-07");
		assertEquals(-1, status.getObuCode());
		assertEquals("查找蓝牙服务失败", status.getMessage());
	}

	@Test
	public void disconnectEndsTheLink() throws Exception {
		connect();
		// from another thread, disconnect waits for the send under way to end
		Future<ServiceStatus> disconnecting = thread.submit(() -> {
			// The delay lets the send on the test thread start before disconnect is called.
			Thread.sleep(200);
			return client.disconnect();
		});
		// The box never answers channel A9, so this send runs until its own time limit and
		// overlaps the disconnect.
		assertEquals(-1, client.sendWithParams("A9", "00", 3, 500).getErrCode());
		ServiceStatus status = disconnecting.get(5, TimeUnit.SECONDS);
		assertEquals(0, status.getObuCode());
		assertEquals("连接成功断开", status.getMessage());
		// A second disconnect finds no link.
		assertEquals("当前蓝牙未连接", client.disconnect().getMessage());
	}

	@Test
	public void sendCarriesACardCommandAndTimesOutOnSilence() {
		// With no link, both send forms fail with -1.
		assertEquals(-1, client.send("A3", "805C000204").getErrCode());
		assertEquals(-1, client.sendWithParams("A3", "805C000204", 3, 1000).getErrCode());
		connect();
		// The box sends back 0001, a length byte 06, then the card's six bytes: balance 000004D2
		// followed by status 9000. The channel byte A3 is stripped.
		assertEquals("000106000004D29000", client.send("A3", "805C000204").getRecvData());
		assertEquals("000106000004D29000", client.sendWithParams("A3", "805C000204", 3, 1000).getRecvData());
		// The box gives no answer on A9, so the time limit's message is returned.
		assertEquals("获取信息超时", client.sendWithParams("A9", "00", 3, 500).getErrMessage());
	}

	@Test
	public void transCommandCopiesTheAnswerIntoTheBuffer() {
		connect();
		byte[] command = Utils.hexStringTobytes("A3805C000204");
		byte[] answer = new byte[32];
		// transCommand keeps the channel byte: A3 plus the nine answer bytes gives 10.
		assertEquals(10, client.transCommand(command, command.length, answer));
		assertEquals("A3000106000004D29000", Utils.bytesToHexString(Arrays.copyOf(answer, 10)));
		// A four-byte buffer cannot hold the ten-byte answer, and the result is -3.
		assertEquals(-3, client.transCommand(command, command.length, new byte[4]));
	}

	@Test
	public void receiverGetsLinkEventsAndTheBoxsOwnFrames() throws Exception {
		client.setReceiver(new BluetoothGloableReceiver() {
			public void onConnect() {
				events.add("connect");
			}

			public void onDisconnect() {
				events.add("disconnect");
			}

			public void onRecv(byte[] data) {
				events.add(Utils.bytesToHexString(data));
			}
		});
		connect();
		// A frame the box starts itself, on channel B1 with data 01. The receiver gets only the
		// data.
		box.send("B101");
		// The connect event is queued first, because it arrives during connect.
		assertEquals("connect", events.poll(5, TimeUnit.SECONDS));
		assertEquals("01", events.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void readCardInfoGivesTheCardsValuesAndBalance() {
		connect();
		CardInformation info = new CardInformation();
		assertEquals("获取卡片信息成功", CardInfoHelper.getInstance().readCardInfo(info).getMessage());
		assertEquals(CARD_ID, info.getCardId());
		assertEquals("储值卡", info.getCardType());
		assertEquals("广东", info.getProvider());
		assertEquals("20340101", info.getExpiredDate());
		assertEquals("粤A12345", info.getVehicleNumber());
		assertEquals("蓝色", info.getPlateColor());
		assertEquals("客一", info.getVehicleMode());
		assertEquals("普通用户", info.getUserType());
		assertEquals("1234", info.getBalance());
		// With no CardInformation to fill, readCardInfo reports -1 instead of throwing.
		assertEquals(-1, CardInfoHelper.getInstance().readCardInfo(null).getObuCode());
	}

	@Test
	public void readCardOwnerGivesTheHolder() {
		connect();
		CardOwner owner = new CardOwner();
		assertEquals(0, CardOwnerHelper.getInstance().readCardOwner(owner).getServiceCode());
		assertEquals("张三", owner.getOwnerName());
		assertEquals("440101199001011234", owner.getOwnerLicenseNumber());
	}

	@Test
	public void getMac1GivesTheCardsBalanceAndSerialForTheHost() {
		connect();
		ServiceStatus status = getMac1(CARD_ID);
		assertEquals(0, status.getObuCode());
		// a_rnd and a_m1 change on every call because the card draws a fresh random number, so
		// only their form is checked. a_cbb is the card's balance, 000004D2.
		assertTrue(status.getServiceInfo(), status.getServiceInfo().matches(
				"a_cid=0101230000001234&a_pt=2&a_rnd=[0-9A-F]{8}&a_cbb=000004D2&a_m1=[0-9A-F]{8}&a_on=0005"));
		// The card answers with its own number, and a different requested number is rejected.
		assertEquals("获取mac1失败:卡号不匹配", getMac1("44010101230000009999").getMessage());
	}

	@Test
	public void getMac1TellsWhyTheNoSleepCommandFailed() {
		connect();
		// The most recent GATT link is the one connect just opened.
		List<BluetoothGatt> links = shadowOf(adapter.getRemoteDevice(CardBox.ADDRESS)).getBluetoothGatts();
		// the box stops acknowledging writes
		shadowOf(links.get(links.size() - 1)).setGattCallback(new BluetoothGattCallback() {
		});
		assertEquals("获取mac1失败:设置不休眠异常(获取信息时，发生异常)", getMac1(CARD_ID).getMessage());
	}

	@Test
	public void writeCardLoadsTheAmount() {
		connect();
		// An empty mac2 is rejected before anything is sent.
		assertEquals("mac2为空", WriteCardHelper.getInstance().writeCard("").getMessage());
		// Starts the load on the card; without it the card refuses the credit step.
		getMac1(CARD_ID);
		ServiceStatus status = WriteCardHelper.getInstance().writeCard("0A0B0C0D");
		assertEquals("写卡成功", status.getMessage());
		// The service info is the card's eight-digit TAC.
		assertTrue(status.getServiceInfo().matches("[0-9A-F]{8}"));
		CardInformation info = new CardInformation();
		CardInfoHelper.getInstance().readCardInfo(info);
		// 1234 plus the loaded 1000.
		assertEquals("2234", info.getBalance());
	}

	@Test
	public void readConsumeRecordsEndsWithTheOnesTheCardHolds() {
		connect();
		List<ConsumeRecord> records = new ArrayList<>();
		// Asking for five records yields the two the card file holds, and the message reports that
		// count.
		ServiceStatus status = ReadConsumeHelper.getInstance().readConsumeRecords(5, records);
		assertEquals("成功获取消费过程[2]条文件", status.getMessage());
		assertEquals("0102", records.get(0).getStationNo());
		assertEquals("粤A12345", records.get(1).getVehicleNumber());
	}

	@Test
	public void readTransRecordsCountsWhatItRead() {
		connect();
		List<TransRecord> records = new ArrayList<>();
		assertEquals("成功获取[3]条记录", TransRecordHelper.getInstance().readTransRecords(CARD_ID, 3, records).getMessage());
		assertEquals(1000, records.get(0).getAmount());
		records.clear();
		// Asking for more records than exist still returns the three that were read.
		assertEquals("成功获取[3]条记录", TransRecordHelper.getInstance().readTransRecords(CARD_ID, 5, records).getMessage());
		assertEquals(3, records.size());
	}
}
