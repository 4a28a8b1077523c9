package helpers;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * This class is for work with Locale
 */

public final class LocaleUtils
{
    public static final Locale ROOT = new Locale("", "");
    private static final Locale POLISH = new Locale("pl", "");
    private static final Locale POLAND = new Locale("pl", "PL");

    /**
     * Convert text to the Locale
     */
    public static Locale toLocale(String string)
    {
        if (string == null) {
            return ROOT;
        }

        final String[] tmp = string.split("_", -1);

        switch (tmp.length) {
            case 1:
                return new Locale(tmp[0]);
            case 2:
                return new Locale(tmp[0], tmp[1]);
            default:
                if (tmp[2].startsWith("#")) { // no variant, only script or extensions
                    return new Locale(tmp[0], tmp[1]);
                }

                return new Locale(tmp[0], tmp[1], tmp[2]);
        }
    }

    /**
     * Convert array of strings to the ArrayList<Locale>
     */
    public static ArrayList<Locale> toLocales(String[] locales)
    {
        if (locales == null) {
            return null;
        }

        final ArrayList<Locale> list = new ArrayList<>(locales.length);

        for (final String it : locales) {
            list.add(toLocale(it));
        }

        return list;
    }

    /**
     * Returns Resources locale
     */
    public static Locale getLocale(Resources resources)
    {
        return resources.getConfiguration().locale;
    }

    /**
     * Returns default country code by language code
     */
    public static String getDefaultCountry(String languageCode)
    {
        if (languageCode == null) {
            return null;
        }

        switch (languageCode) {
            case "en":
                return "US";
            case "pl":
                return "PL";
            default:
                return null;
        }
    }

    /**
     * Returns new Resources with the given locale
     */
    public static Resources setLocale(final Resources resources, final Locale locale)
    {
        final Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;

        return new Resources(resources.getAssets(), resources.getDisplayMetrics(), config);
    }

    //region Nested classes: LocaleComparator class

    /**
     * Compares two Locales by their display names using a collator of the given locale.
     * If the method isn't one of the constants, the full display names are compared.
     */
    public static final class LocaleComparator implements Comparator<Locale>
    {
        //region Constants

        /**
         * Method of the comparator to compare Locales using their language.
         */
        private static final int SORT_LANGUAGE_IDS = 1;
        /**
         * Method of the comparator to compare Locales using their country.
         */
        private static final int SORT_COUNTRY_IDS = 2;
        /**
         * Method of the comparator to compare Locales using their variant.
         */
        private static final int SORT_COUNTRY_VARIANTS = 3;

        //endregion

        //region Fields

        private Collator mCollator;
        private Locale mLocale;
        private int mMethod;

        //endregion

        //region Constructors

        /**
         * Constructs a new <code>LocaleComparator</code> using the specified <code>Locale</code>
         * to compare Locale objects using their method accordingly to a constant specified.
         *
         * @param locale the <code>Locale</code> used to create the collator.
         * @param method an integer constant representing the comparator method.
         *
         * @see #SORT_LANGUAGE_IDS
         * @see #SORT_COUNTRY_IDS
         * @see #SORT_COUNTRY_VARIANTS
         */
        private LocaleComparator(Locale locale, int method)
        {
            mCollator = Collator.getInstance(locale);
            mLocale = locale;
            mMethod = method;
        }

        //endregion

        //region Static methods

        /**
         * Creates a comparator with a <code>Collator</code> for the default locale.
         *
         * @see #getInstance(Locale, int)
         */
        public static LocaleComparator getInstance(int method)
        {
            return getInstance(Locale.getDefault(), method);
        }

        /**
         * Creates a comparator with a <code>Collator</code> for the given locale.
         *
         * @see #SORT_LANGUAGE_IDS
         * @see #SORT_COUNTRY_IDS
         * @see #SORT_COUNTRY_VARIANTS
         */
        public static LocaleComparator getInstance(Locale locale, final int method)
        {
            return new LocaleComparator(locale, method);
        }

        //endregion

        //region Public methods

        /**
         * Returns a negative integer, zero, or a positive integer as the first argument is less
         * than, equal to, or greater than the second accordingly to the comparator method.
         */
        @Override
        public int compare(Locale lhs, Locale rhs)
        {
            String lhsStr = null;
            String rhsStr = null;

            switch (mMethod) {
                case SORT_LANGUAGE_IDS:
                    lhsStr = lhs.getDisplayLanguage((mLocale != null ? mLocale : lhs));
                    rhsStr = rhs.getDisplayLanguage((mLocale != null ? mLocale : rhs));
                    break;
                case SORT_COUNTRY_IDS:
                    lhsStr = lhs.getDisplayCountry((mLocale != null ? mLocale : lhs));
                    rhsStr = rhs.getDisplayCountry((mLocale != null ? mLocale : rhs));
                    break;
                case SORT_COUNTRY_VARIANTS:
                    lhsStr = lhs.getDisplayVariant((mLocale != null ? mLocale : lhs));
                    rhsStr = rhs.getDisplayVariant((mLocale != null ? mLocale : rhs));
                    break;
                default:
                    lhsStr = lhs.getDisplayName((mLocale != null ? mLocale : lhs));
                    rhsStr = rhs.getDisplayName((mLocale != null ? mLocale : rhs));
                    break;
            }

            return mCollator.compare(lhsStr, rhsStr);
        }

        //endregion
    }

    //endregion
}
