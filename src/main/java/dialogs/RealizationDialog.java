/*
 * Lets the user choose how a stored order document is realized: the target document type, the
 * price number, and whether the source document is removed. The constructor loads the document
 * from the shared database and rejects it unless it exists and has type ZA. onCreate then fills
 * both spinners from profile and database data and presets them from the document and the profile.
 * Button presses go to the listener set through setOnClickListener, and the caller reads the
 * choices back through the getters, which return the document's stored values until the views
 * exist.
 */
package dialogs;

import adapters.BindingAdapter;
import adapters.DocumentTypeAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.mayer.esale.R;

import data.Database;
import data.Document;
import data.DocumentType;
import data.Price;

import framework.BaseDialog;

import helpers.License;
import helpers.Profile;

import java.util.ArrayList;
import java.util.Collections;

public final class RealizationDialog extends BaseDialog implements OnClickListener
{
    /**
     * Shared database instance, opened in the constructor before the document and price list are
     * read from it.
     */
    protected Database mDb = Database.getSingleton();
    protected Profile mProfile;
    protected Document mDocument;

    protected Spinner cmbRealizationType;
    protected Spinner cmbPriceNumber;
    protected CheckBox chkDocumentRemoval;
    protected Button bPositive;
    protected Button bNegative;
    /**
     * Receives the button presses; while it is null, either button only dismisses the dialog.
     */
    protected DialogInterface.OnClickListener mListener;

    /**
     * The id must name an existing document of type ZA, otherwise the constructor throws
     * IllegalArgumentException and no dialog is created.
     */
    public RealizationDialog(Context context, long documentId)
    {
        super(context);
        // Uses mContext from the base class, so it has to come after super(context).
        mDb.open(mContext);
        mProfile = new Profile(context);
        mDocument = mDb.getDocument(documentId);
        if (mDocument == null)
        {
            throw new IllegalArgumentException("Document not found");
        }
        if (mDocument.type != DocumentType.ZA)
        {
            throw new IllegalArgumentException("Invalid document type");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        window.addFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setContentView(R.layout.dialog_realization);
        cmbRealizationType = (Spinner)findViewById(R.id.cmbRealizationType);
        cmbPriceNumber = (Spinner)findViewById(R.id.cmbPriceNumber);
        chkDocumentRemoval = (CheckBox)findViewById(R.id.chkDocumentRemoval);
        bPositive = (Button)findViewById(R.id.bPositive);
        bNegative = (Button)findViewById(R.id.bNegative);

        final int accessType = mProfile.getAccessType();
        final ArrayList<Price> prices = mDb.getPrices(mResources, mProfile.getExtraPrices());
        final ArrayList<DocumentType> documentTypes = mProfile.getRealizationTypes();
        // Keeps only realization types that are also among the profile's document types; the
        // licence check below narrows the list further.
        documentTypes.retainAll(mProfile.getDocumentTypes());
        // Lite and standard licences can only realize orders as orders
        switch (License.getType())
        {
            case 'L':
            case 'S':
                documentTypes.retainAll(Collections.singletonList(DocumentType.ZA));
                break;
            default:
                break;
        }
        final BindingAdapter<DocumentType> documentTypeAdapter = new DocumentTypeAdapter(mContext, R.layout.spinner_item, documentTypes);
        documentTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        final ArrayAdapter<Price> priceNumberAdapter = new ArrayAdapter<Price>(mContext, R.layout.spinner_item, prices);
        priceNumberAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        cmbRealizationType.setPromptId(R.string.prompt_realization_type);
        cmbRealizationType.setAdapter(documentTypeAdapter);
        // indexOf gives -1 when the document's stored realization type was filtered out of the
        // list above.
        cmbRealizationType.setSelection(documentTypes.indexOf(mDocument.realizationType));
        // Editable only when bit value 8 is set in the profile's access type; the price spinner
        // below checks bit value 1 the same way.
        cmbRealizationType.setEnabled((accessType & 8) != 0);

        cmbPriceNumber.setPromptId(R.string.prompt_price_type);
        cmbPriceNumber.setAdapter(priceNumberAdapter);
        cmbPriceNumber.setEnabled((accessType & 1) != 0);

        int priceNumber = mProfile.getOrderRealizationPriceNumber();
        // -1 means the document's own price number is used
        if (priceNumber == -1)
        {
            priceNumber = mDocument.priceNumber;
        }
        // Linear scan that selects the first price whose number matches; when none matches, no
        // selection call is made.
        for (int i = 0, count = prices.size(); i < count; i++)
        {
            if (prices.get(i).number == priceNumber)
            {
                cmbPriceNumber.setSelection(i);
                break;
            }
        }

        // The removal checkbox is preset from the profile only when ZA documents may be removed;
        // otherwise it is disabled so the user cannot request removal.
        if (mProfile.getRemovableDocumentTypes().contains(DocumentType.ZA))
        {
            chkDocumentRemoval.setChecked(mProfile.getOrderRealizationRemoval());
        }
        else
        {
            chkDocumentRemoval.setEnabled(false);
        }

        // Focus is forced only on first creation, not when the dialog is recreated from saved
        // state.
        if (savedInstanceState == null)
        {
            cmbRealizationType.requestFocus();
        }

        // With no realization type or no price to choose, there is nothing valid to confirm, so
        // only cancelling remains possible.
        if (documentTypes.isEmpty() || prices.isEmpty())
        {
            bPositive.setEnabled(false);
        }

        bPositive.setOnClickListener(this);
        bNegative.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Without a listener, any button closes the dialog and the caller is not told which one
        // was pressed.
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

    public long getDocumentId()
    {
        // Works before onCreate, since it reads the document loaded in the constructor.
        return mDocument.uid;
    }
    
    public int getPriceNumber()
    {
        // Before onCreate the spinner is null, so the document's own price number is returned.
        if (cmbPriceNumber == null)
        {
            return mDocument.priceNumber;
        }
        final Price selectedItem = (Price)cmbPriceNumber.getSelectedItem();
        // Integer.MIN_VALUE signals that nothing is selected, for example when the price list is
        // empty.
        return (selectedItem != null) ? selectedItem.number : Integer.MIN_VALUE;
    }

    public boolean getAutoRemoval()
    {
        // Reports false until onCreate has bound the checkbox.
        return (chkDocumentRemoval == null) ? false : chkDocumentRemoval.isChecked();
    }

    public DocumentType getRealizationType()
    {
        // After onCreate the selected item can be null when the type list is empty.
        return (cmbRealizationType == null) ? mDocument.realizationType : (DocumentType)cmbRealizationType.getSelectedItem();
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener)
    {
        mListener = listener;
    }
}
