/*
 * Validates and stores European VAT-style tax numbers as a normalized number plus an upper-case
 * country code. parse is the only public way to create one: it checks the number with isValid,
 * which strips separators and matches a per-country regular expression from getPattern, and then
 * stores the stripped number. Instances can also travel through a Parcel, and equality uses both
 * fields.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public final class TaxNumber implements Parcelable {

    public final String number;
    public final String countryCode;

    /**
     * Kept private so that, apart from parcel restore, every instance comes from parse and holds
     * an already validated, normalized number.
     */
    private TaxNumber(String number, String countryCode) {
        this.number = number;
        this.countryCode = countryCode;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: number first, then country
     * code.
     */
    protected TaxNumber(Parcel in) {
        number = in.readString();
        countryCode = in.readString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((number == null) ? 0 : number.hashCode());
        result = prime * result + ((countryCode == null) ? 0 : countryCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof TaxNumber) {
            TaxNumber that = (TaxNumber) obj;
            return TextUtils.equals(this.number, that.number)
                    && TextUtils.equals(this.countryCode, that.countryCode);
        }

        return false;
    }

    @Override
    public String toString() {
        // Puts the country code before the number with no separator, e.g. country "PL" and number
        // "1234567890" give "PL1234567890".
        return String.format("%1$s%2$s", countryCode, number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(countryCode);
    }

    public static final Creator<TaxNumber> CREATOR = new Creator<TaxNumber>() {
        @Override
        public TaxNumber createFromParcel(Parcel in) {
            return new TaxNumber(in);
        }

        @Override
        public TaxNumber[] newArray(int size) {
            return new TaxNumber[size];
        }
    };

    /**
     * Null arguments throw instead of returning false; any other input is normalized first, so
     * "123-456-78-90" is checked as "1234567890".
     */
    public static boolean isValid(CharSequence number, CharSequence countryCode) {

        if (number == null)
            throw new IllegalArgumentException("Number is null");

        if (countryCode == null)
            throw new IllegalArgumentException("CountryCode is null");

        // normalize number
        number = TaxNumber.normalize(number);

        // check pattern
        String pattern = getPattern(countryCode);
        // A country without a pattern, including an empty code, makes the number invalid rather
        // than throwing.
        return pattern != null && Pattern.matches(pattern, number);
    }

    public static String normalize(CharSequence number) {

        if (number == null)
            return null;

        // Keeps only ASCII letters, digits, '+', '*' and '.'; the last three survive because the
        // IE pattern accepts '+' and '*', while a leftover dot makes the other patterns fail.
        return number.toString().replaceAll("[^0-9A-Za-z\\+\\*\\.]", "");
    }

    public static TaxNumber parse(CharSequence number, Locale locale) {
        // Uses the locale's country, which is an empty string for a language-only locale, so
        // parsing then returns null.
        return parse(number, locale.getCountry());
    }

    public static TaxNumber parse(CharSequence number, CharSequence countryCode) {

        if (!isValid(number, countryCode))
            return null;

        number = TaxNumber.normalize(number);
        // Locale.US keeps upper-casing independent of the device locale, whose case rules can map
        // letters differently.
        countryCode = countryCode.toString().toUpperCase(Locale.US);

        // fix for greece (EL instead GR)
        if ("GR".equals(countryCode))
            countryCode = "EL";

        return new TaxNumber(number.toString(), countryCode.toString());
    }

    private static String getPattern(CharSequence countryCode) {

        if (countryCode == null)
            return null;

        // Upper-cased here too, so isValid accepts lower-case codes such as "pl".
        switch (countryCode.toString().toUpperCase(Locale.US)) {

            case "AT":
                return "^(U[0-9]{8})$";

            case "BE":
                return "^(0[0-9]{9})$";

            case "BG":
                return "^([0-9]{9,10})$";

            case "CY":
                return "^([0-9]{8}[a-zA-Z])$";

            case "CZ":
                return "^([0-9]{8,10})$";

            case "DE":
            case "EL":
            case "PT":
            case "EE":
            case "GR":
                return "^([0-9]{9})$";

            case "DK":
            case "FI":
            case "HU":
            case "LU":
            case "MT":
            case "SI":
                return "^([0-9]{8})$";

            case "ES":
                return "^([a-zA-Z][0-9]{7}[0-9a-zA-Z]|[0-9a-zA-Z][0-9]{7}[a-zA-Z])$";

            case "FR":
                return "^([0-9a-zA-Z]{2}[0-9]{9})$";

            case "GB":
                return "^([0-9]{9}|[0-9]{12}|GD[0-9]{3}|HA[0-9]{3})$";

            case "HR":
            case "IT":
            case "LV":
                return "^([0-9]{11})$";

            case "IE":
                return "^([0-9][0-9a-zA-Z\\+\\*][0-9]{5}[a-zA-Z])$";

            case "LT":
                return "^([0-9]{9}|[0-9]{12})$";

            case "NL":
                return "^([0-9]{9}B[0-9]{2})$";

            case "PL":
            case "SK":
                return "^([0-9]{10})$";

            case "RO":
                return "^([0-9]{2,10})$";

            case "SE":
                return "^([0-9]{12})$";

            default:
                return null;
        }
    }

}
