/*
 * Lists modules as checkable rows whose text is a bold title line over a smaller description line,
 * with the module's icon on the left. Item ids come from each module's own id, so ids follow the
 * data and not the row positions.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckedTextView;

import com.mayer.esale.R;

import data.Module;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ModuleAdapter extends BindingAdapter<Module>
{
	protected StyleSpan mBoldSpan;
	protected RelativeSizeSpan mSizeSpan;

	public ModuleAdapter(final Context context, final ArrayList<Module> modules)
	{
		super(context, R.layout.listitem_module, modules);
		// The spans are made once per adapter and attached to the text of each row as it is bound.
		mBoldSpan = new StyleSpan(Typeface.BOLD);
		// Shows the description at three quarters of the row's text size.
		mSizeSpan = new RelativeSizeSpan(0.75f);
	}

	@Override
	public long getItemId(final int position)
	{
		// Position must be inside mObjects, or List.get throws.
		final Module module = mObjects.get(position);
		return module.id;
	}

	@Override
	protected Binder<Module> createBinder(final View view)
	{
		return new ModuleBinder(view);
	}

	private final class ModuleBinder implements BindingAdapter.Binder<Module>
	{
		private WeakReference<CheckedTextView> mCheckedTextView;

		public ModuleBinder(final View view)
		{
			mCheckedTextView = new WeakReference<CheckedTextView>(
			    (CheckedTextView)view);
		}

		@Override
		public void bind(final Module module)
		{
			final CheckedTextView view = mCheckedTextView.get();
			if (view == null)
				return;

			final int notifications = module.badge;
			// A badge of -1 or lower means no count, and the plain title resource is used;
			// otherwise the title resource is a format string that takes the count, so a badge of
			// 3 puts 3 into the title.
			final String title = notifications > -1 ? mResources.getString(module.titleRes, notifications) : mResources.getString(module.titleRes);
			final String description = mResources.getString(module.descriptionRes);
			final SpannableString spanned = new SpannableString(title + '\n' + description);
			// For the title "Orders", the bold span covers 0 to 6, the newline sits at 6, and the
			// small span runs from 7 to the end, so the newline gets neither span.
			spanned.setSpan(mBoldSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanned.setSpan(mSizeSpan, title.length() + 1, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			view.setText(spanned);
			// The icon is given as a drawable resource id, and the zeros leave the other three
			// sides without a drawable.
			view.setCompoundDrawablesWithIntrinsicBounds(module.imageRes, 0, 0, 0);
		}
	}
}
