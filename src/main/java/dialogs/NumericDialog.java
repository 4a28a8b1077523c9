/*
 * Lets the user pick a number within a range, either by typing or with step buttons that repeat
 * while held. Setters called before the dialog is shown only store values in fields, and onCreate
 * copies them into the views. Typed text reaches afterTextChanged, which parses it into mValue and
 * enables or disables the buttons. Steps go through setValue, which clamps the value, truncates it
 * in integer mode and rewrites the text, and that rewrite runs afterTextChanged again. The
 * positive and negative buttons report to the listener with the matching DialogInterface constant,
 * and the caller reads the result with getValue.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mayer.esale.R;

import filters.DecimalTransformationMethod;

import framework.BaseDialog;

import helpers.Convert;
import helpers.Preferences;

/**
 * Szablon okna dialogowego<br>
 */
public final class NumericDialog extends BaseDialog implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, TextWatcher, View.OnKeyListener, TextView.OnEditorActionListener
{
    /** Czy wprowadzanie ułamków dziesiętnych */
    protected boolean mDecimal;
    /** Listener */
    protected DialogInterface.OnClickListener mListener;
    /** Tekst wiadomości */
    protected CharSequence mMessage;
    /** Powtarzanie zmiany wartości przy przytrzymaniu przycisku */
    protected Repeater mRepeater = new Repeater();
    /** Najmniejsza dopuszczalna wartość */
    protected double mMin = -Double.MAX_VALUE;
    /** Największa dopuszczalna wartość */
    protected double mMax = Double.MAX_VALUE;
    /** Obecna wartość edytowana */
    protected double mValue = 0.0;
    /** Wartość, która dodawana jest do edytowana */
    protected double mDelta = 1.0;
    /** Pole tekstowe */
    protected TextView lblMessage;
    /** Pole tekstowe zawierające edytowaną wartość */
    protected EditText txtInput;
    /** Przycisk zatwierdzenia wartości */
    protected Button bPositive;
    /** Przycisk anulowana */
    protected Button bNegative;
    /** Zwiększa wartość */
    protected Button bIncrement;
    /** Zmniejsza wartość */
    protected Button bDecrement;

    /** Klasa do powtarzania zmiany wartości */
    private final class Repeater implements Handler.Callback
    {
        /** Handler wykonujący akcję w określonym czasie */
        protected Handler mHandler = new Handler(this);

