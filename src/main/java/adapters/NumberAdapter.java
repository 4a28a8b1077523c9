package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows count values start, start+delta, and so on, computed on demand. For example, start 5,
 * count 4 and delta -2 give 5, 3, 1, -1.
 */
public final class NumberAdapter extends BaseAdapter
{
	protected int mStart;
	protected int mCount;
	protected int mDelta;
	protected int mResource;
	protected int mDropDownResource;
	protected LayoutInflater mInflater;

	/**
	 * Constructor.
	 *
	 * @param context        Context.
	 * @param layout         Layout.
	 * @param start          Range first value.
	 * @param count          Range count.
	 */
	public NumberAdapter(final Context context, final int layout, final int start,
	    final int count)
	{
		this(context, layout, start, count, 1);
	}

	/**
	 * Constructor.
	 *
	 * @param context        Context.
	 * @param layout         Layout.
	 * @param start          Range first value.
	 * @param count          Range count.
	 * @param delta          Range delta.
	 */
	public NumberAdapter(final Context context, final int layout, final int start,
	    final int count, final int delta)
	{
		// A zero delta would repeat one value. A count of at least 1 keeps the adapter from ever
		// being empty.
		if (delta == 0) throw new IllegalArgumentException("Delta is zero");
		if (count < 1) throw new IllegalArgumentException("Count must be equal or greater then zero");

		mStart = start;
		mCount = count;
		mDelta = delta;
		// The drop-down layout stays equal to the main layout until setDropDownViewResource is
		// called.
		mResource = mDropDownResource = layout;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Gets the first value.
	 *
	 * @return First value.
	 */
	public int getStart()
	{
		return mStart;
	}

	/**
	 * Gets the number of values in range.
	 *
	 * @return Values count.
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount()
	{
		return mCount;
	}

	/**
	 * Gets the data item associated with the specified position in the data
	 * set.
	 * @param position The position of the item within the adapter's data set
	 * whose data we want.
	 *
	 * @return  The data at the specified position.
	 */
	@Override
	public Integer getItem(final int position)
	{
		// Int arithmetic wraps silently. For example, start Integer.MAX_VALUE, delta 1 and
		// position 1 give Integer.MIN_VALUE.
		return mStart + mDelta * position;
	}

	/**
	 * Gets the row id associated with the specified position in the list.
	 *
	 * @return  The id of the item at the specified position.
	 */
	@Override
	public long getItemId(final int position)
	{
		// Ids are positions, so the same id maps to a different value after the range changes.
		return position;
	}

	/**
	 * Gets a View that displays the data at the specified position in the
	 * data set.
	 *
	 * @param position The position of the item within the adapter's data set
	 * of the item whose view we want.
	 * @param convertView The old view to reuse, if possible. Note: You should
	 * check that this view is non-null and of an appropriate type before using.
	 * If it is not possible to convert this view to display the correct data,
	 * this method can create a new view.
	 * @param parent The parent that this view will eventually be attached to.
	 * @return A View corresponding to the data at the specified position.
	 *
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getView(final int position, final View convertView,
	    final ViewGroup parent)
	{
		return createViewFromResource(position, convertView, parent, mResource);
	}

	/**
	 * Gets a dropdown View that displays the data at the specified position in
	 * the data set.
	 *
	 * @param position The position of the item within the adapter's data set
	 * of the item whose view we want.
	 * @param convertView The old view to reuse, if possible. Note: You should
	 * check that this view is non-null and of an appropriate type before using.
	 * If it is not possible to convert this view to display the correct data,
	 * this method can create a new view.
	 * @param parent The parent that this view will eventually be attached to.
	 * @return A View corresponding to the data at the specified position.
	 *
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getDropDownView(final int position, final View convertView,
	    final ViewGroup parent)
	{
		return createViewFromResource(position, convertView, parent, mDropDownResource);
	}

	/**
	 * Set adapter range.
	 *
	 * @param start  Range start value.
	 * @param count  Range items count.
	 */
	public void setRange(final int start, final int count)
	{
		this.setRange(start, count, mDelta);
	}

	/**
	 * Set adapter range.
	 *
	 * @param start   Range start value.
	 * @param count   Range items count.
	 * @param delta   Range delta.
	 */
	public void setRange(final int start, final int count, final int delta)
	{
		if (delta == 0) throw new IllegalArgumentException("Delta is zero");
		if (count < 1) throw new IllegalArgumentException("Count must be equal or greater then zero");

		// The non-short-circuit | evaluates all three comparisons. Listeners are notified only
		// when something actually differs.
		if ((mStart != start) | (mCount != count) | (mDelta != delta))
		{
			mStart = start;
			mCount = count;
			mDelta = delta;
			notifyDataSetChanged();
		}
	}

	/**
	 * Sets the layout resource to create the drop down views.
	 *
	 * @param resource  Layout resource.
	 */
	public void setDropDownViewResource(final int resource)
	{
		// No notification is sent. Existing views keep their layout, and a recycled convertView is
		// reused as it is.
		mDropDownResource = resource;
	}

	protected View createViewFromResource(final int position, final View convertView,
	    final ViewGroup parent, final int layout)
	{
		final View view = convertView == null ? mInflater.inflate(layout, parent, false) : convertView;
		// Only a TextView root receives the number. Any other view is returned unchanged.
		if (view instanceof TextView) ((TextView)view).setText(Integer.toString(getItem(position)));
		return view;
	}
}
