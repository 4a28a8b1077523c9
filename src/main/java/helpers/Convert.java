package helpers;

import java.util.Formatter;
import java.util.Locale;

/**
 * Static conversions that answer null or a default value instead of throwing on null or unparsable
 * input.
 */
public final class Convert {
	/*
	 * Converts a hex string into a byte array.
	 */
	public static byte[] toByteArray(final CharSequence s) {
		if (s == null) {
			return null;
		}

		int length = s.length();
		CharSequence hexString = s;

		// Odd-length input gets a leading zero, so "ABC" becomes "0ABC" and yields {0x0A, 0xBC}.
		if (length % 2 != 0) {
			hexString = '0' + hexString.toString();

			length++;
		}

		final byte[] bytes = new byte[length / 2];

		for (int i = 0; i < length; i += 2) {
			final int c1 = Character.digit(hexString.charAt(i), 16);
			final int c2 = Character.digit(hexString.charAt(i + 1), 16);

			if (c1 < 0 || c2 < 0) {
				return null;
			}

			// The first digit is the high nibble: "1F" gives (1 << 4) + 15 = 31.
			bytes[i / 2] = (byte) ((c1 << 4) + c2);
		}

		return bytes;
	}

	/*
	 * Converts a string to int32.
	 */
	public static int toInt32(final CharSequence s) {
		return Convert.toInt32(s, 0);
	}

	/*
	 * Converts a string to int32.
	 */
	public static int toInt32(final CharSequence s, final int defaultValue) {
		// Null, empty, unparsable and out-of-range text all give defaultValue.
		if (s == null || s.length() == 0) {
			return defaultValue;
		}

		try {
			return Integer.parseInt(s.toString());
		} catch (final NumberFormatException exception) {
			return defaultValue;
		}
	}

	/*
	 * Converts an array of strings to int32 array.
	 */
	public static int[] toInt32Array(final CharSequence[] array) {
		if (array == null) {
			return null;
		}

		final int[] result = new int[array.length];

		for (int i = 0, length = array.length; i < length; i++) {
			// Null or unparsable elements become 0, so the result always has the input's length.
			result[i] = Convert.toInt32(array[i], 0);
		}

		return result;
	}

	/*
	 * Converts a string to int64.
	 */
	public static long toInt64(final CharSequence s) {
		return Convert.toInt64(s, 0);
	}

	/*
	 * Converts a string to int64.
	 */
	public static long toInt64(final CharSequence s, final long defaultValue) {
		if (s == null || s.length() == 0) {
			return defaultValue;
		}

		try {
			return Long.parseLong(s.toString());
		} catch (final NumberFormatException exception) {
			return defaultValue;
		}
	}

	/*
	 * Converts a string to double.
	 */
	public static double toDouble(final CharSequence s) {
		return Convert.toDouble(s, 0);
	}

	/*
	 * Converts a string to double.
	 */
	public static double toDouble(final CharSequence s, final double defaultValue) {
		if (s == null || s.length() == 0) {
			return defaultValue;
		}

		try {
			return Double.parseDouble(s.toString());
		} catch (final NumberFormatException exception) {
			return defaultValue;
		}
	}

	/*
	 * Converts a string to string. It is a helper for CharSequence signature
	 * only.
	 */
	public static String toString(final CharSequence s) {
		return s != null ? s.toString() : null;
	}

	/*
	 * Converts a byte array into a hex string.
	 */
	public static String toString(final byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		final StringBuilder builder = new StringBuilder(bytes.length * 2);
		final Formatter formatter = new Formatter(builder, Locale.US);

		for (final byte b : bytes) {
			// The mask gives a value from 0 to 255, so each byte prints as exactly two uppercase
			// digits, e.g. -1 prints "FF".
			formatter.format("%02X", b & 0xFF);
		}

		formatter.close();

		return builder.toString();
	}
}
