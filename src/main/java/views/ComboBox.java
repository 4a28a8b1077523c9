/*
 * A spinner whose choices open in a ListDialog instead of the platform popup, and whose open
 * dialog survives a saved and restored view state. A click builds a ComboBoxAdapter over the
 * current spinner adapter and shows the dialog, reusing the dialog held in mPopup while one
 * exists. Saving stores the dialog's own Bundle in SavedState only while the dialog is showing.
 * Restoring parks that Bundle in mPopupState, and the next attach to a window rebuilds the dialog
 * from it and shows it again. Detaching dismisses a showing dialog.
 */
package views;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import dialogs.ListDialog;

public final class ComboBox extends Spinner
{
    /**
     * Dialog in use; null before the first click and after dismissPopup has closed a showing
     * dialog.
     */
    private ListDialog mPopup;
    /**
     * Dialog state taken from a restored SavedState and waiting for the next attach; cleared once
     * it has been applied.
     */
    private Bundle mPopupState;
    
    
    public ComboBox(Context context)
    {
        this(context, null, android.R.attr.spinnerStyle);
    }

    public ComboBox(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.spinnerStyle);
    }
    
    public ComboBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public Parcelable onSaveInstanceState()
    {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // A closed dialog leaves popupState null, so a later restore does not reopen it.
        if (mPopup != null && mPopup.isShowing())
            state.popupState = mPopup.onSaveInstanceState();
        return state;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // Expects the SavedState built by onSaveInstanceState; the spinner's own state is
        // unwrapped and passed on to super.
        SavedState savedState = (SavedState) state;
        mPopupState = savedState.popupState;
        super.onRestoreInstanceState(savedState.getSuperState());
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Acts only on a restored, still pending dialog state. The setup mirrors performClick,
        // except that no selected position is set before the Bundle is applied.
        if (mPopupState != null)
        {
            ComboBoxAdapter adapter = new ComboBoxAdapter(getAdapter());
            mPopup = new ListDialog(getContext());
            // The spinner itself is the click listener, so a choice in the dialog goes through
            // Spinner's own dialog click handling.
            mPopup.setOnClickListener(this);
            mPopup.setCanceledOnTouchOutside(true);
            mPopup.setTitle(getPrompt());
            mPopup.setAdapter(adapter);
            mPopup.onRestoreInstanceState(mPopupState);
            mPopup.show();
            // Clearing it stops a later detach and re-attach from reopening the dialog.
            mPopupState = null;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        dismissPopup();
    }
    
    public void dismissPopup()
    {
        if (mPopup == null)
            return;
        // A dialog that exists but is not showing stays in mPopup, so the next performClick reuses
        // it.
        if (mPopup.isShowing())
        {
            mPopup.dismiss();
            mPopup = null;
        }
    }
    
    @Override
    public boolean performClick()
    {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        // A new wrapper is built on every click, so the dialog always lists the adapter the
        // spinner holds at that moment.
        ComboBoxAdapter adapter = new ComboBoxAdapter(getAdapter());
        // The listener and outside-touch cancelling are set once per dialog; the title, adapter
        // and selection are refreshed on every click.
        if (mPopup == null)
        {
            mPopup = new ListDialog(getContext());
            mPopup.setOnClickListener(this);
            mPopup.setCanceledOnTouchOutside(true);
        }
        mPopup.setTitle(getPrompt());
        mPopup.setAdapter(adapter);
        mPopup.setSelectedItemPosition(getSelectedItemPosition());
        mPopup.show();
        // Returns true without calling super, so the platform spinner popup is not opened from
        // here.
        return true;
    }
    
    
    // INNER CLASSES
    
    private static final class ComboBoxAdapter extends BaseAdapter
    {
        /**
         * Wrapped spinner adapter, which may be null; then the wrapper reports an empty list:
         * count 0, null items, id -1 and no stable ids.
         */
        private SpinnerAdapter mAdapter;
        
        
        public ComboBoxAdapter(SpinnerAdapter adapter)
        {
            super();
            mAdapter = adapter;
        }
        
        @Override
        public int getCount()
        {
            return mAdapter != null ? mAdapter.getCount() : 0;
        }
        
        @Override
        public Object getItem(int position)
        {
            return mAdapter != null ? mAdapter.getItem(position) : null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return mAdapter != null ? mAdapter.getItemId(position) : -1;
        }
        
        @Override
        public boolean hasStableIds()
        {
            return mAdapter != null ? mAdapter.hasStableIds() : false;
        }
        
        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            // Observers are registered on the wrapped adapter, so data changes there reach the
            // dialog without the wrapper calling notifyDataSetChanged.
            if (mAdapter != null)
                mAdapter.registerDataSetObserver(observer);
        }
        
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            if (mAdapter != null)
                mAdapter.unregisterDataSetObserver(observer);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Dialog rows use the wrapped adapter's drop-down views, not the views of the closed
            // spinner.
            return getDropDownView(position, convertView, parent);
        }
        
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            return mAdapter != null ? mAdapter.getDropDownView(position, convertView, parent) : null;
        }
        
    }
    
    /**
     * Saved state that also keeps the state of the popup dialog.
     */
    protected static final class SavedState extends View.BaseSavedState
    {
        /**
         * Bundle from the dialog's own onSaveInstanceState, or null when no dialog was showing.
         */
        protected Bundle popupState;
        
        
        protected SavedState(Parcelable superState)
        {
            super(superState);
        }
        
        protected SavedState(Parcel in)
        {
            super(in);
            // Read right after the superclass fields, in the same order that writeToParcel writes
            // them.
            popupState = in.readBundle();
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            // Must stay after the superclass write. A null Bundle is written and read back as
            // null.
            dest.writeBundle(popupState);
        }
        
        /**
         * Rebuilds a SavedState from a Parcel when the platform restores view state.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
            {
                @Override
                public SavedState createFromParcel(Parcel in)
                {
                    return new SavedState(in);
                }
                
                @Override
                public SavedState[] newArray(int size)
                {
                    return new SavedState[size];
                }
            };
        
    }
    
}
