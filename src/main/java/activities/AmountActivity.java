/*
 * Drives one screen for adding or editing a single line of the document held in SharedObject. The
 * screen works as a priced item, a quantity-only item or a settlement against an account. onCreate
 * picks the mode and target from intent extras, fills the form through fillFormData, and
 * onPostCreate then attaches the text watcher. From there afterTextChanged sends each edit to
 * setAmount, setPackages, setPrice, setDiscount or setMargin, which recompute the linked fields
 * while mSuspend is raised. store checks the inputs against profile and merchandise limits, writes
 * the item or settlement into the document's shared list and finishes with a result code.
 */
package activities;

import activities.details.AccountsDetailsActivity;
import activities.details.MerchandiseDetailsActivity;

import adapters.ItemHistoryAdapter;
import adapters.PriceAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Account;
import data.Client;
import data.Database;
import data.Discount;
import data.DiscountType;
import data.Document;
import data.DocumentEntity;
import data.DocumentType;
import data.Item;
import data.ItemHistory;
import data.Merchandise;
import data.Price;
import data.Settlement;

import dialogs.InputDialog;
import dialogs.ListDialog;

import filters.CharacterValidator;
import filters.DecimalFilter;
import filters.DecimalTransformationMethod;

import framework.BaseActivity;

import helpers.Calculations;
import helpers.Convert;
import helpers.DateTime;
import helpers.License;
import helpers.Preferences;
import helpers.Profile;
import helpers.SharedObject;
import helpers.StringUtils;
import helpers.Toast;
import helpers.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;

import views.FooterView;

