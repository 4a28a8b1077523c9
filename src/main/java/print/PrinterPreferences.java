/*
 * Mutable settings record for one printer, holding connection, page layout, charset, model,
 * command codes and a flags bit set read through the boolean getters.
 */
package print;

import java.util.HashMap;
import java.util.Locale;

public final class PrinterPreferences
{
    public String address;
    public int channel;
    public String charset;
    public int delay;
    public int finalFeeds;
    public int flags;
    public String footer;
    public int intface;
    public Locale locale;
    public int lineSpacing;
    public PrinterModel model;
    public String networkAddress;
    public int networkPort;
    public int pageHeight;
    public int pageWidth;
    public boolean secure;
    public int separator;
    public HashMap<PrinterCommand, byte[]> codes;

    /**
     * Other fields keep Java defaults of null, 0 and false; pageWidth 40 is independent of the 80
     * that USER_DEFINED.getPageWidth returns.
     */
    public PrinterPreferences()
    {
        model = PrinterModel.USER_DEFINED;
        pageWidth = 40;
    }

    /**
     * Also false when no code table is loaded at all.
     */
    public boolean hasPrinterCode(PrinterCommand code)
    {
        return (codes != null && codes.containsKey(code));
    }

    /**
     * Each getter tests one bit of flags, 2, 4, 8 and 0x20; for example flags 0x2C sets total
     * amount, comments and footer but not price and discount.
     */
    public boolean getPrintPriceAndDiscount()
    {
        return (flags & 2) != 0;
    }

    public boolean getPrintTotalAmount()
    {
        return (flags & 4) != 0;
    }

    public boolean getPrintComments()
    {
        return (flags & 8) != 0;
    }

    public boolean getPrintFooter()
    {
        return (flags & 0x20) != 0;
    }
}
