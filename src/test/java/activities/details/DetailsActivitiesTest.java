/*
 * Robolectric tests of the details screens for warehouses, clients, accounts, documents and
 * merchandise. Each test reopens the singleton database empty, inserts rows with plain SQL, and
 * starts a screen with the row id in an extra, as the lists do. It then reads the screen's label
 * and value pairs back from the StringEntry items of its list. Menus are driven through the popup
 * that the options menu opens, intents are made resolvable by a fake app registered with the
 * package manager, and merchandise photos go through a provider registered for the media store's
 * authority.
 */
package activities.details;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;
import data.StringEntry;

import devices.MediaStoreStandIn;

import helpers.IntentUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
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
public class DetailsActivitiesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Database db = Database.getSingleton();

	@Before
	public void openDatabase() {
		db.close(); // whatever an earlier test left open: a new, empty database for each test
		db.open(context);
	}

	@After
	public void closeDatabase() {
		db.close();
	}

	/** Stores a row and gives its row id. */
	private long insert(String table, String columns, Object... args) {
		// Builds one placeholder per argument; three arguments give "(?, ?, ?)". At least one
		// argument is needed, since repeat(-1) throws IllegalArgumentException.
		db.executeNonQuery("INSERT INTO " + table + " (" + columns + ") VALUES (?" + ", ?".repeat(args.length - 1) + ")", args);
		// On the freshly emptied table the highest rowid is the row just inserted.
		return db.executeLong("SELECT max(rowid) FROM " + table);
	}

	/** Starts the screen as the lists do: with the row id of the chosen row. */
	private <T extends Activity> T start(Class<T> type, long rowId) {
		// Same extra key that the other activity tests use for a chosen row.
		Intent intent = new Intent(context, type).putExtra("com.mayer.esale.extra.ROWID", rowId);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The list position of the row shown with the label. */
	private static int position(Activity activity, String label) {
		ListView list = activity.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			StringEntry entry = (StringEntry) list.getItemAtPosition(i);
			// Rows that are not StringEntry items come back null and are skipped. An entry is
			// matched by its literal title, or else by the text of its string resource id.
			if (entry != null && label.equals(entry.title != null ? entry.title : activity.getString(entry.id))) {
				return i;
			}
		}
		// Fails the test with the missing label named, rather than returning a bad position.
		throw new AssertionError("no row " + label);
	}

	private static String value(Activity activity, String label) {
		ListView list = activity.findViewById(R.id.list);
		return ((StringEntry) list.getItemAtPosition(position(activity, label))).value;
	}

	/**
	 * Resolves the label's string resource first, so the screen's own locale decides the text that
	 * is matched.
	 */
	private static String value(Activity activity, int label) {
		return value(activity, activity.getString(label));
	}

	@Test
	public void warehouseShowsItsRowAndCopiesAValue() {
		long rowId = insert("magazyny", "Id, Nazwa1, Adres, Miejscowosc, Blokada",
			"M1", "Main store", "Long 10", "Warsaw", 1);
		WarehousesDetailsActivity activity = start(WarehousesDetailsActivity.class, rowId);

		assertEquals("Main store", value(activity, R.string.column_klienci_nazwa1));
		assertEquals("Long 10", value(activity, R.string.column_klienci_adres));
		assertEquals(activity.getString(R.string.button_yes), value(activity, R.string.column_klienci_blokada));

		ListView list = activity.findViewById(R.id.list);
		// Laying the list out creates its row views. With every row fitting and the first at the
		// top, the child index equals the list position.
		list.measure(480, 2000);
		list.layout(0, 0, 480, 2000);
		list.getChildAt(position(activity, activity.getString(R.string.column_klienci_miejscowosc))).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A long press opens a context menu titled with the row's label; its item 0 copies the
		// row's value to the clipboard.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.column_klienci_miejscowosc), shadowOf(menu).getTitle());
		shadowOf(menu.getListView()).performItemClick(0);
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Warsaw", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Lets an app of the device take intents like this one. */
	private void installAppFor(Intent intent) {
		// The package and class names only need to exist for the intent to resolve; no activity is
		// ever run.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "app";
		app.activityInfo.name = "app.Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	/** Picks a row of the options menu popup that the title opens, and a row of its sub menu. */
	private static void chooseFromMenu(Activity activity, int... rows) {
		// Each row index is clicked in the dialog's list in turn, so a second index picks from the
		// sub menu that the first one opened; the final idle delivers the resulting start or
		// toast.
		activity.openOptionsMenu();
		Dialog menu = ShadowDialog.getLatestDialog();
		for (int row : rows) {
			shadowOf((ListView) menu.findViewById(R.id.list)).performItemClick(row);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clientShowsItsRowAndMailsThePaymentDemand() {
		insert("ceny", "Id, Nazwa", 2, "Wholesale");
		// These values drive the formatting checked below: 1 day in the singular, 14 days in the
		// plural, a debt limit of 0 shown as no limit, price number 2 joined with its name from
		// the price table, and the role value shown as receiver and payer.
		long rowId = insert("klienci", "Id, Nazwa1, Email, DniPlat, DniPrzeterm, LimitDlugu, NumerCeny, Rola",
			"K1", "Acme", "office@acme.test", 1, 14, 0, 2, 5);
		// One balance was due long ago and one falls due far in the future; only the first may be
		// demanded.
		insert("rozrachunki", "IdKlienta, IdDokumentu, DataWyst, DataPlat, DoZaplaty", "K1", "FV/1/2020", "2020-01-01", "2020-01-15", 100.0);
		insert("rozrachunki", "IdKlienta, IdDokumentu, DataWyst, DataPlat, DoZaplaty", "K1", "FV/9/2999", "2999-01-01", "2999-01-15", 50.0);
		// Registers an app for the kind of intent makeEmailActivity builds, so the screen finds a
		// mail app to start.
		installAppFor(IntentUtils.makeEmailActivity(null, null, null, null, null));
		ClientsDetailsActivity activity = start(ClientsDetailsActivity.class, rowId);

		assertEquals("Acme", value(activity, R.string.column_klienci_nazwa1));
		assertEquals("1 day", value(activity, R.string.column_klienci_dniplat));
		assertEquals("14 days", value(activity, R.string.column_klienci_dniprzeterm));
		assertEquals(activity.getString(R.string.hint_no_limit), value(activity, R.string.column_klienci_limitdlugu));
		assertEquals("2 (Wholesale)", value(activity, R.string.column_klienci_numerceny));
		assertEquals(activity.getString(R.string.role_receiver) + ", " + activity.getString(R.string.role_payer),
			value(activity, R.string.column_klienci_rola));

		// E-mail > Payment demand: only the overdue balance is demanded.
		chooseFromMenu(activity, 2, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("office@acme.test", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = intent.getStringExtra(Intent.EXTRA_TEXT);
		// The body is the assertion message, so a failure shows the whole text.
		assertTrue(body, body.contains("FV/1/2020") && body.contains("100.00") && !body.contains("FV/9/2999"));
	}

	@Test
	public void clientWithNothingOverdueGetsAReminderButNoDemand() {
		long rowId = insert("klienci", "Id", "K2");
		// Nothing here is overdue with a positive amount: the first falls due in the future, the
		// second has no due date, and the correction is overdue but negative.
		insert("rozrachunki", "IdKlienta, IdDokumentu, DataPlat, DoZaplaty", "K2", "FV/9/2999", "2999-01-15", 50.0);
		insert("rozrachunki", "IdKlienta, IdDokumentu, DataPlat, DoZaplaty", "K2", "FV/5/2020", null, 20.0);
		insert("rozrachunki", "IdKlienta, IdDokumentu, DataPlat, DoZaplaty", "K2", "KOR/1/2020", "2020-01-15", -30.0);
		installAppFor(IntentUtils.makeEmailActivity(null, null, null, null, null));
		ClientsDetailsActivity activity = start(ClientsDetailsActivity.class, rowId);

		chooseFromMenu(activity, 2, 1);
		// With nothing overdue the demand starts no intent at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
		chooseFromMenu(activity, 2, 2);
		String body = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The reminder lists the positive balances, 50 + 20 = 70.00, and leaves out the negative
		// correction.
		assertTrue(body, body.contains("FV/9/2999") && body.contains("70.00") && !body.contains("KOR/1/2020"));
	}

	@Test
	public void accountShowsItsBalanceAndDates() {
		long rowId = insert("rozrachunki", "IdKlienta, IdDokumentu, Typ, Numer, DataWyst, DataPlat, DoZaplaty, WartoscPocz",
			"K1", "FV/3/2024", "FK", 3, "2024-03-01", "2024-03-15", 12.5, 40.0);
		AccountsDetailsActivity activity = start(AccountsDetailsActivity.class, rowId);

		assertEquals("FV/3/2024", value(activity, R.string.column_rozrachunki_iddokumentu));
		// Dates and money follow the test's default US locale, which gives the month-name date and
		// the USD suffix.
		assertEquals("March 15, 2024", value(activity, R.string.column_rozrachunki_dataplat));
		assertEquals("12.50 USD", value(activity, R.string.column_rozrachunki_dozaplaty));
		assertEquals("40.00 USD", value(activity, R.string.column_rozrachunki_wartoscpocz));
	}

	@Test
	public void orderShowsItsTermsAndValues() {
		long rowId = insert("dokumenty", "Id, IdKlienta, IdAkwizytora, Typ, Numer, TypPlat, DniPlat, TypReal, DniReal, Netto, Vat, Brutto",
			"ZA/5/2024", "K1", "A1", "ZA", 5, "P", 7, "FK", 1, 100.0, 23.0, 123.0);
		DocumentsDetailsActivity activity = start(DocumentsDetailsActivity.class, rowId);

		// The stored type codes are shown as names from string resources.
		assertEquals(activity.getString(R.string.document_ordering), value(activity, R.string.column_dokumenty_typ));
		assertEquals(activity.getString(R.string.payment_transfer), value(activity, R.string.column_dokumenty_typplat));
		assertEquals("7 days", value(activity, R.string.column_dokumenty_dniplat));
		assertEquals(activity.getString(R.string.document_invoice), value(activity, R.string.column_dokumenty_typreal));
		assertEquals("1 day", value(activity, R.string.column_dokumenty_dnireal));
		assertEquals("123.00 USD", value(activity, R.string.column_dokumenty_brutto));
	}

	@Test
	public void merchandiseShowsNetAndGrossPrices() {
		insert("ceny", "Id, Nazwa", 0, "Price 0");
		insert("ceny", "Id, Nazwa", 1, "Retail");
		long rowId = insert("towary", "Id, Skrot, Nazwa, VatStawka, Cena, Cena1, CenaZ, CenaU",
			"T1", "Tea", "Green tea", 23.0, 10.0, 20.5, 4.0, 12.3);
		MerchandiseDetailsActivity activity = start(MerchandiseDetailsActivity.class, rowId);

		assertEquals("Tea", ((TextView) activity.findViewById(R.id.txtAbbrev)).getText().toString());
		assertEquals("Green tea", value(activity, R.string.column_towary_nazwa));
		assertEquals("23.0 %", value(activity, R.string.column_towary_vatstawka));
		// Gross values come from net times the 23 percent rate: 10 × 1.23 = 12.30, 20.5 × 1.23 =
		// 25.215 shown as 25.22, and 4 × 1.23 = 4.92. The labels of price 0 and price 1 take their
		// names from the price table rows inserted above.
		assertEquals("10.00 (12.30) USD", value(activity, "Price 0"));
		assertEquals("20.50 (25.22) USD", value(activity, "Price 1 - Retail"));
		assertEquals("4.00 (4.92) USD", value(activity, R.string.column_towary_cenaz));
		// The official price is kept gross: its net is worked out.
		assertEquals("10.00 (12.30) USD", value(activity, R.string.column_towary_cenau));
	}

	@Test
	public void aLongPressOnThePhotoRowOpensNoMenuButOneOnARowStill() {
		MerchandiseDetailsActivity activity = start(MerchandiseDetailsActivity.class, insert("towary", "Id, Nazwa", "T1", "Green tea"));
		ListView list = activity.findViewById(R.id.list);
		list.measure(480, 2000);
		list.layout(0, 0, 480, 2000);
		// Child 0 is the photo row at the top of the list.
		list.getChildAt(0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog of any kind appears after the long press on the photo row.
		assertNull(ShadowDialog.getLatestDialog());

		list.getChildAt(position(activity, activity.getString(R.string.column_towary_nazwa))).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.column_towary_nazwa), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	/** Lets photos be stored, and gives the file where the photo of merchandise "T/1" goes. */
	private File photoOfT1() {
		// Writing photos needs the storage permission, mounted external storage and a provider
		// answering for the media store authority; all three are set up here.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// The photo is kept under the merchandise's Id, made fit for a file name.
		return new File(Environment.getExternalStorageDirectory(), "photos/T_1.jpg");
	}

	/** The media store works on a thread of its own and answers on the main one. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 tries of 10 ms each, about one second in all. The idle between tries delivers
		// the answers posted to the main thread, and the final assertion fails if the condition
		// never holds.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void merchandisePhotoComesFromTheGalleryAndGoes() throws Exception {
		File photo = photoOfT1();
		installAppFor(new Intent(Intent.ACTION_PICK).setType("image/*"));
		File picked = new File(context.getCacheDir(), "picked.jpg");
		// Three known bytes, so the copy can be compared byte for byte.
		Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
		MerchandiseDetailsActivity activity = start(MerchandiseDetailsActivity.class, insert("towary", "Id", "T/1"));

		// Menu row 1 picks a photo; its gallery intent is answered with the file's URI as the
		// picking app would answer it.
		chooseFromMenu(activity, 1);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
			new Intent().setData(Uri.fromFile(picked)));
		// The copy is already written when receiveResult returns, so no waiting is needed here.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(photo.toPath()));

		// Menu row 2 removes the photo. The toast appears at once, but the file disappears on
		// another thread, hence the wait.
		chooseFromMenu(activity, 2);
		assertEquals(activity.getString(R.string.toast_merchandise_photo_removed), ShadowToast.getTextOfLatestToast());
		waitFor(() -> !photo.exists());
		// Tapping the photo with none stored shows a toast instead of opening anything.
		activity.findViewById(R.id.photo).performClick();
		assertEquals(activity.getString(R.string.toast_no_photo), ShadowToast.getTextOfLatestToast());
	}

	/** As on a device, a screen that finishes in onCreate goes no further. */
	@Test
	public void screensWithoutARowIdClose() {
		for (Class<? extends Activity> type : List.of(ClientsDetailsActivity.class, WarehousesDetailsActivity.class,
				MerchandiseDetailsActivity.class, AccountsDetailsActivity.class, DocumentsDetailsActivity.class)) {
			// The intent has no extras, so the row id is missing; create() alone is enough to
			// reach the finish.
			assertTrue(type.getSimpleName(), Robolectric.buildActivity(type).create().get().isFinishing());
		}
	}
}
