package activities;

import activities.details.AccountsDetailsActivity;
import activities.details.MerchandiseDetailsActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import barcode.BarcodePreferences;
import barcode.BarcodeReader;
import barcode.BarcodeReaderFactory;
import barcode.BarcodeReaderModel;

import com.mayer.esale.R;

import data.Client;
import data.DatabaseFilter;
import data.Document;
import data.DocumentEntity;
import data.DocumentType;
import data.Item;
import data.Settlement;

import dialogs.MessageDialog;

import helpers.IntentUtils;
import helpers.License;
import helpers.SharedObject;
import helpers.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity for selection of entity (account or item) used during transaction process.
 */
public final class TransactionActivity extends FilterActivity implements BarcodeReader.OnBarcodeReceivedListener {

  /*
   * Constant filter input process fields.
   */
  protected InputMethodEnforcer mInputEnforcer;
  
  /*
   * Transaction process fields.
   */
  protected Document mDocument;
  protected DocumentEntity mDocumentEntity;
  
  /*
   * Barcode reader fields.
   */
  protected BarcodeReader mBarcodeReader;
  
  /*
   * Profile limit fields.
   */
  protected int mMaxSettlements, mMaxItems;
  
  /**
   * The document comes from SharedObject when a previous activity shared it, otherwise from the
   * saved state; with neither, onCreate throws before any UI is built. mTable is chosen before
   * super.onCreate, and everything after that call reads mPrefs, mProfile and the views.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (SharedObject.contains("document")) {
      // Restore shared object from previous activity.
      mDocument = (Document) SharedObject.get("document");
      // mDocumentEntity may stay null here; getConstantConstraints checks it for null on the
      // merchandise path only.
      mDocumentEntity = (DocumentEntity) SharedObject.get("entity");
    } else if (savedInstanceState != null) {
      // Restore document from previous instance.
      mDocument = (Document) savedInstanceState.getSerializable("SAVED_DOCUMENT");
      // After a restart from saved state, the restored objects are put back under the same keys so
      // nested activities find them as they would in the SharedObject branch.
      mDocumentEntity = (DocumentEntity) savedInstanceState.getSerializable("SAVED_DOCUMENT_ENTITY");
      
      // Put shared object for nested activities.
      SharedObject.put("document", mDocument);
      SharedObject.put("entity", mDocumentEntity);
    }
    
    if (mDocument == null) {
      throw new NullPointerException("Document is null");
    }
    
    // Set correct table.
    mTable = (mDocument.type.isCashType() ? "ROZRACHUNKI" : "TOWARY");
    
    super.onCreate(savedInstanceState);
    
    // Keep soft input on filter text box, if requested.
    if (mPrefs.getConstantFilterInput()) mInputEnforcer = new InputMethodEnforcer(txtOmnibox);
    
    // On the ROZRACHUNKI path no barcode reader is created, so mBarcodeReader stays null and every
    // reader call below is skipped.
    if ("ROZRACHUNKI".equalsIgnoreCase(mTable)) {
      mMaxSettlements = mProfile.getMaxSettlements();
      
      setTitle(R.string.title_transaction_accounts);
      empty.setText(R.string.empty_accounts);
      fvFooter.setButton(0, R.string.footer_settle, R.drawable.ic_menu_add_settlement);
    } else {
      mMaxItems = mProfile.getMaxItems();
      
      // Initialize barcode reader.
      mBarcodeFormats = mPrefs.getRawBarcodeFormats();
      BarcodePreferences prefs = mPrefs.getBarcodePreferences();
      // create may return null, and every later use of the reader is guarded for that.
      mBarcodeReader = BarcodeReaderFactory.create(this, prefs);
      if (mBarcodeReader != null) mBarcodeReader.setOnBarcodeReceivedListener(this);
      
      // Share discount sequence from preferences, unless profile prioritizes discounts.
      if (!mProfile.getPrioritizedDiscounts())
        SharedObject.put("discount-sequence", mPrefs.getDiscountSequence());
      
      setTitle(R.string.title_transaction_merchandise);
      empty.setText(R.string.empty_merchandise);
      
      // Customize filter button based on barcode reader.
      if (!TextUtils.isEmpty(mBarcodeFormats) && 
          prefs.model == BarcodeReaderModel.CAMERA && 
          IntentUtils.isIntentAvailable(this, new Intent("com.google.zxing.client.android.SCAN"))) {
        
        // The second drawable level is used only with a camera reader, a non-empty format list and
        // an available scan intent.
        bFilterNew.setImageLevel(1); // Switch to second level of drawable.
      }
      
      fvFooter.setButton(0, R.string.footer_add, R.drawable.ic_menu_add_item);
    }
    fvFooter.setButton(3, R.string.footer_details, R.drawable.ic_menu_details);
    fvFooter.setButton(4, R.string.footer_next, R.drawable.ic_menu_next);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Focus is restored whatever the result code was, so the operator can type the next filter
      // right away.
      case R.id.request_amount:
        // Reset selection and lock on filter text box, if selected.
        if (mInputEnforcer != null) {
          txtOmnibox.selectAll();
          txtOmnibox.requestFocus();
          txtOmnibox.post(mInputEnforcer);
        }
        
        break;
      
      case R.id.request_barcode_scan:
        if (resultCode != RESULT_OK) break;
        
        String contents = data.getStringExtra("SCAN_RESULT");
        String format = data.getStringExtra("SCAN_RESULT_FORMAT");
        
        // Handle scanned QR or barcode.
        onBarcodeReceived(contents, format);
        break;
        
      case R.id.request_transaction:
        if (resultCode != RESULT_OK) break;
        
        // Checkout completed, finish this activity to return new document.
        setResult(RESULT_OK);
        finish();
        break;
        
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // The reader is enabled only between onResume and onPause.
    if (mBarcodeReader != null) mBarcodeReader.setEnabled(true);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    // Save document instances so they're not lost on configuration change.
    outState.putSerializable("SAVED_DOCUMENT", mDocument);
    outState.putSerializable("SAVED_DOCUMENT_ENTITY", mDocumentEntity);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    
    if (mBarcodeReader != null) mBarcodeReader.setEnabled(false);
    
    // The discount sequence is removed only when finishing, so pauses for nested activities keep
    // it available.
    if (isFinishing()) {
      SharedObject.remove("discount-sequence");
    }
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    if (mBarcodeReader != null) mBarcodeReader.release();
  }
  
  /*
   * onBarcodeReceivedListener
   */
  @Override
  public void onBarcodeReceived(String contents, String format) {
    // Null contents are ignored; the trimmed value is used both for the lookup and for the filter.
    if (contents == null) return;
    
    // Trim contents, some barcode scanners append space at the end.
    contents = contents.trim();
    
    Cursor c = null;
    try {
      mSql.setLength(0);
      mSql.append("SELECT rowid FROM towary WHERE barkod = ?");
      // Each constant constraint is wrapped in parentheses so an OR inside one, such as "stan > 0
      // OR typ = 1", cannot bind to the barcode condition.
      for (String preset : mConstantConstraints) 
        mSql.append(" AND ").append('(').append(preset).append(')');
      c = mDb.executeCursor(mSql, contents);
      
      c.moveToNext();
      // The decision rests on getCount: zero matches shows a toast, one is added directly, and
      // more than one narrows the list by barcode.
      switch (c.getCount()) {
        case 0:
          // Nothing found, display information.
          Toast.show(this, R.string.toast_merchandise_not_found);
          break;
          
        case 1:
          // Exactly one merchandise found, add it directly.
          long id = c.getLong(0);
          add(id);
          break;
        
        default:
          // Filter by scanned barcode.
          setFilter(new DatabaseFilter("TOWARY", "Barkod", contents, 3, 0));
          break;
      }
    } finally {
      if (c != null) c.close();
    }
  }
  
