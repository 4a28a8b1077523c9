/*
 * Asks the user for text or a number and reports the button pressed to a DialogInterface listener,
 * which reads the value with getText. Each setter stores its value in a field and applies it to
 * the views only once they exist, so the dialog can be configured before it is shown. onCreate
 * then replays every setting onto the new views. A text watcher strips invalid characters on each
 * edit and, unless empty input is allowed, keeps the positive button disabled while the box is
 * empty.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mayer.esale.R;

import filters.CharacterValidator;
import filters.DecimalFilter;
import filters.DecimalTransformationMethod;
import filters.InputFilterUtils;

import framework.BaseDialog;

import helpers.Preferences;

public final class InputDialog extends BaseDialog implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener, TextWatcher {

	protected TextView lblMessage;
	protected EditText txtInput;
	protected Button bPositive;
	protected Button bNegative;
	protected CharSequence mText;
	/**
	 * Defaults to plain text; onCreate applies whatever type is stored here when it builds the
	 * views.
	 */
	protected int mInputType = InputType.TYPE_CLASS_TEXT;
	protected DecimalTransformationMethod mDecimalTransformation = new DecimalTransformationMethod(new Preferences(mContext).getRegion());
	protected CharSequence mMessage;
	protected CharSequence mHint;
	protected CharSequence mInvalidChars;
	protected DialogInterface.OnClickListener mListener;
	protected int mDigits;
	/**
	 * Stays 0 until a positive length is set, and 0 makes onCreate add no length filter.
	 */
	protected int mMaxLength;
	protected boolean mAllowEmpty;
	protected boolean mMultiLineStyle;

	public InputDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_input);

		lblMessage = (TextView) findViewById(R.id.lblMessage);
		txtInput = (EditText) findViewById(R.id.txtInput);
		bPositive = (Button) findViewById(R.id.bPositive);
		bNegative = (Button) findViewById(R.id.bNegative);

		// Replays the stored settings onto the new views. Input type must precede decimal digits,
		// since setDecimalDigits does nothing without the decimal flag. setAllowEmpty follows
		// setText so the button matches the initial text. setText follows setInputType, whose
		// transformation change sets the text anew and would drop the selection setText makes.
		setMessage(mMessage);
		setHint(mHint);
		setInputType(mInputType);
		setText(mText);
		setMaxLength(mMaxLength);
		setDecimalDigits(mDigits);
		setAllowEmpty(mAllowEmpty);
		setMultiLineStyle(mMultiLineStyle);
		setInvalidChars(mInvalidChars);

		if (savedInstanceState == null) {
			txtInput.requestFocus();
		}
		// Listeners are attached after the settings are replayed, so the replayed setText does not
		// pass through afterTextChanged. The key listener is attached by setInputType instead.
		txtInput.addTextChangedListener(this);
		txtInput.setOnEditorActionListener(this);
		bPositive.setOnClickListener(this);
		bNegative.setOnClickListener(this);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Enter is consumed on both down and up, and the positive action runs only on key up while
		// the button is enabled.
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
		}
		return false;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// A null event comes from a soft keyboard's Done action and is treated like a key up.
			if (((keyEvent == null) || (keyEvent.getAction() == KeyEvent.ACTION_UP)) && bPositive.isEnabled()) {
				onClick(bPositive);
			}
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Stripping runs before the empty check, so removing the only characters typed leaves the
		// box empty and disables the button.
		CharacterValidator.removeInvalidChars(editable, mInvalidChars);

		if (!mAllowEmpty) {
			bPositive.setEnabled(!TextUtils.isEmpty(editable));
		}
	}

	@Override
	public void onClick(View view) {
		// With no listener either button simply closes the dialog; with one, closing is up to the
		// listener.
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

	public String getText() {
		// Before onCreate the stored text is returned, or null if none was set.
		if (txtInput != null) {
			return txtInput.getText().toString();
		}
		return (mText != null ? mText.toString() : null);
	}

	public void setText(CharSequence text) {
		mText = text;

		if (txtInput != null) {
			txtInput.setText(mText);
			// Selecting all lets the first keystroke replace the initial text.
			txtInput.selectAll();
		}
	}

	public void setMessage(CharSequence message) {
		mMessage = message;

		if (lblMessage != null) {
			lblMessage.setText(mMessage);
			// An empty or null message hides the label so it takes no space.
			lblMessage.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
		}
	}

	public void setHint(int resid) {
		setHint(mResources.getText(resid));
	}

	public void setHint(CharSequence hint) {
		mHint = hint;

		if (txtInput != null) {
			txtInput.setHint(mHint);
		}
	}

	public void setInvalidChars(CharSequence invalidChars) {
		mInvalidChars = invalidChars;

		if (txtInput != null) {
			// Text already in the box is cleaned at once; later edits are cleaned by
			// afterTextChanged.
			CharacterValidator.removeInvalidChars(txtInput.getText(), mInvalidChars);
		}
	}

	public void setMultiLineStyle(boolean enabled) {
		mMultiLineStyle = enabled;

		if (txtInput != null) {
			// Changes only the look: three wrapping lines aligned to the top. Entering new lines
			// depends on the multi-line flag given to setInputType.
			if (mMultiLineStyle) {
				txtInput.setLines(3);
				txtInput.setGravity(Gravity.TOP | Gravity.LEFT);
				txtInput.setHorizontallyScrolling(false);
			}
			else {
				txtInput.setLines(1);
				txtInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				txtInput.setHorizontallyScrolling(true);
			}
		}
	}

	public void setAllowEmpty(boolean allowEmpty) {
		mAllowEmpty = allowEmpty;

		if (bPositive != null) {
			if (mAllowEmpty) {
				bPositive.setEnabled(true);
			}
			else {
				// With empty input disallowed, the button follows the current text, for example
				// enabled for "a" and disabled for an empty box, and afterTextChanged keeps it in
				// step.
				bPositive.setEnabled(!TextUtils.isEmpty(txtInput.getText()));
			}
		}
	}

	public void setInputType(int type) {
		mInputType = type;

		if (txtInput != null) {
			// Any type with the decimal flag shows its number through the region-aware decimal
			// transformation; any other type clears the transformation.
			if ((mInputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0) {
				txtInput.setTransformationMethod(mDecimalTransformation);
			}
			else {
				txtInput.setTransformationMethod(null);
			}
			txtInput.setInputType(mInputType);
			// Multi-line input keeps the enter key for new lines.
			txtInput.setOnKeyListener((mInputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0 ? this : null);
		}
	}

	public void setMaxLength(int maxLength) {
		// Zero or negative lengths are ignored and keep any earlier maximum.
		if (maxLength < 1) {
			return;
		}
		mMaxLength = maxLength;

		if (txtInput != null) {
			InputFilterUtils.addInputFilter(txtInput, new InputFilter.LengthFilter(mMaxLength));
		}
	}

	public void setDecimalDigits(int digits) {
		if (digits < 0) {
			throw new IllegalArgumentException("Digits must be greater then or equal to zero");
		}

		// Ignored unless the stored input type already has the decimal flag, so setInputType must
		// be called first; an earlier call leaves mDigits unchanged.
		if ((mInputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) == 0) {
			return;
		}
		mDigits = digits;

		if (txtInput != null) {
			InputFilterUtils.addInputFilter(txtInput, new DecimalFilter(mDigits));
		}
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		mListener = listener;
	}
}
