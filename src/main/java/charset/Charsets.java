/*
 * Resolves charset names to Charset objects, preferring this package's own implementations and
 * falling back to the JDK. forName lower-cases the name, checks a cache, then asks
 * getLocalCharset, which compares case-insensitively and builds a new instance. Local hits are
 * cached, so later lookups by that spelling return the same object. JDK results are not cached.
 */
package charset;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

public final class Charsets {
    /**
     * These are the canonical names the local lookup recognises. "Default" is also recognised, but
     * it is not listed here.
     */
    private static final String[] SUPPORTED_CHARSETS = {
            "CP775",
            "CP790",
            "CP852",
            "Windows-1250",
            "Windows-1257",
            "ISO-8859-2",
            "ISO-8859-13",
            "ISO-8859-16",
            "MacOS-CE",
            "Unicode"
    };

    private static final HashMap<String, Charset> CACHED_CHARSETS = new HashMap(SUPPORTED_CHARSETS.length / 2);

    public static String[] getSupported() {
        // Returns the same array instance on every call.
        return SUPPORTED_CHARSETS;
    }

    public static Charset defaultCharset() {
        return forName("Default");
    }

    public static Charset forName(String charsetName) {
        if (charsetName == null) {
            // A null name resolves through "Default" to a DefaultCharset.
            return defaultCharset();
        }
        // Locale.US keeps lower-casing independent of the default locale, so an 'I' always becomes
        // 'i' and cache keys stay stable.
        String key = charsetName.toLowerCase(Locale.US);
        Charset charset = CACHED_CHARSETS.get(key);
        if (charset != null) {
            return charset;
        }
        charset = getLocalCharset(key);
        if (charset != null) {
            CACHED_CHARSETS.put(key, charset);
            return charset;
        }
        // Names not handled locally go to Charset.forName, which throws for unknown or illegal
        // names. This includes aliases declared by the local charsets, such as "852". Those
        // results are not cached.
        return Charset.forName(key);
    }

    private static Charset getLocalCharset(String charsetName) {
        if ("CP775".equalsIgnoreCase(charsetName)) {
            return new DosBalticCharset();
        }
        if ("CP790".equalsIgnoreCase(charsetName)) {
            return new MazoviaCharset();
        }
        if ("CP852".equalsIgnoreCase(charsetName)) {
            return new DosLatin2Charset();
        }
        if ("Windows-1250".equalsIgnoreCase(charsetName)) {
            return new Windows1250Charset();
        }
        if ("Windows-1257".equalsIgnoreCase(charsetName)) {
            return new Windows1257Charset();
        }
        if ("ISO-8859-2".equalsIgnoreCase(charsetName)) {
            return new IsoLatin2Charset();
        }
        if ("ISO-8859-13".equalsIgnoreCase(charsetName)) {
            return new IsoLatin7Charset();
        }
        if ("ISO-8859-16".equalsIgnoreCase(charsetName)) {
            return new IsoLatin10Charset();
        }
        if ("MacOS-CE".equalsIgnoreCase(charsetName)) {
            return new MacintoshCharset();
        }
        if ("Unicode".equalsIgnoreCase(charsetName)) {
            return new UnicodeCharset();
        }
        if ("Default".equalsIgnoreCase(charsetName)) {
            return new DefaultCharset();
        }
        // Null tells forName to hand the name to the JDK.
        return null;
    }
}