  /*
   * OnItemClickListener
   */
  @Override
  public void onItemDoubleClick(AdapterView<?> parent, View view, int position, long id) {
    add(id);
  }
  
  /*
   * OnClickListener
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // getCheckedItemId gives Long.MIN_VALUE when nothing is checked, which add and showDetails
      // treat as "no selection".
      case R.id.bFooterA: add(lvList.getCheckedItemId()); break;
      case R.id.bFooterB:
      // B and C are consumed here so they never reach super.onClick.
      case R.id.bFooterC:
        break;
      case R.id.bFooterD: showDetails(lvList.getCheckedItemId()); break;
      case R.id.bFooterE: next(); break;
      default: super.onClick(v); break;
    }
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent evt) {
    // While the reader takes key events it sees them first; an event it handles is not dispatched
    // any further.
    if (mBarcodeReader != null && mBarcodeReader.isTakingKeyEvents()) {
      if (evt.dispatch(mBarcodeReader, null, null)) return true;
    }
    
    return super.dispatchKeyEvent(evt);
  }
  
  /**
   * Compares by towary.id against Item.merchId, not by rowid. Returns false when the document has
   * no item list.
   */
  protected boolean hasItem(long id) {
    ArrayList<Item> items = mDocument.getItems();
    if (items == null) return false;
    
    String erpID = mDb.executeString("SELECT id FROM towary WHERE rowid = ?", id);
    
    for (Item item : items) {
      if (TextUtils.equals(item.merchId, erpID))
        return true;
    }
    
    return false;
  }
  
