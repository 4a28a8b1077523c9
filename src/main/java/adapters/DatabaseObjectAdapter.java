/*
 * Shows generic database objects in a row of six fields whose contents come from
 * LayoutPreferences. Slot i shows the value of the column named in columns[i], or is hidden when
 * that name is null. Numbers use the region's locale format without grouping, and other values
 * show as text. Changing the layout preferences redraws the list.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import data.DatabaseObject;
import data.LayoutPreferences;

import helpers.Preferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public final class DatabaseObjectAdapter extends BindingAdapter<DatabaseObject> {

	protected NumberFormat mFormatter;

	public DatabaseObjectAdapter(Context context, LayoutPreferences layout,
			List<? extends DatabaseObject> list) {
		// The unchecked cast lets a list of any DatabaseObject subtype back the adapter; the
		// adapter only reads from it.
		super(context, R.layout.listitem_base, (List<DatabaseObject>) list);

		mFormatter = DecimalFormat.getInstance(new Preferences(context).getRegion());
		mFormatter.setGroupingUsed(false);

		mLayout = layout;
	}

	protected LayoutPreferences mLayout;

	public void setLayoutPreferences(LayoutPreferences layout) {
		// Equal preferences skip the redraw; mLayout must already be non-null, so the constructor
		// needs a layout.
		if (mLayout.equals(layout)) {
			return;
		}

		mLayout = layout;
		notifyDataSetChanged();
	}

	@Override
	protected Binder<DatabaseObject> createBinder(View view) {
		return new DatabaseObjectBinder(view);
	}

	private final class DatabaseObjectBinder implements Binder<DatabaseObject> {

		private TextView[] mTextView = new TextView[6];

		public DatabaseObjectBinder(View view) {
			mTextView[0] = (TextView) view.findViewById(R.id.txtField1);
			mTextView[1] = (TextView) view.findViewById(R.id.txtField2);
			mTextView[2] = (TextView) view.findViewById(R.id.txtField3);
			mTextView[3] = (TextView) view.findViewById(R.id.txtField4);
			mTextView[4] = (TextView) view.findViewById(R.id.txtField5);
			mTextView[5] = (TextView) view.findViewById(R.id.txtField6);
		}

		public void bind(DatabaseObject object) {
			if (object != null) {
				// mLayout.columns needs at least six entries, and the row layout needs all six
				// text fields.
				for (int i = 0; i < 6; i++) {
					TextView textView = mTextView[i];
					String name = mLayout.columns[i];

					if (name != null) {
						Object value = object.getValue(name);

						if (value instanceof CharSequence) {
							textView.setText((CharSequence) value);
						} else if (value instanceof Number) {
							CharSequence result = mFormatter.format(value);
							textView.setText(result);
						} else {
							CharSequence result = (value != null) ? value.toString()
									: null;
							textView.setText(result);
						}

						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setText(null);
						textView.setVisibility(View.GONE);
					}
				}
			} else {
				// A null item clears all six texts but keeps each field's visibility as the last
				// bind left it.
				for (int i = 0; i < 6; i++) {
					mTextView[i].setText(null);
				}
			}
		}
	}
}