public final class AmountActivity extends BaseActivity
    implements View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, TextWatcher {
  protected TextView lblDocumentId;
  protected TextView lblMerchandiseName;
  protected TextView lblAmount;
  protected TextView lblPrice;
  protected TextView lblDiscount;
  protected TextView lblMargin;
  protected TextView lblPurchasePrice;
  protected TextView lblMinPrice;
  protected TextView lblBasePrice;
  protected TextView lblMaxDiscount;
  protected TextView lblMinMargin;
  protected TextView lblFeatureName;
  protected TextView txtIssueDate;
  protected TextView txtPaymentDate;
  protected EditText txtPaid;
  protected TextView txtDue;
  protected TextView txtInitialValue;
  protected EditText txtAmount;
  protected EditText txtReturns;
  protected EditText txtPackages;
  protected TextView txtAvailable;
  protected TextView txtAvailableAux;
  protected TextView txtAvailableMain;
  protected EditText txtNetPrice;
  protected EditText txtGrossPrice;
  protected EditText txtDiscount;
  protected EditText txtMargin;
  protected TextView txtPackageSize;
  protected TextView txtPurchasePrice;
  protected TextView txtMinPrice;
  protected TextView txtBasePrice;
  protected TextView txtMaxDiscount;
  protected TextView txtMinMargin;
  protected TextView txtHistoricalDate;
  protected TextView txtHistoricalAmount;
  protected TextView txtHistoricalPrice;
  protected EditText txtFeature;
  protected Button bFeatureValues;
  protected Spinner cmbAgreement;
  protected FooterView fvFooter;

  // 0 - priced items, 1 - quantities only, 2 - settlements
  protected int mMode;
  /**
   * Code of the field the user last used to set the price: 2 for a price, 3 for a price cut, 4 for
   * a discount, 5 for a margin. store copies it into Item.changeType only when the net price
   * differs from mBasePrice.
   */
  protected int mLastChangeType;
  /**
   * Number of the price list that mBasePrice was read from. It is -1 in quantity mode, where the
   * base comes from the purchase price.
   */
  protected int mPriceNumber;

  /**
   * Free-text tag shown in the tag dialog and saved as Item.description. An empty tag is stored as
   * null.
   */
  protected String mTag;

  /**
   * Raised by every setter that writes into watched fields, so afterTextChanged ignores those
   * writes. Without it, setAmount writing txtPackages would call setPackages, which writes
   * txtAmount again, and so on in a loop.
   */
  protected boolean mSuspend;

  protected boolean mIntegerAmounts;
  /**
   * True when the document type both changes and limits amounts, and the merchandise is not of
   * type 1. Amounts above mMerchandise.quantity are then rejected.
   */
  protected boolean mLimitedAmounts;
  /**
   * True when the profile margin type is 0. It is passed to every Calculations margin call and
   * also picks the fallback margin shown without a purchase price: 0 when common, 100 otherwise.
   */
  protected boolean mCommonMargin;

  protected boolean mShowFeatures;
  protected boolean mShowAgreements;

  protected boolean mShowGrossPrices;
  protected boolean mShowPriceParams = true;

  /**
   * Reference price that discounts are computed against. It is rounded from the chosen price list,
   * taken from the edited item or, in quantity mode, taken from the purchase price.
   */
  protected double mBasePrice;

  protected Database mDb;
  protected Merchandise mMerchandise;
  protected Preferences mPrefs;
  protected Profile mProfile;
  protected Document mDocument;
  protected DocumentEntity mDocumentEntity;
  protected DocumentEntity mDocumentPayer;
  protected ItemHistory mItemHistory;
  /**
   * Item being edited, or null while adding. store creates it when null, so it is non-null again
   * by the time consolidate runs.
   */
  protected Item mItem;
  protected ArrayList<Item> mItems;
  protected Account mAccount;
  protected Settlement mSettlement;
  protected ArrayList<Settlement> mSettlements;
  protected ArrayList<Price> mPrices;
  /**
   * Ordered discount types read from SharedObject. getDiscount tries them in this order and the
   * first that yields a usable discount wins.
   */
  protected ArrayList<DiscountType> mSequence;

  /**
   * Predefined feature values loaded only when the merchandise has a feature id. Otherwise it
   * stays null, which findFeature treats as having no match.
   */
  protected ArrayList<String> mFeatureValues;

  /**
   * One shared red span. Calling setSpan again with the same object moves it, so each field's text
   * carries at most one warning range at a time.
   */
  protected ForegroundColorSpan mInvalidInputSpan;
  protected DecimalTransformationMethod mDecimalTransformation;

  /**
   * The document, its entity and its payer come from SharedObject first. Only when SharedObject
   * lacks them are they read from the saved state and published back, so other screens see the
   * same objects. Having neither source ends in a NullPointerException. mMode keeps its default of
   * 0 unless the document type is cash (2) or quantity-based (1).
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void onCreate(Bundle instanceState) {
    super.onCreate(instanceState);

    mDb = Database.getSingleton();
    mDb.open(this);
    mProfile = new Profile(this);
    mPrefs = new Preferences(this);
    mInvalidInputSpan = new ForegroundColorSpan(Color.RED);
    mDecimalTransformation = new DecimalTransformationMethod(mPrefs.getRegion());

    if (SharedObject.contains("document")) {
      mDocument = (Document) SharedObject.get("document");
      mDocumentEntity = (DocumentEntity) SharedObject.get("entity");
      mDocumentPayer = (DocumentEntity) SharedObject.get("payer");
    } else if (instanceState != null) {
      mDocument = (Document) instanceState.getSerializable("esale:DOCUMENT");
      mDocumentEntity = (DocumentEntity) instanceState.getSerializable("esale:DOCUMENT_ENTITY");
      mDocumentPayer = (DocumentEntity) instanceState.getSerializable("esale:DOCUMENT_PAYER");

      SharedObject.put("document", mDocument);
      SharedObject.put("entity", mDocumentEntity);
      SharedObject.put("payer", mDocumentPayer);
    }
    if (mDocument == null)
      throw new NullPointerException("Document is null");

    final Intent intent = getIntent();

    if (mDocument.type.isCashType()) {
      mMode = 2;
    } else if (mDocument.type.isQuantityBased()) {
      mMode = 1;
    }
    if (mMode != 2) {
      mItems = mDocument.getItems();

      mIntegerAmounts = mProfile.getIntegerAmounts();
      mShowFeatures = mProfile.getFeatureDocumentTypes().contains(mDocument.type);
      // Limits apply only when the type both changes amounts and limits them. The merchandise type
      // is checked later, once the merchandise is loaded.
      mLimitedAmounts = mDocument.type.isChangingAmounts(mProfile)
          && mDocument.type.hasLimitedAmounts(mProfile);

      if (mMode == 0) {
        mPrices = mDb.getPrices(getResources(), mProfile.getExtraPrices());
        mCommonMargin = (mProfile.getMarginType() == 0);
        mShowAgreements = mProfile.getAgreementDocumentTypes().contains(mDocument.type);

        // Read without a type check. The cast is unchecked and getDiscount assumes a list of
        // DiscountType.
        mSequence = (ArrayList<DiscountType>) SharedObject.get("discount-sequence");
      }
    } else {
      mSettlements = mDocument.getSettlements();
    }

    // A ROWID extra names a database row: an account in settlement mode, a merchandise otherwise.
    // A POSITION extra indexes the document's own list. With neither extra the activity finishes
    // at once.
    if (intent.hasExtra("com.mayer.esale.extra.ROWID")) {
      final long rowId = intent.getLongExtra("com.mayer.esale.extra.ROWID", -1);

      if (mMode == 2) {
        mAccount = mDb.getAccount(rowId);

        // Reuses the first settlement already made for this account, so opening the same account
        // twice edits one settlement instead of adding a second.
        for (Settlement settlement : mSettlements) {
          if (settlement.accountUid != rowId) continue;

          mSettlement = settlement;
          break;
        }
      } else {
        mMerchandise = mDb.getMerchandise(rowId);
        // merchandise of type 1 is not limited by the available quantity
        mLimitedAmounts &= (mMerchandise.type != 1);

        // Only quantity-based documents or quick sale reuse an existing line for the same
        // merchandise id. Ids are compared case-insensitively and the first match wins. Otherwise
        // a row id always starts a new item.
        if (mDocument.type.isQuantityBased() || mProfile.getQuickSale()) {
          for (Item other : mItems) {
            if (!other.merchId.equalsIgnoreCase(mMerchandise.id)) continue;

            this.mItem = other;
            break;
          }
        }

        if (mItem != null) {
          mTag = mItem.description;
          mLastChangeType = mItem.changeType;
          // Replaces the stock quantity with the value Calculations.getQuantity derives for this
          // document, given the quantity already on the item. A new item passes 0.0, as below.
          mMerchandise.quantity = Calculations.getQuantity(
              mDocument, mMerchandise, mProfile, mItem.quantity).doubleValue();
        } else {
          final String tagColumn = mProfile.getItemTagColumn();
          // A new item takes its default tag from the profile-selected merchandise column, when
          // one is configured.
          if (!TextUtils.isEmpty(tagColumn))
            mTag = (String) mMerchandise.getValue(tagColumn);
          mMerchandise.quantity = Calculations.getQuantity(
              mDocument, mMerchandise, mProfile, 0.0).doubleValue();
        }
      }
    } else if (intent.hasExtra("com.mayer.esale.extra.POSITION")) {
      final int position = intent.getIntExtra("com.mayer.esale.extra.POSITION", -1);

      if (mMode == 2) {
        mSettlement = mSettlements.get(position);
        mAccount = mDb.getAccount(mSettlement.accountUid);
      } else {
        // The position must be valid for the list, since get throws otherwise. The edited item
        // also supplies the tag and last change type.
        mItem = mItems.get(position);
        mTag = mItem.description;
        mLastChangeType = mItem.changeType;
        mMerchandise = mDb.getMerchandise(mItem.merchId);
        mMerchandise.quantity = Calculations.getQuantity(
            mDocument, mMerchandise, mProfile, mItem.quantity).doubleValue();
        mLimitedAmounts &= (mMerchandise.type != 1);
      }
    } else {
      finish();
      return;
    }

    // Each mode has its own layout, and DDZ documents get their own priced layout. Views a layout
    // lacks come back null from findViewById, which is why txtReturns and others are null-checked
    // below.
    switch (mMode) {
      case 1:
        setContentView(R.layout.activity_amount2);
        break;
      case 2:
        setContentView(R.layout.activity_amount3);
        break;
      default:
        setContentView((mDocument.type == DocumentType.DDZ)
                       ? R.layout.activity_amount1b
                       : R.layout.activity_amount1a);
        break;
    }

    lblDocumentId = (TextView) findViewById(R.id.lblDocumentId);
    lblMerchandiseName = (TextView) findViewById(R.id.lblMerchandiseName);
    lblAmount = (TextView) findViewById(R.id.lblAmount);
    lblPrice = (TextView) findViewById(R.id.lblPrice);
    lblDiscount = (TextView) findViewById(R.id.lblDiscount);
    lblMargin = (TextView) findViewById(R.id.lblMargin);
    lblPurchasePrice = (TextView) findViewById(R.id.lblPurchasePrice);
    lblMinPrice = (TextView) findViewById(R.id.lblMinPrice);
    lblBasePrice = (TextView) findViewById(R.id.lblBasePrice);
    lblMaxDiscount = (TextView) findViewById(R.id.lblMaxDiscount);
    lblMinMargin = (TextView) findViewById(R.id.lblMinMargin);
    lblFeatureName = (TextView) findViewById(R.id.lblFeatureName);
    txtIssueDate = (TextView) findViewById(R.id.txtIssueDate);
    txtPaymentDate = (TextView) findViewById(R.id.txtPaymentDate);
    txtPaid = (EditText) findViewById(R.id.txtPaid);
    txtDue = (TextView) findViewById(R.id.txtDue);
    txtInitialValue = (TextView) findViewById(R.id.txtInitialValue);
    txtAmount = (EditText) findViewById(R.id.txtAmount);
    txtReturns = (EditText) findViewById(R.id.txtReturns);
    txtPackages = (EditText) findViewById(R.id.txtPackages);
    txtAvailable = (TextView) findViewById(R.id.txtAvailable);
    txtAvailableAux = (TextView) findViewById(R.id.txtAvailableAux);
    txtAvailableMain = (TextView) findViewById(R.id.txtAvailableMain);
    txtNetPrice = (EditText) findViewById(R.id.txtNetPrice);
    txtGrossPrice = (EditText) findViewById(R.id.txtGrossPrice);
    txtDiscount = (EditText) findViewById(R.id.txtDiscount);
    txtMargin = (EditText) findViewById(R.id.txtMargin);
    txtPackageSize = (TextView) findViewById(R.id.txtPackageSize);
    txtPurchasePrice = (TextView) findViewById(R.id.txtPurchasePrice);
    txtMinPrice = (TextView) findViewById(R.id.txtMinPrice);
    txtBasePrice = (TextView) findViewById(R.id.txtBasePrice);
    txtMaxDiscount = (TextView) findViewById(R.id.txtMaxDiscount);
    txtMinMargin = (TextView) findViewById(R.id.txtMinMargin);
    txtHistoricalDate = (TextView) findViewById(R.id.txtHistoricalDate);
    txtHistoricalAmount = (TextView) findViewById(R.id.txtHistoricalAmount);
    txtHistoricalPrice = (TextView) findViewById(R.id.txtHistoricalPrice);
    txtFeature = (EditText) findViewById(R.id.txtFeature);
    bFeatureValues = (Button) findViewById(R.id.bFeatureValues);
    cmbAgreement = (Spinner) findViewById(R.id.cmbAgreement);
    fvFooter = (FooterView) findViewById(R.id.footer);

    switch (mMode) {
      case 1: {
        // Quantity mode shows no prices. It only sets up the amount, available-stock and
        // package-size fields, choosing integer or three-decimal input from the profile.
        setTitle((mItem == null) ? R.string.title_add_item : R.string.title_edit_item);

        if (TextUtils.isEmpty(mMerchandise.name)) {
          lblMerchandiseName.setText(mMerchandise.id);
        } else {
          lblMerchandiseName.setText(mMerchandise.name);
        }
        if (!TextUtils.isEmpty(mMerchandise.unit)) {
          lblAmount.setText(getString(R.string.amount_formatted_count, mMerchandise.unit));
        }

        // With integer amounts, quantity and package size are truncated to int for display. For
        // example 12.7 shows as 12.
        if (mIntegerAmounts) {
          txtAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
          txtAvailable.setText(Integer.toString((int) mMerchandise.quantity));
          txtPackageSize.setText(Integer.toString((int) mMerchandise.packageSize));
          if (txtReturns != null) {
            txtReturns.setInputType(InputType.TYPE_CLASS_NUMBER);
          }
        } else {
          txtAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
          txtAmount.setFilters(new InputFilter[] { DecimalFilter.PRECISION_TRIPLE });
          txtAmount.setTransformationMethod(mDecimalTransformation);
          txtAvailable.setTransformationMethod(mDecimalTransformation);
          txtAvailable.setText(Calculations.roundQuantity(Double.valueOf(mMerchandise.quantity)).toString());
          txtPackageSize.setTransformationMethod(mDecimalTransformation);
          txtPackageSize.setText(Calculations.roundQuantity(Double.valueOf(mMerchandise.packageSize)).toString());
        }

        initFeatures();
        break;
      }

      case 2: {
        // Settlement mode shows the account's dates and amounts. Due and initial values are shown
        // as absolute values, so negative balances appear positive.
        setTitle((mSettlement != null) ? R.string.title_edit_settlement : R.string.title_add_settlement);

        lblDocumentId.setText(mAccount.documentId);
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        if (mAccount.issueDate != null) {
          txtIssueDate.setText(dateFormat.format(mAccount.issueDate));
        }
        if (mAccount.paymentDate != null) {
          txtPaymentDate.setText(dateFormat.format(mAccount.paymentDate));
        }

        // Paid amount accepts two decimals, matching the rounding used for the due value.
        txtPaid.setFilters(new InputFilter[] { DecimalFilter.PRECISION_DOUBLE });
        txtPaid.setTransformationMethod(mDecimalTransformation);
        txtDue.setTransformationMethod(mDecimalTransformation);
        txtDue.setText(Calculations.round(Double.valueOf(Math.abs(mAccount.value))).toString());
        txtInitialValue.setTransformationMethod(mDecimalTransformation);
        txtInitialValue.setText(Calculations.round(Double.valueOf(Math.abs(mAccount.initialValue))).toString());

        break;
      }

      default: {
        // One filter array is shared by all four price fields, and it is applied only when editing
        // prices is allowed.
        final InputFilter[] inputFilters = { DecimalFilter.PRECISION_DOUBLE };
        final int accessType = mProfile.getAccessType();

        setTitle((mItem == null) ? R.string.title_add_item : R.string.title_edit_item);

        if (TextUtils.isEmpty(mMerchandise.name)) {
          lblMerchandiseName.setText(mMerchandise.id);
        } else {
          lblMerchandiseName.setText(mMerchandise.name);
        }
        if (!TextUtils.isEmpty(mMerchandise.unit)) {
          lblAmount.setText(getString(R.string.amount_formatted_count, mMerchandise.unit));
        }

        if (mIntegerAmounts) {
          txtAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
          if (txtReturns != null) {
            txtReturns.setInputType(InputType.TYPE_CLASS_NUMBER);
          }
          txtAvailable.setText(Integer.toString((int) mMerchandise.quantity));
          txtPackageSize.setText(Integer.toString((int) mMerchandise.packageSize));
        } else {
          txtAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
          txtAmount.setFilters(new InputFilter[] { DecimalFilter.PRECISION_TRIPLE });
          txtAmount.setTransformationMethod(mDecimalTransformation);
          if (txtReturns != null) {
            txtReturns.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            txtReturns.setFilters(new InputFilter[] { DecimalFilter.PRECISION_TRIPLE });
            txtReturns.setTransformationMethod(mDecimalTransformation);
          }
          txtAvailable.setTransformationMethod(mDecimalTransformation);
          txtAvailable.setText(Calculations.roundQuantity(Double.valueOf(mMerchandise.quantity)).toString());
          txtPackageSize.setTransformationMethod(mDecimalTransformation);
          txtPackageSize.setText(Calculations.roundQuantity(Double.valueOf(mMerchandise.packageSize)).toString());
        }

        // Margin is shown only when there is a purchase price to compute it from.
        setShowMargin(mMerchandise.purchasePrice > 0);

        // bit 0x20 of the access type allows editing prices
        if ((accessType & 0x20) == 0) {
          ViewUtils.setEnabled(txtNetPrice, false);
          ViewUtils.setEnabled(txtGrossPrice, false);
          ViewUtils.setEnabled(txtDiscount, false);
          ViewUtils.setEnabled(txtMargin, false);
        } else {
          txtNetPrice.setFilters(inputFilters);
          txtGrossPrice.setFilters(inputFilters);
          txtDiscount.setFilters(inputFilters);
          txtMargin.setFilters(inputFilters);
        }
        txtNetPrice.setTransformationMethod(mDecimalTransformation);
        txtGrossPrice.setTransformationMethod(mDecimalTransformation);
        txtDiscount.setTransformationMethod(mDecimalTransformation);
        txtMargin.setTransformationMethod(mDecimalTransformation);

        txtPurchasePrice.setTransformationMethod(mDecimalTransformation);
        txtPurchasePrice.setText(Double.toString(mMerchandise.purchasePrice));
        txtMinPrice.setTransformationMethod(mDecimalTransformation);
        txtMinPrice.setText(Double.toString(mMerchandise.minPrice));
        txtBasePrice.setTransformationMethod(mDecimalTransformation);
        txtMaxDiscount.setTransformationMethod(mDecimalTransformation);
        // The effective maximum discount is the lower of the merchandise and profile limits. The
        // same bound is checked in setPriceDiscountMarginColor and store.
        txtMaxDiscount.setText(Double.toString(Math.min(mMerchandise.maxDiscount, mProfile.getMaxDiscount())));
        txtMinMargin.setTransformationMethod(mDecimalTransformation);
        // An infinite minimum margin leaves the field empty instead of printing Infinity.
        if (!Double.isInfinite(mMerchandise.minMargin)) {
          txtMinMargin.setText(Double.toString(mMerchandise.minMargin));
        }

        txtHistoricalAmount.setTransformationMethod(mDecimalTransformation);
        txtHistoricalPrice.setTransformationMethod(mDecimalTransformation);

        txtAvailableAux.setTransformationMethod(mDecimalTransformation);
        txtAvailableAux.setText(Double.toString(mMerchandise.quantityAux));
        txtAvailableMain.setTransformationMethod(mDecimalTransformation);
        txtAvailableMain.setText(Double.toString(mMerchandise.quantityTotal));

        // item history is unavailable with a limited license
        if (License.getType() != 'L') {
          // Only the first history entry is kept for display and as a price default. addHistorical
          // reloads the full list for the picker.
          final ArrayList<ItemHistory> itemHistories = mDb.getItemHistory(mDocument.entityId, mMerchandise.id);
          if (itemHistories != null && !itemHistories.isEmpty()) {
            mItemHistory = itemHistories.get(0);

            if (mItemHistory != null) {
              txtHistoricalDate.setText(DateTime.changeFormat(
                  mItemHistory.date, "yyyy-MM-dd", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"));
              txtHistoricalAmount.setText(Double.toString(mItemHistory.quantity));
              txtHistoricalPrice.setText(Double.toString(mItemHistory.netPrice));
            }
          }
        }

        initFeatures();

        // Agreement selection applies only to selling documents whose type is enabled for
        // agreements in the profile.
        if (mShowAgreements && mDocument.type.isSellingType()) {
          findViewById(R.id.layAgreement).setVisibility(View.VISIBLE);

          final ArrayAdapter<CharSequence> adapter
              = ArrayAdapter.createFromResource(this, R.array.agreement_types, R.layout.spinner_item);
          adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
          cmbAgreement.setPromptId(R.string.prompt_agreement_type);
          cmbAgreement.setAdapter(adapter);
          // Selection 0 is provisional. fillFormData sets the real index once the item is known.
          cmbAgreement.setSelection(0);
        }

        break;
      }
    }

    // Footer slots: 0 tag, 1 history, 2 details, 4 save. Settlements get no tag, and history
    // appears only in priced mode for items that are not part of a promotion.
    if (mMode != 2) {
      fvFooter.setButton(0, R.string.footer_tag, R.drawable.ic_menu_tag);
    }
    if (mMode == 0) {
      if (mItem == null || (mItem != null && mItem.promotionId == null)) {
        fvFooter.setButton(1, R.string.footer_history, R.drawable.ic_menu_history_item);
      }
    }
    fvFooter.setButton(2, R.string.footer_details, R.drawable.ic_menu_details);
    fvFooter.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);
    // Filling runs before onPostCreate adds the text watcher, so these initial writes trigger no
    // recalculation. Paid colouring, for one, is first applied on the next edit.
    fillFormData();

    if (instanceState != null) {
      // A saved tag overrides the one fillFormData or the item supplied, so a tag edited before a
      // rotation survives it.
      mTag = instanceState.getString("esale:TAG");
    }
  }

  /**
   * Initial focus is set only on a fresh start, so a restored state keeps the focus the framework
   * restores. Listeners are attached here, after the form is filled, and each is guarded because
   * the current layout may lack that view.
   */
  @Override
  protected void onPostCreate(Bundle instanceState) {
    super.onPostCreate(instanceState);

    if (instanceState == null) {
      if (mMode != 2) {
        txtAmount.requestFocus();
      } else {
        txtPaid.requestFocus();
      }
    }

    if (txtPaid != null) {
      txtPaid.addTextChangedListener(this);
      txtPaid.setOnEditorActionListener(this);
    }
    if (txtAmount != null) {
      txtAmount.addTextChangedListener(this);
      txtAmount.setOnEditorActionListener(this);
    }
    if (txtPackages != null) {
      txtPackages.addTextChangedListener(this);
      txtPackages.setOnEditorActionListener(this);
    }
    if (txtNetPrice != null) {
      txtNetPrice.addTextChangedListener(this);
      txtNetPrice.setOnEditorActionListener(this);
    }
    if (txtGrossPrice != null) {
      txtGrossPrice.addTextChangedListener(this);
      txtGrossPrice.setOnEditorActionListener(this);
    }
    if (txtDiscount != null) {
      txtDiscount.addTextChangedListener(this);
      txtDiscount.setOnEditorActionListener(this);
    }
    if (txtMargin != null) {
      txtMargin.addTextChangedListener(this);
      txtMargin.setOnEditorActionListener(this);
    }
    if (txtFeature != null) {
      txtFeature.addTextChangedListener(this);
      txtFeature.setOnEditorActionListener(this);
    }
    if (bFeatureValues != null) {
      bFeatureValues.setOnClickListener(this);
      bFeatureValues.setOnLongClickListener(this);
    }

    fvFooter.setOnClickListener(this);
  }

  /**
   * The document objects are serialized so onCreate can rebuild them if SharedObject no longer
   * holds them.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putString("esale:TAG", mTag);

    outState.putSerializable("esale:DOCUMENT", mDocument);
    outState.putSerializable("esale:DOCUMENT_ENTITY", mDocumentEntity);
    outState.putSerializable("esale:DOCUMENT_PAYER", mDocumentPayer);
  }

  /**
   * Priced mode stores the gross-price and price-parameter toggles so the next item opens with the
   * same view.
   */
  @Override
  protected void onPause() {
    super.onPause();

    if (mMode == 0) {
      mPrefs.setGrossPrices(mShowGrossPrices);
      mPrefs.setPriceParams(mShowPriceParams);
    }
  }

  /**
   * The menu exists only in priced mode. The price list entry is enabled only when bit 0x20 of the
   * access type allows price edits, the item is not a promotion, and the document is not PR with a
   * formal price. These are the same cases in which fillFormData locks the price fields.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (mMode != 0) return false;

    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.amount_menu, menu);

    final int accessType = mProfile.getAccessType();
    final boolean enabled = ((accessType & 0x20) != 0)
                            & (mItem == null || mItem.promotionId == null)
                            & !(mDocument.type == DocumentType.PR && mMerchandise.formalPrice > 0);

    menu.findItem(R.id.mPriceList).setEnabled(enabled);
    menu.findItem(R.id.mShowGrossPrices).setChecked(mShowGrossPrices);
    menu.findItem(R.id.mShowPriceParameters).setChecked(mShowPriceParams);

    return true;
  }

  /**
   * The toggle entries pass the item's current checked state straight to the setters, which do
   * nothing when the state is unchanged.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.mPriceList:
        showPriceList();
        return true;
      case R.id.mShowGrossPrices:
        setShowGrossPrices(menuItem.isChecked());
        return true;
      case R.id.mShowPriceParameters:
        setShowPriceParams(menuItem.isChecked());
        return true;
      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  /**
   * Returning true for DONE consumes the action. An unspecified action is turned into DONE only
   * when nothing editable lies below. Otherwise false lets the default focus move happen.
   */
  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    switch (actionId) {
      case EditorInfo.IME_ACTION_UNSPECIFIED: {
        // store when there is no further text field to move to
        final View nextView = view.focusSearch(View.FOCUS_DOWN);
        if (nextView == null || !nextView.onCheckIsTextEditor()) {
          return onEditorAction(view, EditorInfo.IME_ACTION_DONE, event);
        }
        break;
      }
      case EditorInfo.IME_ACTION_DONE:
        // A null event comes from the soft keyboard action. With a hardware key, only the key-up
        // stores, so a single press does not store twice.
        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
          store();
        }
        return true;
    }

    return false;
  }

  @Override
  public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

  /**
   * The changed field is found by comparing the Editable instance with each field's current text.
   * The price setters are told not to rewrite the field being typed in, which would reset the
   * cursor. Settlement mode only recolours the paid field.
   */
  @Override
  public void afterTextChanged(Editable editable) {
    if (mSuspend) return;

    switch (mMode) {
      case 2:
        if (editable == txtPaid.getText()) {
          setPaidColor();
        }
        break;
      case 1:
        if (editable == txtAmount.getText()) {
          setAmount(Convert.toDouble(editable), false);
        } else if (editable == txtPackages.getText()) {
          setPackages(Convert.toInt32(editable), false);
        }
        break;
      case 0:
        if (editable == txtAmount.getText()) {
          setAmount(Convert.toDouble(editable), false);
        } else if (editable == txtPackages.getText()) {
          setPackages(Convert.toInt32(editable), false);
        } else if (editable == txtNetPrice.getText()) {
          mLastChangeType = 2;
          setPrice(Convert.toDouble(editable), false, false);
        } else if (editable == txtGrossPrice.getText()) {
          mLastChangeType = 2;
          setPrice(Convert.toDouble(editable), true, false);
        } else if (editable == txtDiscount.getText()) {
          mLastChangeType = 4;
          setDiscount(Convert.toDouble(editable), false);
        } else if (editable == txtMargin.getText()) {
          mLastChangeType = 5;
          setMargin(Convert.toDouble(editable), false);
        } else if (editable == txtFeature.getText()) {
          // Tabs and line breaks are stripped as they are typed. store replaces any that remain
          // with spaces.
          CharacterValidator.removeInvalidChars(editable, "\t\r\n");
        }
        break;
    }
  }

  /**
   * Footer buttons A, B, C and E map to tag, history, details and save. The feature button opens
   * the value list.
   */
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.bFooterA:
        addTag();
        break;
      case R.id.bFooterB:
        addHistorical();
        break;
      case R.id.bFooterC:
        showDetails();
        break;
      case R.id.bFeatureValues:
        showFeatures();
        break;
      case R.id.bFooterE:
        store();
        break;
    }
  }

  /**
   * A long press on the feature button clears the feature value.
   */
  public boolean onLongClick(View view) {
    switch (view.getId()) {
      case R.id.bFeatureValues:
        txtFeature.setText(null);
        return true;
    }

    return false;
  }

  @Override
  public boolean hasOptionsMenu() {
    return (mMode == 0);
  }

  /**
   * Fills the form from the edited item, from intent extras or from default prices, and fixes
   * mPriceNumber and mBasePrice, which the price setters rely on. In priced mode it must run
   * before setShowGrossPrices, because that method reads mBasePrice.
   */
  protected void fillFormData() {
    switch (mMode) {
      case 1: {
        if (mItem != null) {
          setAmount(mItem.quantity, true);
        } else {
          final Intent intent = getIntent();
          // A new quantity item starts from the QUANTITY extra, or 0 when it is absent.
          setAmount(intent.getDoubleExtra("com.mayer.esale.extra.QUANTITY", 0), true);
        }

        mPriceNumber = -1;
        // Quantity items have no price list, so the purchase price stands in as the base that
        // store writes into the item.
        mBasePrice = Calculations.round(mMerchandise.purchasePrice).doubleValue();

        break;
      }

      case 2: {
        if (mSettlement != null) {
          txtPaid.setText(Calculations.round(Double.valueOf(mSettlement.value)).toString());
        } else {
          // A new settlement proposes paying the whole balance, as an absolute value.
          txtPaid.setText(Calculations.round(Double.valueOf(Math.abs(mAccount.value))).toString());
        }

        break;
      }

      default: {
        if (mItem != null) {
          setAmount(mItem.quantity, true);
          if (txtReturns != null)
            txtReturns.setText(Calculations.roundQuantity(Double.valueOf(mItem.returnedQuantity)).toString());

          mPriceNumber = mItem.priceNumber;
          mBasePrice = mItem.basePrice;
          // Fields are written directly here, not through the setters. The stored prices and
          // discount are shown as saved rather than recomputed, and the margin is derived from the
          // saved net price.
          txtNetPrice.setText(Calculations.round(Double.valueOf(mItem.netPrice)).toString());
          txtGrossPrice.setText(Calculations.round(Double.valueOf(mItem.grossPrice)).toString());
          txtDiscount.setText(Calculations.round(Double.valueOf(mItem.discount)).toString());
          txtMargin.setText(Calculations.getMargin(Double.valueOf(mItem.netPrice),
              Double.valueOf(mMerchandise.purchasePrice), mCommonMargin).toString());

          setPriceDiscountMarginColor();

          // Promotional lines are locked for amount, packages and agreement. Their prices are
          // locked below together with PR documents that carry a formal price.
          if (mItem.promotionId != null) {
            ViewUtils.setEnabled(txtAmount, false);
            ViewUtils.setEnabled(txtPackages, false);
            cmbAgreement.setEnabled(false);
          }
          if (mItem.promotionId != null ||
              (mDocument.type == DocumentType.PR && mMerchandise.formalPrice > 0)) {
            ViewUtils.setEnabled(txtNetPrice, false);
            ViewUtils.setEnabled(txtGrossPrice, false);
            ViewUtils.setEnabled(txtDiscount, false);
            ViewUtils.setEnabled(txtMargin, false);
          }
        } else {
          final Intent intent = getIntent();
          if (intent.hasExtra("com.mayer.esale.extra.QUANTITY")) {
            setAmount(intent.getDoubleExtra("com.mayer.esale.extra.QUANTITY", 0), true);
          }

          // A new item starts from the document's price list. A discount found below may switch to
          // another list.
          mPriceNumber = mDocument.priceNumber;
          mBasePrice = Calculations.round(mMerchandise.getPrice(mPriceNumber)).doubleValue();

          // The default price is chosen by the first matching rule: PR formal price, PRICE extra,
          // historical price (when the profile makes it default), base price for non-discountable
          // promotional goods, prioritized discounts, and then the discount sequence.
          if (mDocument.type == DocumentType.PR && mMerchandise.formalPrice > 0) {
            mLastChangeType = 2;
            // The formal price is passed as a gross value, so the net price is derived from it.
            setPrice(mMerchandise.formalPrice, true, true);
            ViewUtils.setEnabled(txtNetPrice, false);
            ViewUtils.setEnabled(txtGrossPrice, false);
            ViewUtils.setEnabled(txtDiscount, false);
            ViewUtils.setEnabled(txtMargin, false);
          } else if (intent.hasExtra("com.mayer.esale.extra.PRICE")) {
            mLastChangeType = 2;
            setPrice(intent.getDoubleExtra("com.mayer.esale.extra.PRICE", 0.01), false, true);
          } else if (mItemHistory != null && mProfile.getHistoricalPriceDefault()) {
            mLastChangeType = 2;
            setPrice(mItemHistory.netPrice, false, true);
          } else if (mMerchandise.promotional && !mProfile.getDiscountablePromotional()) {
            setPrice(mBasePrice, false, true);
          } else if (mProfile.getPrioritizedDiscounts()) {
            final Discount discount = getPrioritizedDiscount();
            if (discount != null) {
              switch (discount.subType) {
                case C:
                  mLastChangeType = 2;
                  setPrice(discount.price, false, true);
                  break;
                case R:
                  mLastChangeType = 4;
                  setDiscount(discount.discount, true);
                  break;
              }
            } else {
              setPrice(mBasePrice, false, true);
            }
          } else {
            final Discount discount = getDiscount();
            if (discount != null) {
              // A discount tied to price list -3 through 9 switches the base to that list before
              // applying itself. A percent discount then applies to the new base rather than the
              // document's default.
              if (discount.priceNumber >= -3 && discount.priceNumber <= 9) {
                mPriceNumber = discount.priceNumber;
                mBasePrice = Calculations.round(mMerchandise.getPrice(mPriceNumber)).doubleValue();
              }
              switch (discount.subType) {
                case C:
                  mLastChangeType = 2;
                  setPrice(discount.price, false, true);
                  break;
                case R:
                  mLastChangeType = 4;
                  setDiscount(discount.discount, true);
                  break;
                case U:
                  mLastChangeType = 3;
                  // For example, a base of 10.00 with a price cut of 1.50 gives 8.50, while a cut
                  // of 12.00 is floored at 0.0.
                  setPrice(Math.max(0.0, mBasePrice - discount.priceCut), false, true);
                  break;
              }
            } else {
              setPrice(mBasePrice, false, true);
            }
          }
        }
        if (mShowAgreements && mDocument.type.isSellingType())
          cmbAgreement.setSelection((mItem != null) ? (mItem.agreementType + 1) : 1);

        CharSequence priceName = null;
        // Finds the display name of the current price list. When no entry matches, the label shows
        // the bare number instead.
        for (Price price : mPrices) {
          if (price.number != mPriceNumber) continue;

          priceName = price.name;
          break;
        }
        lblBasePrice.setText(
            getString(R.string.amount_formatted_base_price,
                      (priceName != null) ? priceName : Integer.valueOf(mPriceNumber)));
        txtBasePrice.setText(Double.toString(mBasePrice));

        // Without a base price a discount cannot be computed, so the discount field is hidden.
        if (mBasePrice == 0) setShowDiscount(false);

        // Both setters return early when the value is unchanged. Starting from gross off and
        // parameters on, only a differing preference changes the view.
        setShowGrossPrices(mPrefs.getGrossPrices());
        setShowPriceParams(mPrefs.getPriceParams());

        break;
      }
    }
  }

  /**
   * Sets up the feature row only when the document type shows features and the merchandise's
   * featureMaturity is non-zero. featureType chooses how the value is entered: 0 hides the list
   * button, 1 allows typing or picking, 2 allows picking only, and any other value disables both
   * controls. Picking is possible only when a feature id supplies predefined values.
   */
  protected void initFeatures() {
    if (mShowFeatures && mMerchandise.featureMaturity != 0) {
      findViewById(R.id.layFeatures).setVisibility(View.VISIBLE);
      lblFeatureName.setVisibility(View.VISIBLE);
      if (mItem != null) {
        txtFeature.setText(mItem.featureValue);
      }

      boolean predefined = !TextUtils.isEmpty(mMerchandise.featureId);
      if (predefined) {
        final String featureName = mDb.executeString(
            "SELECT nazwa FROM cechy WHERE id = ?", mMerchandise.featureId);
        if (!TextUtils.isEmpty(featureName)) {
          lblFeatureName.setText(StringUtils.capitalize(featureName) + ':');
        }

        mFeatureValues = mDb.getFeatureValues(mMerchandise);
      }

      switch (mMerchandise.featureType) {
        case 0:
          bFeatureValues.setVisibility(View.GONE);
          break;

        case 1:
          bFeatureValues.setEnabled(predefined);
          break;

        case 2:
          // value can only be picked from the list
          txtFeature.setInputType(InputType.TYPE_NULL);
          txtFeature.setKeyListener(null);
          txtFeature.setFocusable(false);
          bFeatureValues.setEnabled(predefined);
          break;

        default:
          ViewUtils.setEnabled(txtFeature, false);
          bFeatureValues.setEnabled(false);
          break;
      }
    }
  }

  /**
   * Returns the index of the first predefined value equal to the text, ignoring case, or -1 when
   * there is no text, no list or no match. The list dialog uses it as the initial selection.
   */
  protected int findFeature(CharSequence currentValue) {
    if (currentValue != null && mFeatureValues != null) {
      final String value = currentValue.toString();
      for (int i = 0, count = mFeatureValues.size(); i < count; i++) {
        if (value.equalsIgnoreCase(mFeatureValues.get(i)))
          return i;
      }
    }

    return -1;
  }

  /**
   * Walks mSequence in order and returns the first discount that applies, or null when there is no
   * entity, no sequence or no match. CT uses the merchandise discount price when it is at least
   * 0.01. RK always applies the document's discount. Other types search the database discounts of
   * the same base type whose price number is Integer.MIN_VALUE, which matches any list, or equals
   * mPriceNumber. The sub-type of the sequence entry then decides which value must be present.
   */
  protected Discount getDiscount() {
    if (mDocumentEntity == null || mSequence == null || mSequence.isEmpty()) return null;

    // When conditionsEntity is 1 the payer's conditions apply, otherwise the document entity's.
    // The chosen entity is cast to Client.
    final Client entity = (Client) ((mDocument.conditionsEntity == 1)
                                    ? mDocumentPayer : mDocumentEntity);
    final ArrayList<Discount> discounts = mDb.getDiscounts(entity, mMerchandise, false);

    for (DiscountType type : mSequence) {
      switch (type) {
        case CT:
          if (mMerchandise.discountPrice < 0.01) continue;
          else {
            final Discount discount = new Discount(type);

            discount.price = mMerchandise.discountPrice;
            discount.priceNumber = mDocument.priceNumber;

            return discount;
          }

        case RK: {
          final Discount discount = new Discount(type);

          discount.discount = mDocument.discount;
          discount.priceNumber = mDocument.priceNumber;

          return discount;
        }

        default:
          final DiscountType.DiscountBaseType baseType = type.getBaseType();

          for (Discount discount : discounts) {
            if (discount.baseType != baseType) continue;
            else if (discount.priceNumber != Integer.MIN_VALUE
                     && discount.priceNumber != mPriceNumber) {
              continue;
            } else {
              final DiscountType.DiscountSubType subType = type.getSubType();
              if (subType == null) continue;

              switch (subType) {
                case C:
                  // A fixed price below 0.01, or a missing one, does not count, and the search
                  // moves to the next database discount.
                  if (Double.isNaN(discount.price) || discount.price < 0.01) {
                    continue;
                  } else {
                    discount.subType = DiscountType.DiscountSubType.C;

                    return discount;
                  }

                case R:
                  if (Double.isNaN(discount.discount)) {
                    continue;
                  } else {
                    discount.subType = DiscountType.DiscountSubType.R;

                    return discount;
                  }

                case U:
                  if (Double.isNaN(discount.priceCut)) {
                    continue;
                  } else {
                    discount.subType = DiscountType.DiscountSubType.U;

                    return discount;
                  }
              }
            }
          }
      }
    }

    return null;
  }

  /**
   * Combines all prioritized discounts into one. A discount carrying a price wins at once as a
   * rounded fixed price of type CT. Otherwise each percent or price cut becomes a percentage of
   * mBasePrice and is linked into the running total, until an entry marked isLast. The result is
   * an RK discount capped at 100. Price number -1 marks values relative to the purchase price,
   * which are converted through a price first.
   */
  protected Discount getPrioritizedDiscount() {
    final Client entity = (Client) ((mDocument.conditionsEntity == 1)
                                    ? mDocumentPayer : mDocumentEntity);
    final ArrayList<Discount> discounts = mDb.getDiscounts(entity, mMerchandise, true);
    if (discounts.isEmpty()) return null;

    BigDecimal cumulatedDiscount = BigDecimal.ZERO;

    for (Discount discount : discounts) {
      if (!Double.isNaN(discount.price)) {
        final Discount fixedPrice = new Discount(DiscountType.CT);

        fixedPrice.price = Calculations.round(discount.price).doubleValue();

        return fixedPrice;
      }

      BigDecimal discountValue;
      if (!Double.isNaN(discount.discount)) {
        if (discount.priceNumber != -1) {
          discountValue = Calculations.round(discount.discount);
        } else {
          discountValue = Calculations.getDiscount(
              Calculations.getPriceFromDiscount(discount.discount, mMerchandise.purchasePrice),
              mBasePrice);
        }
      } else if (!Double.isNaN(discount.priceCut)) {
        if (discount.priceNumber != -1) {
          discountValue = Calculations.getDiscount(mBasePrice - discount.priceCut, mBasePrice);
        } else {
          discountValue = Calculations.getDiscount(mMerchandise.purchasePrice - discount.priceCut, mBasePrice);
        }
      } else continue;

      // Example with 10 then 20: linking 0 gives 10 + 20 = 30. Linking 1 gives 100 − (90 × 80 /
      // 100) = 100 − 72 = 28. Any other linking type leaves the total unchanged.
      switch (discount.linkingType) {
        case 0:
          // discounts summed up as percentage points
          cumulatedDiscount = cumulatedDiscount.add(discountValue);
          break;
        case 1:
          // discounts applied one after another
          cumulatedDiscount = Calculations.HUNDRED.subtract(
              Calculations.HUNDRED.subtract(cumulatedDiscount)
                  .multiply(Calculations.HUNDRED.subtract(discountValue))
                  .divide(Calculations.HUNDRED, 2, RoundingMode.HALF_UP));
          break;
      }
      if (discount.isLast) break;
    }

    final Discount totalDiscount = new Discount(DiscountType.RK);
    totalDiscount.discount = Math.min(cumulatedDiscount.doubleValue(), 100.0);

    return totalDiscount;
  }

  /**
   * Merges mItem into another list entry that equals it, adding the quantities and recomputing
   * packages. It returns true when merged, so store does not add the item. For example, 5 merged
   * into 3 with package size 6 gives quantity 8 and floor(8 / 6) = 1 package. It returns false
   * when mItem is null or has no equal entry.
   */
  protected boolean consolidate() {
    if (mItem == null) return false;

    final Intent intent = getIntent();
    // A POSITION of -1 means the item was opened by row id or is new, so it is removed by identity
    // instead.
    final int position = intent.getIntExtra("com.mayer.esale.extra.POSITION", -1);

    for (Item item : mItems) {
      if (item == mItem) continue;

      if (mItem.equals(item)) {
        // The edited item is dropped from its original position, or found by identity when it was
        // reopened by row id. A new item is in no list, so it is simply never added.
        if (position > -1) {
          mItems.remove(position);
        } else {
          for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i) == mItem) mItems.remove(i);
          }
        }
        item.quantity += mItem.quantity;
        item.packages = (int) Math.floor(item.quantity / mMerchandise.packageSize);

        return true;
      }
    }

    return false;
  }

  /**
   * Colours the whole text red or removes the shared span. The span is attached to the current
   * text, so it covers what the field holds now.
   */
  protected void setWarningSpan(EditText field, boolean invalid) {
    final Editable text = field.getText();

    if (invalid) {
      text.setSpan(mInvalidInputSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else {
      text.removeSpan(mInvalidInputSpan);
    }
  }

  protected void setAmountColor() {
    final double amount = Convert.toDouble(txtAmount.getText());

    // Negative amounts are always flagged. Amounts above available stock are flagged only under
    // limited amounts, and never for type 1 merchandise.
    final boolean invalid
        = (amount < 0) || (mLimitedAmounts && mMerchandise.type != 1
                           && amount > mMerchandise.quantity);

    setWarningSpan(txtAmount, invalid);
  }

  protected void setPriceDiscountMarginColor() {
    final double price = Convert.toDouble(txtNetPrice.getText());
    final double discount = Convert.toDouble(txtDiscount.getText());
    final double margin = Convert.toDouble(txtMargin.getText());

    // A positive price is flagged when below a positive minimum price or a positive purchase
    // price. Zero is accepted only when getZeroPriceControl() is true, and negative prices are
    // always flagged. The net and gross fields share the price flag.
    boolean invalidPrice
        = (price > 0)
          ? ((mMerchandise.minPrice > 0 && price < mMerchandise.minPrice)
             || (mMerchandise.purchasePrice > 0 && price < mMerchandise.purchasePrice))
          : !(price == 0 && mProfile.getZeroPriceControl());
    // The discount is checked only with a positive price and base, against the range from the
    // profile minimum to the lower of the two maxima.
    final boolean invalidDiscount
        = price > 0 && mBasePrice > 0 && (discount < mProfile.getMinDiscount()
                                          || discount > Math.min(mMerchandise.maxDiscount, mProfile.getMaxDiscount()));
    final boolean invalidMargin
        = (mMerchandise.purchasePrice > 0 && margin < mMerchandise.minMargin);

    setWarningSpan(txtNetPrice, invalidPrice);
    setWarningSpan(txtGrossPrice, invalidPrice);
    setWarningSpan(txtDiscount, invalidDiscount);
    setWarningSpan(txtMargin, invalidMargin);
  }

  protected void setPaidColor() {
    final double paid = Convert.toDouble(txtPaid.getText());

    // Paid must lie between 0 and the absolute account value. For example, with a value of −120
    // any amount from 0 to 120 is valid.
    final boolean invalid = (paid < 0 || paid > Math.abs(mAccount.value));

    setWarningSpan(txtPaid, invalid);
  }

  /**
   * Writes the amount field only when updateField is set. The packages count is always refreshed
   * as floor(amount / packageSize), so 25 with a package size of 12 gives 2.
   */
  protected void setAmount(double amount, boolean updateField) {
    mSuspend = true;

    if (updateField) {
      if (mIntegerAmounts) {
        txtAmount.setText(Integer.toString((int) amount));
      } else {
        txtAmount.setText(Calculations.roundQuantity(Double.valueOf(amount)).toString());
      }
      txtAmount.selectAll();
    }
    txtPackages.setText(Integer.toString((int) Math.floor(amount / mMerchandise.packageSize)));
    setAmountColor();

    mSuspend = false;
  }

  /**
   * The amount becomes packageSize × packages. For example, 3 packages of 12 give 36, truncated to
   * an int under integer amounts. The packages field is rewritten only when updateField is set.
   */
  protected void setPackages(int packages, boolean updateField) {
    mSuspend = true;

    if (mIntegerAmounts) {
      txtAmount.setText(Integer.toString((int) (mMerchandise.packageSize * packages)));
    } else {
      txtAmount.setText(Calculations.roundQuantity(Double.valueOf(mMerchandise.packageSize * packages)).toString());
    }
    if (updateField) {
      txtPackages.setText(Integer.toString(packages));
      txtPackages.selectAll();
    }
    setAmountColor();

    mSuspend = false;
  }

  /**
   * Rounds the given price and derives the other of net or gross through the tax rate. The
   * discount is computed against mBasePrice, and the margin against the purchase price when both
   * it and the net price are positive. The field the value came from is rewritten only with
   * updateField, and all others always. It does nothing outside priced mode.
   */
  protected void setPrice(double price, boolean isGrossValue, boolean updateField) {
    if (mMode != 0) return;

    mSuspend = true;

    BigDecimal grossPrice, netPrice;

    if (isGrossValue) {
      grossPrice = Calculations.round(price);
      netPrice = Calculations.getNetPrice(grossPrice, mMerchandise.taxRate);
    } else {
      netPrice = Calculations.round(price);
      grossPrice = Calculations.getGrossPrice(netPrice, mMerchandise.taxRate);
    }
    final BigDecimal discount = Calculations.getDiscount(netPrice, mBasePrice);
    BigDecimal margin = (mCommonMargin) ? BigDecimal.ZERO : Calculations.HUNDRED;
    if (mMerchandise.purchasePrice > 0 && netPrice.signum() > 0)
      margin = Calculations.getMargin(netPrice, mMerchandise.purchasePrice, mCommonMargin);

    if (isGrossValue) {
      if (updateField) {
        txtGrossPrice.setText(grossPrice.toString());
        txtGrossPrice.selectAll();
      }
      txtNetPrice.setText(netPrice.toString());
    } else {
      if (updateField) {
        txtNetPrice.setText(netPrice.toString());
        txtNetPrice.selectAll();
      }
      txtGrossPrice.setText(grossPrice.toString());
    }
    txtDiscount.setText(discount.toString());
    txtMargin.setText(margin.toString());

    setPriceDiscountMarginColor();

    mSuspend = false;
  }

  /**
   * Derives the net price from the percentage and mBasePrice, then gross and margin from it. A
   * percentage above 100 is clamped and the field is forcibly rewritten. With a zero base the
   * shown discount is 0.
   */
  protected void setDiscount(double pct, boolean updateField) {
    if (mMode != 0) return;

    mSuspend = true;

    if (pct > 100) {
      pct = 100;
      updateField = true;
    }

    BigDecimal netPrice;

    final BigDecimal discount = (mBasePrice != 0) ? Calculations.round(Double.valueOf(pct)) : BigDecimal.ZERO;
    netPrice = Calculations.getPriceFromDiscount(pct, mBasePrice);
    final BigDecimal grossPrice = Calculations.getGrossPrice(netPrice, mMerchandise.taxRate);
    BigDecimal margin = (mCommonMargin) ? BigDecimal.ZERO : Calculations.HUNDRED;
    if (mMerchandise.purchasePrice > 0 && netPrice.signum() > 0)
      margin = Calculations.getMargin(netPrice, mMerchandise.purchasePrice, mCommonMargin);

    txtNetPrice.setText(netPrice.toString());
    txtGrossPrice.setText(grossPrice.toString());
    if (updateField) {
      txtDiscount.setText(discount.toString());
      txtDiscount.selectAll();
    }
    txtMargin.setText(margin.toString());

    setPriceDiscountMarginColor();

    mSuspend = false;
  }

  /**
   * Derives net and gross from the margin and the purchase price, and the discount from that net
   * price. Without a purchase price both prices stay 0, and without a base price the discount
   * stays 0. A non-common margin of 100 or more is capped at 99.99 and the field is rewritten.
   */
  protected void setMargin(double pct, boolean updateField) {
    if (mMode != 0) return;

    mSuspend = true;

    if (!mCommonMargin && pct >= 100) {
      pct = 99.99;
      updateField = true;
    }

    final BigDecimal margin = Calculations.round(pct);

    BigDecimal netPrice = BigDecimal.ZERO;
    BigDecimal grossPrice = BigDecimal.ZERO;
    if (mMerchandise.purchasePrice > 0) {
      netPrice = Calculations.getPriceFromMargin(margin, mMerchandise.purchasePrice, mCommonMargin);
      grossPrice = Calculations.getGrossPrice(netPrice, mMerchandise.taxRate);
    }
    BigDecimal discount = BigDecimal.ZERO;
    if (mBasePrice > 0) {
      discount = Calculations.getDiscount(netPrice, Double.valueOf(mBasePrice));
    }

    txtNetPrice.setText(netPrice.toString());
    txtGrossPrice.setText(grossPrice.toString());
    txtDiscount.setText(discount.toString());
    if (updateField) {
      txtMargin.setText(margin.toString());
      txtMargin.selectAll();
    }

    setPriceDiscountMarginColor();

    mSuspend = false;
  }

  /**
   * Hidden fields become INVISIBLE, keeping their layout space, and stop taking focus. Focus first
   * moves to the visible price field, so it is not left on a hidden view. The visibility checks
   * make repeated calls do nothing.
   */
  protected void setShowDiscount(boolean showDiscount) {
    if (showDiscount) {
      if (lblDiscount.getVisibility() != View.VISIBLE) {
        lblDiscount.setVisibility(View.VISIBLE);
        txtDiscount.setVisibility(View.VISIBLE);
        txtDiscount.setFocusableInTouchMode(true);
      }
    } else {
      if (lblDiscount.getVisibility() == View.VISIBLE) {
        if (txtDiscount.isFocused()) {
          (mShowGrossPrices ? txtGrossPrice : txtNetPrice).requestFocus();
        }
        lblDiscount.setVisibility(View.INVISIBLE);
        txtDiscount.setVisibility(View.INVISIBLE);
        txtDiscount.setFocusable(false);
      }
    }
  }

  /**
   * Same show and hide rules as setShowDiscount, applied to the margin label and field.
   */
  protected void setShowMargin(boolean showMargin) {
    if (showMargin) {
      if (lblMargin.getVisibility() != View.VISIBLE) {
        lblMargin.setVisibility(View.VISIBLE);
        txtMargin.setVisibility(View.VISIBLE);
        txtMargin.setFocusableInTouchMode(true);
      }
    } else {
      if (lblMargin.getVisibility() == View.VISIBLE) {
        if (txtMargin.isFocused()) {
          (mShowGrossPrices ? txtGrossPrice : txtNetPrice).requestFocus();
        }
        lblMargin.setVisibility(View.INVISIBLE);
        txtMargin.setVisibility(View.INVISIBLE);
        txtMargin.setFocusable(false);
      }
    }
  }

  /**
   * Swaps which price field is visible, carries focus across and points the forward focus from the
   * amount field (the returns field on DDZ) at the visible one. Reference prices are converted to
   * gross, or back to rounded net. It returns early when the state is unchanged.
   */
  protected void setShowGrossPrices(boolean showGross) {
    if (mShowGrossPrices == showGross) return;
    mShowGrossPrices = showGross;

    if (mShowGrossPrices) {
      final boolean netPriceIsFocused = txtNetPrice.isFocused();
      lblPrice.setText(R.string.amount_gross_price);
      txtNetPrice.setVisibility(View.GONE);
      txtGrossPrice.setVisibility(View.VISIBLE);
      if (netPriceIsFocused)
        txtGrossPrice.requestFocus();
      ViewUtils.setNextFocusForwardId(
          (mDocument.type != DocumentType.DDZ) ? txtAmount : txtReturns, R.id.txtGrossPrice);

      txtPurchasePrice.setText(
          Calculations.getGrossPrice(Double.valueOf(mMerchandise.purchasePrice),
              Double.valueOf(mMerchandise.taxRate)).toString());
      txtMinPrice.setText(
          Calculations.getGrossPrice(Double.valueOf(mMerchandise.minPrice),
              Double.valueOf(mMerchandise.taxRate)).toString());
      txtBasePrice.setText(
          Calculations.getGrossPrice(Double.valueOf(mBasePrice), Double.valueOf(mMerchandise.taxRate)).toString());
      if (mItemHistory != null) {
        txtHistoricalPrice.setText(
            Calculations.getGrossPrice(Double.valueOf(mItemHistory.netPrice),
                Double.valueOf(mMerchandise.taxRate)).toString());
      }
    } else {
      final boolean grossPriceIsFocused = txtGrossPrice.isFocused();
      lblPrice.setText(R.string.amount_net_price);
      txtNetPrice.setVisibility(View.VISIBLE);
      txtGrossPrice.setVisibility(View.GONE);
      if (grossPriceIsFocused)
        txtNetPrice.requestFocus();
      ViewUtils.setNextFocusForwardId(
          (mDocument.type != DocumentType.DDZ) ? txtAmount : txtReturns, R.id.txtNetPrice);

      txtPurchasePrice.setText(Calculations.round(Double.valueOf(mMerchandise.purchasePrice)).toString());
      txtMinPrice.setText(Calculations.round(Double.valueOf(mMerchandise.minPrice)).toString());
      txtBasePrice.setText(Calculations.round(Double.valueOf(mBasePrice)).toString());
      if (mItemHistory != null) {
        txtHistoricalPrice.setText(Calculations.round(Double.valueOf(mItemHistory.netPrice)).toString());
      }
    }
  }

  /**
   * Shows or hides the reference price rows together. Discount and margin are shown only when
   * parameters are on and their base value (base price or purchase price) is positive. It returns
   * early when unchanged.
   */
  protected void setShowPriceParams(boolean showParams) {
    if (mShowPriceParams == showParams) return;
    mShowPriceParams = showParams;

    setShowDiscount(mShowPriceParams && mBasePrice > 0);
    setShowMargin(mShowPriceParams && mMerchandise.purchasePrice > 0);

    final int visibility = (mShowPriceParams) ? View.VISIBLE : View.GONE;

    lblPurchasePrice.setVisibility(visibility);
    txtPurchasePrice.setVisibility(visibility);
    lblMinPrice.setVisibility(visibility);
    txtMinPrice.setVisibility(visibility);
    lblBasePrice.setVisibility(visibility);
    txtBasePrice.setVisibility(visibility);
    lblMaxDiscount.setVisibility(visibility);
    txtMaxDiscount.setVisibility(visibility);
    lblMinMargin.setVisibility(visibility);
    txtMinMargin.setVisibility(visibility);
  }

  /**
   * The tag changes only on the positive button. An empty text is accepted here and turned into
   * null by store. Line breaks and tabs are refused as input.
   */
  protected void addTag() {
    final DialogInterface.OnClickListener onClickListener
        = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
          dialog.dismiss();
          mTag = ((InputDialog) dialog).getText();
        } else {
          dialog.cancel();
        }
      }
    };

    final InputDialog dialog = new InputDialog(this);

    dialog.setTitle(R.string.title_tag);
    dialog.setHint(R.string.hint_enter_tag);
    dialog.setText(mTag);
    dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    dialog.setInvalidChars("\n\r\t");
    dialog.setCanceledOnTouchOutside(true);
    dialog.setOnClickListener(onClickListener);
    dialog.setMultiLineStyle(true);
    dialog.setAllowEmpty(true);
    dialog.show();
  }

  /**
   * The history list is unavailable under license type 'L' and when no history entry was found at
   * start-up. Picking an entry fills the amount only while it is 0, and sets the net price unless
   * the document is PR with a formal price.
   */
  protected void addHistorical() {
    if (License.getType() == 'L') {
      Toast.show(this, R.string.toast_license_limited);
      return;
    }
    if (mItemHistory == null) {
      Toast.show(this, R.string.toast_no_history);
      return;
    }

    final ItemHistoryAdapter adapter
        = new ItemHistoryAdapter(this, mDb.getItemHistory(mDocument.entityId, mMerchandise.id), mIntegerAmounts);
    final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        final ItemHistory entry = (ItemHistory) adapter.getItem(which);

        if (entry != null) {
          if (Convert.toDouble(txtAmount.getText()) == 0) {
            setAmount(entry.quantity, true);
          }
          if (mDocument.type != DocumentType.PR || !(mMerchandise.formalPrice > 0)) {
            mLastChangeType = 2;
            setPrice(entry.netPrice, false, true);
          }

          Toast.show(AmountActivity.this, R.string.toast_item_history);
        }
      }
    };

    final ListDialog dialog = new ListDialog(this);

    dialog.setTitle(R.string.title_select_date);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setOnClickListener(onClickListener);
    dialog.setAdapter(adapter);
    dialog.show();
  }

  /**
   * Opens the details screen for the merchandise, or for the account in settlement mode, passing
   * its uid as ROWID.
   */
  protected void showDetails() {
    final Intent intent;
    final long rowId;

    if (mMode != 2) {
      intent = new Intent(this, MerchandiseDetailsActivity.class);
      rowId = mMerchandise.uid;
    } else {
      intent = new Intent(this, AccountsDetailsActivity.class);
      rowId = mAccount.uid;
    }

    intent.putExtra("com.mayer.esale.extra.ROWID", rowId);
    startActivity(intent);
  }

  /**
   * The adapter is built over mFeatureValues, which initFeatures fills only for predefined
   * features. That is also the only case in which it enables the button.
   */
  protected void showFeatures() {
    final ArrayAdapter<String> adapter
        = new ArrayAdapter<String>(this, R.layout.listitem_single, mFeatureValues);
    final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        final ListDialog listDialog = (ListDialog) dialog;
        final String value = (String) listDialog.getAdapter().getItem(which);

        txtFeature.setText(value);
        txtFeature.selectAll();
      }
    };

    final ListDialog dialog = new ListDialog(this);

    dialog.setTitle(R.string.title_select_feature);
    dialog.setSelectedItemPosition(findFeature(txtFeature.getText()));
    dialog.setCanceledOnTouchOutside(true);
    dialog.setOnClickListener(onClickListener);
    dialog.setAdapter(adapter);
    dialog.show();
  }

  /**
   * The chosen list's price is applied as a net price. mPriceNumber and mBasePrice stay unchanged,
   * so the discount is still measured against the original base.
   */
  protected void showPriceList() {
    final PriceAdapter adapter = new PriceAdapter(this, mPrices, mMerchandise);
    final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        final ListDialog listDialog = (ListDialog) dialog;
        final Price price = (Price) listDialog.getAdapter().getItem(which);
        final double value = mMerchandise.getPrice(price.number);

        mLastChangeType = 2;
        setPrice(value, false, true);
      }
    };

    final ListDialog dialog = new ListDialog(this);

    dialog.setTitle(R.string.title_select_price);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setOnClickListener(onClickListener);
    dialog.setAdapter(adapter);
    dialog.show();
  }

  /**
   * The isFinishing check stops a second store from a repeated key or tap. A zero amount or
   * payment removes an existing entry and finishes with RESULT_FIRST_USER, while it is rejected
   * for a new one. A valid save finishes with RESULT_OK.
   */
  protected void store() {
    if (isFinishing()) return;

    switch (mMode) {
      case 1: {
        final double amount = Convert.toDouble(txtAmount.getText());
        final int packages = Convert.toInt32(txtPackages.getText());

        // IN documents skip the amount checks entirely, so zero or negative amounts are saved as
        // entered.
        if (mDocument.type != DocumentType.IN) {
          if (amount < 0 || (mLimitedAmounts && amount > mMerchandise.quantity)) {
            txtAmount.requestFocus();
            Toast.show(this, R.string.toast_item_invalid_amount);
            return;
          }

          if (amount == 0) {
            if (mItem == null) {
              txtAmount.requestFocus();
              Toast.show(this, R.string.toast_item_invalid_amount);
            } else {
              mItems.remove(mItem);
              Toast.show(this, R.string.toast_item_removed);

              setResult(Activity.RESULT_FIRST_USER);
              finish();
            }

            return;
          }
        }

        String feature = null;
        if (mShowFeatures && mMerchandise.featureMaturity != 0) {
          feature = txtFeature.getText().toString().replaceAll("(\r\n|\r|\n|\n\r|\t)", " ");
          if (TextUtils.isEmpty(feature)) {
            feature = null;
          }
          // A strict feature is required only when maturity is 2 and the document type enforces
          // features. Focus is not moved to a field that cannot be typed into.
          if (mMerchandise.featureMaturity == 2
              && mDocument.type.hasStrictFeatures()
              && feature == null) {
            if (mMerchandise.featureType != 2)
              txtFeature.requestFocus();
            Toast.show(this, R.string.toast_item_invalid_feature);
            return;
          }
        }
        if (TextUtils.isEmpty(mTag)) {
          mTag = null;
        }

        boolean addToList = false;
        if (mItem == null) {
          mItem = new Item(mDocument, mMerchandise);
          addToList = true;
        }
        mItem.quantity = amount;
        mItem.packages = packages;
        mItem.basePrice = mBasePrice;
        // Quantity items carry no discount. Their net price is the base, or 0.0 for WG documents,
        // where gross is 0.0 as well.
        mItem.netPrice = (mDocument.type == DocumentType.WG) ? 0.0 : mBasePrice;
        mItem.grossPrice = (mDocument.type != DocumentType.WG)
                           ? Calculations.getGrossPrice(Double.valueOf(mItem.netPrice),
                                 Double.valueOf(mMerchandise.taxRate)).doubleValue()
                           : 0.0;
        mItem.discount = 0.0;
        mItem.netPriceCut = mItem.grossPriceCut = 0.0;
        mItem.description = mTag;
        mItem.priceNumber = mPriceNumber;
        mItem.featureValue = feature;

        if (!consolidate() && addToList) {
          mItems.add(mItem);
        }
        Toast.show(this, R.string.toast_item_stored);

        break;
      }

      case 2: {
        final double paid = Convert.toDouble(txtPaid.getText());

        if (paid < 0 || paid > Math.abs(mAccount.value)) {
          txtPaid.requestFocus();
          Toast.show(this, R.string.toast_settlement_invalid_paid);
          return;
        }

        if (paid == 0) {
          if (mSettlement == null) {
            txtPaid.requestFocus();
            Toast.show(this, R.string.toast_settlement_invalid_paid);
          } else {
            mSettlements.remove(mSettlement);
            Toast.show(this, R.string.toast_settlement_removed);

            setResult(Activity.RESULT_FIRST_USER);
            finish();
          }

          return;
        }

        // A new settlement joins the document list only here, once the payment is valid.
        if (mSettlement == null) {
          mSettlement = new Settlement(mDocument, mAccount);
          mSettlement.value = paid;
          mSettlements.add(mSettlement);
        } else {
          mSettlement.value = paid;
        }
        Toast.show(this, R.string.toast_settlement_stored);

        break;
      }

      default: {
        final double amount = Convert.toDouble(txtAmount.getText());
        final double returns;
        if (txtReturns != null) {
          returns = Convert.toDouble(txtReturns.getText());
        } else {
          returns = 0;
        }
        final int packages = Convert.toInt32(txtPackages.getText());

        // The limit check ignores returns. A line with zero sold but non-zero returned quantity is
        // still stored.
        if (amount < 0 || (mLimitedAmounts && amount > mMerchandise.quantity)) {
          txtAmount.requestFocus();
          Toast.show(this, R.string.toast_item_invalid_amount);
          return;
        }
        if (amount == 0 && returns == 0) {
          if (mItem == null) {
            txtAmount.requestFocus();
            Toast.show(this, R.string.toast_item_invalid_amount);
          } else {
            mItems.remove(mItem);
            Toast.show(this, R.string.toast_item_removed);

            setResult(Activity.RESULT_FIRST_USER);
            finish();
          }

          return;
        }

        final double discount = Convert.toDouble(txtDiscount.getText());
        final double netPrice = Convert.toDouble(txtNetPrice.getText());
        final double grossPrice = Convert.toDouble(txtGrossPrice.getText());
        // Checks run in order: discount range (when discount control is on and a base exists),
        // minimum price, minimum margin, then purchase price. The first failure focuses the field
        // and aborts. A negative price always fails, and zero passes only when
        // getZeroPriceControl() is true.
        if (netPrice > 0) {
          if (mProfile.getDiscountControl() && mBasePrice > 0) {
            if (discount > Math.min(mMerchandise.maxDiscount, mProfile.getMaxDiscount())) {
              txtDiscount.requestFocus();
              Toast.show(this, R.string.toast_item_invalid_discount_max);
              return;
            } else if (discount < mProfile.getMinDiscount()) {
              txtDiscount.requestFocus();
              Toast.show(this, R.string.toast_item_invalid_discount_min);
              return;
            }
          }
          if (mProfile.getMinPriceControl()
              && mMerchandise.minPrice > 0 && netPrice < mMerchandise.minPrice) {
            (mShowGrossPrices ? txtGrossPrice : txtNetPrice).requestFocus();
            Toast.show(this, R.string.toast_item_invalid_min_price);
            return;
          }
          if (mMerchandise.purchasePrice > 0) {
            final double margin = Convert.toDouble(txtMargin.getText());
            if (mProfile.getMarginControl() && margin < mMerchandise.minMargin) {
              txtMargin.requestFocus();
              Toast.show(this, R.string.toast_item_invalid_margin_min);
              return;
            } else if (mProfile.getPriceControl() && netPrice < mMerchandise.purchasePrice) {
              (mShowGrossPrices ? txtGrossPrice : txtNetPrice).requestFocus();
              Toast.show(this, R.string.toast_item_invalid_purchase_price);
              return;
            }
          }
        } else if (netPrice != 0) {
          (mShowGrossPrices ? txtGrossPrice : txtNetPrice).requestFocus();
          Toast.show(this, R.string.toast_item_invalid_price);
          return;
        } else if (!mProfile.getZeroPriceControl()) {
          (mShowGrossPrices ? txtGrossPrice : txtNetPrice).requestFocus();
          Toast.show(this, R.string.toast_item_invalid_price);
          return;
        }

        String feature = null;
        if (mShowFeatures && mMerchandise.featureMaturity != 0) {
          feature = txtFeature.getText().toString().replaceAll("(\r\n|\r|\n|\n\r|\t)", " ");
          if (TextUtils.isEmpty(feature)) {
            feature = null;
          }
          if (mMerchandise.featureMaturity == 2
              && mDocument.type.hasStrictFeatures()
              && feature == null) {
            if (mMerchandise.featureType != 2)
              txtFeature.requestFocus();
            Toast.show(this, R.string.toast_item_invalid_feature);
            return;
          }
        }
        if (TextUtils.isEmpty(mTag)) {
          mTag = null;
        }

        boolean addToList = false;
        if (mItem == null) {
          mItem = new Item(mDocument, mMerchandise);
          addToList = true;
        }
        mItem.quantity = amount;
        mItem.returnedQuantity = returns;
        mItem.packages = packages;
        mItem.basePrice = mBasePrice;
        mItem.netPrice = Calculations.round(netPrice).doubleValue();
        mItem.grossPrice = Calculations.round(grossPrice).doubleValue();
        mItem.discount = discount;
        // The price cuts are derived from the rounded net price and the base price, then converted
        // to gross with the item's tax rate.
        mItem.netPriceCut = Calculations.getDiscountValue(mItem.netPrice, mItem.basePrice).doubleValue();
        mItem.grossPriceCut = Calculations.getGrossDiscountValue(mItem.netPriceCut, mItem.taxRate).doubleValue();
        mItem.description = mTag;
        mItem.priceNumber = mPriceNumber;
        mItem.featureValue = feature;
        // A price equal to the base records change type 0, whatever field the user last touched.
        if (mItem.netPrice != mBasePrice) {
          mItem.changeType = mLastChangeType;
        } else {
          mItem.changeType = 0;
        }
        if (mShowAgreements && mDocument.type.isSellingType()) {
          mItem.agreementType = cmbAgreement.getSelectedItemPosition() - 1;
        }

        if (!consolidate() && addToList) {
          mItems.add(mItem);
        }
        Toast.show(this, R.string.toast_item_stored);

        break;
      }
    }

    setResult(Activity.RESULT_OK);
    finish();
  }
}
