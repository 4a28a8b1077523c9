/*
 * Lets the user edit the byte sequences stored for ten printer commands, one text field per
 * command. onCreate loads the stored map from Preferences, fills each field through Convert and
 * attaches a HexadecimalFilter. onPostCreate then attaches the text watcher and the footer click
 * listener. Each edit re-checks its field and shows an error icon while the field's length is odd.
 * The footer save button runs setPreferences, which refuses to save while any field has odd
 * length; otherwise it rebuilds mCodes from all fields, stores it and closes the activity.
 */
package activities.preferences;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.mayer.esale.R;

import filters.HexadecimalFilter;

import framework.BaseActivity;

import helpers.ContextCompat;
import helpers.Convert;
import helpers.LogFile;
import helpers.Preferences;
import helpers.Toast;

import java.util.HashMap;

import print.PrinterCommand;

import views.FooterView;

public final class PrinterCodesPreferenceActivity extends BaseActivity implements android.view.View.OnClickListener, TextWatcher
{
	/**
	 * Loaded once in onCreate and reused as the output map on save, so it keeps the stored values
	 * until setPreferences overwrites them.
	 */
	protected HashMap<PrinterCommand, byte[]> mCodes;
	/**
	 * Holds every command field in the order validation checks them; findTextViewForEditable and
	 * both listener loops rely on it holding all ten.
	 */
	protected EditText[] mTextViews;
	protected Preferences mPrefs;
	protected Drawable mErrorIcon;

	protected EditText txtBold;
	protected EditText txtCondensed;
	protected EditText txtDeinit;
	protected EditText txtDoubleLine;
	protected EditText txtEndBold;
	protected EditText txtEndCondensed;
	protected EditText txtEndWide;
	protected EditText txtInit;
	protected EditText txtSingleLine;
	protected EditText txtWide;

	protected FooterView fvFooter;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    mPrefs = new Preferences(this);
	    mCodes = mPrefs.getPrinterCodes();
	    mErrorIcon = ContextCompat.getDrawable(this, R.drawable.ic_invalid_input);
	    // Bounds are required because setCompoundDrawables draws nothing for a drawable whose
	    // bounds were never set.
	    mErrorIcon.setBounds(0, 0, mErrorIcon.getIntrinsicWidth(), mErrorIcon.getIntrinsicHeight());

	    setContentView(R.layout.activity_printer_codes);

	    txtInit = (EditText)findViewById(R.id.txtInit);
	    txtDeinit = (EditText)findViewById(R.id.txtDeinit);
	    txtSingleLine = (EditText)findViewById(R.id.txtSingleLine);
	    txtDoubleLine = (EditText)findViewById(R.id.txtDoubleLine);
	    txtBold = (EditText)findViewById(R.id.txtBold);
	    txtEndBold = (EditText)findViewById(R.id.txtEndBold);
	    txtCondensed = (EditText)findViewById(R.id.txtCondensed);
	    txtEndCondensed = (EditText)findViewById(R.id.txtEndCondensed);
	    txtWide = (EditText)findViewById(R.id.txtWide);
	    txtEndWide = (EditText)findViewById(R.id.txtEndWide);
	    fvFooter = (FooterView)findViewById(R.id.footer);

		mTextViews = new EditText[] {
			txtInit,
			txtDeinit,
			txtSingleLine,
			txtDoubleLine,
			txtBold,
			txtEndBold,
			txtCondensed,
			txtEndCondensed,
			txtWide,
			txtEndWide
		};

