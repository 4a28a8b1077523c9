/*
 * Confirmation dialog that makes the user retype a random number shown in its message before the
 * positive answer is passed on. The number is created once in the constructor, so it stays the
 * same for the life of the dialog, and setMessage(int) formats it into a string resource. The
 * positive button is enabled only while the input is non-empty; a click compares the text with the
 * number and either calls the listener or shows a toast and keeps the dialog open. A message set
 * before onCreate is stored in mMessage and applied when the views are bound.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mayer.esale.R;

import framework.BaseDialog;

import helpers.Toast;

import java.util.Random;

public final class SanityInputDialog extends BaseDialog implements OnClickListener, OnKeyListener, OnEditorActionListener, TextWatcher
{
    protected TextView lblMessage;
    protected EditText txtInput;
    protected Button bPositive;
    protected Button bNegative;
    protected DialogInterface.OnClickListener mListener;
    protected CharSequence mMessage;
    /**
     * The number as text, compared with the typed input on confirmation.
     */
    protected CharSequence mRequiredInput;

    public SanityInputDialog(Context context)
    {
        super(context);
        // Random eight-digit number the user has to retype to confirm
        final Random random = new Random();
        // nextInt(88888889) yields 0 to 88888888, and adding 11111111 gives 11111111 to 99999999,
        // so the value always has eight digits and never starts with zero.
        final int number = random.nextInt(88888889) + 11111111;
        mRequiredInput = Integer.toString(number);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input);
        lblMessage = (TextView)findViewById(R.id.lblMessage);
        txtInput = (EditText)findViewById(R.id.txtInput);
        bPositive = (Button)findViewById(R.id.bPositive);
        bNegative = (Button)findViewById(R.id.bNegative);

        // Applies a message that was set before the views existed.
        setMessage(mMessage);

        if (savedInstanceState == null)
        {
            txtInput.requestFocus();
        }
        txtInput.setHint(R.string.hint_enter_number);
        // Limits the keyboard to digits, matching the numeric value the user must type.
        txtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtInput.addTextChangedListener(this);
        txtInput.setOnEditorActionListener(this);
        txtInput.setOnKeyListener(this);

        // Starts disabled because the box is empty; afterTextChanged enables it once text is
        // entered.
        bPositive.setEnabled(false);
        bPositive.setOnClickListener(this);
        bNegative.setOnClickListener(this);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        if (event.isCanceled())
        {
            return false;
        }
        if (view.getId() == R.id.txtInput)
        {
            switch (keyCode)
            {
                case (KeyEvent.KEYCODE_ENTER):
                case (KeyEvent.KEYCODE_NUMPAD_ENTER):
                {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        if (bPositive.isEnabled())
                        {
                            onClick(bPositive);
                        }
                    }
                    break;
                }
                default:
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        switch (actionId)
        {
            case (EditorInfo.IME_ACTION_DONE):
            {
                final boolean actionUp = (event == null) || event.getAction() == KeyEvent.ACTION_UP;
                if (actionUp && bPositive.isEnabled())
                {
                    onClick(bPositive);
                }
                break;
            }
            default:
            {
                return false;
            }
        }
        return true;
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
        // Any non-empty text enables the button; whether it matches the number is checked only on
        // click.
        bPositive.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void onClick(View view)
    {
        if (mListener == null)
        {
            dismiss();
            return;
        }

        switch (view.getId())
        {
            case (R.id.bPositive):
            {
                // Exact text comparison: with the number 12345678, typing 012345678 fails.
                if (TextUtils.equals(mRequiredInput, txtInput.getText()))
                {
                    mListener.onClick(this, Dialog.BUTTON_POSITIVE);
                }
                else
                {
                    // On a mismatch the listener is not called and the dialog stays open for
                    // another attempt.
                    Toast.show(mContext, R.string.toast_number_invalid);
                }
                break;
            }
            case (R.id.bNegative):
            {
                mListener.onClick(this, Dialog.BUTTON_NEGATIVE);
                break;
            }
        }
    }

    public void setMessage(int messageId)
    {
        // The resource is formatted with the required number as its argument, so a resource such
        // as "Type %s" shows "Type 12345678".
        setMessage(mResources.getString(messageId, mRequiredInput));
    }

    public void setMessage(CharSequence message)
    {
        if (TextUtils.isEmpty(message))
        {
            message = "%s";
        }
        mMessage = message;
        // Before onCreate the label is null, so only the field is updated.
        if (lblMessage != null)
        {
            lblMessage.setText(message);
            lblMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener)
    {
        mListener = listener;
    }
}
