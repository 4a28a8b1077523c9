/*
 * Asks for a decimal value and a rediscount action picked from a resource array, then passes the
 * button presses to a listener; the caller reads the result through getValue and
 * getDiscountAction. The input box gets a decimal input filter, a region-aware display
 * transformation and a range validator, and pressing Enter or the IME Done action triggers the
 * positive button when it is enabled. The action can be set before or after the views exist: it is
 * kept in mDiscountAction and applied to the spinner when onCreate runs.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mayer.esale.R;

import filters.DecimalFilter;
import filters.DecimalTransformationMethod;
import filters.InputFilterUtils;
import filters.RangeValidator;

import framework.BaseDialog;

import helpers.Convert;
import helpers.Preferences;

public final class RediscountDialog extends BaseDialog implements OnClickListener, OnKeyListener, OnEditorActionListener
{
    protected EditText txtInput;
    protected Spinner cmbAction;
    protected Button bPositive;
    protected Button bNegative;
    protected DialogInterface.OnClickListener mListener;
    /**
     * Position in the rediscount_actions array; 0 until setDiscountAction stores another value.
     */
    protected int mDiscountAction;

    public RediscountDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_rediscount);
        txtInput = (EditText)findViewById(R.id.txtInput);
        cmbAction = (Spinner)findViewById(R.id.cmbAction);
        bPositive = (Button)findViewById(R.id.bPositive);
        bNegative = (Button)findViewById(R.id.bNegative);

        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.rediscount_actions, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        cmbAction.setPromptId(R.string.prompt_rediscount_action);
        cmbAction.setAdapter(adapter);

        if (savedInstanceState == null)
        {
            txtInput.requestFocus();
        }

        bPositive.setOnClickListener(this);
        bNegative.setOnClickListener(this);

        // The filter limits what can be typed, the transformation formats the text for the region
        // from Preferences, and the validator is given a range with 99.99 as its upper bound and
        // no lower bound.
        InputFilterUtils.addInputFilter(txtInput, DecimalFilter.PRECISION_DOUBLE);
        txtInput.setTransformationMethod(new DecimalTransformationMethod(new Preferences(mContext).getRegion()));
        txtInput.addTextChangedListener(new RangeValidator(Double.NEGATIVE_INFINITY, 99.99d));
        txtInput.setOnEditorActionListener(this);
        txtInput.setOnKeyListener(this);

        // Set directly: setDiscountAction skips a value equal to the stored one, as this one is.
        cmbAction.setSelection(mDiscountAction);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        // Cancelled key events are left to other handlers.
        if (event.isCanceled())
        {
            return false;
        }
        if (view.getId() == R.id.txtInput)
        {
            // Enter is consumed on both key down and key up so no other handler acts on it, but
            // the dialog responds only on key up, so one press confirms once.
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
                // The IME may send the Done action without a key event; a null event counts as a
                // release so the action is not lost.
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
    public void onClick(View view)
    {
        // Without a listener, any button only dismisses the dialog.
        if (mListener == null)
        {
            dismiss();
            return;
        }

        switch (view.getId())
        {
            case (R.id.bPositive):
            {
                mListener.onClick(this, Dialog.BUTTON_POSITIVE);
                break;
            }
            case (R.id.bNegative):
            {
                mListener.onClick(this, Dialog.BUTTON_NEGATIVE);
                break;
            }
        }
    }

    public double getValue()
    {
        return (txtInput == null) ? 0.0d : Convert.toDouble(txtInput.getText());
    }

    public int getDiscountAction()
    {
        // After onCreate the spinner position wins over the stored value, so user changes are
        // reported.
        return (cmbAction == null) ? mDiscountAction : cmbAction.getSelectedItemPosition();
    }

    public void setDiscountAction(int discountAction)
    {
        // An unchanged value returns early, which is why onCreate sets the spinner directly
        // instead of calling this.
        if (mDiscountAction == discountAction)
        {
            return;
        }

        mDiscountAction = discountAction;

        // Before onCreate only the field is updated; onCreate applies it to the spinner later.
        if (cmbAction != null)
        {
            cmbAction.setSelection(discountAction);
        }
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener)
    {
        mListener = listener;
    }
}
