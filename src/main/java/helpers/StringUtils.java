/*
 * Static string helpers for comparing, capitalizing, concatenating, trimming a given character,
 * padding, joining array ranges and splitting into fixed-length chunks. Most return null for a
 * null input rather than throwing. Size and range arguments out of bounds raise exceptions.
 */
package helpers;

import java.util.Locale;

public final class StringUtils {
    /**
     * Two nulls compare equal and a null never equals a non-null; ignore selects case-insensitive
     * comparison.
     */
    public static boolean equals(String s1, String s2, boolean ignore) {
        return (s1 != null) ? (ignore ? s1.equalsIgnoreCase(s2) : s1.equals(s2)) : (s2 == null);
    }

    /**
     * Title-cases the first character and lower-cases the rest with the default locale, so "hELLO"
     * becomes "Hello".
     */
    public static String capitalize(String value) {
        if (value == null) {
            return null;
        } else {
            final int length = value.length();
            if (length == 0) {
                return "";
            } else if (length == 1) {
                return Character.toString(Character.toTitleCase(value.charAt(0)));
            } else {
                return Character.toTitleCase(value.charAt(0)) + value.substring(1).toLowerCase(Locale.getDefault());
            }
        }
    }

    /**
     * Null entries are skipped, so ("a", null, "b") gives "ab"; only a null array returns null.
     */
    public static String concatenate(String... texts) {
        if (texts == null) {
            return null;
        } else if (texts.length == 0) {
            return "";
        } else {
            final StringBuilder sb = new StringBuilder(60);
            for (String text : texts) {
                if (text != null) {
                    sb.append(text);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Strips every leading and trailing ch: trim("xxabcx", 'x') is "abc", and a string made only
     * of ch becomes empty.
     */
    public static String trim(String value, char ch) {
        return trimEnd(trimStart(value, ch), ch);
    }

    public static String trimStart(String value, char ch) {
        if (value == null) {
            return null;
        } else {
            final int length = value.length();
            for (int i = 0; i < length; ++i) {
                if (value.charAt(i) != ch) {
                    return value.substring(i);
                }
            }
            return "";
        }
    }

    public static String trimEnd(String value, char ch) {
        if (value == null) {
            return null;
        } else {
            for (int i = value.length() - 1; i >= 0; --i) {
                if (value.charAt(i) != ch) {
                    return value.substring(0, i + 1);
                }
            }
            return "";
        }
    }

    public static String padLeft(String value, int size) {
        return padLeft(value, size, ' ');
    }

    /**
     * Prepends ch until the value reaches size characters, so ("7", 3, '0') gives "007". Longer
     * values come back unchanged and are never truncated.
     */
    public static String padLeft(String value, int size, char ch) {
        if (size < 0) {
            throw new IllegalArgumentException("Size must be greater then or equal to zero");
        }
        if (value == null) {
            return null;
        }
        int length = value.length();
        if (length >= size) {
            return value;
        }
        char[] ca = new char[size - length];
        for (int i = 0, stop = ca.length; i < stop; ++i) {
            ca[i] = ch;
        }
        return String.valueOf(ca).concat(value);
    }

    public static String padRight(String value, int size) {
        return padRight(value, size, ' ');
    }

    /**
     * Same rule as padLeft, but the fill goes after the value.
     */
    public static String padRight(String value, int size, char ch) {
        if (size < 0) {
            throw new IllegalArgumentException("Size must be greater then or equal to zero");
        }
        if (value == null) {
            return null;
        }
        int length = value.length();
        if (length >= size) {
            return value;
        }
        char[] ca = new char[size - length];
        for (int i = 0, stop = ca.length; i < stop; ++i) {
            ca[i] = ch;
        }
        return value.concat(String.valueOf(ca));
    }

    public static String join(String[] array, String separator) {
        return join(array, separator, 0, array.length);
    }

    /**
     * Joins length elements starting at index, with separator only between them: ({"a","b","c"},
     * "-", 1, 2) gives "b-c". A range that runs past the array throws
     * ArrayIndexOutOfBoundsException carrying the start index.
     */
    public static String join(String[] array, String separator, int index, int length) {
        if (array == null) {
            throw new IllegalArgumentException("Array is null");
        }
        if (index < 0) {
            throw new IllegalArgumentException("Index must be greater then or equal to zero");
        }
        if (length < 0) {
            throw new IllegalArgumentException("Count must be greater then or equal to zero");
        }
        final int size = array.length;
        final int max = index + length - 1;
        // An empty range needs no bounds check, so empty arrays join to ""
        if (length == 0 || (index < size && max < size)) {
            if (length == 0 || size == 0) {
                return "";
            } else if (length == 1) {
                // A single element is returned as is, so a null element comes back as null here
                // but as "null" inside a longer join.
                return array[index];
            }
            final StringBuilder sb = new StringBuilder(60);
            for (int i = index, stop = max; i <= stop; ++i) {
                sb.append(array[i]);
                if (i != stop) {
                    sb.append(separator);
                }
            }
            return sb.toString();
        } else {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    /**
     * Cuts value into pieces of size characters; the last piece holds the remainder.
     */
    public static String[] splitByLength(String value, int size) {
        if (size < 1) {
            throw new IllegalArgumentException("Size must be greater then zero");
        }
        if (value == null) {
            return null;
        }
        final int length = value.length();
        // Short values, including an empty one, come back as a one-element array.
        if (length <= size) {
            return new String[]{value};
        }
        // Ceiling division: 7 characters in chunks of 3 gives (7 + 2) / 3 = 3 pieces, "abc", "def"
        // and "g".
        final int count = (length + size - 1) / size;
        final String[] list = new String[count];
        for (int i = 0, offset = 0; i < count; ++i, offset += size) {
            list[i] = value.substring(offset, Math.min(length, offset + size));
        }
        return list;
    }
}
