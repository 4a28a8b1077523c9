/*
 * Shows a summary report read from the shared Database for a chosen date range, and lets the user
 * change the range, open one row in detail, wipe the stored records or print the report. Every
 * range change goes through setReport, which reloads mReport, hands it to mAdapter and rewrites
 * both date labels with mDateFormat. The date labels open date pickers, the footer buttons compute
 * day, week, month and year ranges around mNow, and the details button or a double click passes
 * the chosen report item to ReportsDetailsActivity through SharedObject. Fiscal printing runs on a
 * background FiscalReportTask, which offers a retry dialog when it fails.
 */
package activities;

import adapters.ReportAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;
import data.DateRange;
import data.Report;

import dialogs.DateTimeDialog;
import dialogs.MessageDialog;
import dialogs.ProgressDialog;
import dialogs.SanityInputDialog;

import fiscal.FiscalPreferences;
import fiscal.FiscalPrinter;
import fiscal.FiscalPrinterFactory;

import framework.BaseActivity;

import helpers.DateTime;
import helpers.LogFile;
import helpers.Preferences;
import helpers.SharedObject;
import helpers.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import print.PrintHelper;
import print.PrinterPreferences;

import views.FooterView;
import views.ListView;

public final class ReportsActivity extends BaseActivity 
	implements View.OnClickListener, ListView.OnItemDoubleClickListener {
	protected Database mDb;
	protected Report mReport;
	/**
	 * Captured once at creation, so the footer range buttons work from this moment, not from the
	 * time of the click, while the first report in onCreate uses a fresh new Date().
	 */
	protected Date mNow;
	/**
	 * SHORT in portrait and LONG in landscape; onConfigurationChanged rebuilds it when the
	 * orientation changes.
	 */
	protected DateFormat mDateFormat;
	protected ReportAdapter mAdapter;
	protected Preferences mPrefs;
	/**
	 * A private copy of the current configuration, so onConfigurationChanged can compare the new
	 * one against it with updateFrom.
	 */
	protected Configuration mConfig;
	
	protected TextView txtStartPeriod;
	protected TextView txtEndPeriod;
	protected ListView lvList;
	protected FooterView fvFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize activity
		mDb = Database.getSingleton();
		mDb.open(this);
		mNow = new Date();
		mPrefs = new Preferences(this);
		mConfig = new Configuration(getResources().getConfiguration());
		mDateFormat = DateFormat.getDateInstance(getDateFormat(mConfig));
		mAdapter = new ReportAdapter(this, null);

		// initialize views
		setContentView(R.layout.activity_reports);
		txtStartPeriod = (TextView) findViewById(R.id.txtStartPeriod);
		txtEndPeriod   = (TextView) findViewById(R.id.txtEndPeriod);
		lvList  = (ListView) findViewById(R.id.list);
		fvFooter = (FooterView) findViewById(R.id.footer);
		
		// initialize report data
		setReport(new Date());
		
		// create list header
		View listHeader = getLayoutInflater().inflate(R.layout.listheader_report, lvList, false);
		// The header cannot be selected, and it shifts list positions by one relative to report
		// items, which showDetails corrects.
		lvList.addHeaderView(listHeader, null, false);
		lvList.setAdapter(mAdapter);
		
		// create footer
		fvFooter.setButton(0, R.string.footer_daily, R.drawable.ic_menu_day);
		fvFooter.setButton(1, R.string.footer_weekly, R.drawable.ic_menu_day);
		fvFooter.setButton(2, R.string.footer_monthly, R.drawable.ic_menu_month);
		fvFooter.setButton(3, R.string.footer_annual, R.drawable.ic_menu_year);
		fvFooter.setButton(4, R.string.footer_details, R.drawable.ic_menu_details);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// this must be called after restoring of state
		if (savedInstanceState == null) {
			lvList.requestFocus();
		}

		// register event handlers
		txtStartPeriod.setOnClickListener(this);
		txtEndPeriod.setOnClickListener(this);
		lvList.setOnItemDoubleClickListener(this);
		fvFooter.setOnClickListener(this);
	}
	
	@Override
	public boolean hasOptionsMenu() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Each print entry is enabled only while the preferences report that kind of printer, and
		// this is checked every time the menu is prepared.
		menu.findItem(R.id.mPrint).setEnabled(mPrefs.hasPrinter());
		menu.findItem(R.id.mFiscalPrint).setEnabled(mPrefs.hasFiscalPrinter());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mReset:
			resetReport();
			return true;
		case R.id.mPrint:
			printReport();
			return true;
		case R.id.mFiscalPrint:
			printFiscalReport();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// updateFrom returns a bitmask of the fields that differed and copies the new values into
		// mConfig, so the next change is compared against this one.
		int mask = mConfig.updateFrom(newConfig);
		// Only an orientation change alters the date style; the labels are redrawn from the
		// current report range in the new format.
		if ((mask & ActivityInfo.CONFIG_ORIENTATION) != 0) {
			mDateFormat = DateFormat.getDateInstance(getDateFormat(newConfig));
			txtStartPeriod.setText(mDateFormat.format(mReport.getStart()));
			txtEndPeriod.setText(mDateFormat.format(mReport.getEnd()));
		}
	}
	
	@Override
	public void onItemDoubleClick(AdapterView<?> parent, View view, int position, long id) {
		showDetails(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A start picked after the current end drags the end along, so the range is never
		// inverted: with an end on the 10th, choosing the 15th gives the 15th to the 15th.
		case R.id.txtStartPeriod: {
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which != DialogInterface.BUTTON_POSITIVE) {
						dialog.cancel();
					} else {
						Date start = ((DateTimeDialog) dialog).getDate();
						Date end = mReport.getEnd();
						if (start.after(end)) end = start;
						dialog.dismiss();
						setReport(start, end);
					}
				}};
			DateTimeDialog dialog = new DateTimeDialog(this);
			dialog.setTitle(R.string.title_select_date);
			dialog.setDate(mReport.getStart());
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnClickListener(click);
			dialog.show();
			break; }
		// Mirror of the start picker: an end picked before the current start pulls the start back
		// to it.
		case R.id.txtEndPeriod: {
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which != DialogInterface.BUTTON_POSITIVE) {
						dialog.cancel();
					} else {
						Date start = mReport.getStart();
						Date end = ((DateTimeDialog) dialog).getDate();
						if (end.before(start)) start = end;
						dialog.dismiss();
						setReport(start, end);
					}
				}};
			DateTimeDialog dialog = new DateTimeDialog(this);
			dialog.setTitle(R.string.title_select_date);
			dialog.setDate(mReport.getEnd());
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnClickListener(click);
			dialog.show();
			break; }
		case R.id.bFooterA: {
			setReport(mNow);
			break; }
		case R.id.bFooterB: {
			// Both calendars move to the locale's first day of the current week; the end then adds
			// getMaximum(DAY_OF_WEEK) - 1, which is 6 for the Gregorian calendar, so with Monday
			// first, a Wednesday mNow gives Monday to Sunday.
			Calendar start = Calendar.getInstance();
			start.setTime(mNow);
			start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
			Calendar end = Calendar.getInstance();
			end.setTime(mNow);
			end.set(Calendar.DAY_OF_WEEK, end.getFirstDayOfWeek());
			end.add(Calendar.DAY_OF_YEAR, end.getMaximum(Calendar.DAY_OF_WEEK) - 1);
			setReport(start.getTime(), end.getTime());
			break; }
		case R.id.bFooterC: {
			// The actual minimum and maximum follow the month of mNow, so February ends on the
			// 28th or 29th and April on the 30th.
			Calendar start = Calendar.getInstance();
		    start.setTime(mNow);
		    start.set(Calendar.DAY_OF_MONTH, start.getActualMinimum(Calendar.DAY_OF_MONTH));
		    Calendar end = Calendar.getInstance();
		    end.setTime(mNow);
		    end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		    setReport(start.getTime(), end.getTime());
			break; }
		case R.id.bFooterD: {
			// The month is set before the day, so the day limits come from January and December,
			// and the range runs from 1 January to 31 December of mNow's year.
			Calendar start = Calendar.getInstance();
			start.setTime(mNow);
			start.set(Calendar.MONTH, start.getActualMinimum(Calendar.MONTH));
			start.set(Calendar.DAY_OF_MONTH, start.getActualMinimum(Calendar.DAY_OF_MONTH));
			Calendar end = Calendar.getInstance();
			end.setTime(mNow);
			end.set(Calendar.MONTH, end.getActualMaximum(Calendar.MONTH));
			end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
			setReport(start.getTime(), end.getTime());
			break; }
		case R.id.bFooterE: {
			// The checked position counts the header row; showDetails rejects a negative position,
			// which is what no selection gives.
			showDetails(lvList.getCheckedItemPosition());
			break; }
		}
	}

	/**
	 * Landscape has room for the LONG style; every other orientation gets SHORT.
	 */
	protected int getDateFormat(Configuration config) {
		if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
			return DateFormat.LONG;
		}
		
		return DateFormat.SHORT;
	}

	/**
	 * The delete removes every row of repozytorium, so it waits behind a SanityInputDialog, and
	 * only the positive button goes ahead.
	 */
	protected void resetReport() {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which != DialogInterface.BUTTON_POSITIVE) {
					dialog.cancel();
				} else {
					dialog.dismiss();
					mDb.executeNonQuery("DELETE FROM repozytorium");
					// Reloads the same range so the list shows the emptied totals at once.
					mReport = mDb.getReport(mReport.getStart(), mReport.getEnd());
					mAdapter.setReport(mReport);
					LogFile.log("Reports reseted");
					Toast.show(ReportsActivity.this, R.string.toast_reports_reseted);
				}
			}};
		SanityInputDialog dialog = new SanityInputDialog(this);
		dialog.setTitle(R.string.title_report_reset);
		dialog.setMessage(R.string.message_reset_report);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(click);
		dialog.show();
	}

	protected void printReport() {
		PrinterPreferences config = mPrefs.getPrinterPreferences();
		// An intface value of 0 means no printer interface is configured, so the user gets a toast
		// and nothing is printed.
		if (config.intface == 0) {
			Toast.show(this, R.string.toast_no_printer);
			return;
		}
		PrintHelper printer = new PrintHelper(this, config);
		// The heading is filled with today's date as dd/MM/yyyy, not with the report range.
		String message = getString(R.string.reports_report, DateTime.format(new Date(), "dd/MM/yyyy"));
		printer.print(mReport, message);
	}

	protected void printFiscalReport() {
		FiscalPreferences config = mPrefs.getFiscalPreferences();
		if (config.intface == 0) {
			Toast.show(this, R.string.toast_no_printer);
			return;
		}
		// The task gets one DateRange covering the displayed report; it is created anew on each
		// call, including a retry from the error dialog.
		FiscalReportTask task = new FiscalReportTask(this, config);
		task.execute(new DateRange(mReport.getStart(), mReport.getEnd()));
	}
	
	protected void setReport(Date date) {
		setReport(date, date);
	}
	
	/**
	 * Callers pass a start no later than the end: the pickers adjust the other bound, and the
	 * footer ranges are built in order.
	 */
	protected void setReport(Date start, Date end) {
		mReport = mDb.getReport(start, end);
		mAdapter.setReport(mReport);
		txtStartPeriod.setText(mDateFormat.format(start));
		txtEndPeriod.setText(mDateFormat.format(end));
	}
	
	protected void showDetails(int position) {
		if (position < 0) {
			Toast.show(this, R.string.toast_no_selection_report);
			return;
		}
		// List positions include the one header row, so subtracting getHeaderViewsCount maps them
		// to report items, and position 3 becomes item 2. The item goes under "report-item", the
		// key ReportsDetailsActivity reads.
		SharedObject.put("report-item", mReport.getItems().get(
			position - this.lvList.getHeaderViewsCount()));
		startActivity(new Intent(this, ReportsDetailsActivity.class));
	}
	
	/**
	 * Runs fiscal periodical reports off the UI thread while a progress dialog that cannot be
	 * cancelled covers the screen; the Boolean result decides between silent success and a retry
	 * prompt.
	 */
	public final class FiscalReportTask extends AsyncTask<DateRange, Void, Boolean> {
		protected FiscalPrinter mFiscalizer;
		protected ProgressDialog mDialog;
		
		public FiscalReportTask(Context context, FiscalPreferences config) {
			// A null config falls back to the stored fiscal preferences; the factory may return
			// null, which doInBackground treats as a failure.
			if (config == null) config = (new Preferences(context)).getFiscalPreferences();
			mFiscalizer = FiscalPrinterFactory.create(context, config);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(ReportsActivity.this);
			mDialog.setTitle(R.string.title_print);
			mDialog.setMessage(R.string.message_printing_report);
			mDialog.setProgressStyle(0);
			mDialog.setCancelable(false);
			mDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(DateRange... params) {
			// A missing printer or a failed connection fails at once; an empty list of ranges
			// counts as success.
			if (mFiscalizer == null || !mFiscalizer.connect()) return false;
			if (params == null || params.length == 0) return true;
			try {
				// Any open transaction on the device is cancelled before the reports are
				// requested.
				mFiscalizer.cancelTransaction();
				int len = params.length;
				for (int i = 0; i < len; i++) {
					DateRange dr = params[i];
					// Ranges are printed in order, and the first refusal ends the task as failed.
					if (!mFiscalizer.periodicalReport(dr.getStart(), dr.getEnd())) return false;
				}
				return true;
			} catch (IOException ex) {
				ex.printStackTrace();
				LogFile.log(ex);
				return false;
			} finally {
				mFiscalizer.disconnect();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The progress dialog is closed on every outcome, before the code decides whether to
			// show an error.
			mDialog.dismiss();
			mDialog = null;
			// A null result counts as a failure and falls through to the error dialog.
			if (result != null && result) return;
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which != DialogInterface.BUTTON_POSITIVE) {
						dialog.cancel();
					} else {
						dialog.dismiss();
						// Retry reads the fiscal preferences again and starts a new task for the
						// range still on screen.
						printFiscalReport();
					}
				}};
			MessageDialog dialog = new MessageDialog(ReportsActivity.this);
			dialog.setTitle(R.string.title_dialog_error);
			dialog.setMessage(R.string.message_printing_error);
			// Cancel is the default, and the dialog cannot be dismissed with back, so the user
			// must pick one of the two buttons.
			dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
			dialog.setPositiveButton(R.string.button_retry);
			dialog.setNegativeButton(R.string.button_cancel);
			dialog.setOnClickListener(click);
			dialog.setCancelable(false);
			dialog.show();
		}
		
	}

}
