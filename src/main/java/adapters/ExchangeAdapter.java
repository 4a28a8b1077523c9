/*
 * Lists exchange steps, each row showing a message, a status icon chosen by image level, and a
 * progress bar shown only when the step asks for progress.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mayer.esale.R;

import data.ExchangeStatus;

import java.util.List;

public final class ExchangeAdapter extends BindingAdapter<ExchangeStatus> {

	public ExchangeAdapter(Context context, List<ExchangeStatus> list) {
		super(context, R.layout.listitem_exchange, list);
	}

	protected Binder<ExchangeStatus> createBinder(View view) {
		return new ExchangeStatusBinder(view);
	}

	private final class ExchangeStatusBinder implements Binder<ExchangeStatus> {

		private TextView lblMessage;

		private ImageView imgIcon;

		private ProgressBar pbProgress;

		public ExchangeStatusBinder(View view) {
			lblMessage = (TextView) view.findViewById(R.id.lblMessage);
			imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress);
		}

		public void bind(ExchangeStatus object) {
			lblMessage.setText(object.message);
			// The status number is used directly as the drawable level, so the icon picks its
			// image from that value.
			imgIcon.setImageLevel(object.status);
			if (object.showProgress) {
				pbProgress.setProgress(object.progress);
				pbProgress.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE lets the row collapse and drop the bar's space.
				pbProgress.setVisibility(View.GONE);
			}
		}
	}
}
