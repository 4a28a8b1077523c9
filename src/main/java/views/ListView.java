/*
 * A list view that adds a per-item double-click event, fired by a double tap on a row or by
 * releasing the center or Enter key on the selected row. Both paths work out the row's position,
 * view and id and call performItemDoubleClick. That method hands them to OnItemDoubleClickListener
 * only when a listener is set and the item is enabled. Touches also hide the soft keyboard unless
 * text filtering is on, and getCheckedItemId reads the single checked id.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public final class ListView extends android.widget.ListView
{
    /**
     * Declared as a field so that it already exists when the constructor creates the
     * GestureDetector with it.
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // The child index is relative to the first visible row: with rows 10 onward on screen,
            // a tap on position 12 uses child 2.
            int position = pointToPosition((int) e.getX(), (int) e.getY());
            if (position == INVALID_POSITION)
                return false;
            long id = getAdapter().getItemId(position);
            View child = getChildAt(position - getFirstVisiblePosition());
            return performItemDoubleClick(child, position, id);
        }
    };
    
    private GestureDetector mGestureDetector;
    private InputMethodManager mInputMethodManager;
    private OnItemDoubleClickListener mOnItemDoubleClickListener;
    
    
    public interface OnItemDoubleClickListener
    {
        void onItemDoubleClick(AdapterView<?> parent, View view, int position, long id);
    }
    
    
    public ListView(Context context)
    {
        this(context, null, android.R.attr.listViewStyle);
    }

    public ListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.listViewStyle);
    }
    
    public ListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, mGestureListener, getHandler());
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // A canceled key release gets only the default handling.
        if (event.isCanceled())
            return super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
        {
            int position = getSelectedItemPosition();
            if (position != INVALID_POSITION)
            {
                View child = getSelectedView();
                long id = getAdapter().getItemId(position);
                // When the double-click is not taken, the key falls through to the default
                // handling, which may perform a normal item click.
                if (performItemDoubleClick(child, position, id))
                    return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (!isTextFilterEnabled())
            mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        // The detector reports handled only when onDoubleTap has fired the listener; the default
        // touch handling is then skipped for that event.
        if (mGestureDetector.onTouchEvent(ev))
            return true;
        return super.onTouchEvent(ev);
    }
    
    public long getCheckedItemId()
    {
        // Outside single-choice mode, or with anything other than exactly one checked id, the
        // result is INVALID_ROW_ID.
        if (getChoiceMode() != CHOICE_MODE_SINGLE)
            return INVALID_ROW_ID;
        long[] ids = getCheckedItemIds();
        return ids.length == 1 ? ids[0] : INVALID_ROW_ID;
    }
    
    public OnItemDoubleClickListener getOnItemDoubleClickListener()
    {
        return mOnItemDoubleClickListener;
    }
    
    public void setOnItemDoubleClickListener(OnItemDoubleClickListener listener)
    {
        if (!isClickable())
            setClickable(true);
        mOnItemDoubleClickListener = listener;
    }
    
    public boolean performItemDoubleClick(View view, int position, long id)
    {
        if (mOnItemDoubleClickListener == null)
            return false;
        ListAdapter adapter = getAdapter(); 
        // A disabled item returns false, so the caller can fall back to the default handling.
        if (!adapter.isEnabled(position))
            return false;
        // In single or multiple choice mode, the double-clicked item is also checked before the
        // listener runs.
        if (getChoiceMode() != CHOICE_MODE_NONE)
            setItemChecked(position, true);
        mOnItemDoubleClickListener.onItemDoubleClick(this, view, position, id);
        return true;
    }
    
}
