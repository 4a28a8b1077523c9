package helpers;

import android.content.res.Resources;

import java.util.Locale;

/**
 * Quantity strings in the plural form that a language's rules give for a number: one and other in
 * English ("1 day", "2 days"), one, few and many in Polish ("1 dzień", "2 dni", "5 dni").
 */
public final class PluralRules {
    private final Resources mResources;

    private PluralRules(Resources resources) {
        mResources = resources;
    }

    /**
     * The locale is the language of the resources: their configuration locale, or null for it.
     * The resources pick the plural form by that language's rules themselves, so no other rules
     * are kept here.
     */
    public static PluralRules forLocale(Resources resources, Locale locale) {
        return new PluralRules(resources);
    }

    /**
     * The plural form of the quantity, formatted with the arguments, e.g. ("%d dni", 5) gives
     * "5 dni".
     */
    public String getQuantityString(int id, int quantity, Object... formatArgs) {
        return mResources.getQuantityString(id, quantity, formatArgs);
    }
}
