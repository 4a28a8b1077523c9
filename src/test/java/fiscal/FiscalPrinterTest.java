package fiscal;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.HeaderActivity;
import activities.preferences.FiscalPreferenceActivity;

import android.app.Activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.mayer.esale.R;

import data.Database;
import data.Document;

import devices.FiscalPrinterStandIn;

import helpers.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import print.PrintingTest;

@RunWith(RobolectricTestRunner.class)
public class FiscalPrinterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private File log;
	private FiscalPrinterStandIn device;

	@Before
	public void startDevice() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		log = folder.newFile();
		// Port 0 lets the system pick a free port, which saveSettings reads back through getPort.
		device = new FiscalPrinterStandIn(0, log);
		device.start();
	}

	@After
	public void stopDevice() throws Exception {
		device.close();
		Database.getSingleton().close();
	}

	/** Sets the network fiscal printer on the settings screen and saves it. */
	private void saveSettings(int protocol) {
		FiscalPreferenceActivity activity = Robolectric.buildActivity(FiscalPreferenceActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.cmbDevices)).setSelection(1);
		((EditText) activity.findViewById(R.id.txtAddress)).setText("127.0.0.1");
		((EditText) activity.findViewById(R.id.txtPort)).setText(Integer.toString(device.getPort()));
		((Spinner) activity.findViewById(R.id.cmbFiscalProtocol)).setSelection(protocol);
		// Footer button E saves the settings, and the screen finishing shows they were accepted.
		activity.findViewById(R.id.bFooterE).performClick();
		assertTrue(activity.isFinishing());
	}

	private String received() throws Exception {
		// ISO-8859-1 maps each byte to one char, so the log can be searched for protocol text
		// whatever other bytes surround it.
		return new String(Files.readAllBytes(log.toPath()), ISO_8859_1);
	}

	@Test
	public void aReceiptIsFiscalizedAndTheDocumentMarked() throws Exception {
		Document document = PrintingTest.savedReceipt(24.6);
		// A control character in a name would split the printer's fields.
		Database.getSingleton().executeNonQuery("UPDATE klienci SET Nazwa1 = 'Piekarnia' || char(13) || 'Zytnia'");
		// Both protocols send the same document into one shared log. The flag is reset first, so
		// each pass must set bit 2 again on its own.
		for (int protocol = 0; protocol < 2; protocol++) {
			saveSettings(protocol);
			document.flags = 0;

			// Waits at most 60 seconds for the task's result.
			assertEquals(Boolean.TRUE, new FiscalPrinterTask(context, null).execute(document).get(60, SECONDS));
			assertEquals(2, document.flags & 2);
		}
		String received = received();
		assertTrue(received, received.contains("0$e|24.60/24.60/0.00/")); // Novitus
		// The carriage return put into the client name is not in what the printer got: the two
		// parts arrive joined.
		assertTrue(received, received.contains("PiekarniaZytnia"));
		assertTrue(received, received.contains("trend\tto2460\t")); // Posnet
	}

	@Test
	public void aDocumentSavedWithAFiscalPrinterSetUpGoesThroughItAndIsStoredFiscalized() throws Exception {
		saveSettings(1);
		Document document = PrintingTest.savedReceipt(24.6);
		HeaderActivity header = Robolectric.buildActivity(HeaderActivity.class,
				new Intent().putExtra("com.mayer.esale.extra.DOCUMENT_ID", document.uid)).setup().get();
		header.findViewById(R.id.bFooterE).performClick();
		// Answers the activity that saving started with RESULT_OK, as if the person had confirmed
		// it.
		shadowOf(header).receiveResult(shadowOf(header).getNextStartedActivity(), Activity.RESULT_OK, null);
		// Polls up to 600 times, 50 ms apart, about 30 seconds in all, running main looper tasks
		// each time until the header screen finishes.
		for (int i = 0; i < 600 && !header.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, Database.getSingleton().executeInt("SELECT flagi FROM dokumenty WHERE id = 'PR/1'") & 2);
		assertTrue(received().contains("trend\tto2460\t"));
	}

	@Test
	public void aTotalThePrinterDoesNotConfirmLeavesTheDocumentUnmarked() throws Exception {
		saveSettings(1);
		Document document = PrintingTest.savedReceipt(30.0);

		// The log shows the total line "to3000" answered with an error. So the task does not
		// report success, and bit 2 stays clear.
		assertNotEquals(Boolean.TRUE, new FiscalPrinterTask(context, null).execute(document).get(60, SECONDS));
		assertEquals(0, document.flags & 2);
		assertTrue(received().contains("trend\tto3000\t -> ERR\t?3"));
	}

	@Test
	public void dailyAndPeriodicReportsAreSent() throws Exception {
		// DateUtils.isToday reads Robolectric's clock, which is set to this machine's here.
		Date today = new Date();
		// Moves the shadow clock forward by its gap to the real time, so the date passed to both
		// report calls counts as today.
		ShadowSystemClock.advanceBy(Duration.ofMillis(today.getTime() - ShadowSystem.currentTimeMillis()));
		for (int protocol = 0; protocol < 2; protocol++) {
			saveSettings(protocol);
			FiscalPrinter printer = FiscalPrinterFactory.create(context, new Preferences(context).getFiscalPreferences());
			assertTrue(printer.connect());
			assertTrue(printer.periodicalReport(today, today));
			// 30 × 86400000 ms is thirty days, giving a period that spans many days.
			assertTrue(printer.periodicalReport(new Date(today.getTime() - 30 * 86400000L), today));
			printer.disconnect();
		}
		String received = received();
		// The report commands of both protocols must be in the one shared log.
		assertTrue(received, received.contains("#r") && received.contains("#o"));
		assertTrue(received, received.contains("dailyrep\tda") && received.contains("periodicrepbydates\t"));
	}
}
