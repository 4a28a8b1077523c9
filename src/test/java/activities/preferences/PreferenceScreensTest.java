/*
 * Robolectric tests of the general, discount, FTP and backup settings screens. Before each test,
 * storage is made writable and mounted, AsyncTasks run at once on the calling thread, and the
 * singleton database is opened. The helpers click, pick the menu's only item and confirm dialogs,
 * idling the main looper after each so that posted work finishes before assertions. Results are
 * read back through a new Preferences object or by SQL on the database, so the tests check what
 * was stored rather than what the screen shows.
 */
package activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;
import data.DiscountType;
import data.FtpPreferences;

import helpers.Preferences;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The settings screens opened from the start screen's menu: what they keep, and for whom. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final Database db = Database.getSingleton();

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Tasks run on the calling thread, but their results are still posted to the main looper,
		// which is why every helper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		db.open(app);
	}

	@After
	public void tearDown() {
		db.close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <A extends Activity> A open(Class<A> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static void press(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** Picks the only item of the screen's menu in its popup. */
	private static void pickFromMenu(Activity screen) {
		screen.openOptionsMenu();
		idle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
		idle();
	}

	private static void answerYes() {
		ShadowDialog.getLatestDialog().findViewById(R.id.bPositive).performClick();
		idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private void addUnsentDocument() {
		db.executeNonQuery("INSERT INTO dokumenty (Id, IdAkwizytora, Typ, Numer) VALUES (?, ?, ?, ?)", "FK/1", "A1", "FK", 1);
	}

	@Test
	public void generalSettingsAreKeptOnceTheNameChangeIsConfirmed() {
		GeneralPreferenceActivity screen = open(GeneralPreferenceActivity.class);
		((EditText) screen.findViewById(R.id.txtDeviceName)).setText("TAB1");
		((Spinner) screen.findViewById(R.id.cmbRegion)).setSelection(2);
		((CheckBox) screen.findViewById(R.id.chkConstantFilterInput)).setChecked(true);

		press(screen, R.id.bFooterE);
		// The new device name waits for a confirmation dialog before anything is kept.
		assertFalse("the new name waits for an answer", screen.isFinishing());
		answerYes();

		Preferences prefs = new Preferences(app);
		assertEquals("TAB1", prefs.getDeviceName());
		assertEquals(new Locale("pl", "PL"), prefs.getRegion());
		assertTrue(prefs.getConstantFilterInput());
		assertTrue(screen.isFinishing());
		assertTrue("the database is open again", db.isOpen());
	}

	@Test
	public void nameIsNotChangedWhileAnotherDatabaseHasUnsentDocuments() {
		// The unsent document goes into another database, and reopening the default one makes it
		// the open database again, so the check covers databases other than the open one.
		db.open(app, "other.dat");
		addUnsentDocument();
		db.open(app, "default.dat");

		GeneralPreferenceActivity screen = open(GeneralPreferenceActivity.class);
		((EditText) screen.findViewById(R.id.txtDeviceName)).setText("TAB2");
		press(screen, R.id.bFooterE);

		assertEquals(app.getString(R.string.toast_document_unsent), toast());
		// The device name stays at its empty default because the change was refused.
		assertEquals("", new Preferences(app).getDeviceName());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void numberingIsResetOnlyWithNothingUnsent() {
		// A counter of 7 makes the reset to 1 visible.
		db.executeNonQuery("UPDATE konfig SET NrFK = 7");
		addUnsentDocument();
		GeneralPreferenceActivity screen = open(GeneralPreferenceActivity.class);
		pickFromMenu(screen);
		assertEquals(app.getString(R.string.toast_document_unsent), toast());

		// After this update the document no longer blocks the reset, as the second menu pick
		// shows.
		db.executeNonQuery("UPDATE dokumenty SET Flagi = 1");
		pickFromMenu(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog asks for the eight-digit number printed in its own message, the same kind of
		// confirmation the reports screen uses.
		Matcher number = Pattern.compile("\\d{8}").matcher(((TextView) dialog.findViewById(R.id.lblMessage)).getText());
		assertTrue(number.find());
		((EditText) dialog.findViewById(R.id.txtInput)).setText(number.group());
		answerYes();

		// The counter set to 7 above is back to 1.
		assertEquals(1, db.executeInt("SELECT NrFK FROM konfig"));
		assertEquals(app.getString(R.string.toast_index_reseted), toast());
	}

	@Test
	public void discountSequenceIsKeptInTheOrderSet() {
		DiscountPreferenceActivity screen = open(DiscountPreferenceActivity.class);
		ListView discounts = screen.findViewById(R.id.lvDiscounts);
		ListView sequence = screen.findViewById(R.id.lvSequence);
		assertEquals("all types are in the sequence at first", 50, sequence.getCount());

		// The long press moves every type back to the left list, which is why the ordinals below
		// serve as positions there.
		screen.findViewById(R.id.bLeft).performLongClick();
		press(screen, R.id.bRight);
		// Moving with nothing checked only shows the toast.
		assertEquals(app.getString(R.string.toast_no_selection_discount), toast());
		discounts.setItemChecked(DiscountType.RK.ordinal(), true);
		press(screen, R.id.bRight);
		discounts.setItemChecked(DiscountType.CKT.ordinal(), true);
		press(screen, R.id.bRight);
		press(screen, R.id.bUp);
		press(screen, R.id.bFooterE);

		// The two types moved right, with bUp having raised CKT above RK, are stored in that
		// order.
		assertEquals(List.of(DiscountType.CKT, DiscountType.RK), new Preferences(app).getDiscountSequence());
		// 50 types less the two moved right leaves 48.
		assertEquals(48, discounts.getCount());
	}

	@Test
	public void ftpSettingsAreKeptForTheOpenDatabase() {
		FtpPreferenceActivity screen = open(FtpPreferenceActivity.class);
		// Lets the screen finish loading the stored settings before fields are typed.
		idle();
		((EditText) screen.findViewById(R.id.txtServer)).setText("127.0.0.1");
		((EditText) screen.findViewById(R.id.txtUserName)).setText("rep");
		EditText password = screen.findViewById(R.id.txtPassword);
		password.setText("secret");
		((EditText) screen.findViewById(R.id.txtDirectory)).setText("/in");
		pickFromMenu(screen);
		// The menu's only item switches the password field to plain text.
		assertEquals("the password shows", InputType.TYPE_CLASS_TEXT, password.getInputType());
		Spinner type = screen.findViewById(R.id.cmbClientType);
		type.setSelection(2);
		// The idle delivers the spinner's selection callback, which sets the port to 8008 and
		// disables the mode spinner.
		idle();
		assertEquals("8008", ((EditText) screen.findViewById(R.id.txtPort)).getText().toString());
		assertFalse(screen.findViewById(R.id.cmbMode).isEnabled());
		press(screen, R.id.bFooterE);

		// Settings are kept under the open database's name, default.
		FtpPreferences ftp = Preferences.getFtpPreferences(app, "default");
		assertEquals("127.0.0.1", ftp.server);
		assertEquals(null, ftp.altServer);
		assertEquals("rep", ftp.user);
		assertEquals("secret", ftp.password);
		assertEquals("/in", ftp.directory);
		assertEquals(8008, ftp.port);
		assertEquals(2, ftp.type);
		assertTrue(screen.isFinishing());

		ftp.type = 0;
		ftp.port = 2121;
		// A stored port that differs from the type's default, to show that stored values win over
		// defaults when the screen opens.
		Preferences.setFtpPreferences(app, ftp, "default");
		screen = open(FtpPreferenceActivity.class);
		idle();
		assertEquals("the stored port is shown", "2121", ((EditText) screen.findViewById(R.id.txtPort)).getText().toString());
	}

	@Test
	public void databaseComesBackFromItsBackup() {
		db.executeNonQuery("UPDATE konfig SET SprNazwa1 = ?", "Mayer");
		BackupPreferenceActivity screen = open(BackupPreferenceActivity.class);
		// Restore stays disabled until a backup exists.
		assertFalse(screen.findViewById(R.id.bRestoreDatabase).isEnabled());
		press(screen, R.id.bBackupDatabase);
		assertEquals(app.getString(R.string.toast_backup_successful), toast());
		assertTrue(screen.findViewById(R.id.bRestoreDatabase).isEnabled());

		db.executeNonQuery("UPDATE konfig SET SprNazwa1 = ?", "changed");
		press(screen, R.id.bRestoreDatabase);
		// Restoring asks for confirmation first.
		answerYes();

		assertEquals(app.getString(R.string.toast_restore_successful), toast());
		assertEquals("Mayer", db.executeString("SELECT SprNazwa1 FROM konfig"));
		// RESULT_OK tells the caller that the database was replaced.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void settingsComeBackFromTheirBackup() {
		BackupPreferenceActivity screen = open(BackupPreferenceActivity.class);
		// The button toggles automatic backup on.
		press(screen, R.id.bAutoBackup);
		assertTrue("the exchange now backs up", new Preferences(app).getAutoBackup());
		// The backup is taken while the setting is on, then the setting is turned off so the
		// restore has something to undo.
		press(screen, R.id.bBackupSettings);
		press(screen, R.id.bAutoBackup);
		assertFalse(new Preferences(app).getAutoBackup());

		press(screen, R.id.bRestoreSettings);
		answerYes();
		assertTrue(new Preferences(app).getAutoBackup());
		// The restored value is also shown on the screen's checked view.
		assertTrue(((CheckedTextView) screen.findViewById(R.id.bAutoBackup)).isChecked());
	}
}
