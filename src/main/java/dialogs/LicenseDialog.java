/*
 * Registers a license key for the serial number returned by License.getSerialNumber(). When that
 * serial is present, the license layout shows it next to a key field, and pressing Enter, the
 * keyboard Done action or the positive button checks the key against the serial's device type and
 * then creates the license. When no serial is returned, the message layout shows only a
 * registration notice with an OK button, and that button cancels the dialog.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mayer.esale.R;

import filters.LicenseValidator;

import framework.BaseDialog;

import helpers.License;
import helpers.LogFile;
import helpers.Toast;

/**
 * Szablon okna dialogowego<br>
 */
public final class LicenseDialog extends BaseDialog implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener
{
    /**
     * Read once in onCreate; a null value selects the message-only layout, and onClick later reads
     * its deviceType.
     */
    private License.SerialNumber mSerialNumber;
    /** Numer seryjny */
    protected TextView lblSerialNumber;
    /** Klucz */
    protected EditText txtInput;
    /** Przycisk pozytywnej odpowiedzi */
    protected Button bPositive;
    /** Przycisk negatywnej odpowiedzi */
    protected Button bNegative;

    //< Konstruktor
    public LicenseDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSerialNumber = License.getSerialNumber();
        if (mSerialNumber == null)
        {
            // The message layout has no key field, so the window is flagged to stay out of
            // soft-keyboard interaction.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            setContentView(R.layout.dialog_message);
        }
        else
            setContentView(R.layout.dialog_license);
        // Lookups run for either layout; in message mode only bNegative (and bPositive's listener)
        // are used afterwards.
        lblSerialNumber = (TextView)findViewById(R.id.lblSerialNumber);
        txtInput = (EditText)findViewById(R.id.txtInput);
        bPositive = (Button)findViewById(R.id.bPositive);
        bNegative = (Button)findViewById(R.id.bNegative);
        if (mSerialNumber != null)
        {
            lblSerialNumber.setText(mSerialNumber.serialNumber);
            // Focus is requested only on first creation, so focus restored from saved state is not
            // overridden.
            if (savedInstanceState == null)
                txtInput.requestFocus();
            txtInput.addTextChangedListener(new LicenseValidator());
            txtInput.setOnEditorActionListener(this);
            txtInput.setOnKeyListener(this);
        }
        else
        {
            ((TextView)findViewById(R.id.txtField1)).setText(R.string.message_registration2);
            bNegative.setText(R.string.button_ok);
            bNegative.setVisibility(View.VISIBLE);
            if (savedInstanceState == null)
                bNegative.requestFocus();
        }
        // Ustaw akcje guzików
        bPositive.setOnClickListener(this);
        bNegative.setOnClickListener(this);
    }

    /**
     * Hardware or numpad Enter submits only on ACTION_UP and only while bPositive is enabled, yet
     * both down and up return true so the field never handles Enter itself; cancelled key events
     * are passed on untouched.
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

    /**
     * The key event is null when the soft keyboard fires Done, so null counts as a submit just
     * like ACTION_UP.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_DONE:
                if (((event == null) || (event.getAction() == KeyEvent.ACTION_UP)) && bPositive.isEnabled())
                    onClick(bPositive);
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Kliknięto przycisku negatywnej odpowiedzi
            case R.id.bNegative:
                cancel();
                break;
            // Kliknięto przycisku pozytywnej odpowiedzi
            case R.id.bPositive:
                String key = txtInput.getText().toString();
                // A result of '\0' means the key was rejected; any other char is the license type,
                // which is then passed to create and written to the log.
                char validate = License.validate(key, mSerialNumber.deviceType, '\0');
                if (validate == '\0')
                    Toast.show(mContext, R.string.toast_license_invalid);
                else if (!License.create(key, mSerialNumber.deviceType, validate))
                    Toast.show(mContext, R.string.toast_license_error);
                else
                {
                    LogFile.log("License registered; Key = " + key + ", Type = " + validate);
                    Toast.show(mContext, R.string.toast_license_registered);
                    // Dismissed only on success, so after an invalid or failed key the dialog
                    // stays open for another try.
                    dismiss();
                }
                break;
        }
    }
}