  /**
   * Compares by rozrachunki.iderp against Settlement.erpId; returns false when the document has no
   * settlement list.
   */
  protected boolean hasSettlement(long id) {
    ArrayList<Settlement> settlements = mDocument.getSettlements();
    if (settlements == null) return false;
    
    String erpID = mDb.executeString("SELECT iderp FROM rozrachunki WHERE rowid = ?", id);
    
    for (Settlement settlement : settlements) {
      if (TextUtils.equals(settlement.erpId, erpID))
        return true;
    }
    
    return false;
  }
  
  /*
   * FilterActivity implementation
   */
  
  @Override
  protected ArrayList<String> getConstantConstraints() {
    ArrayList<String> constraints = new ArrayList<String>(2);
    
    if ("ROZRACHUNKI".equalsIgnoreCase(mTable)) {
      String id = mDocumentEntity.id;
      // The client id is quoted with sqlEscapeString because it is joined into the SQL text.
      constraints.add("idklienta = " + DatabaseUtils.sqlEscapeString(id));
      // KP lists only rows with positive dozaplaty; every other cash type lists only negative
      // ones.
      if (mDocument.type == DocumentType.KP) {
        constraints.add("dozaplaty > 0");
      } else {
        constraints.add("dozaplaty < 0");
      }
      constraints.add("nowy = 0");
    } else {
      
      // For selling documents with promotional items shown, use promotion filter as default.
      if (mDocument.type.isSellingType() && mProfile.getShowPromotional())
        mCurrentFilter = new DatabaseFilter("TOWARY", "Promocja", "1", 0, 1);
      
      Client client = null;
      if (mDocumentEntity != null && !mDocument.type.isWarehouseType()) {
        // This cast assumes every non-warehouse document carries a Client entity; anything else
        // throws ClassCastException.
        client = (Client) mDocumentEntity;
        if (client.limited && !TextUtils.isEmpty(client.limitId))
          constraints.add("ido IN (SELECT idotowaru FROM ograniczenia WHERE idoklienta = " + DatabaseUtils.sqlEscapeString(client.limitId) + ")");
      }
      
      boolean limitAmounts = mDocument.type.isChangingAmounts(mProfile) && 
                             mDocument.type.hasLimitedAmounts(mProfile);
      
      boolean servicesEnabled = mProfile.getServiceDocumentTypes().contains(mDocument.type);
      
      // Amounts are never limited for DDZ documents.
      if (mDocument.type == DocumentType.DDZ) 
        limitAmounts = false;
      
      // Documents supporting services should allow them to be selected always.
      // If amounts are limited, simply provide extra condition with OR statement.
      if (!servicesEnabled) {
        if (limitAmounts) constraints.add("stan > 0");
        constraints.add("typ != 1");
      } else if (limitAmounts) {
        constraints.add("stan > 0 OR typ = 1");
      }
    }
    
    return constraints;
  }
  
