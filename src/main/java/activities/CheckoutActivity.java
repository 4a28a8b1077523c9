/*
 * Shows the lines of a document being prepared and lets the user edit, remove, rediscount and
 * finally confirm them. When the document type is a cash type the lines are its settlements;
 * otherwise they are its items. onCreate takes the Document, its entity and its payer from
 * SharedObject or from the saved bundle. It then picks the mode and layout table, and binds an
 * adapter over the list the document returns. Every change path (an edit result, a removal, a
 * rediscount) ends in notifyDataSetChanged and updateStatus, which re-evaluates the document
 * before printing totals. Layout preference changes only set a flag, which onResume applies, and
 * confirming the checkout returns RESULT_OK and finishes.
 */
package activities;

import activities.preferences.LayoutPreferenceActivity;

import adapters.DatabaseObjectAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Client;
import data.ColumnResolver;
import data.Database;
import data.Document;
import data.DocumentEntity;
import data.DocumentType;
import data.Item;
import data.LayoutPreferences;
import data.Merchandise;

import dialogs.MessageDialog;
import dialogs.RediscountDialog;

import framework.BaseActivity;

import helpers.Calculations;
import helpers.License;
import helpers.Preferences;
import helpers.Profile;
import helpers.SharedObject;
import helpers.Toast;
import helpers.ViewUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

import views.FooterView;
import views.ListView;

/**
 * Serves as the footer click listener, the list double-click listener and the preference listener,
 * all registered on itself.
 */
