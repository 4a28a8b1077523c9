/*
 * Scanner models, with a lenient lookup that returns the given default for null, empty or unknown
 * names instead of throwing.
 */
package barcode;

public enum BarcodeReaderModel {
    CAMERA,
    SENTER,
    WINMATE;

    public static BarcodeReaderModel valueOf(String s, BarcodeReaderModel def) {
        if (s == null || s.length() == 0) {
            return def;
        }
        try {
            return valueOf(s);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