  @Override
  protected DatabaseFilter[] getPredefinedFilters() {
    if ("ROZRACHUNKI".equalsIgnoreCase(mTable)) {
      return new DatabaseFilter[] {
          new DatabaseFilter("ROZRACHUNKI", "DoZaplaty", "0", 2, 1, R.string.filter_ROZRACHUNKI_1),
          new DatabaseFilter("ROZRACHUNKI", "DoZaplaty", "0", 0, 1, R.string.filter_ROZRACHUNKI_2),
          new DatabaseFilter("ROZRACHUNKI", "Nowy", "0", 0, 1, R.string.filter_ROZRACHUNKI_3),
          new DatabaseFilter("ROZRACHUNKI", "Nowy", "1", 0, 1, R.string.filter_ROZRACHUNKI_4),
        };
    } else if ("TOWARY".equalsIgnoreCase(mTable)) {
      return new DatabaseFilter[] {
        new DatabaseFilter("TOWARY", "Stan", "0", 2, 1, R.string.filter_TOWARY_1),
        new DatabaseFilter("TOWARY", "CenaT", "0", 2, 1, R.string.filter_TOWARY_2),
        new DatabaseFilter("TOWARY", "Cena", "0", 0, 1, R.string.filter_TOWARY_3),
        new DatabaseFilter("TOWARY", "Promocja", "1", 0, 1, R.string.filter_TOWARY_4),
        new DatabaseFilter("TOWARY", "VatStawka", "0", 0, 1, R.string.filter_TOWARY_5)
      };
    } else {
      return null;
    }
  }
  
