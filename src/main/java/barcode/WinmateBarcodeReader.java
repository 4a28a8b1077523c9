/*
 * Receives scanned barcodes from a system broadcast and hands each scanned string to the base
 * reader's notification method. The receiver is registered in the constructor, so codes arrive
 * from then on. release unregisters it once and clears the field, so later calls do nothing.
 */
package barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class WinmateBarcodeReader extends BarcodeReader {

	private WinmateBarcodeReceiver mReceiver;

	public WinmateBarcodeReader(Context context) {
		super(context);
		mReceiver = new WinmateBarcodeReceiver();
		context.registerReceiver(mReceiver, mReceiver.filter);
	}

	@Override
	public void release() {
		// The null check makes release idempotent, since unregistering an already unregistered
		// receiver would throw.
		if (mReceiver != null) {
			getContext().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private final class WinmateBarcodeReceiver extends BroadcastReceiver {

		public final IntentFilter filter = new IntentFilter();

		public WinmateBarcodeReceiver() {
			filter.addAction("android.intent.action.CONTENT_NOTIFY");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "android.intent.action.CONTENT_NOTIFY":
				String barcode = intent.getStringExtra("CONTENT");
				notifyBarcodeReceived(barcode, null);
				break;
			}
		}

	}

}
