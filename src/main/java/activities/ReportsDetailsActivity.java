/*
 * Lists the individual records behind one report row, which ReportsActivity hands over through
 * SharedObject, and can print them. The row's type code picks both the window title and the SQL
 * type filter, and its report supplies the date range. constructQuery and constructCountQuery
 * share addFilter, so the paged cursor and its row count cover the same records. A CursorPager
 * runs both queries and feeds a CursorPagerAdapter; it is closed in onDestroy after the list lets
 * go of the adapter, and the shared store is cleared when the screen finishes.
 */
package activities;

import adapters.CursorPagerAdapter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;
import data.LayoutPreferences;
import data.Report;
import data.ReportItem;

import framework.BaseActivity;

import helpers.CursorPager;
import helpers.DateTime;
import helpers.Preferences;
import helpers.SharedObject;
import helpers.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import print.PrintHelper;
import print.PrinterPreferences;

import views.FooterView;

public final class ReportsDetailsActivity extends BaseActivity {
	protected Database mDb;
	protected Preferences mPrefs;
	protected LayoutPreferences mLayout;
	
	protected ReportItem mReportItem;
	protected CursorPager mCursor;

	protected TextView empty;
	protected View lvListHeader;
	protected ListView lvList;
	protected FooterView fvFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize activity
		mDb = Database.getSingleton();
		mDb.open(this);
		mPrefs = new Preferences(this);
		
		// without a report item there is nothing to show
		mReportItem = (ReportItem) SharedObject.get("report-item");
		if (mReportItem == null) {
			// Finishing here leaves lvList and mCursor null, which onDestroy checks for.
			finish();
			return;
		}

		// initialize views
		setContentView(R.layout.activity_list);
		lvList = (ListView) findViewById(R.id.list);
		empty  =  (TextView) findViewById(R.id.empty_list);
		fvFooter = (FooterView) findViewById(R.id.footer);

		// set title according to type
		switch (mReportItem.type) {
		case 0:
			setTitle(R.string.title_report_invoices);
			break;
		case 1:
			setTitle(R.string.title_report_receipts);
			break;
		case 2:
			setTitle(R.string.title_report_deliveries);
			break;
		case 3:
			setTitle(R.string.title_report_returns);
			break;
		case 4:
			setTitle(R.string.title_report_sales);
			break;
		case 5:
			setTitle(R.string.title_report_orders);
			break;
		case 6:
			setTitle(R.string.title_report_turnover);
			break;
		case 7:
			setTitle(R.string.title_report_cash_in);
			break;
		case 8:
			setTitle(R.string.title_report_cash_out);
			break;
		case 9:
			setTitle(R.string.title_report_cash);
			break;
		case 10:
			setTitle(R.string.title_report_cash_total);
			break;
		case 11:
			setTitle(R.string.title_report_warehouse_in);
			break;
		case 12:
			setTitle(R.string.title_report_warehouse_out);
			break;
		case 13:
			setTitle(R.string.title_report_warehouse_ops);
			break;
		}
		
		// initialize adapter
		mLayout = new LayoutPreferences("REPOZYTORIUM");
		mCursor = new CursorPager(mDb, constructQuery(), constructCountQuery());
		// The report item is given the exact query the pager runs.
		mReportItem.setQuery(mCursor.getQuery());
		CursorPagerAdapter dataAdapter = new CursorPagerAdapter(this,
			R.layout.listitem_base, mCursor, mLayout.columns,
			LayoutPreferences.FIELD_IDS);

		// attach adapter to list
		empty.setText(R.string.empty_documents);
		lvListHeader = getLayoutInflater().inflate(R.layout.listheader_report_item, lvList, false);
		// Rows are for display only, and the header row cannot be selected.
		lvList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		lvList.addHeaderView(lvListHeader, null, false);
		lvList.setEmptyView(empty);
		lvList.setAdapter(dataAdapter);
		
