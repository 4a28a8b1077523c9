/*
 * Drives the companies, messages and about screens under Robolectric and checks the files,
 * database rows, preferences and toasts that their buttons and dialogs leave behind. Each test
 * builds its screen afresh, but the Database singleton outlives the tests, so the @Before step
 * reopens it first. The helpers keep one order of steps: check a row, click a button, run the main
 * looper so that posted work and dialogs appear, and only then read the latest dialog or toast.
 * The message tests first put a file in a folder on external storage that is marked as mounted,
 * and only then start the messages screen.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;

import helpers.License;
import helpers.Preferences;

import io.FilePath;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompaniesMessagesAboutTest {

	/**
	 * This is the same singleton the activities use, so assertions on its name and tables see what
	 * the screens did.
	 */
	private final Database db = Database.getSingleton();

	@Before
	public void openDefaultCompany() {
		// Closing first drops whatever company an earlier test left open. The one-argument open
		// then opens the default company, which the tests later see as default.dat.
		db.close();
		db.open(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		// Runs every task queued on the main looper, so the dialogs, toasts and file work posted
		// by a click are finished before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Checks the row (the header is row 0; -1 checks none), presses the footer button, returns the dialog shown last. */
	private static Dialog press(Activity screen, int row, int button) {
		// A negative row leaves the list unchecked, which lets a test press a button with nothing
		// selected.
		if (row >= 0)
			((ListView) screen.findViewById(R.id.list)).setItemChecked(row, true);
		screen.findViewById(button).performClick();
		idle();
		// The unsent-documents test expects null here, meaning that the button showed no dialog at
		// all.
		return ShadowDialog.getLatestDialog();
	}

	private static void yes(Dialog dialog) {
		// bPositive is the confirming button of the dialogs. The idle after the click lets the
		// confirmed action finish.
		dialog.findViewById(R.id.bPositive).performClick();
		idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void aSecondCompanyIsAddedSwitchedToAndRemoved() {
		CompaniesActivity screen = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
		// Only the default company exists at the start.
		assertEquals(1, screen.mAdapter.getCount());

		// With nothing checked, bFooterA shows the name input dialog for a new company.
		Dialog input = press(screen, -1, R.id.bFooterA);
		((EditText) input.findViewById(R.id.txtInput)).setText("Acme");
		yes(input);
		// The new company is a file named after the typed name plus .dat, in the database folder.
		File acme = new File(FilePath.getDatabasePath(screen), "Acme.dat");
		assertTrue(acme.exists());
		assertEquals(2, screen.mAdapter.getCount());

		// Rows follow the header: 1 Acme.dat, 2 default.dat.
		yes(press(screen, 1, R.id.bFooterE));
		// Confirming the switch opens that file in the singleton and also stores it as the last
		// database in the preferences.
		assertEquals("Acme.dat", db.getName());
		assertEquals("Acme.dat", new Preferences(screen).getLastDatabase());

		// A double click on a row switches too.
		screen.lvList.performItemDoubleClick(null, 2, 2);
		idle();
		// The double click asks for confirmation too, so the latest dialog is the one confirmed
		// here.
		yes(ShadowDialog.getLatestDialog());
		assertEquals("default.dat", db.getName());

		// Row 1 is still Acme.dat, which is no longer open, so removing it deletes the file and
		// drops its row.
		yes(press(screen, 1, R.id.bFooterB));
		// A second idle runs whatever the removal posts in turn, before the file and the toast are
		// checked.
		idle();
		assertFalse(acme.exists());
		assertEquals(1, screen.mAdapter.getCount());
		assertEquals("Company removed", toast());
	}

	@Test
	public void theOpenCompanyIsRenamedAndKeptOpen() {
		CompaniesActivity screen = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
		// On the open company, bFooterC shows the name input empty rather than filled with the
		// current name.
		Dialog input = press(screen, 1, R.id.bFooterC);
		EditText name = input.findViewById(R.id.txtInput);
		assertEquals("", name.getText().toString());
		name.setText("Acme");
		yes(input);
		// The renamed company stays open under the new name and becomes the stored last database.
		// No file of the old name is left.
		assertEquals("Acme.dat", db.getName());
		assertEquals("Acme.dat", new Preferences(screen).getLastDatabase());
		assertFalse(new File(FilePath.getDatabasePath(screen), "default.dat").exists());
		// Row 1 now holds the renamed file.
		assertEquals("Acme.dat", ((File) screen.lvList.getItemAtPosition(1)).getName());
	}

	@Test
	public void removingTheOpenCompanyClearsItsDataAndKeepsItsRow() {
		// A client row in the open company, to show that its removal empties the tables.
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1) VALUES ('K1', 'Kowalski')");
		CompaniesActivity screen = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
		// Removing the open company keeps its file and its open name and clears only its data, so
		// the client count drops to 0 and the list keeps one row.
		yes(press(screen, 1, R.id.bFooterB));
		assertEquals("default.dat", db.getName());
		assertEquals(0, db.executeInt("SELECT COUNT(*) FROM klienci"));
		assertEquals(1, screen.mAdapter.getCount());
		assertEquals("Company data cleared", toast());
	}

	@Test
	public void aCompanyWithUnsentDocumentsIsNotRemoved() {
		// Gives a second company a document, then reopens default.dat so that the screen starts
		// with the default company open.
		db.open(RuntimeEnvironment.getApplication(), "Other.dat");
		db.executeNonQuery("INSERT INTO dokumenty (Id, IdAkwizytora, Typ, Numer) VALUES ('D1', 'A1', 'FV', 1)");
		db.open(RuntimeEnvironment.getApplication(), "default.dat");
		CompaniesActivity screen = Robolectric.buildActivity(CompaniesActivity.class).setup().get();

		// Row 2 is Other.dat, listed after default.dat. The removal is refused with a toast before
		// any confirmation is asked, so no dialog appears and the file stays.
		assertEquals(null, press(screen, 2, R.id.bFooterB));
		assertEquals("Send the unsent documents first", toast());
		assertTrue(new File(FilePath.getDatabasePath(screen), "Other.dat").exists());
		assertEquals(2, screen.mAdapter.getCount());
	}

	@Test
	public void refusals() {
		CompaniesActivity screen = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
		// Switching with no row checked is refused with a toast.
		press(screen, -1, R.id.bFooterE);
		assertEquals("Select a company", toast());
		// Row 1 is the company that is already open.
		press(screen, 1, R.id.bFooterE);
		assertEquals("This company is already open", toast());

		Dialog input = press(screen, -1, R.id.bFooterA);
		((EditText) input.findViewById(R.id.txtInput)).setText("default");
		// A name that clashes with an existing company is refused with a toast. The input dialog
		// stays open for another name, and no company is added.
		yes(input);
		assertEquals("A company with this name already exists", toast());
		assertTrue(input.isShowing());
		assertEquals(1, screen.mAdapter.getCount());
	}

	/** The messages folder on mounted external storage, with one message file in it. */
	private static File message() throws Exception {
		// The write permission and the mounted state must be set before the messages screen
		// starts, or it finds no storage to list.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folder is the app package's files folder under the external storage path, which the
		// messages screen lists.
		File file = new File(FilePath.getExternalStoragePath() + "com.mayer.esale/files", "news.txt");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "Price list from Monday");
		return file;
	}

	@Test
	public void aMessageFileIsListedAndRemoved() throws Exception {
		File file = message();
		MessagesActivity screen = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		// Row 0 is the header, so the single message is row 1.
		assertEquals(file, screen.lvList.getItemAtPosition(1));

		yes(press(screen, 1, R.id.bFooterB));
		// idleFor moves the looper clock one second ahead, so removal work posted with a delay
		// runs as well as immediate tasks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(file.exists());
		assertEquals(0, screen.mAdapter.getCount());
		assertEquals("File removed", toast());
	}

	@Test
	public void aMessageOpensInTheAppThatViewsItsType() throws Exception {
		File file = message();
		// Maps txt to text/plain in the shadow MIME map, so the view intent gets that type.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		MessagesActivity screen = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		// No activity is registered for the intent yet, so opening is refused with a toast and
		// nothing starts.
		press(screen, 1, R.id.bFooterA);
		assertEquals("No application can open this file", toast());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());

		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// The default category is what a query limited to default activities requires. Without it,
		// the viewer would not be found.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		filter.addDataType("text/plain");
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		// With the viewer registered, a double click on row 1 now starts the view intent.
		screen.lvList.performItemDoubleClick(null, 1, 1);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("text/plain", view.getType());
	}

	@Test
	public void aMessageThatArrivesWhileTheListIsOpenShowsUp() throws Exception {
		File file = message();
		MessagesActivity screen = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		// The name sorts before news.txt, so once the new file is found it becomes row 1.
		File next = new File(file.getParentFile(), "a-orders.txt");
		Files.writeString(next.toPath(), "New orders");
		// The loop gives the screen up to 50 rounds of 100 ms, running the main looper after each
		// round, to list the new file. It stops early once two files are listed.
		for (int i = 0; i < 50 && screen.mAdapter.getCount() < 2; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(next, screen.lvList.getItemAtPosition(1));
		assertEquals(file, screen.lvList.getItemAtPosition(2));
	}

	@Test
	public void aboutShowsTheVersions() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0.38.1", text(about, R.id.text_version));
		// The Android line is the release name followed by the SDK level in brackets, 35 under
		// this test's configuration.
		assertEquals(Build.VERSION.RELEASE + " (35)", text(about, R.id.text_version_android));
		// Only the start of the SQLite line is checked: a 3.x.y version.
		assertTrue(text(about, R.id.text_version_sqlite).matches("3\\.\\d+\\.\\d+.*"));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aWrongLicenseKeyIsRefusedAndLeavesTheAppUnlicensed() {
		// A fixed Android ID gives the device a serial number, which the register dialog then
		// shows.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "1234567890abcdef");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		shadowOf(about).clickMenuItem(R.id.mRegister);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog shows the same serial number that License computes.
		assertEquals(License.getSerialNumber().serialNumber, ((TextView) dialog.findViewById(R.id.lblSerialNumber)).getText().toString());

		((EditText) dialog.findViewById(R.id.txtInput)).setText("0123-4567-89AB-CDEF-0123");
		// A key that does not match is refused with a toast. The dialog stays open, and License
		// stays invalid with type '\0'.
		yes(dialog);
		assertEquals("Invalid license key", toast());
		assertTrue(dialog.isShowing());
		assertFalse(License.isValid());
		assertEquals('\0', License.getType());
	}

	@Test
	public void withoutASerialNumberTheDeviceCannotBeRegistered() {
		// No Android ID is set here, so the register dialog shows the registration message in
		// place of a serial, and bNegative closes it.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		shadowOf(about).clickMenuItem(R.id.mRegister);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(about.getString(R.string.message_registration2), ((TextView) dialog.findViewById(R.id.txtField1)).getText().toString());
		dialog.findViewById(R.id.bNegative).performClick();
		assertFalse(dialog.isShowing());
	}
}
