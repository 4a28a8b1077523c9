/*
 * Plain holder for barcode scanner settings, read by BarcodeReaderFactory to choose and configure
 * a reader.
 */
package barcode;

/**
 * Barcode scanner settings.
 *
 */
public final class BarcodePreferences {

    public int intface;
    public boolean secure;
    public BarcodeReaderModel model;
    public String address;
    public int channel;
    public int networkPort;
    public String networkAddress;

    public BarcodePreferences() {
    }
}
