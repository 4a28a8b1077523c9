/*
 * Builds the BarcodeReader that matches the given settings, or returns null when the settings are
 * null or name no supported reader. Interface 3 gives a Bluetooth reader set up from the address,
 * channel and secure flag. Interface 1 chooses a built-in reader by model. Any other interface, a
 * null model, or a model with no case here (such as CAMERA) leaves the result null.
 */
package barcode;

import android.content.Context;

public final class BarcodeReaderFactory {

    public static BarcodeReader create(final Context context, final BarcodePreferences prefs) {
        if (prefs == null) {
            return null;
        }
        BarcodeReader reader = null;
        switch (prefs.intface) {
            case 3: // Bluetooth scanner
                reader = new BluetoothBarcodeReader(context, prefs.address, prefs.channel, prefs.secure);
                break;
            case 1: // scanner built into the device
                if (prefs.model == null) {
                    return null;
                }
                switch (prefs.model) {
                    case WINMATE:
                        reader = new WinmateBarcodeReader(context);
                        break;
                    case SENTER:
                        reader = new SenterBarcodeReader(context);
                        break;
                }
                break;
            default:
                break;
        }
        return reader;
    }
}
