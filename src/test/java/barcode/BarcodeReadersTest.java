/*
 * Checks that each kind of barcode reader delivers a scanned code to its listener. The readers
 * covered are a broadcast-driven one chosen on the settings screen, one fed through a serial
 * device file, and a Bluetooth one fed through its socket. listenTo attaches a listener that
 * records every code into heard and enables the reader. Codes arriving on reader threads are
 * handed to the main thread, so awaitCode polls and idles the main looper until one arrives.
 * BarcodeReaderFactory turns BarcodePreferences into a concrete reader, or null for the camera.
 */
package barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.preferences.BarcodePreferenceActivity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.mayer.esale.R;

import helpers.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** A scanned code reaches the listener (the transaction screen) through each reader's own path. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeReadersTest {

	private static final String CODE = "5901234123457";

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Codes received by the listener, in order; each test compares it against the expected list.
	 */
	private final List<String> heard = new ArrayList<>();

	private BarcodeReader listenTo(BarcodeReader reader) {
		reader.setOnBarcodeReceivedListener((data, type) -> heard.add(data));
		reader.setEnabled(true);
		return reader;
	}

	/** Waits for the reader's thread, handing its calls on to the main thread. */
	private void awaitCode() throws InterruptedException {
		// Polls at most 250 times with 20 ms sleeps, about five seconds, and stops as soon as a
		// code is heard.
		for (int i = 0; i < 250 && heard.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Builds reader settings with only the interface number and the model set.
	 */
	private static BarcodePreferences settings(int intface, BarcodeReaderModel model) {
		BarcodePreferences prefs = new BarcodePreferences();
		prefs.intface = intface;
		prefs.model = model;
		return prefs;
	}

	@Test
	public void readerChosenOnTheScreenHandsOnBroadcastCodes() {
		BarcodePreferenceActivity screen = Robolectric.setupActivity(BarcodePreferenceActivity.class);
		((Spinner) screen.findViewById(R.id.cmbDevices)).setSelection(1);
		((Spinner) screen.findViewById(R.id.cmbModel)).setSelection(BarcodeReaderModel.WINMATE.ordinal());
		((CheckBox) screen.findViewById(R.id.chkBarcodeUpcA)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.chkBarcodeQrCode)).setChecked(true);
		screen.findViewById(R.id.bFooterE).performClick();

		Preferences prefs = new Preferences(app);
		// Unchecking UPC-A and checking QR Code on the screen leaves exactly these five formats
		// saved.
		assertEquals(Set.of(BarcodeFormat.UPC_E, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.RSS_14, BarcodeFormat.QR_CODE),
				Set.copyOf(prefs.getBarcodeFormats()));
		BarcodeReader reader = listenTo(BarcodeReaderFactory.create(app, prefs.getBarcodePreferences()));
		assertTrue(reader instanceof WinmateBarcodeReader);

		// The Winmate reader takes codes from this broadcast's CONTENT extra; the second
		// broadcast, sent after disabling, must not reach the listener.
		app.sendBroadcast(new Intent("android.intent.action.CONTENT_NOTIFY").putExtra("CONTENT", CODE));
		shadowOf(Looper.getMainLooper()).idle();
		reader.setEnabled(false);
		app.sendBroadcast(new Intent("android.intent.action.CONTENT_NOTIFY").putExtra("CONTENT", "dropped"));
		shadowOf(Looper.getMainLooper()).idle();
		reader.release();
		assertEquals("a disabled reader drops codes", List.of(CODE), heard);
		// Interface 1 with the camera model yields no reader from the factory.
		assertNull("the camera is not a reader of its own", BarcodeReaderFactory.create(app, settings(1, BarcodeReaderModel.CAMERA)));
	}

	@Test
	public void senterReaderHandsOnWhatComesOverItsSerialPort() throws Exception {
		File port = new File("/dev/ttyHS1");
		// The test creates the device file itself and fails if it already exists, so it never
		// writes into an existing file; the finally block deletes it.
		assertTrue("a test port can be made in place of the device", !port.exists() && port.createNewFile());
		BarcodeReader reader = null;
		try {
			reader = listenTo(BarcodeReaderFactory.create(app, settings(1, BarcodeReaderModel.SENTER)));
			// The reader claims key events and consumes key code 221 on release.
			assertTrue("the scan key goes to the reader", reader.isTakingKeyEvents() && reader.onKeyUp(221, null));
			try (FileOutputStream serial = new FileOutputStream(port, true)) {
				// The bytes appended to the file are what the reader's thread reads as serial
				// input.
				serial.write(CODE.getBytes("US-ASCII"));
			}
			awaitCode();
			assertEquals(List.of(CODE), heard);
		} finally {
			if (reader != null) reader.release();
			port.delete();
		}
	}

	@Test
	public void bluetoothReaderHandsOnWhatComesOverItsChannelAndAcknowledgesIt() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// The adapter is set to the off state before the reader is made, yet the reader is still
		// expected to open its socket.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
		// Interface 3 selects the Bluetooth reader, which needs no model.
		BarcodePreferences prefs = settings(3, null);
		prefs.address = "00:11:22:33:44:55";
		prefs.secure = true;
		BluetoothBarcodeReader reader = (BluetoothBarcodeReader) listenTo(BarcodeReaderFactory.create(app, prefs));
		// The connection is made on the reader's own thread; waiting until mThread is set lets
		// mSocket be read.
		for (int i = 0; i < 250 && reader.mThread == null; i++) Thread.sleep(20);
		ShadowBluetoothSocket channel = shadowOf(reader.mSocket);

		channel.getInputStreamFeeder().write(CODE.getBytes());
		awaitCode();
		assertEquals(List.of(CODE), heard);
		// After delivering the code, the reader writes one 0xAA byte back over the same channel.
		assertEquals(0xAA, channel.getOutputStreamSink().read());
		reader.release();
	}
}
