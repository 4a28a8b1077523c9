package barcode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

/**
 * Abstract barcode reader class.
 *
 */
public abstract class BarcodeReader implements KeyEvent.Callback {

    private Context mContext;

    private Handler mHandler;

    private boolean mEnabled;

    private OnBarcodeReceivedListener mListener;

    protected BarcodeReader(Context context) {
        mContext = context;
        // Bound to the main looper, so the listener is always called on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Checks if this barcode scanner is enabled.
     *
     * @return True if enabled, otherwise false.
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Enables or disables barcode scanning.
     *
     * @param enabled True to enable, false to disable.
     */
    public void setEnabled(boolean enabled) {
        // Only toggles the flag; while disabled, received barcodes are dropped rather than the
        // hardware being stopped.
        if (mEnabled == enabled) {
            return;
        }
        mEnabled = enabled;
    }

    public void setOnBarcodeReceivedListener(OnBarcodeReceivedListener listener) {
        mListener = listener;
    }

    /**
     * Release allocated resources.
     */
    public abstract void release();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // release can run twice, explicitly and then here, so implementations must tolerate
        // repeated calls.
        release();
    }

    protected void notifyBarcodeReceived(final String data, final String format) {
        // Silently drops data when there is no listener, the data is null or the reader is
        // disabled.
        if (mListener == null || data == null || !mEnabled) {
            return;
        }
        // Off the main thread it re-posts itself, so these checks run again there. A barcode
        // arriving just before disabling is then dropped.
        if (Looper.myLooper() == mHandler.getLooper()) {
            mListener.onBarcodeReceived(data, format);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyBarcodeReceived(data, format);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int i, int i1, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Subclasses return true to have key events routed to them.
     */
    public boolean isTakingKeyEvents() {
        return false;
    }

    /**
     * Barcode received event listener.
     */
    public static interface OnBarcodeReceivedListener {

        /**
         * Occurs when new data received.
         *
         * @param data Barcode data.
         * @param type Barcode type.
         */
        void onBarcodeReceived(String data, String type);
    }
}