public final class CheckoutActivity extends BaseActivity
    implements	View.OnClickListener, ListView.OnItemDoubleClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    protected Database mDb;
    protected Profile mProfile;
    protected Preferences mPrefs;
    protected LayoutPreferences mLayout;
    protected DatabaseObjectAdapter mAdapter;
    protected Document mDocument;
    protected DocumentEntity mDocumentEntity;
    protected DocumentEntity mDocumentPayer;
    protected String mTable;
    /**
     * Set by onSharedPreferenceChanged when a layout key for mTable changes; onResume consumes it
     * and clears it.
     */
    protected boolean mLayoutChanged;
    /**
     * True when the document type is a cash type; decides the table, list source, labels, toasts
     * and finalize checks throughout the class.
     */
    protected boolean mSettlementMode;
    protected int mLimitControl;
    protected NumberFormat mFormatter;

    protected View lvListHeader;
    protected TextView lblValue1;
    protected TextView lblValue2;
    protected TextView lblValue3;
    protected TextView lblValue4;
    protected TextView txtValue1;
    protected TextView txtValue2;
    protected TextView txtValue3;
    protected TextView txtValue4;
    protected ListView lvList;
    protected TextView empty;

    protected FooterView fvFooter;

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);

        mDb = Database.getSingleton();
        mDb.open(this);
        mProfile = new Profile(this);
        mPrefs = new Preferences(this);
        mPrefs.registerOnSharedPreferenceChangeListener(this);

        // The formatter is region-based, fixed at two decimals and has no grouping, so 1234.5
        // prints as 1234.50 with the region's decimal separator.
        mFormatter = DecimalFormat.getInstance(mPrefs.getRegion());
        mFormatter.setMinimumFractionDigits(2);
        mFormatter.setMaximumFractionDigits(2);
        mFormatter.setGroupingUsed(false);

        // Objects in SharedObject take priority; the bundle is read only when SharedObject holds
        // no document.
        if(SharedObject.contains("document"))
        {
            mDocument = (Document) SharedObject.get("document");
            mDocumentEntity = (DocumentEntity) SharedObject.get("entity");
            mDocumentPayer = (DocumentEntity) SharedObject.get("payer");
        }
        else if(state != null)
        {
            mDocument = (Document) state.getSerializable("SAVED_DOCUMENT");
            mDocumentEntity = (DocumentEntity) state.getSerializable("SAVED_DOCUMENT_ENTITY");
            mDocumentPayer = (DocumentEntity) state.getSerializable("SAVED_DOCUMENT_PAYER");
            // Restored objects are put back into SharedObject, so later SharedObject reads get the
            // same instances this activity edits.
            SharedObject.put("document", mDocument);
            SharedObject.put("entity", mDocumentEntity);
            SharedObject.put("payer", mDocumentPayer);
        }

        // Neither source supplied a document, and every later step reads it, so the activity stops
        // here.
        if(mDocument == null) throw new NullPointerException("Document is null");

        mLimitControl = mProfile.getLimitControlType();
        mSettlementMode = mDocument.type.isCashType();
        // The table name selects both the stored layout preferences and the column captions
        // resolved in setHeaderView.
        mTable = mSettlementMode ? "ROZLICZENIA" : "POZYCJE";
        mLayout = mPrefs.getLayoutPreferences(mTable);
        // The adapter gets the list the document returns; removals below go through the same
        // getters and then call notifyDataSetChanged.
        mAdapter = new DatabaseObjectAdapter(this, mLayout,
                mSettlementMode ? mDocument.getSettlements() : mDocument.getItems());

        setContentView(R.layout.activity_checkout);

        lblValue1 = findViewById(R.id.lblValue1);
        lblValue2 = findViewById(R.id.lblValue2);
        lblValue3 = findViewById(R.id.lblValue3);
        lblValue4 = findViewById(R.id.lblValue4);
        txtValue1 = findViewById(R.id.txtValue1);
        txtValue2 = findViewById(R.id.txtValue2);
        txtValue3 = findViewById(R.id.txtValue3);
        txtValue4 = findViewById(R.id.txtValue4);
        lvList = findViewById(R.id.list);
        empty = findViewById(R.id.empty_list);
        fvFooter = findViewById(R.id.footer);

        // Settlement mode leaves lblValue3 without a caption, because updateStatus fills txtValue3
        // only for items.
        if(mSettlementMode)
        {
            setTitle(R.string.title_transaction_settlements);
            empty.setText(R.string.empty_settlements);
            lblValue1.setText(R.string.transaction_cash);
            lblValue2.setText(R.string.transaction_debt);
            lblValue4.setText(R.string.transaction_settlements);
            fvFooter.setButton(0, R.string.footer_edit, R.drawable.ic_menu_edit_settlement);
            fvFooter.setButton(1, R.string.footer_remove, R.drawable.ic_menu_remove_settlement);
        }
        else
        {
            setTitle(R.string.title_transaction_items);
            empty.setText(R.string.empty_items);
            lblValue1.setText(R.string.transaction_net);
            lblValue2.setText(R.string.transaction_gross);
            lblValue3.setText(R.string.transaction_margin);
            lblValue4.setText(R.string.transaction_items_packages);
            fvFooter.setButton(0, R.string.footer_edit, R.drawable.ic_menu_edit_item);
            fvFooter.setButton(1, R.string.footer_remove, R.drawable.ic_menu_remove_item);
        }

        fvFooter.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);

        lvListHeader = getLayoutInflater().inflate(R.layout.listheader_base, lvList, false);
        setHeaderView(lvListHeader, mLayout.columns);
        // The header is added as non-selectable, but it still counts in list positions, which is
        // why edit and remove subtract getHeaderViewsCount.
        lvList.addHeaderView(lvListHeader, null, false);
        lvList.setEmptyView(empty);
        lvList.setAdapter(mAdapter);

        updateStatus();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent intent)
    {
        switch(request)
        {
            case R.id.request_amount:
                // Cancel leaves the list untouched. RESULT_FIRST_USER also drops the selection
                // while other results keep it, and both refresh the rows and totals.
                if(result == RESULT_CANCELED) return;
                else if(result == RESULT_FIRST_USER) lvList.clearChoices();
                mAdapter.notifyDataSetChanged();
                updateStatus();
                break;

            default:
                super.onActivityResult(request, result, intent);
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle state)
    {
        super.onPostCreate(state);

        // Focus is requested only on a fresh start, not when state is being restored.
        if(state == null) lvList.requestFocus();

        lvList.setOnItemDoubleClickListener(this);
        fvFooter.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Applies layout changes made while another screen was in front: it reloads the layout,
        // pushes it to the adapter and header, and resets the flag so a batch of changes is
        // applied once.
        if(mLayoutChanged)
        {
            mLayout = mPrefs.getLayoutPreferences(mTable);
            mAdapter.setLayoutPreferences(mLayout);
            setHeaderView(lvListHeader, mLayout.columns);
            Toast.show(this, R.string.toast_layout_changed);
            mLayoutChanged = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);

        // Saved so that onCreate can rebuild from the bundle when SharedObject no longer holds a
        // document.
        state.putSerializable("SAVED_DOCUMENT", mDocument);
        state.putSerializable("SAVED_DOCUMENT_ENTITY", mDocumentEntity);
        state.putSerializable("SAVED_DOCUMENT_PAYER", mDocumentPayer);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The listener stays registered across ordinary pauses, so layout edits made in
        // LayoutPreferenceActivity still set mLayoutChanged; it is removed only when the activity
        // is finishing.
        if(isFinishing()) mPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean hasOptionsMenu()
    {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.checkout_menu, menu);

        MenuItem miRediscount = menu.findItem(R.id.mReDiscount);

        // Rediscount is shown only for selling document types and enabled only when bit 0x20 of
        // the profile access type is set.
        miRediscount.setVisible(mDocument.type.isSellingType());
        miRediscount.setEnabled((mProfile.getAccessType() & 0x20) != 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.mLayout:
                Intent intent = new Intent(this, LayoutPreferenceActivity.class);
                // The table name tells the layout screen which table's columns to edit.
                intent.putExtra("com.mayer.esale.extra.TABLE", mTable);
                startActivity(intent);
                return true;

            case R.id.mReDiscount:
                DialogInterface.OnClickListener rediscountListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // On confirm, the chosen action is stored as the last one before it is
                        // applied, so the next dialog opens with it preselected.
                        if(which == DialogInterface.BUTTON_POSITIVE)
                        {
                            dialog.dismiss();
                            RediscountDialog rediscountDialog = (RediscountDialog) dialog;
                            double value = rediscountDialog.getValue();
                            int action = rediscountDialog.getDiscountAction();
                            mPrefs.setLastRediscountAction(action);
                            rediscountItems(value, action);
                        }
                        else dialog.cancel();
                    }
                };

                RediscountDialog rediscountDialog = new RediscountDialog(this);
                rediscountDialog.setTitle(R.string.title_rediscount);
                rediscountDialog.setDiscountAction(mPrefs.getLastRediscountAction());
                rediscountDialog.setCanceledOnTouchOutside(true);
                rediscountDialog.setOnClickListener(rediscountListener);
                rediscountDialog.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        // Layout keys start with Layout. followed by the table name; only keys for this screen's
        // table set the flag, and onResume handles it later.
        if(key.startsWith("Layout." + mTable)) mLayoutChanged = true;
    }

    @Override
    public void onItemDoubleClick(AdapterView<?> parent, View childView, int position, long id)
    {
        // position includes the header row; edit subtracts it.
        edit(position);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.bFooterA:
                // getCheckedItemPosition gives a negative value when nothing is checked, and edit
                // and remove report that case with a toast.
                edit(lvList.getCheckedItemPosition());
                break;

            case R.id.bFooterB:
                remove(lvList.getCheckedItemPosition());
                break;

            case R.id.bFooterE:
                finalizeTransaction();
                break;
        }
    }

    /**
     * Walks LayoutPreferences.FIELD_IDS in order and pairs each header TextView with the column at
     * the same index, so columns needs at least as many entries as FIELD_IDS. A null column hides
     * its view with GONE; otherwise the caption comes from ColumnResolver for mTable.
     */
    protected void setHeaderView(View headerView, String[] columns)
    {
        TextView view;
        String column;
        ColumnResolver resolver = new ColumnResolver(this);
        int count = 0;

        for(int id : LayoutPreferences.FIELD_IDS)
        {
            view = headerView.findViewById(id);
            column = columns[count++];

            if(column != null)
            {
                view.setText(resolver.getName(mTable, column));
                view.setVisibility(View.VISIBLE);
            }
            else
            {
                view.setText(null);
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * position is a ListView position; subtracting the header count gives the index into the
     * document list that AmountActivity receives. The outcome returns to onActivityResult under
     * request_amount.
     */
    protected void edit(int position)
    {
        if(position < 0)
        {
            Toast.show(this, mSettlementMode ? R.string.toast_no_selection_settlement : R.string.toast_no_selection_item);
            return;
        }

        Intent intent = new Intent(this, AmountActivity.class);
        intent.putExtra("com.mayer.esale.extra.POSITION", position - lvList.getHeaderViewsCount());
        startActivityForResult(intent, R.id.request_amount);
    }

    /**
     * An item that belongs to a promotion can be removed only if it is the freebie; settlements
     * have no such check. position stays a list position, and removeImpl converts it.
     */
    protected void remove(int position)
    {
        if(position < 0)
        {
            Toast.show(this, mSettlementMode ? R.string.toast_no_selection_settlement : R.string.toast_no_selection_item);
            return;
        }

        if(!mSettlementMode)
        {
            Item item = mDocument.getItems().get(position - lvList.getHeaderViewsCount());

            if((item.promotionId != null) && !item.promotionFreebie)
            {
                Toast.show(this, R.string.toast_item_promotional);
                return;
            }
        }

        removeImpl(position, true);
    }

    /**
     * Removes the row at list position position, either at once or after a slide-out animation
     * when animate is set and ViewUtils.isItemVisible reports the row. In the animated path,
     * selection is cleared when the animation starts, and the entry is removed only in
     * onAnimationEnd, so the row view is still there while it slides. Both paths end with
     * notifyDataSetChanged and updateStatus.
     */
    protected void removeImpl(final int position, boolean animate)
    {
        if(!animate || !ViewUtils.isItemVisible(lvList, position))
        {
            lvList.clearChoices();

            if(mSettlementMode)
            {
                mDocument.getSettlements().remove(position - lvList.getHeaderViewsCount());
                Toast.show(this, R.string.toast_settlement_removed);
            }
            else
            {
                mDocument.getItems().remove(position - lvList.getHeaderViewsCount());
                Toast.show(this, R.string.toast_item_removed);
            }

            mAdapter.notifyDataSetChanged();
            updateStatus();
        }
        else
        {
            Animation.AnimationListener listener = new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    lvList.clearChoices();
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if(mSettlementMode)
                    {
                        mDocument.getSettlements().remove(position - lvList.getHeaderViewsCount());
                        Toast.show(CheckoutActivity.this, R.string.toast_settlement_removed);
                    }
                    else
                    {
                        mDocument.getItems().remove(position - lvList.getHeaderViewsCount());
                        Toast.show(CheckoutActivity.this, R.string.toast_item_removed);
                    }

                    mAdapter.notifyDataSetChanged();
                    updateStatus();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            };
            Animation animation = AnimationUtils.makeOutAnimation(this, true);
            animation.setAnimationListener(listener);
            // getChildAt takes an index among the visible children, so the list position is
            // shifted by the first visible position; for example, position 12 with first visible 9
            // animates child 3.
            lvList.getChildAt(position - lvList.getFirstVisiblePosition()).startAnimation(animation);
        }
    }

    /**
     * Applies the dialog value to every item that has no promotion and a positive base price. When
     * the document type is PR, items whose merchandise has a positive formal price are skipped.
     * Action 0 adds value to the current discount and action 2 replaces the discount with value,
     * both priced from the base price; action 1 applies value to the current net price. Totals and
     * a toast follow only if at least one item was processed.
     */
    protected void rediscountItems(double value, int action)
    {
        double discount, price, normalizedPrice;
        Item item;
        Merchandise merch;
        int count = 0;

        // change types: 0 - none, 2 - price changed, 4 - discount changed
        switch(action)
        {
            case 0:
                // A zero value leaves actions 0 and 1 with nothing to do; an action other than 0,
                // 1 or 2 also processes no item.
                if(value == 0) break;

                for(Iterator<Item> iteratorItems = mDocument.getItems().iterator(); iteratorItems.hasNext();)
                {
                    item = iteratorItems.next();

                    if((item.promotionId == null) && (item.basePrice > 0))
                    {
                        // The merchandise is looked up per item; here it supplies the formal price
                        // and is passed to price normalization.
                        merch = mDb.getMerchandise(item.merchId);

                        if((mDocument.type == DocumentType.PR) && (merch.formalPrice > 0)) continue;

                        // For example, an item with discount 5 and a value of 3 is priced at
                        // discount 8 on its base price.
                        discount = item.discount + value;
                        price = Calculations.getPriceFromDiscount(discount, item.basePrice).doubleValue();
                        normalizedPrice = Calculations.getNormalizedPrice(price, item.basePrice, merch, mProfile).doubleValue();

                        // When normalization moves the price, the normalized price is stored and
                        // marked as a price change; otherwise the discount itself is stored and
                        // marked as a discount change. Either mark falls to 0 if the net price
                        // ends equal to the base price.
                        if(price != normalizedPrice)
                        {
                            item.setNetPrice(normalizedPrice);
                            item.changeType = (item.basePrice != item.netPrice) ? 2 : 0;
                        }
                        else
                        {
                            item.setDiscount(discount);
                            item.changeType = (item.basePrice != item.netPrice) ? 4 : 0;
                        }

                        count++;
                    }
                }
                break;

            case 1:
                if(value == 0) break;

                for(Iterator<Item> iteratorItems = mDocument.getItems().iterator(); iteratorItems.hasNext();)
                {
                    item = iteratorItems.next();

                    if((item.promotionId == null) && (item.basePrice > 0))
                    {
                        merch = mDb.getMerchandise(item.merchId);

                        if((mDocument.type == DocumentType.PR) && (merch.formalPrice > 0)) continue;

                        // The discount here is applied to the current net price, so repeated runs
                        // compound on earlier rediscounts. The result is normalized against the
                        // base price and is always stored as a price.
                        item.setNetPrice(Calculations.getNormalizedPrice(Calculations.getPriceFromDiscount(value, item.netPrice).doubleValue(), item.basePrice, merch, mProfile).doubleValue());
                        item.changeType = (item.basePrice != item.netPrice) ? 2 : 0;
                        count++;
                    }
                }
                break;

            case 2:
                // This action has no zero test, so a value of 0 is still applied to every eligible
                // item.
                for(Iterator<Item> iteratorItems = mDocument.getItems().iterator(); iteratorItems.hasNext();)
                {
                    item = iteratorItems.next();

                    if((item.promotionId == null) && (item.basePrice > 0))
                    {
                        merch = mDb.getMerchandise(item.merchId);

                        if((mDocument.type == DocumentType.PR) && (merch.formalPrice > 0)) continue;

                        price = Calculations.getPriceFromDiscount(value, item.basePrice).doubleValue();
                        normalizedPrice = Calculations.getNormalizedPrice(price, item.basePrice, merch, mProfile).doubleValue();

                        if(price != normalizedPrice)
                        {
                            item.setNetPrice(normalizedPrice);
                            item.changeType = (item.basePrice != item.netPrice) ? 2 : 0;
                        }
                        else
                        {
                            item.setDiscount(value);
                            item.changeType = (item.basePrice != item.netPrice) ? 4 : 0;
                        }

                        count++;
                    }
                }
                break;
        }

        if(count > 0)
        {
            mAdapter.notifyDataSetChanged();
            updateStatus();
            Toast.show(this, R.string.toast_item_rediscount);
        }
    }

    protected void updateStatus()
    {
        // evaluate recomputes the document totals and must run before any value below is read.
        mDocument.evaluate(mProfile);

        if(mSettlementMode)
        {
            // The payer, when present, replaces the document entity here; whichever is used must
            // be a Client for the cast to succeed.
            Client client = (Client) ((mDocumentPayer == null) ? mDocumentEntity : mDocumentPayer);
            txtValue1.setText(mFormatter.format(mDocument.cashValue)); // cash
            txtValue2.setText(mFormatter.format(client.debt)); // debt
            txtValue4.setText(Integer.toString(mDocument.getSettlements().size())); // settlements
        }
        else
        {
            txtValue1.setText(mFormatter.format(mDocument.netValue)); // net
            txtValue2.setText(mFormatter.format(mDocument.grossValue)); // gross
            txtValue3.setText(mFormatter.format(mDocument.marginValue)); // margin
            // For example, 3 items holding 12 packages prints as 3 (12).
            txtValue4.setText(mDocument.getItems().size() + " (" + mDocument.getTotalPackages() + ")"); // items (packages)
        }
    }

    /**
     * Runs the checks in order, each stopping with a toast: the document must have lines, and its
     * cash or gross value may exceed 100 only with a valid License. Selling documents under margin
     * control must also reach the profile's minimum margin. Limit control may then block or turn
     * the question into a warning; passing all checks opens a yes/no dialog.
     */
    protected void finalizeTransaction()
    {
        if(mSettlementMode)
        {
            if(!mDocument.hasSettlements())
            {
                Toast.show(this, R.string.toast_no_settlements);
                return;
            }

            if((mDocument.cashValue > 100) && !License.isValid())
            {
                Toast.show(this, R.string.toast_max_cash);
                return;
            }
        }
        else
        {
            if(!mDocument.hasItems())
            {
                Toast.show(this, R.string.toast_no_items);
                return;
            }

            if((mDocument.grossValue > 100) && !License.isValid())
            {
                Toast.show(this, R.string.toast_max_value);
                return;
            }

            if(mDocument.type.isSellingType() && mProfile.getMarginControl() && (mDocument.marginValue < mProfile.getMinMargin()))
            {
                Toast.show(this, R.string.toast_min_margin);
                return;
            }
        }

        // finalize1 is the plain question; finalize2 replaces it when limit control is in warning
        // mode and the limit is exceeded.
        int message = R.string.message_transaction_finalize1;

        if(mDocument.type.hasLimits())
        {
            Client payer = (Client) ((mDocumentPayer == null) ? mDocumentEntity : mDocumentPayer);

            // limit control: 0 - none, 1 - warn, 2 - block unless instantly paid, 3 - block
            if(mLimitControl != 0)
            {
                // A debt limit of 0 or less means no limit is checked. Remaining credit is limit
                // minus debt, floored at 0: a limit of 1000 and debt of 800 leave 200, so a gross
                // value of 250 exceeds it; with debt of 1200, any positive gross value does.
                if((payer.debtLimit > 0) && mDocument.grossValue > Math.max(0, payer.debtLimit - payer.debt))
                {
                    switch(mLimitControl)
                    {
                        case 1:
                            message = R.string.message_transaction_finalize2;
                            break;

                        case 2:
                            // For ZA, FK and PR, an instantly paid document breaks out and
                            // continues; an unpaid one falls through to default, which blocks just
                            // as it does for every other type.
                            switch(mDocument.type)
                            {
                                case ZA:
                                case FK:
                                case PR:
                                    if(mDocument.isInstantlyPaid())
                                    {
                                        // continue
                                        break;
                                    }
                                default:
                                    Toast.show(this, R.string.toast_limit_exceeded);
                                    return;
                            }
                            break;

                        case 3:
                            Toast.show(this, R.string.toast_limit_exceeded);
                            return;
                    }
                }
            }
        }

        DialogInterface.OnClickListener finalizeListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only the positive button sets RESULT_OK and finishes; any other button cancels
                // the dialog and the user stays on this screen.
                if(which == DialogInterface.BUTTON_POSITIVE)
                {
                    dialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
                else dialog.cancel();
            }
        };

        MessageDialog finalizeDialog = new MessageDialog(this);
        finalizeDialog.setTitle(R.string.title_dialog_question);
        finalizeDialog.setMessage(message);
        // No is the default button, so the dialog does not preselect finishing the transaction.
        finalizeDialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
        finalizeDialog.setPositiveButton(R.string.button_yes);
        finalizeDialog.setNegativeButton(R.string.button_no);
        finalizeDialog.setCanceledOnTouchOutside(true);
        finalizeDialog.setOnClickListener(finalizeListener);
        finalizeDialog.show();
    }
}
