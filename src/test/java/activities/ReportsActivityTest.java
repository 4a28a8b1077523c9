/*
 * Robolectric tests of the reports screen. Before each test a fresh database is seeded with
 * documents of today and of one other day of this month. The tests check the daily and monthly
 * report lines, the details screen a line opens, the period pickers, the details button without a
 * selection, and the confirmed clearing of reports. A helper flattens each report into one string
 * of count, net, gross and cash per line, so a single assertion compares a whole report. The
 * list's header row moves every report line one position down, and the positions used in the tests
 * allow for it.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;
import data.ReportItem;

import dialogs.DateTimeDialog;

import helpers.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
public class ReportsActivityTest {

	/**
	 * Set in seed and closed after each test; it is the shared singleton.
	 */
	private Database mDb;

	/** Today's documents, and on another day of this month an invoice without cash and a KPS. */
	@Before
	public void seed() {
		mDb = Database.getSingleton();
		mDb.close(); // a fresh database, whatever an earlier test left open
		mDb.open(RuntimeEnvironment.getApplication());
		Calendar other = Calendar.getInstance();
		// Chooses day 1, or day 2 when today is the 1st, so the other day is in this month but
		// never today. For example, on the 15th it picks the 1st, and on the 1st it picks the 2nd.
		other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		// The time digits sit in the format pattern as literal text, so every seeded row of a day
		// gets a fixed hour.
		String today = DateTime.format(new Date(), "yyyy-MM-dd 10:00:00");
		String day = DateTime.format(other.getTime(), "yyyy-MM-dd 09:00:00");
		// Each row holds type, creation time, net, gross and cash; the last two rows fall on the
		// other day and appear only in the monthly report.
		Object[][] rows = { { "FK", today, 100, 123, 123 }, { "PR", today, 10, 12, 12 },
			{ "DD", today, 30, 36, 0 }, { "DZ", today, 20, 24, 0 }, { "ZA", today, 40, 48, 0 },
			{ "KP", today, 0, 0, 50 }, { "KWS", today, 0, 0, 30 }, { "MP", today, 5, 6, 0 },
			{ "MW", today, 2, 3, 0 }, { "FK", day, 200, 246, 0 }, { "KPS", day, 0, 0, 7 } };
		for (int i = 0; i < rows.length; i++) {
			Object[] r = rows[i];
			// The id is the type plus the row index, for example FK/0 for the first invoice, so
			// every id is unique and the details test can recognise its document.
			mDb.executeNonQuery("INSERT INTO repozytorium (Id, IdKlienta, Typ, Utworzony, Netto, Brutto, Kasa) "
				+ "VALUES (?, 'K1', ?, ?, ?, ?, ?)", r[0] + "/" + i, r[0], r[1], r[2], r[3], r[4]);
		}
	}

	@After
	public void closeDatabase() {
		mDb.close();
	}

	/** Each line as "count net gross cash", with - where the report has no value. */
	private static String lines(ReportsActivity activity) {
		ArrayList<String> result = new ArrayList<>();
		// The has-flags decide which columns a line fills; the others print as -.
		for (ReportItem item : activity.mReport.getItems()) {
			result.add((item.hasCount() ? item.count : "-") + " " + (item.hasNetValue() ? item.net : "-") + " "
				+ (item.hasGrossValue() ? item.gross : "-") + " " + (item.hasCashValue() ? item.cash : "-"));
		}
		return String.join(" | ", result);
	}

	@Test
	public void theDailyAndMonthlyReportsCountAndSumTheDocumentsOfTheirDays() {
		ReportsActivity activity = Robolectric.setupActivity(ReportsActivity.class);
		// Daily report, today's rows only. Traced from the data: the cash line is KP minus KWS (50
		// - 30 = 20), the next line adds it to 135 to give 155, and the last line is MP minus MW
		// (5 - 2 = 3 net, 6 - 3 = 3 gross).
		assertEquals(String.join(" | ", Arrays.asList("1 100.0 123.0 123.0", "1 10.0 12.0 12.0",
			"1 30.0 36.0 -", "1 20.0 24.0 -", "- 120.0 147.0 135.0", "1 40.0 48.0 -", "- 160.0 195.0 -",
			"1 - - 50.0", "1 - - 30.0", "- - - 20.0", "- - - 155.0", "1 5.0 6.0 -", "1 2.0 3.0 -", "- 3.0 3.0 -")),
			lines(activity));

		activity.findViewById(R.id.bFooterC).performClick();
		assertEquals(String.join(" | ", Arrays.asList("2 300.0 369.0 123.0", "1 10.0 12.0 12.0",
			"1 30.0 36.0 -", "1 20.0 24.0 -", "- 320.0 393.0 135.0", "1 40.0 48.0 -", "- 360.0 441.0 -",
			"2 - - 57.0", "1 - - 30.0", "- - - 27.0", "- - - 162.0", "1 5.0 6.0 -", "1 2.0 3.0 -", "- 3.0 3.0 -")),
			lines(activity));
		// The list shows the lines under its header.
		assertEquals(15, activity.lvList.getAdapter().getCount());
	}

	@Test
	public void aReportLineOpensItsDocumentsNewestFirst() {
		ReportsActivity activity = Robolectric.setupActivity(ReportsActivity.class);
		activity.findViewById(R.id.bFooterC).performClick();
		// Position 1 is the invoices line, since the header takes position 0.
		activity.lvList.performItemDoubleClick(null, 1, 0); // the invoices, under the header

		Intent next = shadowOf(activity).getNextStartedActivity();
		ActivityController<ReportsDetailsActivity> controller = Robolectric.buildActivity(ReportsDetailsActivity.class, next).setup();
		ReportsDetailsActivity details = controller.get();
		assertEquals(details.getString(R.string.title_report_invoices), details.getTitle().toString());
		ListView list = details.lvList;
		// The header plus the month's two invoices.
		assertEquals(3, list.getAdapter().getCount());
		// Position 0 of the details list is its header, so the first document is at position 1.
		TextView first = list.getAdapter().getView(1, null, list).findViewById(R.id.txtField1);
		assertEquals("FK/0", first.getText().toString());
		controller.destroy(); // closes its cursor
	}

	/**
	 * Opens the date dialog of the given field, sets the date and confirms. It returns the same
	 * date, so the caller can compare it with the report.
	 */
	private static Date pick(ReportsActivity activity, int view, Date date) {
		activity.findViewById(view).performClick();
		DateTimeDialog dialog = (DateTimeDialog) ShadowDialog.getLatestDialog();
		dialog.setDate(date);
		dialog.findViewById(R.id.bPositive).performClick();
		return date;
	}

	@Test
	public void aStartAfterTheEndMovesTheEndAndAnEndBeforeTheStartMovesTheStart() {
		ReportsActivity activity = Robolectric.setupActivity(ReportsActivity.class);
		// Forty days ahead is past the current end, so confirming the start also moves the end to
		// that date, as the assertions check.
		Date later = pick(activity, R.id.txtStartPeriod, new Date(System.currentTimeMillis() + 86400000L * 40));
		assertEquals(later, activity.mReport.getEnd());
		assertEquals(activity.mDateFormat.format(later), activity.txtEndPeriod.getText().toString());

		// Forty days back is before the start, so the start moves to it. The period then lies
		// wholly forty days in the past, where no document was seeded, and the invoices line
		// counts 0.
		Date earlier = pick(activity, R.id.txtEndPeriod, new Date(System.currentTimeMillis() - 86400000L * 40));
		assertEquals(earlier, activity.mReport.getStart());
		assertEquals(0, activity.mReport.getItems().get(0).count);
	}

	@Test
	public void detailsWithoutASelectedLineShowAToastAndOpenNothing() {
		ReportsActivity activity = Robolectric.setupActivity(ReportsActivity.class);
		// Nothing in the list is checked when the details button is pressed.
		activity.findViewById(R.id.bFooterE).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.toast_no_selection_report), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearingTheReportsNeedsTheShownNumberAndDeletesEveryDay() {
		ReportsActivity activity = Robolectric.setupActivity(ReportsActivity.class);
		activity.openOptionsMenu();
		// The options menu shows as a dialog holding a list; its row 2 opens the clearing dialog.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(R.id.txtInput);
		// A one-digit entry can never match the eight-digit number the dialog asks for.
		input.setText("1");
		dialog.findViewById(R.id.bPositive).performClick();
		assertEquals(1, activity.mReport.getItems().get(0).count); // a wrong number deletes nothing

		// The number to type is read from the dialog's message as its first run of eight digits.
		Matcher number = Pattern.compile("\\d{8}").matcher(((TextView) dialog.findViewById(R.id.lblMessage)).getText());
		number.find();
		input.setText(number.group());
		dialog.findViewById(R.id.bPositive).performClick();
		// After the confirmed clear, this footer button shows the report again; its first 13
		// characters, "0 0.0 0.0 0.0", are the invoices line with every column at zero.
		activity.findViewById(R.id.bFooterD).performClick();
		assertEquals("0 0.0 0.0 0.0", lines(activity).substring(0, 13));
	}

	/** The line at the list position, laid out as a 480 pixel wide list would. */
	private static View layOut(ReportsActivity activity, int position) {
		View line = activity.lvList.getAdapter().getView(position, null, activity.lvList);
		// The width is exact at 480 and the height is unspecified, so the line takes its natural
		// height before layout places its columns.
		line.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		line.layout(0, 0, 480, line.getMeasuredHeight());
		return line;
	}

	@Test
	public void aLineWithoutACountKeepsItsValuesUnderTheirHeaders() {
		ReportsActivity activity = Robolectric.setupActivity(ReportsActivity.class);
		View invoices = layOut(activity, 1), sales = layOut(activity, 5); // with a count, and without
		for (int id : new int[] { R.id.txtNet, R.id.txtGross, R.id.txtCash }) {
			assertEquals(invoices.findViewById(id).getLeft(), sales.findViewById(id).getLeft());
		}
	}
}
