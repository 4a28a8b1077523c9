/*
 * Lists document types in a single TextView row, optionally with the prefix before the name shown
 * in bold; a null entry shows the 'none' hint.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import data.DocumentType;

import java.lang.ref.WeakReference;
import java.util.List;

public final class DocumentTypeAdapter extends BindingAdapter<DocumentType> {

	/**
	 * One StyleSpan instance is reused for every bound row.
	 */
	protected StyleSpan mBoldSpan = new StyleSpan(Typeface.BOLD);

	protected boolean mShowPrefixes = false;

	public DocumentTypeAdapter(Context context, int layout, List<DocumentType> list) {
		this(context, layout, false, list);
	}

	public DocumentTypeAdapter(Context context, int layout, boolean showPrefixes,
			List<DocumentType> list) {
		super(context, layout, list);

		mShowPrefixes = showPrefixes;
	}

	protected Binder<DocumentType> createBinder(View view) {
		return new DocumentTypeBinder(view);
	}

	private final class DocumentTypeBinder implements Binder<DocumentType> {

		private WeakReference<TextView> mTextView;

		public DocumentTypeBinder(View view) {
			// The layout root must be the TextView; it is held weakly, and binding is skipped once
			// it is gone.
			mTextView = new WeakReference<TextView>((TextView) view);
		}

		public void bind(DocumentType object) {
			TextView textView = mTextView.get();
			if (textView == null) {
				return;
			}

			if (object != null) {
				if (mShowPrefixes) {
					SpannableString string = new SpannableString(object.getName(mResources,
							true));

					// Everything before the first space is made bold, so for 'AB Name' the span
					// covers indexes 0 to 2; the prefixed name needs to contain a space.
					int end = TextUtils.indexOf(string, ' ');
					string.setSpan(mBoldSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					textView.setText(string);
				} else {
					textView.setText(object.getName(mResources));
				}
			} else {
				textView.setText(R.string.hint_none);
			}
		}
	}
}
