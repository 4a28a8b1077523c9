/*
 * Shows database filters as one-line summaries made of the column's display name, an operator word
 * or symbol, and the filter expression. A null filter shows the 'none' hint, and a filter with a
 * description resource shows that text instead.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import data.ColumnResolver;
import data.DatabaseFilter;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public final class DatabaseFilterAdapter extends BindingAdapter<DatabaseFilter> {

	protected ColumnResolver mResolver;

	public DatabaseFilterAdapter(Context context, int layout, DatabaseFilter[] filters) {
		// A null array becomes a null list, which the base adapter reports as zero items.
		this(context, layout, (filters != null) ? Arrays.asList(filters) : null);
	}

	public DatabaseFilterAdapter(Context context, int layout, List<DatabaseFilter> list) {
		super(context, layout, list);

		mResolver = new ColumnResolver(context);

		new RelativeSizeSpan(.75f);
	}

	protected Binder<DatabaseFilter> createBinder(View view) {
		return new DatabaseFilterBinder(view);
	}

	private final class DatabaseFilterBinder implements Binder<DatabaseFilter> {

		private WeakReference<TextView> mTextView;

		public DatabaseFilterBinder(View view) {
			mTextView = new WeakReference<TextView>((TextView) view);
		}

		public void bind(DatabaseFilter filter) {
			TextView textView = mTextView.get();
			if (textView == null) {
				return;
			}

			if (filter == null) {
				textView.setText(R.string.hint_none);
			} else {
				textView.setText(getFilterText(filter));
			}
		}

		private CharSequence getFilterText(DatabaseFilter filter) {
			// A filter without a column yields null, which leaves the row empty.
			if (filter.column == null) {
				return null;
			}
			if (filter.description != 0) {
				return mResources.getText(filter.description);
			}

			String format = null;
			String operator = "";

			// Type 0 is text matching with operator words from resources; type 1 compares a
			// formula using symbols. For example, a type 1 filter with mode 3 and expression 10,
			// on a column whose resolved name is Price, gives 'Price ≥ 10'.
			switch (filter.type) {
				case 0: // text
					// A null text expression prints <null> in place of the quoted value, and an
					// empty formula prints 0; String.format ignores the unused third argument.
					format = (filter.expression != null) ? "%s %s '%s'" : "%s %s <null>";

					switch (filter.mode) {
						case 0:
							operator = mResources.getString(R.string.filter_type_begins);
							break;
						case 2:
							operator = mResources.getString(R.string.filter_type_ends);
							break;
						case 1:
							operator = mResources
									.getString(R.string.filter_type_contains);
							break;
						case 3:
							operator = mResources.getString(R.string.filter_type_like);
							break;
					}
					break;
				case 1: // formula
					format = TextUtils.isEmpty(filter.expression) ? "%s %s 0" : "%s %s %s";

					switch (filter.mode) {
						case 0:
							operator = "=";
							break;
						case 1:
							operator = "≠";
							break;
						case 4:
							operator = "<";
							break;
						case 2:
							operator = ">";
							break;
						case 5:
							operator = "≤";
							break;
						case 3:
							operator = "≥";
							break;
					}
					break;
			}

			return String.format(format, mResolver.getName(filter.table, filter.column),
					operator, filter.expression);
		}
	}
}
