/*
 * Fills a spinner with payment types, showing each type's name resolved from resources, or a
 * "none" hint for a null entry.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import data.PaymentType;

import java.lang.ref.WeakReference;
import java.util.List;

public final class PaymentTypeAdapter extends BindingAdapter<PaymentType>
{
	public PaymentTypeAdapter(final Context context, final List<PaymentType> types)
	{
		super(context, R.layout.spinner_item, types);
	}

	@Override
	protected Binder<PaymentType> createBinder(final View view)
	{
		return new PaymentTypeBinder(view);
	}

	private final class PaymentTypeBinder implements BindingAdapter.Binder<PaymentType>
	{
		private WeakReference<TextView> mTextView;

		public PaymentTypeBinder(final View view)
		{
			// The row view is held weakly, so the binder does not keep it alive, and bind does
			// nothing once the view has been collected.
			mTextView = new WeakReference<TextView>((TextView)view);
		}

		@Override
		public void bind(final PaymentType paymentType)
		{
			final TextView view = mTextView.get();
			if (view == null)
				return;

			// Null entries are allowed in the list and display the hint text.
			if (paymentType != null)
			{
				final String name = paymentType.getName(mResources);
				view.setText(name);
			}
			else view.setText(R.string.hint_none);
		}
	}
}
