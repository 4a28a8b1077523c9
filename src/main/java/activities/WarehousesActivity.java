package activities;

import activities.details.WarehousesDetailsActivity;

import adapters.DocumentTypeAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mayer.esale.R;

import data.DatabaseFilter;
import data.DocumentType;

import dialogs.ListDialog;

import helpers.License;
import helpers.Toast;
import helpers.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Activity for selection of warehouse, either to return it to the caller or to start a warehouse document.
 */
public final class WarehousesActivity extends FilterActivity {

  /*
   * Action logic fields.
   */
  protected boolean mIsActionPick;
  /**
   * -1 when the caller passed no rowid.
   */
  protected long mPickedId;
  protected long mLocalWarehouseId;
  
  /*
   * Document creation fields.
   */
  protected boolean mIgnoreLocks;
  protected ArrayList<DocumentType> mSupported;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The table must be set before super.onCreate, like in other filter activities.
    mTable = "MAGAZYNY";
    
    Intent intent = getIntent();
    mPickedId = intent.getLongExtra("com.mayer.esale.extra.ROWID", -1);
    mIgnoreLocks = intent.getBooleanExtra("com.mayer.esale.extra.IGNORE_LOCKS", false);
    mIsActionPick = Intent.ACTION_PICK.equals(intent.getAction());
    
    super.onCreate(savedInstanceState);
    
    empty.setText(R.string.empty_warehouses);
    
    // The local warehouse is the one whose skrot matches konfig.magid. Long.MIN_VALUE stands in
    // when there is no match.
    String local = mDb.executeString("SELECT magazyny.rowid FROM magazyny INNER JOIN konfig ON magazyny.skrot = konfig.magid");
    mLocalWarehouseId = local != null ? Long.parseLong(local) : Long.MIN_VALUE;
    
    if (!mIsActionPick) {
      fvFooter.setButton(3, R.string.footer_transaction, R.drawable.ic_menu_transaction);
      fvFooter.setButton(4, R.string.footer_details, R.drawable.ic_menu_details);
    } else {
      setTitle(R.string.title_select_warehouse);
      fvFooter.setVisibility(View.GONE);
    }
    
