/*
 * Edits a DatabaseFilter for one table: the user picks a visible column, a filter mode and an
 * expression. The column's database type decides the rest of the form. Text columns get a plain
 * keyboard and the text modes; other columns get a signed decimal keyboard, a region-aware decimal
 * display and the logic modes. setFilter copies a filter in, and onCreate replays it once the
 * views exist; getFilter writes the current form back into that copy and returns it. Both buttons
 * and the Enter and Done keys end in onClick, which forwards to the listener.
 */
package dialogs;

import adapters.ColumnAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;
import data.DatabaseFilter;
import data.LayoutPreferences;

import filters.DecimalTransformationMethod;

import framework.BaseDialog;

import helpers.Preferences;

import java.util.Arrays;
import java.util.List;

public final class FilterDialog extends BaseDialog implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener {

	protected Spinner cmbFilterType;
	protected Spinner cmbFilterColumn;
	protected Button bPositive;
	protected Button bNegative;
	protected EditText textBox;
	/**
	 * mTable names the table whose visible columns are listed and is stored on the filter;
	 * mColumnTable is the table queried for column types.
	 */
	protected String mTable;
	protected Database mDb = Database.getSingleton();
	protected DecimalTransformationMethod mDecimalTransformation;
	protected List<String> mColumns;
	protected ArrayAdapter<CharSequence> mTextModeAdapter;
	protected ArrayAdapter<CharSequence> mLogicModeAdapter;
	protected ColumnAdapter mColumnAdapter;
	protected DatabaseFilter mFilter;
	protected DialogInterface.OnClickListener mListener;
	protected String mColumnTable;

	public FilterDialog(Context context, String table, String columnTable) {
		super(context);

		// Opens the shared database, which onItemSelected and setFilter query for column types.
		mDb.open(mContext);
		mTable = table;
		mColumnTable = columnTable;
		mFilter = new DatabaseFilter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_filter);

		textBox = (EditText) findViewById(R.id.txtInput);
		cmbFilterType = (Spinner) findViewById(R.id.cmbFilterType);
		cmbFilterColumn = (Spinner) findViewById(R.id.cmbFilterColumn);
		bPositive = (Button) findViewById(R.id.bPositive);
		bNegative = (Button) findViewById(R.id.bNegative);

		textBox.setOnEditorActionListener(this);
		textBox.setOnKeyListener(this);

		mDecimalTransformation = new DecimalTransformationMethod(new Preferences(getContext()).getRegion());

		// Spinner positions match indexes in this list, which onItemSelected and setFilter rely on
		// to look up a column's type.
		mColumns = Arrays.asList(LayoutPreferences.getVisibleColumns(mTable));

		mColumnAdapter = new ColumnAdapter(mContext, R.layout.spinner_item, mTable, mColumns);
		mColumnAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbFilterColumn.setAdapter(mColumnAdapter);
		cmbFilterColumn.setPromptId(R.string.prompt_filter_column);
		cmbFilterColumn.setOnItemSelectedListener(this);

		mTextModeAdapter = ArrayAdapter.createFromResource(mContext, R.array.filter_types_text, R.layout.spinner_item);
		mTextModeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		mLogicModeAdapter = ArrayAdapter.createFromResource(mContext, R.array.filter_types_logic, R.layout.spinner_item);
		mLogicModeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		cmbFilterType.setPromptId(R.string.prompt_filter_type);

		// Replays the filter stored by an earlier setFilter, or the empty one made in the
		// constructor.
		setFilter(mFilter);

		bPositive.setOnClickListener(this);
		bNegative.setOnClickListener(this);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Canceled key events are ignored. Enter is consumed on both down and up so the text box
		// never sees it, but the positive action fires only on key up and only while the button is
		// enabled.
		if (keyEvent.isCanceled()) {
			return false;
		}

		switch (view.getId()) {
			case R.id.txtInput:
				if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
					if ((keyEvent.getAction() == KeyEvent.ACTION_UP) && bPositive.isEnabled()) {
						onClick(bPositive);
					}
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Soft keyboards send Done with a null event, so null counts as a key up.
			if (((keyEvent == null) || (keyEvent.getAction() == KeyEvent.ACTION_UP)) && bPositive.isEnabled()) {
				onClick(bPositive);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.cmbFilterColumn:

				boolean isText = "text".equalsIgnoreCase(mDb.getColumnType(mColumnTable, mColumns.get(position)));

				// The type, and with it the typed text, is reset only when the column's kind
				// changes, so switching between two text columns keeps the expression.
				if (isText) {
					if (mFilter.type != 0) {
						setFilterType(0);
					}
				}
				else if (mFilter.type == 0) {
					setFilterType(1);
				}
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View view) {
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

	public DatabaseFilter getFilter() {
		// Returns the same mFilter object on each call, refreshed from the form. The mode is a
		// position in whichever mode list is active, so one number means different modes for text
		// and numeric columns.
		mFilter.expression = textBox.getText().toString();
		mFilter.column = (String) cmbFilterColumn.getSelectedItem();
		mFilter.mode = cmbFilterType.getSelectedItemPosition();
		mFilter.table = mTable;

		return mFilter;
	}

	public void setFilter(DatabaseFilter filter) {
		if (filter == null) {
			return;
		}
		mFilter = new DatabaseFilter(filter);

		if (cmbFilterColumn == null) {
			return;
		}
		// A column missing from the visible list gives -1 from indexOf and falls back to the first
		// column.
		int selected = Math.max(0, mColumns.indexOf(filter.column));
		cmbFilterColumn.setSelection(selected);

		if (mColumns != null) {
			if ("text".equalsIgnoreCase(mDb.getColumnType(mColumnTable, mColumns.get(selected)))) {
				// setFilterType runs before the mode and text are restored, because it swaps the
				// mode adapter and clears the text box. It also sets mFilter.type to match this
				// column, so an onItemSelected call for the same column finds no change and leaves
				// the restored text alone.
				setFilterType(0);
			}
			else {
				setFilterType(1);
			}
		}
		cmbFilterType.setSelection(filter.mode);
		textBox.setText(filter.expression);
		textBox.selectAll();
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		mListener = listener;
	}

	// Type 0 is a text column, type 1 a numeric one.
	protected void setFilterType(int type) {
		// Every type change empties the expression, including the calls from setFilter, which
		// restores the expression afterwards.
		textBox.setText(null);

		switch (type) {
			case 0:
				textBox.setTransformationMethod(null);
				textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				cmbFilterType.setAdapter(mTextModeAdapter);
				break;
			case 1:
				textBox.setTransformationMethod(mDecimalTransformation);
				textBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				cmbFilterType.setAdapter(mLogicModeAdapter);
				break;
		}

		mFilter.type = type;
	}
}