  /**
   * Adds specific item to transaction.
   * 
   * @param id Rowid of account or merchandise to add.
   */
  protected void add(long id) {
    // Do nothing, if no account or merchandise was selected.
    if (id == Long.MIN_VALUE) {
      Toast.show(this, "ROZRACHUNKI".equalsIgnoreCase(mTable) ? R.string.toast_no_selection_account : R.string.toast_no_selection_merchandise);
      return;
    }
    
    // Perform check for maximum number of settlements or items.
    if (!"ROZRACHUNKI".equalsIgnoreCase(mTable)) {
      // n is the item count after this addition. With 5 items in quick sale and the item already
      // in the basket, n stays 5 and passes the unlicensed cap of 5; a new item gives 6 and is
      // refused.
      int n = mDocument.getItems().size();
      
      // In quick sale, merchandise already present in basket is not counted again.
      if (mProfile.getQuickSale() && hasItem(id)) n--;
      
      // Limit is increased by one for item THAT IS TO BE added.
      n++;
      
      // Check if maximum items in basket is reached and app requires registration or reached maximum limit present in profile.
      if (n > 5 && !License.isValid()) {
        Toast.show(this, R.string.toast_max_items);
        return;
      }
      
      // Non-positive maximum number of items in basket means no limit.
      int max = mMaxItems;
      // A non-positive mMaxItems means no limit.
      if (max > 0 && n > max) {
        Toast.show(this, R.string.toast_max_items);
        return;
      }
    } else {
      if (mMaxSettlements > 0) {
        // Calculate new amount of settlements and compare to max specified in profile.
        if (mDocument.getSettlements().size() + 1 > mMaxSettlements && !hasSettlement(id)) {
          Toast.show(this, R.string.toast_max_settlements);
          return;
        }
      }
    }
    
    if ("ROZRACHUNKI".equalsIgnoreCase(mTable)) {
      addImpl(id);
    } else {
      // Do not allow to add merchandise with locked selling.
      if (mDb.executeBoolean("SELECT blokada FROM towary WHERE rowid = ?", id)) {
        // Merchandise is locked.
        Toast.show(this, R.string.toast_merchandise_locked);
        return;
      }
      
      // Block merchandise requiring permissions the client doesn't have.
      if (mDocument.type.isSellingType()) {
        int required = mDb.executeInt("SELECT wymaganezezwolenia FROM towary WHERE rowid = ?", id);
        // Every required bit must be present. With required = 0b101 and permissions = 0b100, the
        // AND gives 0b100, so the item is refused.
        if ((((Client) mDocumentEntity).permissions & required) != required) {
          // Permissions don't match.
          Toast.show(this, R.string.toast_merchandise_no_permissions);
          return;
        }
      }
      
      // Display message associated with selected merchandise, if special column is defined in profile.
      String message = null;
      String column = mProfile.getMerchandiseMessageColumn();
      if (!TextUtils.isEmpty(column)) {
        try {
          // The column name is put into the SQL text as it is. Locale.US keeps the rowid digits
          // ASCII. An SQLiteException, for example a missing column, is only logged and the item
          // is added without a message.
          String sql = String.format(Locale.US, "SELECT %s FROM towary WHERE rowid = %d", column, id);
          message = mDb.executeString(sql);
        } catch (SQLiteException e) {
          e.printStackTrace();
        }
      }
      
      if (TextUtils.isEmpty(message)) {
        addImpl(id);
      } else {
        // Define message behaviour.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Dismiss, modal dialogs don't do that automatically.
            dialog.dismiss();
            
            addImpl(id);
          }
        };
        
        // Display modal information about selected merchandise in order for operator to read it.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.title_dialog_info);
        dialog.setMessage(message);
        dialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
        dialog.setPositiveButton(R.string.button_ok);
        dialog.setOnClickListener(listener);
        // The dialog cannot be cancelled, so it closes only through OK, which always continues to
        // addImpl.
        dialog.setCancelable(false);
        dialog.show();
      }
    }
  }
  
  /**
   * Launches actual activity that needs to be started in order to complete addition of entity to transaction.
   * 
   * @param id Rowid of account or merchandise to add.
   */
  protected void addImpl(long id) {
    Intent intent = new Intent(this, AmountActivity.class);
    intent.putExtra("com.mayer.esale.extra.ROWID", id);
    // The result returns under request_amount, which only restores filter focus.
    startActivityForResult(intent, R.id.request_amount);
  }
  
  /**
   * Displays account or merchandise details activity for specified rowid.
   * 
   * @param id Rowid of account or merchandise to display.
   */
  protected void showDetails(long id) {
    // Do nothing, if no account or merchandise was selected.
    if (id == Long.MIN_VALUE) {
      Toast.show(this, "ROZRACHUNKI".equalsIgnoreCase(mTable) ? R.string.toast_no_selection_account : R.string.toast_no_selection_merchandise);
      return;
    }
    
    // Display details of checked account or merchandise.
    Intent intent = new Intent(this, "ROZRACHUNKI".equalsIgnoreCase(mTable) ? AccountsDetailsActivity.class : MerchandiseDetailsActivity.class);
    intent.putExtra("com.mayer.esale.extra.ROWID", id);
    startActivity(intent);
  }
  
  /**
   * Proceeds to checkout procedure.
   */
  protected void next() {
    Intent intent = new Intent(this, CheckoutActivity.class);
    startActivityForResult(intent, R.id.request_transaction);
  }
  
  /**
   * Runnable implementation that makes sure that InputMethodManager is activated for view, that receives 
   * constant input from user. It reposts itself via View.post until the soft input is shown.
   */
  private static final class InputMethodEnforcer implements Runnable {

    /**
     * A weak reference lets the view be collected while this runnable is still posted; run then
     * stops.
     */
    private WeakReference<View> mView;
    private InputMethodManager mInputMethodManager;
    
    /**
     * Creates instance of enforcer with specified View as target.
     * 
     * @param view View to use as target for InputMethodManager.
     */
    public InputMethodEnforcer(View view) { 
      if (view == null) throw new IllegalArgumentException("View is null");
      mView = new WeakReference<View>(view);
      mInputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    @Override
    public void run() {
      View v = mView.get();
      if (v == null) return;
      
      // Reschedule, until InputMethodManager will report that it became visible.
      if (!mInputMethodManager.showSoftInput(v, 0)) {
        v.post(this);
      }
    }
    
  }

}
