/*
 * Lets the user pick a date with three spinners for day, month and year, and reports the button
 * pressed through a DialogInterface listener. mDate holds the chosen date. mTemp tracks the same
 * year and month on day 1, so the day spinner can be resized to the month's length whenever the
 * month or year changes. setDate may be called before the views exist; it then only stores the
 * date, and onCreate replays it once the spinners are built. Spinner selections flow back through
 * onItemSelected into onDateChanged, which updates both calendars.
 */
package dialogs;

import adapters.NumberAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.mayer.esale.R;

import framework.BaseDialog;

import java.util.Calendar;
import java.util.Date;

public final class DateTimeDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	protected NumberAdapter mDayAdapter;
	protected NumberAdapter mYearAdapter;
	protected Spinner cmbDay;
	protected Spinner cmbYear;
	protected Spinner cmbMonth;
	protected Button bPositive;
	protected Button bNegative;
	protected Calendar mDate = Calendar.getInstance();
	protected ArrayAdapter<CharSequence> mMonthAdapter;
	protected DialogInterface.OnClickListener mListener;
	protected Calendar mTemp = Calendar.getInstance();

	public DateTimeDialog(Context context) {
		super(context);

		// Kept on the first day of the month to compute the number of days in the selected month.
		mTemp.set(Calendar.DAY_OF_MONTH, 1);
		// Non-lenient, so an invalid field combination throws instead of rolling over. Day 1
		// exists in every month, so setting any month or year on mTemp stays valid.
		mTemp.setLenient(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setContentView(R.layout.dialog_date_time);

		cmbDay = (Spinner) findViewById(R.id.cmbDay);
		cmbMonth = (Spinner) findViewById(R.id.cmbMonth);
		cmbYear = (Spinner) findViewById(R.id.cmbYear);

		bPositive = (Button) findViewById(R.id.bPositive);
		bNegative = (Button) findViewById(R.id.bNegative);

		mDayAdapter = new NumberAdapter(mContext, R.layout.spinner_item, 1, mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		mDayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		mMonthAdapter = ArrayAdapter.createFromResource(mContext, R.array.month_names, R.layout.spinner_item);
		mMonthAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		// The year list starts three years before the current year; setDate keeps that offset
		// through checkMinYear.
		mYearAdapter = new NumberAdapter(mContext, R.layout.spinner_item, mDate.get(Calendar.YEAR) - 3, 7);
		mYearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		cmbDay.setAdapter(mDayAdapter);
		cmbDay.setPromptId(R.string.prompt_day);
		cmbDay.setOnItemSelectedListener(this);

		cmbMonth.setAdapter(mMonthAdapter);
		cmbMonth.setPromptId(R.string.prompt_month);
		cmbMonth.setOnItemSelectedListener(this);

		cmbYear.setAdapter(mYearAdapter);
		cmbYear.setPromptId(R.string.prompt_year);
		cmbYear.setOnItemSelectedListener(this);

		// Applies the initial date and sizes the day and year lists, now that the spinners exist.
		setDate(mDate.getTime());

		if (savedInstanceState == null) {
			cmbDay.requestFocus();
		}
		bPositive.setOnClickListener(this);
		bNegative.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Without a listener either button just closes the dialog; with one, the dialog stays open
		// and closing is left to the listener.
		if (mListener == null) {
			dismiss();
		}
		else {
			switch (view.getId()) {
				case R.id.bPositive:
					mListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
					break;
				case R.id.bNegative:
					mListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
					break;
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.cmbDay:
				onDateChanged(Calendar.DATE, mDayAdapter.getItem(position));
				break;
			case R.id.cmbMonth:
				// Month positions are used directly as Calendar.MONTH values, which are
				// zero-based, so January is 0.
				onDateChanged(Calendar.MONTH, position);
				break;
			case R.id.cmbYear:
				onDateChanged(Calendar.YEAR, mYearAdapter.getItem(position));
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onDateChanged(int field, int value) {
		// Only month and year change the month's length. mTemp is updated before checkMaxDays so
		// it measures the new month; for example, picking February in a non-leap year gives 28 and
		// the day list becomes 1 to 28.
		if ((field == Calendar.YEAR) || (field == Calendar.MONTH)) {
			mTemp.set(field, value);

			checkMaxDays();
		}
		mDate.set(field, value);
	}

	public Date getDate() {
		return mDate.getTime();
	}

	public void setDate(Date date) {
		mDate.setTime(date);
		mTemp.set(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), 1);

		if (cmbDay == null) {
			return;
		}
		checkMinYear();
		checkMaxDays();

		// The day position is the day minus one. The year position is the year minus the list
		// start, which checkMinYear has just made the year minus three, so it is 3.
		cmbDay.setSelection(mDate.get(Calendar.DATE) - 1);
		cmbMonth.setSelection(mDate.get(Calendar.MONTH));
		cmbYear.setSelection(mDate.get(Calendar.YEAR) - mYearAdapter.getStart());
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		mListener = listener;
	}

	protected void checkMinYear() {
		int start = mTemp.get(Calendar.YEAR) - 3;
		int end = 7;
		// The year adapter is reset only when the start year actually moves.
		if (start != mYearAdapter.getStart()) {
			mYearAdapter.setRange(start, end);
		}
	}

	protected void checkMaxDays() {
		int end = mTemp.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Resets the day list only when its size differs from the month's number of days.
		if (end != mDayAdapter.getCount()) {
			mDayAdapter.setRange(1, end);
		}
	}
}