		txtInit.setText(Convert.toString(mCodes.get(PrinterCommand.INIT)));
		txtDeinit.setText(Convert.toString(mCodes.get(PrinterCommand.DEINIT)));
		txtSingleLine.setText(Convert.toString(mCodes.get(PrinterCommand.SINGLE_LINE)));
		txtDoubleLine.setText(Convert.toString(mCodes.get(PrinterCommand.DOUBLE_LINE)));
		txtBold.setText(Convert.toString(mCodes.get(PrinterCommand.BOLD)));
		txtEndBold.setText(Convert.toString(mCodes.get(PrinterCommand.END_BOLD)));
		txtCondensed.setText(Convert.toString(mCodes.get(PrinterCommand.CONDENSED)));
		txtEndCondensed.setText(Convert.toString(mCodes.get(PrinterCommand.END_CONDENSED)));
		txtWide.setText(Convert.toString(mCodes.get(PrinterCommand.DOUBLE_WIDTH)));
		txtEndWide.setText(Convert.toString(mCodes.get(PrinterCommand.END_DOUBLE_WIDTH)));

		// One filter array is shared by all ten fields.
		InputFilter[] filterArray = new InputFilter[] { new HexadecimalFilter() };

		for(EditText editText : mTextViews)
			editText.setFilters(filterArray);

		fvFooter.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// Focus moves only on a fresh start, so focus restored after recreation is left alone.
		if(savedInstanceState == null)
			txtInit.requestFocus();

		// The listeners are attached here, after onCreate has filled the fields, so loading the
		// stored codes does not run afterTextChanged.
		for(EditText editText : mTextViews)
			editText.addTextChangedListener(this);

		fvFooter.setOnClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// One watcher serves all fields, so the field is found from its Editable; null means the
		// Editable belongs to none of them.
		EditText editText = findTextViewForEditable(s);

		// Each byte takes two hex digits, so an odd length is flagged as invalid
		if(editText != null)
			editText.setCompoundDrawables(null, null, (s.length() % 2 != 0 ? mErrorIcon : null), null);
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.bFooterE:
				setPreferences();
				break;
		}
	}

	protected EditText findTextViewForEditable(Editable editable)
	{
		for(EditText editText : mTextViews)
		{
			// Fields are matched by identity, because the Editable handed to the watcher is the
			// field's own text object.
			if(editText != null && editable == editText.getText())
				return editText;
		}

		return null;
	}

	protected void setPreferences()
	{
		for(EditText editText : mTextViews)
		{
			// Every field is checked before anything changes. One odd-length field, such as "1B4"
			// (3 characters) rather than "1B40" (4), blocks the whole save and moves focus to the
			// first such field in mTextViews order.
			if(editText.length() % 2 != 0)
			{
				editText.requestFocus();
				Toast.show(this, R.string.toast_command_invalid);
				return;
			}
		}

		// Clearing first drops any entries other than these ten before the map is written back to
		// Preferences.
		mCodes.clear();
		mCodes.put(PrinterCommand.INIT, Convert.toByteArray(txtInit.getText()));
		mCodes.put(PrinterCommand.DEINIT, Convert.toByteArray(txtDeinit.getText()));
		mCodes.put(PrinterCommand.SINGLE_LINE, Convert.toByteArray(txtSingleLine.getText()));
		mCodes.put(PrinterCommand.DOUBLE_LINE, Convert.toByteArray(txtDoubleLine.getText()));
		mCodes.put(PrinterCommand.BOLD, Convert.toByteArray(txtBold.getText()));
		mCodes.put(PrinterCommand.END_BOLD, Convert.toByteArray(txtEndBold.getText()));
		mCodes.put(PrinterCommand.CONDENSED, Convert.toByteArray(txtCondensed.getText()));
		mCodes.put(PrinterCommand.END_CONDENSED, Convert.toByteArray(txtEndCondensed.getText()));
		mCodes.put(PrinterCommand.DOUBLE_WIDTH, Convert.toByteArray(txtWide.getText()));
		mCodes.put(PrinterCommand.END_DOUBLE_WIDTH, Convert.toByteArray(txtEndWide.getText()));

		mPrefs.setPrinterCodes(mCodes);
		Toast.show(this, R.string.toast_settings_changed);
		LogFile.log("Settings changed; Type = PRINTER_COMMANDS");
		// The activity closes only after a successful save; a failed check above returns early and
		// keeps the screen open.
		finish();
	}
}
