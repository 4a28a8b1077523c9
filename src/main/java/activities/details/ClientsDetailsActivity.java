/*
 * Shows one client record as labelled rows and offers actions on it: calling, SMS, e-mail, opening
 * the web page or a map, and payment reminder or demand messages. onCreate loads the client and
 * two totals once from rozrachunki. The first is every positive dozaplaty amount; the second is
 * the part whose dataplat is before today. Those totals decide which options-menu items are
 * enabled and the sums quoted in the messages. E-mail bodies are HTML fragments: a company header
 * from getCompanyBody, one block per open document, and a string template. Tapping the phone,
 * e-mail or link row starts the matching action.
 */
package activities.details;

import adapters.StringEntryAdapter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mayer.esale.R;

import data.Client;
import data.Company;
import data.Database;
import data.PaymentType;
import data.StringEntry;

import framework.BaseActivity;

import helpers.Clipboard;
import helpers.CurrencyRepresentation;
import helpers.DateTime;
import helpers.IntentUtils;
import helpers.PluralRules;
import helpers.Preferences;
import helpers.StringFormatter;
import helpers.Toast;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public final class ClientsDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	protected Database mDb;
	protected ListView lvList;

	protected Client mClient;
	/**
	 * Sum of every positive outstanding amount for this client, computed once in onCreate and not
	 * refreshed while the activity lives.
	 */
	protected double mAccountsValue;
	/**
	 * The overdue part of mAccountsValue, so it is never larger than that total.
	 */
	protected double mAccountsOutdatedValue;
	protected Currency mCurrency;
	/**
	 * Region locale from the preferences; it formats the detail rows and picks mCurrency.
	 */
	protected Locale mLocale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDb = Database.getSingleton();
		mDb.open(this);

		// Sprawdź czy przekazano identyfikator obiektu
		final Intent intent = getIntent();
		// Without the row id extra the activity closes before any field below is set.
		if (!intent.hasExtra("com.mayer.esale.extra.ROWID")) {
			finish();
			return;
		}

		final Preferences preferences = new Preferences(this);

		mLocale = preferences.getRegion();
		mCurrency = Currency.getInstance(mLocale);

		mClient = mDb.getClient(intent.getLongExtra("com.mayer.esale.extra.ROWID", -1));
		// SQLite total() returns 0.0 when no row matches, so a client without open items gets zero
		// rather than null.
		mAccountsValue = mDb.executeDouble("SELECT total(dozaplaty) FROM rozrachunki WHERE idklienta = ? AND dozaplaty > 0",
			mClient.id);
		// ifnull turns a missing payment date into today, which fails the strict < test. Such rows
		// are never overdue; a row due yesterday counts, one due today does not.
		mAccountsOutdatedValue = mDb.executeDouble("SELECT total(dozaplaty) FROM rozrachunki WHERE idklienta = ? AND dozaplaty > 0" +
			" AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE", mClient.id);

		setContentView(R.layout.activity_details);
		lvList = (ListView) findViewById(R.id.list);
		lvList.setAdapter(new StringEntryAdapter(this, getEntries(mClient)));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// lvList is only assigned in onCreate after setContentView, so the click listener is
		// attached afterwards.
		lvList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		registerForContextMenu(lvList);
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterForContextMenu(lvList);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware call key dials the client's phone. The key counts as handled even when no
		// app can take the intent.
		case KeyEvent.KEYCODE_CALL:
			// Uruchom widok dzwonienia
			final Intent intent = IntentUtils.makeCallActivity(mClient.phone, true);
			if (IntentUtils.isIntentAvailable(this, intent)) {
				startActivity(intent);
			}

			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean hasOptionsMenu() {
		// Tworzona jest opcja w menu 'Menu'
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ustaw opcje dla menu głównego
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.details_client_menu, menu);

		// Call and SMS need telephony hardware. The payment items need a positive total from
		// onCreate, and the map needs both street address and city.
		final boolean telephonyEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

		final boolean mapEnabled = !TextUtils.isEmpty(mClient.address) && !TextUtils.isEmpty(mClient.city);
		final boolean linkEnabled = !TextUtils.isEmpty(mClient.webPage);

		menu.findItem(R.id.mCall).setEnabled(telephonyEnabled);
		menu.findItem(R.id.mSendSms).setEnabled(telephonyEnabled);
		menu.findItem(R.id.mSmsPaymentRemainder).setEnabled(telephonyEnabled && mAccountsValue > 0);
		menu.findItem(R.id.mEmailPaymentDemand).setEnabled(mAccountsOutdatedValue > 0);
		menu.findItem(R.id.mEmailPaymentRemainder).setEnabled(mAccountsValue > 0);
		menu.findItem(R.id.mShowWebPage).setEnabled(linkEnabled);
		menu.findItem(R.id.mShowMap).setEnabled(mapEnabled);

		return true;
	}

	/**
	 * TargetApi covers FLAG_ACTIVITY_NEW_DOCUMENT used in the map case.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Intent intent;

		// Each action checks isIntentAvailable before startActivity, so with no handler installed
		// the item silently does nothing.
		switch (item.getItemId()) {
		case R.id.mCall:
			// Uruchom okno dzwonienia
			intent = IntentUtils.makeCallActivity(mClient.phone, true);
			if (IntentUtils.isIntentAvailable(this, intent)) {
				startActivity(intent);
			}

			return true;
		case R.id.mSmsEmpty:
			// Uruchom okno wysyłania wiadomości SMS
			intent = IntentUtils.makeSmsActivity(mClient.phone, null);
			if (IntentUtils.isIntentAvailable(this, intent)) {
				startActivity(intent);
			}

			return true;
		case R.id.mEmailEmpty:
			// Uruchom okno wysyłania wiadomości e-mail
			intent = IntentUtils.makeEmailActivity(mClient.email != null ? new String[] { mClient.email } : null,
				null, null, null, null);
			if (IntentUtils.isIntentAvailable(this, intent)) {
				startActivity(intent);
			}

			return true;
		case R.id.mSmsPaymentRemainder:
			// Uruchom okno wysyłania wiadomości SMS i przekaż wartość przypomnienia
			final String body = getSmsRemainderBody();

			intent = IntentUtils.makeSmsActivity(mClient.phone, body);
			if (IntentUtils.isIntentAvailable(this, intent)) {
				startActivity(intent);
			}

			return true;
		case R.id.mEmailPaymentDemand:
			// Uruchom okno wysyłania wiadomości e-mail i przekaż wartość wezwania
			intent = IntentUtils.makeEmailActivity(mClient.email != null ? new String[] { mClient.email } : null,
				null, null, getString(R.string.menu_email_payment_demand), getEmailDemandBody());
			if (IntentUtils.isIntentAvailable(this, intent)) {
				startActivity(intent);
			}

			return true;
		case R.id.mEmailPaymentRemainder:
			// Uruchom okno wysyłania wiadomości e-mail i przekaż wartość przypomnienia
			intent = IntentUtils.makeEmailActivity(mClient.email != null ? new String[] { mClient.email } : null,
				null, null, getString(R.string.menu_email_payment_remainder), getEmailRemainderBody());
			if (IntentUtils.isIntentAvailable(this, intent)) {
				startActivity(intent);
			}

			return true;
		case R.id.mShowWebPage:
			// Uruchom okno wyświetlania strony WWW
			showWebpage(mClient.webPage);

			return true;
		case R.id.mShowMap:
			// Uruchom okno mapy
			final Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, mClient.address);
			address.setAddressLine(1, mClient.zipCode);
			address.setAddressLine(2, mClient.city);

			intent = IntentUtils.makeMapActivity(address);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

			if (IntentUtils.isIntentAvailable(this, intent)) {
				startActivity(intent);
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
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
			// The header repeats the label resource the row was built with in getEntries.
			menu.setHeaderTitle(((StringEntry) lvList.getAdapter().getItem(info.position)).id);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.list) {
			final Intent intent;

			// The adapter's row id is compared with label resource ids, so only the phone, e-mail
			// and link rows react; other rows do nothing.
			switch ((int) id) {
			case R.string.column_klienci_telefon:
				// Uruchom widok dzwonienia
				intent = IntentUtils.makeCallActivity(mClient.phone, true);
				if (IntentUtils.isIntentAvailable(this, intent)) {
					startActivity(intent);
				}

				break;
			case R.string.column_klienci_email:
				// Uruchom okno wysyłania wiadomości e-mail
				intent = IntentUtils.makeEmailActivity(mClient.email != null ? new String[] { mClient.email } : null,
					null, null, null, null);
				if (IntentUtils.isIntentAvailable(this, intent)) {
					startActivity(intent);
				}

				break;
			case R.string.column_klienci_link:
				// Uruchom okno wyświetlania strony WWW
				showWebpage(mClient.webPage);

				break;
			}
		}
	}

	/**
	 * Appends each non-empty company field in a fixed order, each followed by a line break, then
	 * one more break if anything was written. Name1 "A" and bank "B" give "A<br/>B<br/><br/>"; an
	 * empty company gives "".
	 */
	protected String getCompanyBody() {
		final StringBuilder builder = new StringBuilder(120);

		final Company company = mDb.getCompany();

		for (String item : new String[] { company.name1, company.name2, company.address1,
			company.address2, company.bank, company.taxNumber }) {
			if (!TextUtils.isEmpty(item)) {
				builder.append(item);
				builder.append("<br/>");
			}
		}

		if (builder.length() > 0) {
			builder.append("<br/>");
		}

		return builder.toString();
	}

	/**
	 * @return Zwraca treść wiadomości przypomnienia.
	 */
	protected String getSmsRemainderBody() {
		// Template arguments: today's date as dd.MM.yyyy, sprnazwa1 from konfig, the full
		// outstanding total and the currency code.
		return getString(R.string.template_sms_payment_remainder,
			DateTime.format(new Date(), "dd.MM.yyyy"),
			mDb.executeString("SELECT sprnazwa1 FROM konfig"),
			mAccountsValue, mCurrency.getCurrencyCode());
	}

	/**
	 * @return Zwraca treść wiadomości e-mail wezwania.
	 */
	protected String getEmailDemandBody() {
		// Lists the overdue documents, using the same filter as mAccountsOutdatedValue, by payment
		// date. Each lists the document id, issue and payment dates, and the amount, with a dashed
		// separator between blocks but not before the first. Amounts here use the device default
		// locale rather than the region preference.
		final StringBuilder builder = new StringBuilder(300);

		final CurrencyRepresentation currencyRep = new CurrencyRepresentation(getResources(), mCurrency);

		final StringFormatter formatter = new StringFormatter(Locale.getDefault());

		Cursor cursor = null;

		try {
			cursor = mDb.executeCursor("SELECT iddokumentu, datawyst, dataplat, dozaplaty" +
				" FROM rozrachunki WHERE idklienta = ? AND dozaplaty > 0" +
				" AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE" +
				" ORDER BY dataplat", mClient.id);
			while (cursor.moveToNext()) {
				if (!cursor.isFirst()) {
					builder.append("----------<br/>");
				}

				builder.append(cursor.getString(0));
				builder.append("<br/>");
				builder.append(cursor.getString(1));
				builder.append(" | ");
				builder.append(cursor.getString(2));
				builder.append("<br/>");
				builder.append(formatter.format("%.2f %s<br/>", cursor.getDouble(3), mCurrency.getCurrencyCode()));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The template gets the company header, the document list, the overdue total, the currency
		// code and that total in words.
		return getString(R.string.template_email_payment_demand, getCompanyBody(), builder,
			mAccountsOutdatedValue, mCurrency.getCurrencyCode(), currencyRep.getInWords(mAccountsOutdatedValue));
	}

	/**
	 * @return Zwraca treść wiadomości e-mail przypomnienia.
	 */
	protected String getEmailRemainderBody() {
		// Same layout as getEmailDemandBody but without the overdue filter, so every open document
		// and the full total mAccountsValue are quoted.
		final StringBuilder builder = new StringBuilder(300);

		final CurrencyRepresentation currencyRep = new CurrencyRepresentation(getResources(), mCurrency);

		final StringFormatter formatter = new StringFormatter(Locale.getDefault());

		Cursor cursor = null;

		try {
			cursor = mDb.executeCursor("SELECT iddokumentu, datawyst, dataplat, dozaplaty" +
				" FROM rozrachunki WHERE idklienta = ? AND dozaplaty > 0 ORDER BY dataplat", mClient.id);
			while (cursor.moveToNext()) {
				if (!cursor.isFirst()) {
					builder.append("----------<br/>");
				}

				builder.append(cursor.getString(0));
				builder.append("<br/>");
				builder.append(cursor.getString(1));
				builder.append(" | ");
				builder.append(cursor.getString(2));
				builder.append("<br/>");
				builder.append(formatter.format("%.2f %s<br/>", cursor.getDouble(3), mCurrency.getCurrencyCode()));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return getString(R.string.template_email_payment_remainder, getCompanyBody(), builder,
			mAccountsValue, mCurrency.getCurrencyCode(), currencyRep.getInWords(mAccountsValue));
	}

	/**
	 * Bits 0, 1 and 2 of role select receiver, provider and payer, joined by commas. Role 5 gives
	 * receiver and payer; 0 gives null; 8 sets no known bit and gives an empty string.
	 */
	protected String getRoleDescription(int role) {
		if (role == 0) {
			return null;
		}

    	final StringBuilder builder = new StringBuilder(30);

    	final int[] roleNameIds = new int[] { R.string.role_receiver, R.string.role_provider,
    	    R.string.role_payer };

    	for (int i = 0; i < roleNameIds.length; i++) {
    		if ((role & (1 << i)) != 0) {
    			if (builder.length() != 0) {
    				builder.append(", ");
    			}

    			builder.append(getString(roleNameIds[i]));
    		}
    	}

    	return builder.toString();
	}

	/**
	 * Lists the name of every zezwolenia row whose id shares a bit with the mask, joined by
	 * commas; the separator is skipped after the last row. Zero gives null, and a mask matching no
	 * row gives an empty string.
	 */
	protected String getPermissionsDescription(int permissions) {
		if (permissions == 0) {
			return null;
		}

    	final StringBuilder builder = new StringBuilder(30);

		Cursor cursor = null;

		try {
			// The mask is bound as text; SQLite's & operator converts both operands to integers.
			cursor = mDb.executeCursor("SELECT nazwa FROM zezwolenia WHERE (id & ?) != 0",
				Integer.toString(permissions));
			while (cursor.moveToNext()) {
				builder.append(cursor.getString(0));

				if (!cursor.isLast()) {
					builder.append(", ");
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return builder.toString();
	}

	/**
	 * @param client Obiekt typu <b>Client</b> przechowujący informacje.
	 *
	 * @return Zwraca listę wartości przewidzianych do wyświetlenia.
	 */
	protected ArrayList<StringEntry> getEntries(Client client) {
		// The row order here is the display order. The label ids also key onItemClick, so the
		// phone, e-mail and link labels must stay unchanged.
		if (client == null) {
			return null;
		}

		final ArrayList<StringEntry> entries = new ArrayList<StringEntry>(30);

		final StringFormatter formatter = new StringFormatter(mLocale);

		// Plural forms follow the device configuration locale, while amounts follow the region
		// locale in mLocale.
		final PluralRules pluralRules = PluralRules.forLocale(getResources(),
			getResources().getConfiguration().locale);

		final String priceName = mDb.executeString("SELECT nazwa FROM ceny WHERE id = ?", client.priceNumber);

		entries.add(new StringEntry(R.string.column_klienci_id, client.id));
		entries.add(new StringEntry(R.string.column_klienci_idplatnika, client.payerId));
		entries.add(new StringEntry(R.string.column_klienci_skrot, client.abbreviation));
		entries.add(new StringEntry(R.string.column_klienci_nazwa1, client.name1));
		entries.add(new StringEntry(R.string.column_klienci_nazwa2, client.name2));
		entries.add(new StringEntry(R.string.column_klienci_adres, client.address));
		entries.add(new StringEntry(R.string.column_klienci_kod, client.zipCode));
		entries.add(new StringEntry(R.string.column_klienci_miejscowosc, client.city));
		entries.add(new StringEntry(R.string.column_klienci_nip, client.taxNumber));
		entries.add(new StringEntry(R.string.column_klienci_telefon, client.phone));
		entries.add(new StringEntry(R.string.column_klienci_email, client.email));
		entries.add(new StringEntry(R.string.column_klienci_link, client.webPage));
		entries.add(new StringEntry(R.string.column_klienci_grupa, client.group));
		entries.add(new StringEntry(R.string.column_klienci_trasa, client.trace));
		entries.add(new StringEntry(R.string.column_klienci_rola, getRoleDescription(client.role)));
		entries.add(new StringEntry(R.string.column_klienci_idr, client.discountId));
		entries.add(new StringEntry(R.string.column_klienci_grupar, client.discountGroup));
		// The doubled percent sign prints a literal one, so a discount of 5 shows as 5.00 followed
		// by a percent sign.
		entries.add(new StringEntry(R.string.column_klienci_rabat, formatter.format("%.2f %%", client.discount)));
		entries.add(new StringEntry(R.string.column_klienci_typplat, client.paymentType != null ?
			client.paymentType.getName(getResources()) : null));
		entries.add(new StringEntry(R.string.column_klienci_dniplat,
			pluralRules.getQuantityString(R.plurals.measurement_days, client.paymentTerm, client.paymentTerm)));
		// With a name in ceny price 2 shows as "2 (name)"; otherwise just the number.
		entries.add(new StringEntry(R.string.column_klienci_numerceny, priceName != null ?
			formatter.format("%d (%s)", client.priceNumber, priceName) : Integer.toString(client.priceNumber)));
		entries.add(new StringEntry(R.string.column_klienci_dlug,
			formatter.format("%.2f %s", client.debt, mCurrency)));
		// A debt limit of zero or less means no limit. The overdue limit and days below treat only
		// negative values that way, so their zero is shown as a number.
		entries.add(new StringEntry(R.string.column_klienci_limitdlugu, client.debtLimit > 0 ?
			formatter.format("%.2f %s", client.debtLimit, mCurrency) : getString(R.string.hint_no_limit)));
		entries.add(new StringEntry(R.string.column_klienci_limitprzeterm, client.expirationLimit >= 0 ?
			formatter.format("%.2f %s", client.expirationLimit, mCurrency) : getString(R.string.hint_no_limit)));
		entries.add(new StringEntry(R.string.column_klienci_dniprzeterm, client.expirationTerm >= 0 ?
			pluralRules.getQuantityString(R.plurals.measurement_days,
			client.expirationTerm, client.expirationTerm) : getString(R.string.hint_no_limit)));
		entries.add(new StringEntry(R.string.column_klienci_zezwolenia, getPermissionsDescription(client.permissions)));
		entries.add(new StringEntry(R.string.column_klienci_ograniczenie,
			getString(client.limited ? R.string.button_yes : R.string.button_no)));
		entries.add(new StringEntry(R.string.column_klienci_blokada,
			getString(client.locked ? R.string.button_yes : R.string.button_no)));
		entries.add(new StringEntry(R.string.column_klienci_nowy,
			getString(client.created ? R.string.button_yes : R.string.button_no)));
		entries.add(new StringEntry(R.string.column_klienci_info1, client.info1));
		entries.add(new StringEntry(R.string.column_klienci_info2, client.info2));
		entries.add(new StringEntry(R.string.column_klienci_info3, client.info3));

		return entries;
	}

	/**
	 * Uruchamia przeglądarkę przekazując jako adres internetowy ciąg podany w parametrze.
	 *
	 * @param webPage Adres strony internetowej.
	 */
	protected void showWebpage(String webPage) {
		if (TextUtils.isEmpty(webPage)) {
			return;
		}

		if (!webPage.contains("://")) {
			webPage = "http://" + webPage;
		}

		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webPage));
		if (IntentUtils.isIntentAvailable(this, intent)) {
			startActivity(intent);
		}
	}
}
