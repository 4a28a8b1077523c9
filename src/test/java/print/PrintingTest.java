package print;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.preferences.PrinterPreferenceActivity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import charset.Charsets;

import com.mayer.esale.R;

import data.Database;
import data.Document;

import devices.PrinterStandIn;

import java.io.File;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file;
	private PrinterStandIn printer;

	@Before
	public void startPrinter() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		file = folder.newFile();
		printer = new PrinterStandIn(0, file);
		printer.start();
	}

	@After
	public void stopPrinter() throws Exception {
		printer.close();
		Database.getSingleton().close();
	}

	/** Waits for the message dialog that PrintHelper shows, and returns it. */
	static Dialog awaitMessage(int message) throws InterruptedException {
		// Up to 1000 tries, 10 ms apart, about ten seconds. Only the latest dialog is checked, and
		// it counts only while it is showing with exactly the message text in txtField1.
		String text = RuntimeEnvironment.getApplication().getString(message);
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView view = dialog == null ? null : (TextView) dialog.findViewById(R.id.txtField1);
			if (view != null && dialog.isShowing() && text.contentEquals(view.getText())) return dialog;
			Thread.sleep(10);
		}
		throw new AssertionError("No message: " + text);
	}

	/** Waits until the printer stand-in has written each text, read in the printer's charset. */
	static String awaitPrinted(File file, String charset, String... texts) throws Exception {
		// Rereads the whole file on each try, about five seconds in all. It throws with the last
		// decoded text, so a failure shows what did arrive.
		String printed = "";
		for (int i = 0; i < 500; i++) {
			printed = Charsets.forName(charset).decode(ByteBuffer.wrap(Files.readAllBytes(file.toPath()))).toString();
			final String content = printed;
			if (Arrays.stream(texts).allMatch(text -> content.contains(text))) return printed;
			Thread.sleep(10);
		}
		throw new AssertionError(printed);
	}

	/** A receipt as saved: its client, merchandise, document and one item (2 x 12.30 gross, 23%). */
	public static Document savedReceipt(double gross) {
		Database db = Database.getSingleton();
		db.close(); // a new, empty database for each test
		db.open(RuntimeEnvironment.getApplication());
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1, Adres, Kod, Miejscowosc, Nip) VALUES (?, ?, ?, ?, ?, ?)",
				"K1", "Piekarnia Żytnia", "Łąkowa 1", "90-001", "Łódź", "7251234567");
		db.executeNonQuery("INSERT INTO dokumenty (Id, IdKlienta, IdAkwizytora, Typ, Numer, TypPlat, Netto, Brutto, Kasa) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"PR/1", "K1", "A1", "PR", 1, "G", 20.0, gross, gross);
		db.executeNonQuery("INSERT INTO towary (Id, Nazwa, VatStawka) VALUES (?, ?, ?)", "T1", "Śledź w oleju", 23.0);
		// The table was empty before this insert, so the new document's row id is the highest _id.
		long uid = db.executeLong("SELECT max(_id) FROM dokumenty");
		// One line of 2 × 12.30 gross makes 24.60, the gross that most callers pass.
		db.executeNonQuery("INSERT INTO pozycje (UIdDokumentu, IdDokumentu, TypDokumentu, IdTowaru, NazwaTowaru, VatStawka, Ilosc, Cena, CenaS, CenaB, Opakowan) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				uid, "PR/1", "PR", "T1", "Śledź w oleju", 23.0, 2.0, 10.0, 10.0, 12.3, 0);
		Document document = db.getDocument(uid);
		db.fetchItems(document);
		return document;
	}

	@Test
	public void aSavedDocumentPrintsInThePrintersEncodingAndCodes() throws Exception {
		PrinterPreferences preferences = networkPrinter();
		preferences.model = PrinterModel.EPSON;
		preferences.charset = "Windows-1250";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		new PrintHelper(activity, preferences).print(savedReceipt(24.6), null, 1);
		awaitMessage(R.string.message_printing_finish).findViewById(R.id.bPositive).performClick();

		// The Polish letters must decode correctly as Windows-1250, which shows the chosen charset
		// was used.
		String printed = awaitPrinted(file, "Windows-1250", "Piekarnia Żytnia", "Śledź w oleju");
		assertTrue(printed.startsWith("\u001B@")); // INIT of the model in printers.xml
	}

	@Test
	public void aReportPrintsItsTotals() throws Exception {
		PrinterPreferences preferences = networkPrinter();
		Document document = savedReceipt(24.6);
		Database db = Database.getSingleton();
		// Copies the saved document from the dokumenty_list view into repozytorium, so the day's
		// report has a row to total.
		db.executeNonQuery("INSERT INTO repozytorium SELECT null, id, idklienta, typ, utworzony, zmodyfikowany, netto, brutto, kasa,"
				+ " skrotklienta, nazwa1klienta, nazwa2klienta FROM dokumenty_list WHERE _id = ?", document.uid);
		Date today = new Date();

		new PrintHelper(Robolectric.buildActivity(Activity.class).setup().get(), preferences).print(db.getReport(today, today), null, 1);
		awaitMessage(R.string.message_printing_finish).findViewById(R.id.bPositive).performClick();

		// The report row in fixed-width columns: type PR, number 1, net 20.00, then gross and
		// paid, both 24.60.
		awaitPrinted(file, "Default", "PR |     1|    20.00|    24.60|    24.60");
	}

	private PrinterPreferences networkPrinter() {
		PrinterPreferences preferences = new PrinterPreferences();
		preferences.intface = 2;
		preferences.networkAddress = "127.0.0.1";
		preferences.networkPort = printer.getPort();
		return preferences;
	}

	/** The printer settings screen with a network printer on it, not yet saved. */
	private PrinterPreferenceActivity networkPrinter(int port) {
		// Device entry 2 with address and port, left unsaved. So the test page menu item must use
		// the values on the screen.
		PrinterPreferenceActivity activity = Robolectric.buildActivity(PrinterPreferenceActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.cmbDevices)).setSelection(2);
		((EditText) activity.findViewById(R.id.txtAddress)).setText("127.0.0.1");
		((EditText) activity.findViewById(R.id.txtPort)).setText(Integer.toString(port));
		return activity;
	}

	@Test
	public void testPageGoesToTheNetworkPrinterInTheChosenEncoding() throws Exception {
		PrinterPreferenceActivity activity = networkPrinter(printer.getPort());
		((Spinner) activity.findViewById(R.id.cmbEncoding)).setSelection(3); // CP852

		shadowOf(activity).clickMenuItem(R.id.mTestPage);
		awaitMessage(R.string.message_printing_finish).findViewById(R.id.bPositive).performClick();

		awaitPrinted(file, "CP852", "ABCDEFGHIJKLMNOPQRSTUVWXYZ ĄĆĘŁŃÓŚŻŹ");
	}

	@Test
	public void aPrinterThatDoesNotAnswerGivesTheErrorMessage() throws Exception {
		// Binding and closing a socket leaves a port with no listener, so the test page fails and
		// the error message dialog is expected.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		PrinterPreferenceActivity activity = networkPrinter(port);

		shadowOf(activity).clickMenuItem(R.id.mTestPage);
		awaitMessage(R.string.message_printing_error);
	}
}
