/*
 * Robolectric tests of the list screens that share FilterActivity: history items and documents,
 * clients, warehouses, merchandise, accounts and documents. Each test reopens the database
 * singleton, seeds rows with SQL, launches a screen through start() and reads the adapter's cursor
 * through rows(). Together these check filtering, search, grouping, sort order, pick results and
 * the document locks. The main looper is idled after UI actions so queued queries and dialogs have
 * finished before the assertions run.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.preferences.LayoutPreferenceActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;
import data.DatabaseFilter;

import dialogs.FilterDialog;
import dialogs.ListDialog;

import helpers.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	/**
	 * This is the same singleton the screens read, so rows inserted here are the rows they show.
	 */
	private final Database db = Database.getSingleton();

	@Before
	public void openFreshDatabase() {
		// Closing first drops any connection an earlier test left open, so open() starts this test
		// on a new database.
		db.close();
		db.open(RuntimeEnvironment.getApplication());
	}

	@After
	public void closeDatabase() {
		db.close();
	}

	/**
	 * setClass fills in the component, so callers can pass a bare Intent carrying only an action
	 * or extras. setup() runs the activity through create, start and resume, and idling lets the
	 * first list query finish.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	/** The values of one column of the list's rows, in their order. */
	private static List<String> rows(FilterActivity list, String column) {
		// Rewinding to -1 before moveToNext visits every row from the first, wherever the adapter
		// last left the cursor. getColumnIndexOrThrow makes a wrong column name fail the test
		// instead of reading nothing.
		Cursor c = list.mAdapter.getCursor();
		List<String> values = new ArrayList<>();
		for (c.moveToPosition(-1); c.moveToNext();)
			values.add(c.getString(c.getColumnIndexOrThrow(column)));
		return values;
	}

	/**
	 * Seeds one client, two goods in the groups Dairy and Bakery, and three history lines: FK/1
	 * holds Milk 2 and Bread 1, and FK/2 holds Bread 5. The counts and orders asserted below rest
	 * on these rows.
	 */
	private void seedHistory() {
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1) VALUES ('K1', 'Kowalski')");
		db.executeNonQuery("INSERT INTO towary (Id, Nazwa, Skrot, Grupa) VALUES ('T1', 'Milk', 'M', 'Dairy'), ('T2', 'Bread', 'B', 'Bakery')");
		db.executeNonQuery("INSERT INTO historia (IdKlienta, IdTowaru, Data, Ilosc, Cena, IdDokumentu, TypDokumentu) VALUES"
			+ " ('K1', 'T1', '2024-03-01', 2, 3.5, 'FK/1', 'FK'), ('K1', 'T2', '2024-03-01', 1, 4, 'FK/1', 'FK'),"
			+ " ('K1', 'T2', '2024-03-02', 5, 4, 'FK/2', 'FK')");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void historicalItemsListTheItemsOfOneDocument() {
		seedHistory();
		// The expected Milk and Bread are exactly the two lines of FK/1 in the seed data.
		Intent intent = new Intent().putExtra("com.mayer.esale.extra.DOCUMENT_HISTORY", db.getDocumentHistory(1));
		HistoricalItemsActivity list = start(HistoricalItemsActivity.class, intent);

		assertEquals(List.of("Milk", "Bread"), rows(list, "NazwaTowaru"));
		// Child 0 is a header row of column captions (its txtField5 reads "Quantity"), so child 1
		// is the first data row.
		assertEquals("Milk", ((TextView) list.lvList.getChildAt(1).findViewById(R.id.txtField1)).getText().toString());
		assertEquals("Quantity", ((TextView) list.lvList.getChildAt(0).findViewById(R.id.txtField5)).getText().toString());
	}

	@Test
	public void aNewFilterNarrowsTheListAndIsKeptForTheTable() {
		seedHistory();
		HistoricalItemsActivity list = start(HistoricalItemsActivity.class, new Intent());
		// Without a document extra, all three history lines are listed.
		assertEquals(3, rows(list, "Ilosc").size());

		list.findViewById(R.id.bFilterNew).performClick();
		idle();
		FilterDialog dialog = (FilterDialog) ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.cmbFilterColumn)).setSelection(7); // Ilosc, a number
		// Idles after choosing the column so work posted by that selection finishes before the
		// comparison type is set.
		idle();
		((Spinner) dialog.findViewById(R.id.cmbFilterType)).setSelection(DatabaseFilter.MODE_GREATER_THAN);
		((EditText) dialog.findViewById(R.id.txtInput)).setText("1");
		dialog.findViewById(R.id.bPositive).performClick();
		idle();

		// The quantities are 2, 1 and 5; "greater than 1" keeps 2 and 5 in seed order.
		assertEquals(List.of("2", "5"), rows(list, "Ilosc"));
		assertEquals("Quantity > 1", ((TextView) list.cmbFilter.getSelectedView()).getText().toString());
		// The filter is stored in Preferences under the table key HISTORIA_POZYCJE. Its constraint
		// uses the column name Ilosc, while the spinner shows the caption Quantity.
		DatabaseFilter kept = new Preferences(list).getFilters("HISTORIA_POZYCJE").get(0);
		assertEquals("Ilosc > 1", kept.getConstraint());
	}

	@Test
	public void searchAndGroupNarrowTheList() {
		seedHistory();
		HistoricalItemsActivity list = start(HistoricalItemsActivity.class, new Intent());

		// "bre" matches Bread regardless of case, and both Bread lines remain, one from each
		// document.
		list.txtOmnibox.setText("bre");
		assertEquals(List.of("Bread", "Bread"), rows(list, "NazwaTowaru"));

		// The search is cleared first so only the group narrows the list; Dairy holds Milk alone.
		list.txtOmnibox.setText("");
		list.cmbGroup.setSelection(list.mGroups.indexOf("Dairy"));
		idle();
		assertEquals(List.of("Milk"), rows(list, "NazwaTowaru"));
	}

	@Test
	public void theLayoutScreenSetsTheSortOrderOfTheList() {
		seedHistory();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoricalItemsActivity.class);
		// The controller is kept so this same activity can be paused and resumed after the layout
		// screen closes.
		ActivityController<HistoricalItemsActivity> controller = Robolectric.buildActivity(HistoricalItemsActivity.class, intent).setup();
		HistoricalItemsActivity list = controller.get();

		shadowOf(list).clickMenuItem(R.id.mLayout);
		// The menu only records the intent to open the layout screen, so the test builds that
		// screen itself from the captured intent.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(LayoutPreferenceActivity.class.getName(), next.getComponent().getClassName());
		LayoutPreferenceActivity layout = Robolectric.buildActivity(LayoutPreferenceActivity.class, next).setup().get();
		((Spinner) layout.findViewById(R.id.cmbOrderingField)).setSelection(8); // Ilosc
		((Spinner) layout.findViewById(R.id.cmbOrderingDir)).setSelection(1); // descending
		((Spinner) layout.findViewById(R.id.cmbGroupingField)).setSelection(0); // none
		layout.findViewById(R.id.bFooterE).performClick();
		assertTrue(layout.isFinishing());

		// The pause and resume make the list pick up the saved layout. Descending quantity gives
		// 5, 2, 1, and "no grouping" hides the group spinner.
		controller.pause().resume();
		assertEquals(List.of("5", "2", "1"), rows(list, "Ilosc"));
		assertEquals(View.GONE, list.cmbGroup.getVisibility());
	}

	@Test
	public void documentsWaitForTheFirstReceiveAndForOverdueExchanges() {
		HistoricalItemsActivity list = start(HistoricalItemsActivity.class, new Intent());
		assertTrue("a new database is locked until data is received", list.isDocumentCreationLocked());
		// Setting lock_type to 0 stands for data having been received, which lifts the lock.
		db.executeNonQuery("REPLACE INTO admin VALUES ('lock_type', 0)");
		assertFalse(list.isDocumentCreationLocked());

		// With a limit of 2 days, an exchange is required only when the last send is older than
		// that.
		list.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putInt("max-send-days", 2).commit();
		assertFalse("never sent: nothing overdue", list.isExchangeRequired());
		// Three days ago exceeds the limit of 2, so an exchange is required.
		db.executeNonQuery("REPLACE INTO admin VALUES ('last_send', datetime('now', '-3 days'))");
		assertTrue(list.isExchangeRequired());
		// Exactly two days ago is not overdue, so the limit must be strictly exceeded.
		db.executeNonQuery("REPLACE INTO admin VALUES ('last_send', datetime('now', '-2 days'))");
		assertFalse(list.isExchangeRequired());
	}

	@Test
	public void clientsListSeededClientsAndAPredefinedFilterNarrowsThem() {
		// Only Kowalski has a nonzero Dlug, so the debt filter should leave that row alone.
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1, Dlug, Rola) VALUES ('K1', 'Nowak', 0, 1), ('K2', 'Kowalski', 120, 1), ('K3', 'Adamski', 0, 2)");
		ClientsActivity list = start(ClientsActivity.class, new Intent());
		assertEquals(List.of("Nowak", "Kowalski", "Adamski"), rows(list, "Nazwa1"));

		list.cmbFilter.setSelection(1); // with debt
		idle();
		assertEquals(List.of("Kowalski"), rows(list, "Nazwa1"));
	}

	@Test
	public void pickingAClientListsTheRoleAndReturnsTheRow() {
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1, Rola) VALUES ('K1', 'Nowak', 1), ('K2', 'Kowalski', 5), ('K3', 'Adamski', 4)");
		// With ROLE_MASK 5, of the roles 1, 5 and 4 only the client with role 5 is listed.
		Intent intent = new Intent(Intent.ACTION_PICK).putExtra("com.mayer.esale.extra.ROLE_MASK", 5);
		ClientsActivity list = start(ClientsActivity.class, intent);
		assertEquals(List.of("Kowalski"), rows(list, "Nazwa1"));

		list.lvList.performItemDoubleClick(list.lvList.getChildAt(1), 1, list.lvList.getItemIdAtPosition(1));
		// The result carries the picked row's rowid; Kowalski was the second row inserted, hence
		// 2.
		assertEquals(2, shadowOf(list).getResultIntent().getLongExtra("com.mayer.esale.extra.ROWID", -1));
	}

	@Test
	public void aTransactionWaitsUntilDataIsReceived() {
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1, Rola) VALUES ('K1', 'Nowak', 1)");
		ClientsActivity list = start(ClientsActivity.class, new Intent());
		// Position 1 is the first data row, below the header.
		list.lvList.setItemChecked(1, true);

		// While the lock holds, the footer button only shows a toast and starts nothing. Once
		// lock_type is 0, the same click opens a ListDialog.
		list.findViewById(R.id.bFooterD).performClick();
		assertEquals(list.getString(R.string.toast_document_locked), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());

		db.executeNonQuery("REPLACE INTO admin VALUES ('lock_type', 0)");
		list.findViewById(R.id.bFooterD).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);
	}

	@Test
	public void pickingAWarehouseRefusesTheLocalAndLockedOnes() {
		db.executeNonQuery("INSERT INTO magazyny (Id, Skrot, Nazwa1, Blokada) VALUES ('M1', 'MAIN', 'Main', 0), ('M2', 'VAN', 'Van', 1), ('M3', 'SHOP', 'Shop', 0)");
		// Setting magid to MAIN marks warehouse M1 as the current one.
		db.executeNonQuery("UPDATE konfig SET magid = 'MAIN'");
		WarehousesActivity list = start(WarehousesActivity.class, new Intent(Intent.ACTION_PICK));
		assertEquals(List.of("Main", "Van", "Shop"), rows(list, "Nazwa1"));

		// Positions 1 to 3 are Main (the current one), Van (Blokada 1) and Shop. Only Shop is
		// returned, with rowid 3.
		list.lvList.performItemDoubleClick(list.lvList.getChildAt(1), 1, 1);
		assertEquals(list.getString(R.string.toast_warehouse_current), ShadowToast.getTextOfLatestToast());
		list.lvList.performItemDoubleClick(list.lvList.getChildAt(2), 2, 2);
		assertEquals(list.getString(R.string.toast_warehouse_locked), ShadowToast.getTextOfLatestToast());
		list.lvList.performItemDoubleClick(list.lvList.getChildAt(3), 3, 3);
		assertEquals(3, shadowOf(list).getResultIntent().getLongExtra("com.mayer.esale.extra.ROWID", -1));
	}

	@Test
	public void merchandiseIsFoundByItsBarcodeAndOpensItsDetails() {
		db.executeNonQuery("INSERT INTO towary (Id, Nazwa, Skrot, Barkod) VALUES ('T1', 'Milk', 'M', '590123'), ('T2', 'Bread', 'B', '590456')");
		MerchandiseActivity list = start(MerchandiseActivity.class, new Intent());
		assertEquals(List.of("Milk", "Bread"), rows(list, "Nazwa"));

		// "0456" matches Bread's barcode 590456, not its name, so the search covers barcodes too.
		list.txtOmnibox.setText("0456");
		assertEquals(List.of("Bread"), rows(list, "Nazwa"));
		list.lvList.setItemChecked(1, true);
		list.findViewById(R.id.bFooterE).performClick();
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(2, details.getLongExtra("com.mayer.esale.extra.ROWID", -1));
	}

	@Test
	public void accountsOfAClientAreSortedByTheirPaymentDate() {
		db.executeNonQuery("INSERT INTO rozrachunki (IdKlienta, IdDokumentu, DataPlat, DoZaplaty) VALUES"
			+ " ('K1', 'FK/2', '2024-05-01', 10), ('K2', 'FK/3', '2024-01-01', 20), ('K1', 'FK/1', '2024-03-01', 30)");
		// The client extra keeps K1's two accounts. They are ordered by DataPlat, 2024-03-01
		// before 2024-05-01, so FK/1 comes first although it was inserted later.
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("com.mayer.esale.extra.CLIENT_ID", "K1");
		AccountsActivity list = start(AccountsActivity.class, intent);
		assertEquals(List.of("FK/1", "FK/2"), rows(list, "IdDokumentu"));
	}

	@Test
	public void historicalDocumentsAreNewestFirstAndOpenTheirItems() {
		seedHistory();
		HistoricalDocumentsActivity list = start(HistoricalDocumentsActivity.class, new Intent());
		// FK/2 is dated 2024-03-02, a day after FK/1, so it comes first.
		assertEquals(List.of("FK/2", "FK/1"), rows(list, "IdDokumentu"));

		// Position 2 is the second data row, FK/1.
		list.lvList.setItemChecked(2, true);
		list.findViewById(R.id.bFooterE).performClick();
		Intent items = shadowOf(list).getNextStartedActivity();
		assertEquals(HistoricalItemsActivity.class.getName(), items.getComponent().getClassName());
		// Subtracting the header row leaves FK/1's two item lines.
		assertEquals(2, start(HistoricalItemsActivity.class, items).lvList.getAdapter().getCount() - 1);
	}

	@Test
	public void documentsAreNewestFirst() {
		db.executeNonQuery("INSERT INTO dokumenty (Id, IdAkwizytora, Typ, Numer, IdKlienta, Utworzony) VALUES"
			+ " ('ZA/1', 'A', 'ZA', 1, 'K1', '2024-03-01 10:00:00'), ('ZA/2', 'A', 'ZA', 2, 'K1', '2024-03-02 10:00:00')");
		DocumentsActivity list = start(DocumentsActivity.class, new Intent());
		// ZA/2 was created a day later than ZA/1, so newest-first puts it on top.
		assertEquals(List.of("ZA/2", "ZA/1"), rows(list, "Id"));
	}
}
