/*
 * Abstract list adapter that recycles row views through a per-row Binder stored in the view's tag.
 * getView and getDropDownView both go through createViewFromResource, each with its own layout id.
 * A new row is inflated, passed to the subclass's createBinder and tagged with that binder, while
 * a recycled row reuses the binder from its tag. The binder then gets the item at the position,
 * which is null when the adapter was built without a list.
 */
package adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BindingAdapter<T> extends BaseAdapter {

	public interface Binder<T> {

		void bind(T object);
	}

	protected Context mContext;

	protected Resources mResources;

	protected LayoutInflater mInflater;

	protected List<T> mObjects;

	protected int mResource;

	protected int mDropDownResource;

	public BindingAdapter(Context context, int resLayout, List<T> data) {
		mContext = context;
		mResources = context.getResources();
		mObjects = data;
		mResource = resLayout;
		// The drop-down layout starts out equal to the row layout until setDropDownViewResource
		// replaces it.
		mDropDownResource = resLayout;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return (mObjects != null) ? mObjects.size() : 0;
	}

	public T getItem(int position) {
		return (mObjects != null) ? mObjects.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mDropDownResource);
	}

	public void setDropDownViewResource(int resource) {
		mDropDownResource = resource;
	}

	protected final View createViewFromResource(int position, View view, ViewGroup parent,
			int resource) {
		Binder<T> binder;
		// A recycled view must have been inflated by this adapter, so that its tag holds a Binder
		// for this item type.
		if (view == null) {
			view = mInflater.inflate(resource, parent, false);
			binder = createBinder(view);
			view.setTag(binder);
		} else {
			binder = (Binder<T>) view.getTag();
		}

		binder.bind(getItem(position));

		return view;
	}

	protected abstract Binder<T> createBinder(View view);
}
