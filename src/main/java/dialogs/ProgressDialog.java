package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mayer.esale.R;

import framework.BaseDialog;

/**
 * Szablon okna dialogowego<br>
 */
public final class ProgressDialog extends BaseDialog implements View.OnClickListener
{
    /** Listener dla guzika */
    protected DialogInterface.OnClickListener mListener;
    /** Ciąg zawierający wiadomość do wyświetlenia */
    protected CharSequence mMessage;
    /** Tekst przycisku */
    protected CharSequence mButtonText;
    /** Wartość najwiekszego postępu */
    protected int mProgressMax = 100;
    /** Obecna wartość postępu */
    protected int mProgress;
    /** Obecna wartość drugrorzedna postępu */
    protected int mSecondaryProgress;
    /** Styl wyświetlanego paska postępu */
    protected int mProgressStyle = 1;
    /** Uaktywni lub zdezaktywować guzik */
    protected boolean mButtonEnabled = true;
    /** Pole tekstowe */
    protected TextView lblMessage;
    /** Pasek postępu */
    protected ProgressBar pbProgress;
    /** Poziomy pasek postępu */
    protected ProgressBar pbProgressHoriz;
    /** Guzik do potwierdzenia */
    protected Button bButton;
    /** Dolna część okna dialogowego ze stopką i przyciskiem */
    protected View fvFooter;

    //< Konstruktor
    public ProgressDialog(Context context)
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
        setContentView(R.layout.dialog_progress);
        lblMessage = (TextView)findViewById(R.id.lblMessage);
        pbProgress = (ProgressBar)findViewById(R.id.pbProgress);
        pbProgressHoriz = (ProgressBar)findViewById(R.id.pbProgressHorizontal);
        bButton = (Button)findViewById(R.id.bButton);
        fvFooter = findViewById(R.id.dialogFooter);
        // Ustaw wartości paska postępu
        setMax(mProgressMax);
        setProgress(mProgress);
        setSecondaryProgress(mSecondaryProgress);
        setMessage(mMessage);
        setButtonText(mButtonText);
        setButtonEnabled(mButtonEnabled);
        setProgressStyle(mProgressStyle);
        bButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.bButton:
                // Without a listener the button does nothing and the dialog stays open, unlike
                // MessageDialog.
                if (mListener != null)
                    mListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                break;
        }
    }

    /**
     * Ustawia wartość największą paska postępu
     * @param value Wartość największa postępu
     */
    public synchronized void setMax(int value)
    {
        // A negative maximum becomes 0. Current progress is lowered to fit, so progress 80 after
        // setMax(50) becomes 50.
        if (value < 0)
            value = 0;
        mProgressMax = value;
        if (mProgress > value)
            mProgress = value;
        if (pbProgressHoriz != null)
            pbProgressHoriz.setMax(mProgressMax);
    }

    /**
     * Ustawia wiadomość tekstową
     * @param resId Identyfikator zasobu tekstu
     */
    public synchronized void setMessage(int resId)
    {
        setMessage(mResources.getText(resId));
    }

    /**
     * Ustawia wiadomość tekstową
     * @param value Ciąg tekstowy
     */
    public synchronized void setMessage(CharSequence value)
    {
        mMessage = value;
        if (lblMessage != null)
            lblMessage.setText(value);
    }

    /**
     * Ustawia wartość paska postępu
     * @param value Wartość paska postępu
     */
    public synchronized void setProgress(int value)
    {
        // Progress is clamped to 0..mProgressMax. With max 100, setProgress(150) gives 100 and
        // setProgress(-5) gives 0.
        if (value < 0)
            value = 0;
        if (value > mProgressMax)
            value = mProgressMax;
        mProgress = value;
        if (pbProgressHoriz != null)
            pbProgressHoriz.setProgress(mProgress);
    }

    /**
     * Ustawia drugorzędna wartość paska postępu
     * @param value Wartość paska postępu
     */
    public synchronized void setSecondaryProgress(int value)
    {
        // Clamped to the same range as the primary progress.
        if (value < 0)
            value = 0;
        if (value > mProgressMax)
            value = mProgressMax;
        mSecondaryProgress = value;
        if (pbProgressHoriz != null)
            pbProgressHoriz.setSecondaryProgress(mSecondaryProgress);
    }

    /**
     * Ustawia tekst na guziku
     * @param resId Identyfikator zasobu z ciągiem tekstowym
     */
    public synchronized void setButtonText(int resId)
    {
        setButtonText(mResources.getText(resId));
    }

    /**
     * Ustawia tekst na guziku
     * @param value Ciąg zawierający tekst
     */
    public synchronized void setButtonText(CharSequence value)
    {
        mButtonText = value;
        // bButton and fvFooter are both found in onCreate, so this check also covers the footer.
        if (bButton != null)
        {
            bButton.setText(mButtonText);
            // A null text hides the whole footer, not just the button. An empty string keeps the
            // footer with a blank button.
            fvFooter.setVisibility(mButtonText != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uaktywnia lub dezaktywuje guzik potwierdzenia
     * @param value Aktywować guzik
     */
    public synchronized void setButtonEnabled(boolean value)
    {
        mButtonEnabled = value;
        if (bButton != null)
            bButton.setEnabled(mButtonEnabled);
    }

    /**
     * Ustawia styl wyświetlanego paska postępu
     * @param style 1 - poziomy, 2 - poziomy nieokreślony, inny - okrągły
     */
    public synchronized void setProgressStyle(int style)
    {
        mProgressStyle = style;
        // The style is always stored and is applied to the views only once both bars exist. 1 is a
        // determinate horizontal bar, 2 an indeterminate horizontal bar, and any other value the
        // circular bar.
        if ((pbProgress != null) && (pbProgressHoriz != null))
        {
            switch (style)
            {
                default:
                    pbProgress.setVisibility(View.VISIBLE);
                    pbProgressHoriz.setVisibility(View.GONE);
                    break;
                case 1:
                    pbProgress.setVisibility(View.GONE);
                    pbProgressHoriz.setVisibility(View.VISIBLE);
                    // Indeterminate is set back to false explicitly, so switching from style 2 to
                    // style 1 shows real progress again.
                    pbProgressHoriz.setIndeterminate(false);
                    break;
                case 2:
                    pbProgress.setVisibility(View.GONE);
                    pbProgressHoriz.setVisibility(View.VISIBLE);
                    pbProgressHoriz.setIndeterminate(true);
                    break;
            }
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
