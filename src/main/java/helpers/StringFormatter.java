/*
 * Formats numbers, format strings and byte sizes into text. One reusable Formatter writes into one
 * StringBuilder, fixed to the locale given at construction (Locale.US by default). Every format
 * call clears the builder first, so toString reflects only the latest result.
 */
package helpers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Formatter;
import java.util.Locale;

public final class StringFormatter {
    private Locale mLocale;
    private StringBuilder mBuilder;
    private Formatter mFormatter;
    private DecimalFormat mDecimalFormat;

    public StringFormatter() {
        this(Locale.US);
    }

    public StringFormatter(Locale locale) {
        mLocale = locale;
        mBuilder = new StringBuilder(60);
        mFormatter = new Formatter(mBuilder, mLocale);
        mDecimalFormat = new DecimalFormat("0", new DecimalFormatSymbols(mLocale));
        // With pattern "0" and up to 340 fraction digits, values print without grouping or
        // exponent and keep every fraction digit the double carries: 0.00001 prints as "0.00001",
        // and 2.0 prints as "2".
        mDecimalFormat.setMaximumFractionDigits(340);
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }

    public String format(String format, Object... args) {
        return format(mLocale, format, args);
    }

    public String format(Locale locale, String format, Object... args) {
        mBuilder.setLength(0);
        return mFormatter.format(locale, format, args).toString();
    }

    public String format(double value) {
        return format(value, 2);
    }

    public String format(double value, int decimalPlaces) {
        if (decimalPlaces < 0) {
            // A negative decimalPlaces selects the unrounded plain form above instead of a fixed
            // digit count.
            return mDecimalFormat.format(value);
        }
        return format(mLocale, "%." + decimalPlaces + "f", value);
    }

    public String format(BigDecimal value) {
        return format(value.doubleValue(), 2);
    }

    public String formatSize(long size) {
        return formatSize(size, true);
    }

    public String formatSize(long size, boolean alternate) {
        String[] units;
        int div;
        if (alternate) {
            units = new String[]{"B", "KiB", "MiB", "GiB", "TiB", "PiB", "EiB", "ZiB", "YiB"};
            div = 1024;
        } else {
            units = new String[]{"B", "kB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
            div = 1000;
        }
        double value = size;
        int index = 0;
        while (value > div && index < units.length) {
            value /= div;
            index++;
        }
        // The loop divides only while the value is strictly greater than the base, so 1024 bytes
        // stays "1024 B" while 1536 becomes "1.50 KiB" ("1.54 kB" in the decimal set). Plain byte
        // counts print without decimals.
        return format(mLocale, index == 0 ? "%.0f %s" : "%.2f %s", value, units[index]);
    }
}
