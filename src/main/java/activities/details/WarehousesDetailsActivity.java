/*
 * Shows one warehouse, loaded from the database by a row id extra, as a list of label and value
 * pairs. A long-press context menu copies a value to the clipboard. onCreate builds the pairs with
 * getEntries. The menu is registered only between onResume and onPause. onCreateContextMenu titles
 * the menu with the pressed entry, and onContextItemSelected copies that entry's value.
 */
package activities.details;

import adapters.StringEntryAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mayer.esale.R;

import data.Database;
import data.StringEntry;
import data.Warehouse;

import framework.BaseActivity;

import helpers.Clipboard;
import helpers.Toast;

import java.util.ArrayList;

public final class WarehousesDetailsActivity extends BaseActivity {

	// Views
	protected ListView lvList;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Open database
		Database db = Database.getSingleton();
		db.open(this);

		// Retrieve entry
		Intent intent = getIntent();
		// Without a row id there is nothing to look up, so the activity closes before any content
		// is set.
		if (!intent.hasExtra("com.mayer.esale.extra.ROWID")) {
			finish();
			return;
		}
		// The -1 default is never used, because the extra was checked just above.
		Warehouse warehouse = db.getWarehouse(intent.getLongExtra("com.mayer.esale.extra.ROWID", -1));

		// Set content
		setContentView(R.layout.activity_details);

		// Find views
		lvList = (ListView)findViewById(R.id.list);

		// Set adapter
		lvList.setAdapter(new StringEntryAdapter(this, getEntries(warehouse)));
	}

	@Override protected void onResume() {
		super.onResume();

		// Configure context menu
		registerForContextMenu(lvList);
	}

	@Override protected void onPause() {
		super.onPause();

		// Configure context menu
		unregisterForContextMenu(lvList);
	}

	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// Only the list gets the details menu; any other view falls back to the base handling.
		if (v.getId() != R.id.list) 
			super.onCreateContextMenu(menu, v, menuInfo);
		else {

			// Inflate
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.details_context_menu, menu);

			// Retrieve entry
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			// info.position indexes the adapter directly, which holds because this activity adds
			// no header views to the list.
			StringEntry entry = (StringEntry)lvList.getAdapter().getItem(info.position);

			// Set header
			menu.setHeaderTitle(entry.id);
		}
	}

	/**
	 * Handles the copy item from the menu built above and passes every other item to the base
	 * class.
	 */
	@Override public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.mCopy:

			// Retrieve entry
			StringEntry entry = (StringEntry)lvList.getAdapter().getItem(info.position);

			// Paste to clipboard
			Clipboard cb = new Clipboard(this);
			cb.setText(entry.value);
			Toast.show(this, R.string.toast_clipboard_data_added);

			return true;

		default: return super.onContextItemSelected(item);
		}
	}

	/**
	 * Warehouse data.
	 * 
	 * @param warehouse data.
	 * @return list of entries.
	 */
	protected ArrayList<StringEntry> getEntries(Warehouse warehouse) {
		// A null warehouse yields null instead of a list.
		if (warehouse == null)
			return null;
		
		// Eight entries are added, which fits the initial capacity of 10 without growing.
		ArrayList<StringEntry> entries = new ArrayList<StringEntry>(10);
		entries.add(new StringEntry(R.string.column_klienci_id, warehouse.id));
		entries.add(new StringEntry(R.string.column_klienci_skrot, warehouse.abbreviation));
		entries.add(new StringEntry(R.string.column_klienci_nazwa1, warehouse.name1));
		entries.add(new StringEntry(R.string.column_klienci_nazwa2, warehouse.name2));
		entries.add(new StringEntry(R.string.column_klienci_adres, warehouse.address));
		entries.add(new StringEntry(R.string.column_klienci_kod, warehouse.zipcode));
		entries.add(new StringEntry(R.string.column_klienci_miejscowosc, warehouse.city));
		// The locked flag is shown as the localized yes or no text.
		entries.add(new StringEntry(R.string.column_klienci_blokada, 
				getString(warehouse.locked ? R.string.button_yes : R.string.button_no)));
		return entries;
	}
}
