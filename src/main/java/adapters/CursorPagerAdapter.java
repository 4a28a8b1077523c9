/*
 * Binds each cursor row to views by pairing the column names in mFrom with the view ids in mTo,
 * index by index. Column indexes are found again whenever a different cursor arrives and are
 * cached in mColumnIndexes. The matching views are cached in each row's tag and looked up again
 * only when the id list changes. An optional _color column tints every bound TextView in the row,
 * and numbers are formatted for the region without grouping.
 */
package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import helpers.CursorUtils;
import helpers.Preferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class CursorPagerAdapter extends ResourceCursorAdapter {

	/**
	 * -1 when there is no cursor or it has no _color column; bindView then leaves text colors
	 * unchanged.
	 */
	private int mColorColumn = -1;

	/**
	 * Parallel to mFrom and mTo: entry i is the cursor index of mFrom[i], or -1 when that name is
	 * null or not in the cursor.
	 */
	private int[] mColumnIndexes;

	private int[] mTo;

	private String[] mFrom;

	private NumberFormat mFormatter;

	public CursorPagerAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, false);
		mFormatter = DecimalFormat.getInstance(new Preferences(context).getRegion());
		mFormatter.setGroupingUsed(false);

		mFrom = from;
		mTo = to;
		if (c != null) {
			mColorColumn = c.getColumnIndex("_color");
			mColumnIndexes = findColumns(c, from);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			changeCursor(null);
		} finally {
			super.finalize();
		}
	}

	@Override
	public void changeCursor(Cursor c) {
		// Indexes are recomputed only for a different cursor; passing the current cursor again
		// keeps them.
		if (c != getCursor()) {
			if (c != null) {
				mColorColumn = c.getColumnIndex("_color");
				mColumnIndexes = findColumns(c, mFrom);
			} else {
				mColorColumn = -1;
				mColumnIndexes = null;
			}
		}
		super.changeCursor(c);
	}

	public void changeCursorAndColumns(Cursor c, String[] from, int[] to) {
		mFrom = from;
		mTo = to;
		// changeCursor finds the columns of a new cursor; the current one keeps its indexes there.
		if (c != null && c == getCursor()) {
			mColumnIndexes = findColumns(c, from);
		}
		changeCursor(c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The cached views are valid only if there is one per id, in the same order; otherwise
		// they are found again, for example after changeCursorAndColumns sets new ids.
		View[] views = (View[]) view.getTag();
		if (views == null || !matchesIds(views, mTo)) {
			views = findViews(view, mTo);
			view.setTag(views);
		}

		ColorStateList color = null;
		if (mColorColumn != -1) {
			int type = CursorUtils.getType(cursor, mColorColumn);

			// An integer is taken as a packed ARGB color; a string goes through Color.parseColor,
			// and an empty or unparseable one leaves the row uncolored.
			if (type == Cursor.FIELD_TYPE_INTEGER) {
				int value = cursor.getInt(mColorColumn);
				color = ColorStateList.valueOf(value);
			} else if (type == Cursor.FIELD_TYPE_STRING) {
				try {
					String value = cursor.getString(mColorColumn);
					if (value != null && value.length() > 0) {
						color = ColorStateList.valueOf(Color.parseColor(value));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}

		int count = views.length;
		for (int i = 0; i < count; i++) {
			View current = views[i];
			// from must have at least as many entries as to, since each view i reads column index
			// i.
			int index = mColumnIndexes[i];
			if (index > -1) {
				Object value = CursorUtils.getValue(cursor, index);

				CharSequence text;
				if (value instanceof CharSequence) {
					text = (CharSequence) value;
				} else if (value instanceof Number) {
					text = mFormatter.format(value);
				} else {
					text = (value != null) ? value.toString() : null;
				}

				current.setVisibility(View.VISIBLE);
				if (current instanceof TextView) {
					final TextView textView = (TextView) current;
					textView.setText(text);
					if (color != null) {
						textView.setTextColor(color);
					}
				} else {
					throw new IllegalStateException(current.getClass().getName()
							+ " is not a view that can be bound by this adapter");
				}
			} else {
				// A column the cursor lacks hides its view instead of leaving old text visible.
				current.setVisibility(View.GONE);
			}
		}
	}

	private static int[] findColumns(Cursor c, String[] from) {
		if (c == null) {
			throw new IllegalArgumentException("Cursor is null");
		}
		if (from == null) {
			throw new IllegalArgumentException("Columns is null");
		}

		int count = from.length;
		int[] columnIndexes = new int[count];

		for (int i = 0; i < count; i++) {
			columnIndexes[i] = from[i] != null ? c.getColumnIndex(from[i]) : -1;
		}

		return columnIndexes;
	}

	private static boolean matchesIds(View[] views, int[] viewIds) {
		if (viewIds == null || views.length != viewIds.length) {
			return false;
		}
		for (int i = 0; i < views.length; i++) {
			if (views[i] == null || views[i].getId() != viewIds[i]) {
				return false;
			}
		}
		return true;
	}

	private static View[] findViews(View view, int[] viewIds) {
		if (view == null) {
			throw new IllegalArgumentException("View is null");
		}
		if (viewIds == null) {
			throw new IllegalArgumentException("ViewIds is null");
		}

		int count = viewIds.length;
		View[] views = new View[count];

		for (int i = 0; i < count; i++) {
			views[i] = view.findViewById(viewIds[i]);
		}

		return views;
	}
}
