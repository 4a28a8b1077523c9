package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import activities.preferences.LayoutPreferenceActivity;

import com.mayer.esale.R;

import data.DatabaseFilter;

import data.Database;

import dialogs.FilterDialog;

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

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	private final Database db = Database.getSingleton();

	@Before
	public void openFreshDatabase() {
		db.close();
		db.open(RuntimeEnvironment.getApplication());
	}

	@After
	public void closeDatabase() {
		db.close();
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	/** The values of one column of the list's rows, in their order. */
	private static List<String> rows(FilterActivity list, String column) {
		Cursor c = list.mAdapter.getCursor();
		List<String> values = new ArrayList<>();
		for (c.moveToPosition(-1); c.moveToNext();)
			values.add(c.getString(c.getColumnIndexOrThrow(column)));
		return values;
	}

	@Test
	public void historicalItemsListTheItemsOfOneDocument() {
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1) VALUES ('K1', 'Kowalski')");
		db.executeNonQuery("INSERT INTO towary (Id, Nazwa, Skrot) VALUES ('T1', 'Milk', 'M'), ('T2', 'Bread', 'B')");
		db.executeNonQuery("INSERT INTO historia (IdKlienta, IdTowaru, Data, Ilosc, Cena, IdDokumentu, TypDokumentu) VALUES"
			+ " ('K1', 'T1', '2024-03-01', 2, 3.5, 'FK/1', 'FK'), ('K1', 'T2', '2024-03-01', 1, 4, 'FK/1', 'FK'),"
			+ " ('K1', 'T2', '2024-03-02', 5, 4, 'FK/2', 'FK')");

		Intent intent = new Intent().putExtra("com.mayer.esale.extra.DOCUMENT_HISTORY", db.getDocumentHistory(1));
		HistoricalItemsActivity list = start(HistoricalItemsActivity.class, intent);

		assertEquals(List.of("Milk", "Bread"), rows(list, "NazwaTowaru"));
		android.widget.TextView first = list.lvList.getChildAt(1).findViewById(R.id.txtField1);
		assertEquals("Milk", first.getText().toString());
		android.widget.TextView head = list.lvList.getChildAt(0).findViewById(R.id.txtField5);
		assertEquals("Quantity", head.getText().toString());
	}

	private void seedHistory() {
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1) VALUES ('K1', 'Kowalski')");
		db.executeNonQuery("INSERT INTO towary (Id, Nazwa, Skrot, Grupa) VALUES ('T1', 'Milk', 'M', 'Dairy'), ('T2', 'Bread', 'B', 'Bakery')");
		db.executeNonQuery("INSERT INTO historia (IdKlienta, IdTowaru, Data, Ilosc, Cena, IdDokumentu, TypDokumentu) VALUES"
			+ " ('K1', 'T1', '2024-03-01', 2, 3.5, 'FK/1', 'FK'), ('K1', 'T2', '2024-03-01', 1, 4, 'FK/1', 'FK'),"
			+ " ('K1', 'T2', '2024-03-02', 5, 4, 'FK/2', 'FK')");
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewFilterNarrowsTheListAndIsKeptForTheTable() {
		seedHistory();
		HistoricalItemsActivity list = start(HistoricalItemsActivity.class, new Intent());
		assertEquals(3, rows(list, "Ilosc").size());

		list.findViewById(R.id.bFilterNew).performClick();
		idle();
		FilterDialog dialog = (FilterDialog) ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.cmbFilterColumn)).setSelection(7); // Ilosc, a number
		idle();
		((Spinner) dialog.findViewById(R.id.cmbFilterType)).setSelection(DatabaseFilter.MODE_GREATER_THAN);
		((EditText) dialog.findViewById(R.id.txtInput)).setText("1");
		dialog.findViewById(R.id.bPositive).performClick();
		idle();

		assertEquals(List.of("2", "5"), rows(list, "Ilosc"));
		assertEquals("Quantity > 1", ((android.widget.TextView) list.cmbFilter.getSelectedView()).getText().toString());
		DatabaseFilter kept = new Preferences(list).getFilters("HISTORIA_POZYCJE").get(0);
		assertEquals("Ilosc > 1", kept.getConstraint());
	}

	@Test
	public void searchAndGroupNarrowTheList() {
		seedHistory();
		HistoricalItemsActivity list = start(HistoricalItemsActivity.class, new Intent());

		list.txtOmnibox.setText("bre");
		assertEquals(List.of("Bread", "Bread"), rows(list, "NazwaTowaru"));

		list.txtOmnibox.setText("");
		list.cmbGroup.setSelection(list.mGroups.indexOf("Dairy"));
		idle();
		assertEquals(List.of("Milk"), rows(list, "NazwaTowaru"));
	}

	@Test
	public void theLayoutScreenSetsTheSortOrderOfTheList() {
		seedHistory();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoricalItemsActivity.class);
		ActivityController<HistoricalItemsActivity> controller = Robolectric.buildActivity(HistoricalItemsActivity.class, intent).setup();
		HistoricalItemsActivity list = controller.get();

		shadowOf(list).clickMenuItem(R.id.mLayout);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(LayoutPreferenceActivity.class.getName(), next.getComponent().getClassName());
		LayoutPreferenceActivity layout = Robolectric.buildActivity(LayoutPreferenceActivity.class, next).setup().get();
		((Spinner) layout.findViewById(R.id.cmbOrderingField)).setSelection(8); // Ilosc
		((Spinner) layout.findViewById(R.id.cmbOrderingDir)).setSelection(1); // descending
		((Spinner) layout.findViewById(R.id.cmbGroupingField)).setSelection(0); // none
		layout.findViewById(R.id.bFooterE).performClick();
		assertTrue(layout.isFinishing());

		controller.pause().resume();
		assertEquals(List.of("5", "2", "1"), rows(list, "Ilosc"));
		assertEquals(android.view.View.GONE, list.cmbGroup.getVisibility());
	}

	@Test
	public void documentsWaitForTheFirstReceiveAndForOverdueExchanges() {
		HistoricalItemsActivity list = start(HistoricalItemsActivity.class, new Intent());
		assertTrue("a new database is locked until data is received", list.isDocumentCreationLocked());
		db.executeNonQuery("REPLACE INTO admin VALUES ('lock_type', 0)");
		assertFalse(list.isDocumentCreationLocked());

		list.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putInt("max-send-days", 2).commit();
		assertFalse("never sent: nothing overdue", list.isExchangeRequired());
		db.executeNonQuery("REPLACE INTO admin VALUES ('last_send', datetime('now', '-3 days'))");
		assertTrue(list.isExchangeRequired());
		db.executeNonQuery("REPLACE INTO admin VALUES ('last_send', datetime('now', '-2 days'))");
		assertFalse(list.isExchangeRequired());
	}
}
