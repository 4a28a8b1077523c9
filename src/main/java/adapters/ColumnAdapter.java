/*
 * Lists the column keys of one table and shows each under the display name ColumnResolver gives it
 * for that table; a null entry shows the 'none' string.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import data.ColumnResolver;

import java.lang.ref.WeakReference;
import java.util.List;

public final class ColumnAdapter extends BindingAdapter<String> {

	protected ColumnResolver mResolver;

	protected String mTable;

	public ColumnAdapter(Context context, int layout, String table, List<String> list) {
		super(context, layout, list);
		mTable = table;
		mResolver = new ColumnResolver(context);
	}

	protected Binder<String> createBinder(View view) {
		return new ColumnBinder(view);
	}

	private final class ColumnBinder implements Binder<String> {

		/**
		 * The row itself is the TextView, so the layout root must be a TextView; the binder holds
		 * it only weakly and skips binding once it has been collected.
		 */
		private WeakReference<TextView> mTextView;

		public ColumnBinder(View view) {
			mTextView = new WeakReference<TextView>((TextView) view);
		}

		public void bind(String column) {
			TextView textView = mTextView.get();
			if (textView == null) {
				return;
			}

			if (column != null) {
				textView.setText(mResolver.getName(mTable, column));
			} else {
				textView.setText(R.string.column_none);
			}
		}
	}
}