		// hide footer
		fvFooter.setVisibility(View.GONE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only a screen that is closing for good clears the shared store; a pause for another
		// activity leaves it in place.
		if (isFinishing()) SharedObject.clear();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is detached before the cursor closes, so the list never reads from a closed
		// cursor.
		if (lvList != null) {
			lvList.setAdapter(null);
		}
		if (mCursor != null) {
			mCursor.close();
		}
	}
	
	@Override
	public boolean hasOptionsMenu() {
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.reports_details_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.mPrint).setEnabled(mPrefs.hasPrinter());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mPrint:
			printReportDetails();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Appends a WHERE clause that joins the type filter and the creation-date filter with AND.
	 */
	protected void addFilter(StringBuilder sb) {
		Report report = mReportItem.getReport();

		Calendar start = Calendar.getInstance();
		start.setTime(report.getStart());
		Calendar end = Calendar.getInstance();
		end.setTime(report.getEnd());
		// Calendar months start at 0, hence the + 1, and Locale.US keeps ASCII digits in the SQL.
		// The start bound is midnight of the start day and the end bound is 23:59:59 of the end
		// day, so a range ending on day 7 of month index 2 ends at '-03-07 23:59:59' and includes
		// that whole day.
		String dateFilter = String.format(Locale.US, "utworzony BETWEEN '%1$04d-%2$02d-%3$02d' AND '%4$04d-%5$02d-%6$02d 23:59:59'", 
				start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DATE),
				end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DATE));
		
		String typeFilter = null;
		// Some codes select a single type and others a group (4, 6, 7, 8, 9, 13); code 10 also
		// requires kasa != 0.
		switch (mReportItem.type) {
		case 0: {
			typeFilter = "typ = 'FK'";
			break; }
		case 1: {
			typeFilter = "typ = 'PR'";
			break; }
		case 2: {
			typeFilter = "typ = 'DD'";
			break; }
		case 3: {
			typeFilter = "typ = 'DZ'";
			break; }
		case 4: {
			typeFilter = "typ IN ('FK','PR','DD','DZ')";
			break; }
		case 5: {
			typeFilter = "typ = 'ZA'";
			break; }
		case 6: {
			typeFilter = "typ IN ('FK','PR','DD','DZ','ZA')";
			break; }
		case 7: {
			typeFilter = "typ IN ('KP','KPS')";
			break; }
		case 8: {
			typeFilter = "typ IN ('KW','KWS')";
			break; }
		case 9: {
			typeFilter = "typ IN ('KP','KPS','KW','KWS')";
			break; }
		case 10: {
			typeFilter = "typ IN ('FK','PR','KP','KPS','KW','KWS') AND kasa != 0";
			break; }
		case 11: {
			typeFilter = "typ = 'MP'";
			break; }
		case 12: {
			typeFilter = "typ = 'MW'";
			break; }
		case 13: {
			typeFilter = "typ IN ('MP','MW')";
			break; }
		}
		
		sb.append(" WHERE "); sb.append(typeFilter);
		sb.append(" AND "); sb.append(dateFilter);
	}

	/**
	 * Uses the same printer check as ReportsActivity and puts today's date in the heading.
	 */
	protected void printReportDetails() {
		PrinterPreferences config = mPrefs.getPrinterPreferences();
		if (config.intface == 0) {
			Toast.show(this, R.string.toast_no_printer);
			return;
		}
		PrintHelper printer = new PrintHelper(this, config);
		String message = getString(R.string.reports_report_detailed, DateTime.format(new Date(), "dd/MM/yyyy"));
		printer.print(mReportItem, message);
	}
	
	protected String constructQuery() {
		StringBuilder sb = new StringBuilder(300);
		sb.append("SELECT "); sb.append(mLayout.getAdapterColumns());
		sb.append(" FROM repozytorium");
		addFilter(sb);
		// Newest records come first.
		sb.append(" ORDER BY utworzony DESC");
		return sb.toString();
	}
	
	protected String constructCountQuery() {
		StringBuilder sb = new StringBuilder(300);
		// Counts rows under the same filter, so the pager's total matches what the main query can
		// return.
		sb.append("SELECT count(*) FROM repozytorium");
		addFilter(sb);
		return sb.toString();
	}
}
