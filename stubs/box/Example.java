/*
 * Prints each step's ServiceStatus and the values read. Transaction records, up to ten, are asked
 * for by the card number readCardInfo just filled in.
 */
package box;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import app.bluetooth.client.BluetoothBoxClient;
import app.helper.CardInfoHelper;
import app.helper.CardOwnerHelper;
import app.helper.TransRecordHelper;

import etc.cgutech.bluetoothboxapi.CardInformation;
import etc.cgutech.bluetoothboxapi.CardOwner;
import etc.cgutech.bluetoothboxapi.ServiceStatus;
import etc.cgutech.bluetoothboxapi.TransRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library used as an app uses it, against the stand-in box holding the card file -Dcard
 * (stubs/card.properties unless given) under the name -Dbox: connect, read the card, its holder
 * and its transaction records, disconnect. Run under Robolectric by: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		String name = System.getProperty("box", "ETC-BOX-01");
		CardBox box = new CardBox(name, new Card(System.getProperty("card", "stubs/card.properties")));
		box.power(true);

		BluetoothBoxClient client = BluetoothBoxClient.getInstance();
		client.setTimeout(5);
		print("connect " + name, client.connect(name));

		CardInformation info = new CardInformation();
		print("card info", CardInfoHelper.getInstance().readCardInfo(info));
		System.out.println("  card " + info.getCardId() + " " + info.getCardType() + " v" + info.getCardVersion()
				+ ", " + info.getProvider() + ", " + info.getSignedDate() + "-" + info.getExpiredDate());
		System.out.println("  plate " + info.getVehicleNumber() + " " + info.getPlateColor() + " "
				+ info.getVehicleMode() + ", " + info.getUserType() + ", balance " + info.getBalance() + " fen");

		CardOwner owner = new CardOwner();
		print("card holder", CardOwnerHelper.getInstance().readCardOwner(owner));
		System.out.println("  " + owner.getOwnerName() + ", licence " + owner.getOwnerLicenseNumber() + " (type "
				+ owner.getOwnerLicenseType() + ")");

		List<TransRecord> records = new ArrayList<>();
		print("transaction records", TransRecordHelper.getInstance().readTransRecords(info.getCardId(), 10, records));
		for (TransRecord r : records) {
			System.out.println("  #" + r.getSerial() + " " + r.getDate() + " " + r.getTime() + " type " + r.getType()
					+ " amount " + r.getAmount() + " fen at " + r.getTerminal());
		}

		print("disconnect", client.disconnect());
		box.power(false);
	}

	private static void print(String what, ServiceStatus status) {
		System.out.println(what + ": obuCode " + status.getObuCode() + ", serviceCode " + status.getServiceCode()
				+ ", " + status.getMessage());
	}
}
