/*
 * Shows an item's history as rows, each with a date, document id, document type, quantity with
 * unit, and net price with currency. The constructor reads the region locale from Preferences once
 * and builds the date pattern, currency and number formatter from it. Each row's binder then
 * reuses these through the outer adapter. The integerAmounts flag set at construction fixes the
 * number of quantity decimals for every row.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import data.ItemHistory;

import helpers.DateTime;
import helpers.Preferences;
import helpers.StringFormatter;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public final class ItemHistoryAdapter extends BindingAdapter<ItemHistory>
{
	protected Currency mCurrency;
	protected StringFormatter mFormatter;
	protected Locale mLocale;
	protected String mDateFormat;
	protected boolean mIntegerAmounts;

	public ItemHistoryAdapter(final Context context, final List<ItemHistory> histories, final boolean integerAmounts)
	{
		super(context, R.layout.listitem_item_history, histories);
		final Preferences settings = new Preferences(context);
		final Locale locale = settings.getRegion();
		mLocale = locale;
		// The display date pattern is built once per adapter instead of once per bound row.
		mDateFormat = DateTime.getDateTimeFormat(locale, 1, 2);
		// Currency.getInstance throws IllegalArgumentException when the locale's country has no
		// ISO currency, so the region locale must name a supported country.
		mCurrency = Currency.getInstance(locale);
		mFormatter = new StringFormatter(locale);
		mIntegerAmounts = integerAmounts;
	}

	@Override
	protected BindingAdapter.Binder<ItemHistory> createBinder(final View view)
	{
		return new ItemHistoryBinder(view);
	}

	private final class ItemHistoryBinder implements Binder<ItemHistory>
	{
		private TextView mTextView1;
		private TextView mTextView2;
		private TextView mTextView3;
		private TextView mTextView4;
		private TextView mTextView5;

		public ItemHistoryBinder(final View view)
		{
			mTextView1 = (TextView)view.findViewById(R.id.txtField1);
			mTextView2 = (TextView)view.findViewById(R.id.txtField2);
			mTextView3 = (TextView)view.findViewById(R.id.txtField3);
			mTextView4 = (TextView)view.findViewById(R.id.txtField4);
			mTextView5 = (TextView)view.findViewById(R.id.txtField5);
		}

		@Override
		public void bind(final ItemHistory item)
		{
			// The leading space goes only with a present unit, so a quantity such as 2 with unit
			// "kg" ends in " kg", and a missing unit adds nothing.
			final String unit = item.unit != null ? " " + item.unit : "";
			// The two trailing patterns describe the stored forms of item.date, date only and date
			// with time to seconds; the text shown follows mDateFormat.
			final String date = DateTime.changeFormat(mLocale, item.date,
			    mDateFormat, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
			mTextView1.setText(date);
			mTextView2.setText(item.documentId);
			mTextView3.setText(item.documentType);
			// Quantities use three decimal places unless integer amounts are requested
			mTextView4.setText(mFormatter.format(item.quantity, !mIntegerAmounts ? 3 : 0) + unit);
			// Concatenating a Currency calls its toString, which gives the ISO 4217 code, so the
			// price ends with that code and not a symbol.
			mTextView5.setText(mFormatter.format(item.netPrice) + " " + mCurrency);
		}
	}
}
