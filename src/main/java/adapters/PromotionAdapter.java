/*
 * Lists promotions with name, start and end dates, threshold and progress for type 1, package
 * count, and an active checkbox. The constructor takes the region locale from Preferences for
 * currency and number formatting and loads the measurement unit label once. Dates use the short
 * date format of the JVM default locale, since no locale is passed to DateFormat.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Promotion;

import helpers.Preferences;
import helpers.StringFormatter;

import java.text.DateFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public final class PromotionAdapter extends BindingAdapter<Promotion>
{
	protected Currency mCurrency;
	protected StringFormatter mFormatter;
	protected DateFormat mDateFormat;
	protected String mUnit;

	public PromotionAdapter(final Context context, final List<Promotion> promotions)
	{
		super(context, R.layout.listitem_promotion, promotions);
		final Preferences settings = new Preferences(context);
		final Locale locale = settings.getRegion();
		// A single unit label is shown for every quantity threshold, whatever the promoted goods
		// are.
		mUnit = mResources.getString(R.string.measurement_units);
		mCurrency = Currency.getInstance(locale);
		mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		mFormatter = new StringFormatter(locale);
	}

	@Override
	protected BindingAdapter.Binder<Promotion> createBinder(final View view)
	{
		return new PromotionBinder(view);
	}

	private final class PromotionBinder implements BindingAdapter.Binder<Promotion>
	{
		private TextView mTextView1;
		private TextView mTextView2;
		private TextView mTextView3;
		private TextView mTextView4;
		private TextView mTextView5;
		private TextView mTextView6;
		private CheckedTextView mCheckbox;

		public PromotionBinder(final View view)
		{
			mTextView1 = (TextView)view.findViewById(R.id.txtField1);
			mTextView2 = (TextView)view.findViewById(R.id.txtField2);
			mTextView3 = (TextView)view.findViewById(R.id.txtField3);
			mTextView4 = (TextView)view.findViewById(R.id.txtField4);
			mTextView5 = (TextView)view.findViewById(R.id.txtField5);
			mTextView6 = (TextView)view.findViewById(R.id.txtField6);
			mCheckbox  = (CheckedTextView)view.findViewById(R.id.checkbox1);
		}

		@Override
		public void bind(final Promotion promotion)
		{
			mTextView1.setText(promotion.name);
			// A missing date clears the field instead of leaving text from an earlier row.
			mTextView2.setText(promotion.commenced != null ? mDateFormat.format(promotion.commenced) : null);
			mTextView3.setText(promotion.expired != null ? mDateFormat.format(promotion.expired) : null);
			switch (promotion.type)
			{
				// Type 0 has no threshold or progress, so both fields are cleared.
				case 0:
					mTextView4.setText(null);
					mTextView5.setText(null);
				break;

				case 1:
					// Threshold type 0 is a quantity, otherwise a value in currency
					if (promotion.thresholdType == 0)
						mTextView4.setText(mFormatter.format("%.3f %s", promotion.thresholdValue, mUnit));
					else mTextView4.setText(mFormatter.format("%.2f %s", promotion.thresholdValue, mCurrency));
					// %% prints a literal percent sign, so a progress of 40 shows as "40 %"; %d
					// needs getProgress to return an integer type.
					mTextView5.setText(mFormatter.format("%d %%", promotion.getProgress()));
				break;
			}

			// The count is turned into a String because setText(int) would read it as a string
			// resource id.
			mTextView6.setText(Integer.toString(promotion.getPackageCount()));
			mCheckbox.setChecked(promotion.isActive());
		}

	}
}
