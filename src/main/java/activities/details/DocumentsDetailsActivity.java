/*
 * Shows one stored document as a list of labelled text rows and lets the user copy a row's value
 * to the clipboard from a context menu. onCreate reads the id extra from the launching intent,
 * loads the document from the shared Database and gives the rows built by getEntries to a
 * StringEntryAdapter. The context menu is registered only while the activity is resumed, and both
 * menu callbacks find the pressed row by its adapter position.
 */
package activities.details;

import adapters.StringEntryAdapter;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mayer.esale.R;

import data.Database;
import data.Document;
import data.DocumentType;
import data.StringEntry;

import framework.BaseActivity;

import helpers.Clipboard;
import helpers.PluralRules;
import helpers.Preferences;
import helpers.StringFormatter;
import helpers.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public final class DocumentsDetailsActivity extends BaseActivity {
    protected ListView lvList;
    /**
     * Shared singleton opened in onCreate; getEntries also uses it to look up the price list name.
     */
    protected Database mDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent;
        Document document;
        super.onCreate(savedInstanceState);
        mDb = Database.getSingleton();
        // The database must be opened before getDocument or executeString can query it.
        mDb.open(this);
        intent = getIntent();
        // Without the id extra the activity finishes at once, before any layout or adapter is set.
        if (!intent.hasExtra("com.mayer.esale.extra.ROWID")) {
            finish();
        } else {
            // The -1 default is never used, because the extra's presence was just checked.
            document = mDb.getDocument(intent.getLongExtra("com.mayer.esale.extra.ROWID", -1L));
            setContentView(R.layout.activity_details);
            lvList = (ListView)findViewById(R.id.list);
            // Rows are built once here, so the list does not change while the activity stays open.
            lvList.setAdapter(new StringEntryAdapter(this, getEntries(document)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the menu is only attached while the activity
        // is in the foreground.
        registerForContextMenu(lvList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterForContextMenu(lvList);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        StringEntry entry;
        // Only the document list gets the details menu; any other view falls through to the base
        // class.
        if (v.getId() != R.id.list) {
            super.onCreateContextMenu(menu, v, menuInfo);
        } else {
            getMenuInflater().inflate(R.menu.details_context_menu, menu);
            // For a ListView the menu info is an AdapterContextMenuInfo, whose position indexes
            // the same adapter rows that getEntries built.
            entry = (StringEntry)lvList.getAdapter().getItem(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
            menu.setHeaderTitle(entry.id);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        StringEntry entry;
        // Cast before the switch but only read in the copy branch.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.mCopy:
                entry = (StringEntry)lvList.getAdapter().getItem(menuInfo.position);
                Clipboard clipboard = new Clipboard(this);
                // Only the value is copied, not the row's label.
                clipboard.setText(entry.value);
                Toast.show(this, R.string.toast_clipboard_data_added);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds rows in a fixed order, adding type-dependent rows only when the document has a type
     * that asks for them; returns null for a null document. A null type leaves only the common
     * rows, mileage and, if tagged, the GPS rows.
     */
    protected ArrayList<StringEntry> getEntries(Document document) {
        String temp;
        ArrayList<StringEntry> entries;
        if (document == null) {
            return null;
        }
        // At most 27 rows can be added (for a ZA selling type with value, cash and GPS rows), so
        // 30 avoids any growth.
        entries = new ArrayList<StringEntry>(30);
        Resources resources = getResources();
        Preferences prefs = new Preferences(this);
        Locale locale = prefs.getRegion();
        // Currency.getInstance throws IllegalArgumentException if the region locale has no
        // supported country.
        Currency currency = Currency.getInstance(locale);
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale);
        StringFormatter sf = new StringFormatter(locale);
        PluralRules pr = PluralRules.forLocale(resources, null);
        entries.add(new StringEntry(R.string.column_dokumenty_id, document.id));
        entries.add(new StringEntry(R.string.column_dokumenty_idklienta, document.entityId));
        if (document.type != null && document.type.hasPayer()) {
            entries.add(new StringEntry(R.string.column_dokumenty_idplatnika, document.payerId));
        }
        entries.add(new StringEntry(R.string.column_dokumenty_idakwizytora, document.sellerId));
        // Values may be null; missing type, dates and names become rows with a null value.
        entries.add(new StringEntry(R.string.column_dokumenty_typ, (document.type != null) ? document.type.getName(resources) : null));
        entries.add(new StringEntry(R.string.column_dokumenty_numer, Integer.toString(document.number)));
        entries.add(new StringEntry(R.string.column_dokumenty_utworzony, (document.created != null) ? df.format(document.created) : null));
        entries.add(new StringEntry(R.string.column_dokumenty_zmodyfikowany, (document.modified != null) ? df.format(document.modified) : null));
        entries.add(new StringEntry(R.string.column_dokumenty_zatwierdzony, (document.approved != null) ? df.format(document.approved) : null));
        entries.add(new StringEntry(R.string.column_dokumenty_komentarz, document.tag));
        if (document.type != null && document.type.isSellingType()) {
            entries.add(new StringEntry(R.string.column_dokumenty_typplat, (document.paymentType != null) ? document.paymentType.getName(resources) : null));
            // The payment term is both the plural selector and the format argument, so a term of
            // 14 picks the form for 14 and fills in 14.
            entries.add(new StringEntry(R.string.column_dokumenty_dniplat, pr.getQuantityString(R.plurals.measurement_days, document.paymentTerm, document.paymentTerm)));
            if (document.type == DocumentType.ZA) {
                entries.add(new StringEntry(R.string.column_dokumenty_typreal, (document.realizationType != null) ? document.realizationType.getName(resources) : null));
                entries.add(new StringEntry(R.string.column_dokumenty_dnireal, pr.getQuantityString(R.plurals.measurement_days, document.realizationTerm, document.realizationTerm)));
            }
            // Looks up the price list name by its number; with no match only the number is shown,
            // otherwise e.g. 3 with name found gives "3 (name)".
            temp = mDb.executeString("SELECT nazwa FROM ceny WHERE id = ?", document.priceNumber);
            entries.add(new StringEntry(R.string.column_dokumenty_numerceny, (temp != null) ? sf.format("%d (%s)", document.priceNumber, temp) : Integer.toString(document.priceNumber)));
            // %% prints a literal percent sign, so a discount of 5.5 becomes "5.50 %".
            entries.add(new StringEntry(R.string.column_dokumenty_rabat, sf.format("%.2f %%", document.discount)));
            entries.add(new StringEntry(R.string.column_dokumenty_marza, sf.format("%.2f %%", document.marginValue)));
        }
        if (document.type != null && document.type.isValueType()) {
            // Currency prints its ISO code, so 12.3 becomes "12.30" followed by that code.
            entries.add(new StringEntry(R.string.column_dokumenty_netto, sf.format("%.2f %s", document.netValue, currency)));
            entries.add(new StringEntry(R.string.column_dokumenty_vat, sf.format("%.2f %s", document.taxValue, currency)));
            entries.add(new StringEntry(R.string.column_dokumenty_brutto, sf.format("%.2f %s", document.grossValue, currency)));
        }
        if (document.type != null && document.type.hasCash()) {
            entries.add(new StringEntry(R.string.column_dokumenty_kasa, sf.format("%.2f %s", document.cashValue, currency)));
        }
        if (document.type == DocumentType.WIZ) {
            entries.add(new StringEntry(R.string.column_dokumenty_kodwiz, document.visitCode));
        }
        // Kept apart from the earlier value block so that this row comes after the cash and visit
        // code rows.
        if (document.type != null && document.type.isValueType()) {
            entries.add(new StringEntry(R.string.column_dokumenty_odbrutta, getString(document.grossCalculation ? R.string.button_yes : R.string.button_no)));
        }
        // Always added; %08.1f zero-pads to eight characters with one decimal, so 123.4 becomes
        // "000123.4 km".
        entries.add(new StringEntry(R.string.column_dokumenty_licznik, sf.format("%08.1f %s", document.mileage, "km")));
        // GPS rows appear only when a tag time exists; a NaN coordinate is treated as missing and
        // shown with a null value.
        if (document.tagged != null) {
            entries.add(new StringEntry(R.string.column_dokumenty_gpsczasutc, df.format(document.tagged)));
            entries.add(new StringEntry(R.string.column_dokumenty_gpsszerokosc, (!Double.isNaN(document.latitude)) ? sf.format("%.6f\u00b0", document.latitude) : null));
            entries.add(new StringEntry(R.string.column_dokumenty_gpsdlugosc, (!Double.isNaN(document.longitude)) ? sf.format("%.6f\u00b0", document.longitude) : null));
        }
        return entries;
    }
}
