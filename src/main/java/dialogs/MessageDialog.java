package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mayer.esale.R;

import framework.BaseDialog;

/**
 * Szablon okna dialogowego<br>
 */
public final class MessageDialog extends BaseDialog implements View.OnClickListener
{
    /** Listener */
    protected DialogInterface.OnClickListener mListener;
    /** Tekst wiadomości */
    protected CharSequence mMessage;
    /** Tekst przycisku pozytywnej odpowiedzi */
    protected CharSequence mPositiveText;
    /** Tekst przycisku obojętnej odpowiedzi */
    protected CharSequence mNeutralText;
    /** Tekst przycisku negatywnej odpowiedzi */
    protected CharSequence mNegativeText;
    /** Guzik, który zostanie wybrany automatycznie */
    protected int mDefultButton;
    /** Pole tekstowe */
    protected TextView lblMessage;
    /** Przycisk pozytywnej odpowiedzi */
    protected Button bPositive;
    /** Przycisk obojętnej odpowiedzi */
    protected Button bNeutral;
    /** Przycisk negatywnej odpowiedzi */
    protected Button bNegative;

    //< Konstruktor
    public MessageDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Okno nie korzysta z klawiatury ekranowej
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Ustaw widok okna
        setContentView(R.layout.dialog_message);
        // The message goes into txtField1 of dialog_message, the same layout LicenseDialog uses
        // for its fallback text.
        lblMessage = (TextView)findViewById(R.id.txtField1);
        bPositive = (Button)findViewById(R.id.bPositive);
        bNeutral = (Button)findViewById(R.id.bNeutral);
        bNegative = (Button)findViewById(R.id.bNegative);
        // Ustaw wartości guzików
        setMessage(mMessage);
        // These replay values set before the dialog was created. A null text hides the matching
        // button.
        setPositiveButton(mPositiveText);
        setNeutralButton(mNeutralText);
        setNegativeButton(mNegativeText);
        // Zaznacz guzik domyślny
        if (savedInstanceState == null)
        {
            // The default focus is applied only on first creation, so a restored dialog keeps its
            // saved focus. Values other than the three BUTTON_ constants leave focus to the
            // layout.
            switch (mDefultButton)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    bPositive.requestFocus();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    bNeutral.requestFocus();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    bNegative.requestFocus();
                    break;
            }
        }
        // Ustaw akcje guzików
        bPositive.setOnClickListener(this);
        bNeutral.setOnClickListener(this);
        bNegative.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Without a listener any button just dismisses. With a listener the dialog stays open and
        // closing it is up to the listener.
        if (mListener == null)
            dismiss();
        else
        {
            switch (view.getId())
            {
                case R.id.bPositive:
                    mListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                    break;
                case R.id.bNeutral:
                    mListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
                    break;
                case R.id.bNegative:
                    mListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                    break;
            }
        }
    }

    /**
     * Ustawia wiadomość tekstową
     * @param resId Identyfikator zasobu tekstu
     */
    public void setMessage(int resId)
    {
        // getText keeps any styling defined in the string resource.
        setMessage(mResources.getText(resId));
    }

    /**
     * Ustawia wiadomość tekstową
     * @param resId Identyfikator zasobu tekstu
     * @param args Parametry tekstu
     */
    public void setMessage(int resId, Object... args)
    {
        // Formatting with arguments goes through getString, so the result is a plain String and
        // resource styling is lost.
        setMessage(mResources.getString(resId, args));
    }

    /**
     * Ustawia wiadomość tekstową
     * @param value Wiadomość tekstowa
     */
    public void setMessage(CharSequence value)
    {
        mMessage = value;
        if (lblMessage != null)
            lblMessage.setText(value);
    }

    /**
     * Ustawia guzik domyślny
     * @param which Który guzik ma być domyślny
     */
    public void setDefaultButton(int which)
    {
        // This is read only in onCreate, so changing it after the dialog is created has no effect
        // on focus.
        mDefultButton = which;
    }

    /**
     * Ustawia tekst w przycisku pozytywnej odpowiedzi
     * @param resId Identyfikator zasobu tekstu
     */
    public void setPositiveButton(int resId)
    {
        setPositiveButton(mResources.getText(resId));
    }

    /**
     * Ustawia tekst w przycisku pozytywnej odpowiedzi
     * @param value Tekst w przycisku
     */
    public void setPositiveButton(CharSequence value)
    {
        mPositiveText = value;
        if (bPositive != null)
        {
            bPositive.setText(value);
            // Null removes the button entirely (GONE, taking no space). An empty string keeps a
            // visible button with no label.
            bPositive.setVisibility(value != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ustawia tekst w przycisku obojętnej odpowiedzi
     * @param resId Identyfikator zasobu tekstu
     */
    public void setNeutralButton(int resId)
    {
        setNeutralButton(mResources.getText(resId));
    }

    /**
     * Ustawia tekst w przycisku obojętnej odpowiedzi
     * @param value Tekst w przycisku
     */
    public void setNeutralButton(CharSequence value)
    {
        mNeutralText = value;
        if (bNeutral != null)
        {
            bNeutral.setText(value);
            // Same visibility rule as the positive button: null means GONE.
            bNeutral.setVisibility(value != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ustawia tekst w przycisku negatywnej odpowiedzi
     * @param resId Identyfikator zasobu tekstu
     */
    public void setNegativeButton(int resId)
    {
        setNegativeButton(mResources.getText(resId));
    }

    /**
     * Ustawia tekst w przycisku negatywnej odpowiedzi
     * @param value Tekst w przycisku
     */
    public void setNegativeButton(CharSequence value)
    {
        mNegativeText = value;
        if (bNegative != null)
        {
            bNegative.setText(value);
            // Same visibility rule as the positive button: null means GONE.
            bNegative.setVisibility(value != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ustawia zdarzenie po naciśnięciu przycisku
     * @param listener Zdarzenie
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener)
    {
        mListener = listener;
    }
}
