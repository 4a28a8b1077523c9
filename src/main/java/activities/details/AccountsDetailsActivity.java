/*
 * Shows one Account record as a list of labelled text rows and lets the user copy a row's value to
 * the clipboard. onCreate opens the shared Database, reads the row id passed in the intent, loads
 * the record and hands the rows built by getEntries to a StringEntryAdapter. The context menu
 * exists only between onResume and onPause. Its header and the copied text both come from the
 * adapter item at the long-pressed position.
 */
package activities.details;

import adapters.StringEntryAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mayer.esale.R;

import data.Account;
import data.Database;
import data.StringEntry;

import framework.BaseActivity;

import helpers.Clipboard;
import helpers.Preferences;
import helpers.StringFormatter;
import helpers.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public final class AccountsDetailsActivity extends BaseActivity {
	protected ListView lvList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Database db = Database.getSingleton();
		db.open(this);

		// Sprawdź czy przekazano identyfikator obiektu
		final Intent intent = getIntent();
		// Without the row id extra there is nothing to load, so the activity closes before any
		// layout is set and no later step runs.
		if (!intent.hasExtra("com.mayer.esale.extra.ROWID")) {
			finish();
			return;
		}

		// If this yields null, getEntries returns null and the adapter is built with a null list.
		final Account account = db.getAccount(intent.getLongExtra("com.mayer.esale.extra.ROWID", -1));

		setContentView(R.layout.activity_details);
		lvList = (ListView) findViewById(R.id.list);
		lvList.setAdapter(new StringEntryAdapter(this, getEntries(account)));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registering here and unregistering in onPause ties the long-press menu to the time the
		// activity is in the foreground.
		registerForContextMenu(lvList);
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterForContextMenu(lvList);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Ustaw opcje dla menu podręcznego
		if (v.getId() != R.id.list) {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
		else {
			getMenuInflater().inflate(R.menu.details_context_menu, menu);

			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The entry's id is the label string resource it was built with in getEntries, so the
			// menu header repeats the row's label.
			menu.setHeaderTitle(((StringEntry) lvList.getAdapter().getItem(info.position)).id);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// Only the copy item is handled here. Any other item falls through to the superclass, and
		// a handled item returns true.
		switch (item.getItemId()) {
		case R.id.mCopy:
			// Skopiuj wartość do schowka
			final StringEntry entry = (StringEntry) lvList.getAdapter().getItem(menuInfo.position);

			final Clipboard clipboard = new Clipboard(this);
			clipboard.setText(entry.value);

			Toast.show(this, R.string.toast_clipboard_data_added);
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * @param account Obiekt typu <b>Account</b> przechowujący informacje.
	 *
	 * @return Zwraca listę wartości przewidzianych do wyświetlenia.
	 */
	protected ArrayList<StringEntry> getEntries(Account account) {
		// A missing record gives no rows at all rather than an empty list.
		if (account == null) {
			return null;
		}

		final ArrayList<StringEntry> entries = new ArrayList<StringEntry>(10);

		final Preferences preferences = new Preferences(this);

		final Locale locale = preferences.getRegion();
		// The currency follows the region preference. If that locale has no supported country,
		// Currency.getInstance throws IllegalArgumentException.
		final Currency currency = Currency.getInstance(locale);

		final StringFormatter formatter = new StringFormatter(locale);
		final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
		Date date;

		entries.add(new StringEntry(R.string.column_rozrachunki_idklienta, account.clientId));
		entries.add(new StringEntry(R.string.column_rozrachunki_iddokumentu, account.documentId));
		entries.add(new StringEntry(R.string.column_rozrachunki_typ, account.documentType));
		entries.add(new StringEntry(R.string.column_rozrachunki_numer, Integer.toString(account.documentNumber)));
		// The shared date variable lets each date be null-checked once. A missing date becomes a
		// null value instead of formatted text.
		entries.add(new StringEntry(R.string.column_rozrachunki_datawyst, (date = account.issueDate) != null ? dateFormat.format(date) : null));
		entries.add(new StringEntry(R.string.column_rozrachunki_dataplat, (date = account.paymentDate) != null ? dateFormat.format(date) : null));
		// "%.2f %s" puts the amount with two decimals before the currency, and Currency.toString
		// supplies the ISO code; 12.5 gives 12.50 followed by the code.
		entries.add(new StringEntry(R.string.column_rozrachunki_dozaplaty, formatter.format("%.2f %s", account.value, currency)));
		entries.add(new StringEntry(R.string.column_rozrachunki_wartoscpocz, formatter.format("%.2f %s", account.initialValue, currency)));
		entries.add(new StringEntry(R.string.column_rozrachunki_nowy,
			getString(account.created ? R.string.button_yes : R.string.button_no)));

		return entries;
	}
}