        /**
         * Each handled message applies one step and re-posts itself after 50 ms. Stepping onto a
         * bound makes afterTextChanged disable that button, which ends the chain.
         */
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case R.id.token_increment:
                    increment();
                    // Once the button is disabled at a bound, repetition stops and its pressed
                    // look is cleared, because no touch-up may follow on a disabled view.
                    if (bIncrement.isEnabled())
                        mHandler.sendEmptyMessageDelayed(R.id.token_increment, 50);
                    else
                        bIncrement.setPressed(false);
                    return true;
                case R.id.token_decrement:
                    decrement();
                    if (bDecrement.isEnabled())
                        mHandler.sendEmptyMessageDelayed(R.id.token_decrement, 50);
                    else
                        bDecrement.setPressed(false);
                    return true;
            }
            return false;
        }

        /** Zwiększa wartość */
        public void increment()
        {
            setValue(mValue + mDelta);
        }

        /** Zmniejsza wartość */
        public void decrement()
        {
            setValue(mValue - mDelta);
        }

        /** Uruchamia proces zwiększania wartości co określony czas */
        public void startIncrementing()
        {
            // Pending messages are removed first, so only one repeat chain runs at a time, even
            // after a quick switch between buttons.
            cancel();
            mHandler.sendEmptyMessageDelayed(R.id.token_increment, 50);
        }

        /** Uruchamia proces zmniejszania wartości co określony czas */
        public void startDecrementing()
        {
            cancel();
            mHandler.sendEmptyMessageDelayed(R.id.token_decrement, 50);
        }

        /** Anuluje powtarzanie zmiany wartości */
        public void cancel()
        {
            // Passing null removes every callback and message on this handler, both increment and
            // decrement.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    //< Konstruktor
    public NumericDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Ustaw widok okna
        setContentView(R.layout.dialog_numeric);
        lblMessage = (TextView)findViewById(R.id.lblMessage);
        txtInput = (EditText)findViewById(R.id.txtInput);
        bPositive = (Button)findViewById(R.id.bPositive);
        bNegative = (Button)findViewById(R.id.bNegative);
        bIncrement = (Button)findViewById(R.id.bIncrement);
        bDecrement = (Button)findViewById(R.id.bDecrement);
        // Ustaw wartości guzików
        setMessage(mMessage);
        applyDecimal();
        setValue(mValue);
        // These states are set here because the setValue call above runs before the text watcher
        // is attached, so afterTextChanged does not fire for the initial value.
        bPositive.setEnabled((mValue >= mMin) && (mValue <= mMax));
        bIncrement.setEnabled(mValue < mMax);
        bDecrement.setEnabled(mValue > mMin);
        // Ustaw ewent odbierający kliknięcie
        bPositive.setOnClickListener(this);
        bNegative.setOnClickListener(this);
        // Ustaw ewent odbierający dotknięcie i jego przytrzymanie
        bIncrement.setOnTouchListener(this);
        bIncrement.setOnLongClickListener(this);
        bDecrement.setOnTouchListener(this);
        bDecrement.setOnLongClickListener(this);
        // Ustaw przechwytywanie zmian wartości
        txtInput.addTextChangedListener(this);
        txtInput.setOnEditorActionListener(this);
        txtInput.setOnKeyListener(this);
        // Dodaj formatowanie liczb zgodne z regionem
        txtInput.setTransformationMethod(new DecimalTransformationMethod(new Preferences(mContext).getRegion()));
        // Zaznacz tekst w polu tekstowym i przejdź do niego
        if (savedInstanceState == null)
        {
            // The whole text is selected only on first creation, so the next keystroke replaces
            // the value.
            txtInput.selectAll();
            txtInput.requestFocus();
        }
    }

    /**
     * Enter handling matches onEditorAction: submit on ACTION_UP only while bPositive is enabled,
     * and consume the key in both directions.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        if (event.isCanceled())
            return false;
        switch (view.getId())
        {
            case R.id.txtInput:
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if ((event.getAction() == KeyEvent.ACTION_UP) && bPositive.isEnabled())
                            onClick(bPositive);
                        return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_DONE:
                // Done from the soft keyboard arrives with a null event, which is treated as a
                // submit.
                if (((event == null) || (event.getAction() == KeyEvent.ACTION_UP)) && bPositive.isEnabled())
                    onClick(bPositive);
                return true;
        }
        return false;
    }

    /**
     * ACTION_DOWN applies one step at once, and UP or CANCEL stops any repetition. Returning false
     * lets the button keep its own touch handling, which is what later fires onLongClick to start
     * the repeat chain.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        switch (view.getId())
        {
            case R.id.bIncrement:
                switch (motionEvent.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        mRepeater.increment();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mRepeater.cancel();
                        break;
                }
                break;
            case R.id.bDecrement:
                switch (motionEvent.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        mRepeater.decrement();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mRepeater.cancel();
                        break;
                }
        }
        return false;
    }

    /**
     * Called after the platform's long-press delay while the finger is still down; continuous
     * stepping begins from there.
     */
    @Override
    public boolean onLongClick(View view)
    {
        switch (view.getId())
        {
            case R.id.bIncrement:
                mRepeater.startIncrementing();
                return true;
            case R.id.bDecrement:
                mRepeater.startDecrementing();
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View view)
    {
        // With no listener any button simply dismisses; with a listener this code does not
        // dismiss, so the listener must close the dialog.
        if (mListener == null)
            dismiss();
        else
        {
            switch (view.getId())
            {
                case R.id.bPositive:
                    mListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                    break;
                case R.id.bNegative:
                    mListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                    break;
            }
        }
    }

    /**
     * Pobiera wartość liczbową z pola tekstowego
     * @param editable Zmieniony tekst
     */
    @Override
    public void afterTextChanged(Editable editable)
    {
        // NaN is the fallback value, and every comparison with NaN is false, so text that cannot
        // be parsed disables positive, increment and decrement together. For example, with range
        // 0..10, typing 10 enables positive and decrement but disables increment.
        mValue = Convert.toDouble(editable, Double.NaN);
        bPositive.setEnabled((mValue >= mMin) && (mValue <= mMax));
        bIncrement.setEnabled(mValue < mMax);
        bDecrement.setEnabled(mValue > mMin);
        if (!bIncrement.isEnabled() || !bDecrement.isEnabled())
            mRepeater.cancel();
    }

    /**
     * Zwróca wybraną wartość
     */
    public double getValue()
    {
        return mValue;
    }

    /**
     * Zwróca wybraną wartość
     */
    public int getIntValue()
    {
        // The cast truncates toward zero: 7.9 gives 7, -7.9 gives -7, and NaN gives 0.
        return (int)mValue;
    }

    /**
     * Ustawia wybraną wartość
     * @param value Wybrana wartość
     */
    public void setValue(double value)
    {
        // The value is clamped before it is truncated. In integer mode with range 0..10, 12.7
        // becomes 10, and 3.9 is clamped to nothing and truncated to 3.
        if (value < mMin)
            value = mMin;
        if (value > mMax)
            value = mMax;
        mValue = mDecimal ? value :(int)value;
        if (txtInput != null)
        {
            // setText triggers afterTextChanged, which parses mValue again from the written text;
            // the region-based transformation method only changes how the text is displayed.
            txtInput.setText(mDecimal ? Double.toString(mValue) : Integer.toString((int)mValue));
            txtInput.selectAll();
        }
    }

    /**
     * Ustawia wartości wyznaczające zakres liczbowy
     * @param min Najmniejsza dopuszczalna wartość
     * @param max Największa dopuszczalna wartość
     */
    public void setRange(double min, double max)
    {
        // In integer mode the bounds are truncated, so setRange(0.5, 9.9) stores 0..9, and the
        // current value is clamped again to fit. Because of this, call setDecimal before setRange,
        // since switching modes afterwards does not recompute the bounds.
        if (min > max)
            throw new IllegalArgumentException("Minimum value is greater then maximum value");
        if (mDecimal)
        {
            mMin = min;
            mMax = max;
        }
        else
        {
            mMin = (int)min;
            mMax = (int)max;
        }
        // Sprawdź czy wybrana wartość nie jest poza zakresem
        setValue(mValue);
    }

    /**
     * Ustawia wiadomość tekstową
     * @param value Wiadomość tekstowa
     */
    public void setMessage(CharSequence value)
    {
        mMessage = value;
        if (lblMessage != null)
        {
            lblMessage.setText(value);
            // A null or empty message hides the label instead of leaving blank space.
            lblMessage.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Ustawia czy wprowadzanie ułamków dziesiętnych
     * @param value Wprowadzanie ułamków dziesiętnych
     */
    public void setDecimal(boolean value)
    {
        // Switching to integer mode truncates the current value through setValue; switching to
        // decimal leaves it unchanged. Before onCreate the input type is left alone, because
        // onCreate applies it.
        if (mDecimal == value)
            return;
        mDecimal = value;
        if (txtInput != null)
            applyDecimal();
        if (!mDecimal)
            setValue(mValue);
    }

    private void applyDecimal()
    {
        // Only the decimal flag bit is changed, so the other input-type bits set by the layout are
        // kept.
        int inputType = txtInput.getInputType();
        if (mDecimal)
            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        else
            inputType &= ~InputType.TYPE_NUMBER_FLAG_DECIMAL;
        txtInput.setInputType(inputType);
    }

    /**
     * Ustawia zdarzenie po naciśnięciu przycisku
     * @param listener Zdarzenie
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener)
    {
        mListener = listener;
    }

    /**
     * Both callbacks are required by TextWatcher but unused; all parsing happens in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
