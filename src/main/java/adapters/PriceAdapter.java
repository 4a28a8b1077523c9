/*
 * Lists the price levels of one merchandise, with each row showing the level's name and the
 * merchandise's net and gross price at that level. The region locale from Preferences fixes the
 * currency and number formatting once, in the constructor.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Merchandise;
import data.Price;

import helpers.Calculations;
import helpers.Preferences;
import helpers.StringFormatter;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public final class PriceAdapter extends BindingAdapter<Price>
{
	protected Locale mLocale;
	protected Currency mCurrency;
	protected StringFormatter mFormatter;
	protected Merchandise mMerchandise;

	public PriceAdapter(final Context context, final List<Price> prices, final Merchandise merchandise)
	{
		super(context, R.layout.listitem_price, prices);
		final Preferences settings = new Preferences(context);
		final Locale locale = settings.getRegion();
		mLocale = locale;
		mCurrency = Currency.getInstance(locale);
		mFormatter = new StringFormatter(locale);
		mMerchandise = merchandise;
	}

	@Override
	protected BindingAdapter.Binder<Price> createBinder(final View view)
	{
		return new PriceBinder(view);
	}

	private final class PriceBinder implements BindingAdapter.Binder<Price>
	{
		private TextView mTextView1;
		private TextView mTextView2;

		public PriceBinder(final View view)
		{
			mTextView1 = (TextView)view.findViewById(R.id.txtField1);
			mTextView2 = (TextView)view.findViewById(R.id.txtField2);
		}

		@Override
		public void bind(final Price price)
		{
			// The Price entry supplies only its name and level number; the amount itself is looked
			// up on the merchandise.
			final double netPrice = mMerchandise.getPrice(price.number);
			// Gross is computed from the net price and the merchandise tax rate, then turned into
			// a double for formatting.
			final double grossPrice = Calculations.getGrossPrice(
			    netPrice, mMerchandise.taxRate).doubleValue();

			mTextView1.setText(price.name);
			// A net of 10 and a gross of 12.3 give 10.00 (12.30) followed by the currency code.
			mTextView2.setText(mFormatter.format("%.2f (%.2f) %s", netPrice, grossPrice, mCurrency));
		}
	}
}
