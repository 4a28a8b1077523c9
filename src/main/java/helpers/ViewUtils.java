package helpers;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mayer.esale.R;

/**
 * View utilities.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public final class ViewUtils
{
    /**
     * Sets the id to be returned by calling {@link View#focusSearch(int)}
     * with {@link View#FOCUS_FORWARD}.
     */
    public static void setNextFocusForwardId(View view, int id)
    {
        // setNextFocusForwardId exists only from API 11; on older devices the call is skipped and
        // forward focus keeps its default.
        if (Build.VERSION.SDK_INT >= 11)
        {
            view.setNextFocusForwardId(id);
        }
    }

    /**
     * Sets enabled status.
     * For a {@link TextView}, the focusable in touch mode state is saved
     * when disabled and restored when enabled again.
     */
    public static void setEnabled(View view, boolean enabled)
    {
        // Acting only on a real change matters: a second disable would otherwise save the already
        // cleared touch-mode flag and overwrite the true state.
        if (view.isEnabled() != enabled)
        {
            view.setEnabled(enabled);

            if (view instanceof TextView)
            {
                if (enabled)
                {
                    // No tag means the view was never disabled through this method, so nothing is
                    // restored.
                    Object tag = view.getTag(R.id.focusable);

                    if (tag instanceof Boolean)
                    {
                        boolean focusable = (Boolean)tag;

                        // A saved true restores focusable in touch mode; a saved false restores
                        // plain focusability only.
                        if (focusable)
                        {
                            // Enable focusable in touch mode
                            view.setFocusableInTouchMode(true);
                        }
                        else
                        {
                            // Enable focusable
                            view.setFocusable(true);
                        }
                    }
                }
                else
                {
                    // Saves the focusable in touch mode state
                    view.setTag(R.id.focusable, view.isFocusableInTouchMode());

                    // Disable focusable in touch mode
                    view.setFocusableInTouchMode(false);
                }
            }
        }
    }

    /**
     * Remove an on global layout listener safely.
     */
    public static void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver,
            ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        // API 16 renamed the removal method; older releases only have the deprecated spelling.
        if (Build.VERSION.SDK_INT >= 16)
        {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        }
        else
        {
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Returns the position within the adapter's data set for an identifier.
     */
    public static int findPositionById(AdapterView<?> adapterView, long id)
    {
        // INVALID_ROW_ID short-circuits to -1 without scanning the adapter.
        if (id != AdapterView.INVALID_ROW_ID)
        {
            Adapter adapter = adapterView.getAdapter();

            if (adapter != null)
            {
                final int count = adapter.getCount();

                // Linear scan over all items; if ids repeat, the lowest position wins.
                for (int position = 0; position < count; position++)
                {
                    if (adapter.getItemId(position) == id)
                    {
                        return position;
                    }
                }
            }
        }

        // -1 means an invalid id, no adapter, or no matching item.
        return -1;
    }

    /**
     * Returns whether the specified item is currently visible to the user.
     */
    public static boolean isItemVisible(AdapterView<?> adapterView, int position)
    {
        // Negative positions, such as -1 from findPositionById, are never visible.
        if (position > -1)
        {
            // Gets the first and last item positions
            int firstPosition = adapterView.getFirstVisiblePosition();
            // Both ends are inclusive: first 5 and last 9 make positions 5 to 9 visible.
            int lastPosition = adapterView.getLastVisiblePosition();

            // Item is visible
            return position >= firstPosition && position <= lastPosition;
        }

        return false;
    }

    /**
     * Notifies the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    public static void notifyDataChanged(AdapterView<?> adapterView, int position)
    {
        if (position > -1)
        {
            Adapter adapter = adapterView.getAdapter();

            if (adapter != null)
            {
                if (isItemVisible(adapterView, position))
                {
                    // Child indexes count from the first visible row: position 12 with first 10
                    // gives child 2.
                    final int offset = position - adapterView.getFirstVisiblePosition();
                    final View view = adapterView.getChildAt(offset);

                    // Rebinds the visible row in place by passing its current view back as
                    // convertView. Only when the adapter returns a different view does it fall
                    // back to a full refresh, and only for BaseAdapter subclasses.
                    if (view != adapter.getView(position, view, adapterView))
                    {
                        if (adapter instanceof BaseAdapter)
                        {
                            ((BaseAdapter)adapter).notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Register a callback to be invoked when an item in this AdapterView has
     * been selected.
     */
    public static void setOnItemSelectedListener(AdapterView<?> adapterView,
            AdapterView.OnItemSelectedListener listener, boolean post)
    {
        if (post)
        {
            // Posting defers the attachment to the view's message queue, so events dispatched
            // before that runnable runs reach no listener.
            adapterView.post(new ListenerAttacher(adapterView, listener));
        }
        else
        {
            adapterView.setOnItemSelectedListener(listener);
        }
    }

    /**
     * Listener attacher that takes an {@link AdapterView} and an
     * {@link AdapterView.OnItemSelectedListener} and attaches to the
     * {@code AdapterView}.
     */
    private static final class ListenerAttacher implements Runnable
    {
        /** The view we want to attach the listener to. */
        private AdapterView<?> mAdapterView;
        /** Listener to attach. */
        private AdapterView.OnItemSelectedListener mListener;

        /**
         * Creates a new listener attacher.
         *
         * @param adapterView The view to attach the listener to.
         * @param listener    The listener to attach.
         */
        public ListenerAttacher(AdapterView<?> adapterView, AdapterView.OnItemSelectedListener listener)
        {
            // A null view fails here at construction rather than later on the UI thread; a null
            // listener is accepted and clears the current one.
            if (adapterView == null)
            {
                throw new IllegalArgumentException("AdapterView is null");
            }

            mAdapterView = adapterView;
            mListener = listener;
        }

        /** Attaches the listener to the {@link AdapterView}. */
        @Override
        public void run()
        {
            mAdapterView.setOnItemSelectedListener(mListener);
        }
    }

    /** Ensures that a <code>ListView</code> item is visible. */
    public static void ensureVisible(final ListView list, final int pos)
    {
        if (pos > -1)
        {
            final int count = list.getCount();

            // pos must lie in [0, count).
            if (count > 0 && pos < count)
            {
                // No first child yet means the list has not been laid out.
                View firstView = list.getChildAt(0);

                if (firstView != null)
                {
                    final int itemHeight = firstView.getHeight();
                    // Centres the row, assuming every row is as tall as the first: list 800, item
                    // 100 gives offset 350.
                    final int offset = (list.getHeight() - itemHeight) / 2;

                    // ListView is already ready
                    list.setSelectionFromTop(pos, offset);
                }
                else
                {
                    // Wait until ListView is ready
                    list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        // The listener removes itself first, so it fires once; the retry registers
                        // a new one if the list still has no children.
                        @Override
                        public void onGlobalLayout() {
                            // Remove listener
                            removeOnGlobalLayoutListener(list.getViewTreeObserver(), this);

                            // Call again
                            ensureVisible(list, pos);
                        }
                    });
                }
            }
        }
    }
}