    // mSupported is built only outside pick mode. performTransaction, which reads it, is reached
    // only there, because the footer is hidden and double clicks return the pick.
    if (mIsActionPick) {
      lvList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      
      // Activate selected warehouse, if such value was passed to activity.
      if (mPickedId != -1) {
        int position = ViewUtils.findPositionById(lvList, mPickedId);
        lvList.setItemChecked(position, true);
        ViewUtils.ensureVisible(lvList, position);
      }
    } else {
      // Prepare set of supported warehouse document types.
      // Some license types don't support warehouse documents at all.
      char type = License.getType();
      // License types 'L' and 'S' get an empty list, so performTransaction shows the
      // unsupported-document toast.
      if (type != 'L' && type != 'S') {
        mSupported = mProfile.getDocumentTypes();
        // IN and LI are excluded even though the loop below keeps warehouse types.
        mSupported.remove(DocumentType.IN);
        mSupported.remove(DocumentType.LI);
        Iterator<DocumentType> i = mSupported.iterator();
        while (i.hasNext()) {
          if (!i.next().isWarehouseType())
            i.remove();
        }
      } else {
        mSupported = new ArrayList<DocumentType>();
      }
    }
  }
  
  /*
   * OnItemClickListener
   */
  @Override
  public void onItemDoubleClick(AdapterView<?> parent, View view, int position, long id) {
    // In pick mode the already selected warehouse and the local one are refused, and so is a
    // locked one unless the caller asked to ignore locks.
    if (mIsActionPick) {
      // In pick mode, return selected warehouse to previous activity. Otherwise start transaction.
      
      // Check, that warehouse is not the one already selected by caller.
      if (id == mPickedId) {
        Toast.show(this, R.string.toast_warehouse_already_selected);
        return;
      }
      
      // Check, that warehouse is different than local one.
      if (id == mLocalWarehouseId) {
        Toast.show(this, R.string.toast_warehouse_current);
        return;
      }
      
      // Check, that warehouse is not locked (blocked).
      if (!mIgnoreLocks && isWarehouseLocked(id)) {
        Toast.show(this, R.string.toast_warehouse_locked);
        return;
      }
      
      Intent intent = new Intent();
      intent.putExtra("com.mayer.esale.extra.ROWID", id);
      setResult(RESULT_OK, intent);
      finish();
    } else {
      performTransaction(id);
    }
  }
  
  /*
   * OnClickListener
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bFooterA: break;
      case R.id.bFooterB: break;
      case R.id.bFooterC: break;
      // D and E match footer slots 3 and 4 set in onCreate, transaction and details.
      case R.id.bFooterD: performTransaction(lvList.getCheckedItemId()); break;
      case R.id.bFooterE: showDetails(lvList.getCheckedItemId()); break;
      default: super.onClick(v); break;
    }
  }
  
  /**
   * Determines if selected warehouse is locked. 
   * 
   * @param id ID of warehouse to check.
   * @return True, if warehouse is locked, false otherwise.
   */
  protected boolean isWarehouseLocked(long id) {
    return mDb.executeBoolean("SELECT blokada FROM magazyny WHERE rowid = ?", id);
  }
  
  /*
   * FilterActivity implementation
   */
  
  @Override
  protected ArrayList<String> getConstantConstraints() {
    // Warehouses have no constant constraints.
    return null;
  }
  
  @Override
  protected DatabaseFilter[] getPredefinedFilters() {
    return new DatabaseFilter[] {
      new DatabaseFilter("MAGAZYNY", "Blokada", "1", 0, 1, R.string.filter_MAGAZYNY_1)
    };
  }
  
  /**
   * Initiates document transaction with selected warehouse.
   * 
   * @param id ID of selected warehouse.
   */
  protected void performTransaction(long id) {
    // Do nothing, if no warehouse was selected.
    if (id == Long.MIN_VALUE) {
      Toast.show(this, R.string.toast_no_selection_warehouse);
      return;
    }
    
    // Check, that warehouse is not locked (blocked).
    if (isWarehouseLocked(id)) {
      Toast.show(this, R.string.toast_warehouse_locked);
      return;
    }
    
    // Check, that document cannot be added at this time.
    if (isDocumentCreationLocked())
      return;
    
    // Check, that exchange is required.
    if (isExchangeRequired())
      return;
    
    // Return Toast with info, document cannot be created.
    if (mSupported.isEmpty()) {
      Toast.show(this, R.string.toast_document_unsupported);
      return;
    }
        
    // Check, that warehouse is different than local one.
    if (id == mLocalWarehouseId) {
      Toast.show(this, R.string.toast_warehouse_current);
      return;
    }
    
    // With a single supported type no dialog is shown. Otherwise `which` indexes mSupported, the
    // same list the adapter shows.
    if (mSupported.size() == 1) {
      performTransactionImpl(id, mSupported.get(0));
    } else {
      DocumentTypeAdapter adapter = new DocumentTypeAdapter(this, R.layout.listitem_single, true, mSupported);
      
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          performTransactionImpl(id, mSupported.get(which));
        }
      };
      
      ListDialog dialog = new ListDialog(this);
      dialog.setTitle(R.string.title_select_doc_type);
      dialog.setCanceledOnTouchOutside(true);
      dialog.setOnClickListener(listener);
      dialog.setAdapter(adapter);
      dialog.show();
    }
  }
  
  /**
   * Launches actual activity that needs to be started in order to complete transaction with warehouse.
   * 
   * @param id ID of selected warehouse.
   * @param type Selected document type.
   */
  protected void performTransactionImpl(long id, DocumentType type) {
    // The header gets the warehouse id code, not its rowid.
    String code = mDb.executeString("SELECT id FROM magazyny WHERE rowid = ?", id);
    
    Intent intent = new Intent(this, HeaderActivity.class);
    intent.putExtra("com.mayer.esale.extra.DOCUMENT_TYPE", type);
    intent.putExtra("com.mayer.esale.extra.ENTITY_ID", code);
    startActivityForResult(intent, R.id.request_document);
  }
  
  /**
   * Displays warehouse details activity for specified rowid.
   * 
   * @param id Rowid of warehouse to display.
   */
  protected void showDetails(long id) {
    // Do nothing, if no warehouse was selected.
    if (id == Long.MIN_VALUE) {
      Toast.show(this, R.string.toast_no_selection_warehouse);
      return;
    }
    
    Intent intent = new Intent(this, WarehousesDetailsActivity.class);
    intent.putExtra("com.mayer.esale.extra.ROWID", id);
    startActivity(intent);
  }

}
