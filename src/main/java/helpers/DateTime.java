package helpers;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTime {
	/**
	 * Returns the date & time format for the specified locale.
	 * 
	 * @param locale
	 *            The locale ot retrieve format for.
	 * @param dateFormatStyle
	 *            The date format style to use.
	 * @param timeFormatStyle
	 *            The time format style to use.
	 * @return The date & time format.
	 */
	public static String getDateTimeFormat(final Locale locale, final int dateFormatStyle,
			final int timeFormatStyle) {
		// The cast throws ClassCastException if the locale's DateFormat is not a SimpleDateFormat.
		return ((SimpleDateFormat) DateFormat.getDateTimeInstance(dateFormatStyle, timeFormatStyle,
				locale)).toPattern();
	}

	/**
	 * Formats the date and time in en_US locale.
	 * 
	 * @param date
	 *            The date to format.
	 * @param format
	 *            The format string to use.
	 * @return The formatted string.
	 */
	public static String format(final Date date, final String format) {
		// A fixed locale keeps month and day names independent of the device locale.
		return DateTime.format(Locale.US, date, format);
	}

	/**
	 * Formats the date and time.
	 * 
	 * @param locale
	 *            The locale to use. If null - use the default one.
	 * @param date
	 *            The date to format.
	 * @param format
	 *            The format string to use.
	 * @return The formatted string.
	 */
	public static String format(final Locale locale, final Date date, final String format) {
		// A null format throws even when date is null.
		if (format == null) {
			throw new IllegalArgumentException("Format is null");
		}

		if (date == null) {
			return null;
		}

		final Locale l = (locale == null) ? Locale.getDefault() : locale;

		return new SimpleDateFormat(format, l).format(date);
	}

	/**
	 * Changes the format of the date and time string in en_US locale.
	 * 
	 * @param dateTime
	 *            The date & time string to change the format for.
	 * @param outputFormat
	 *            The format string to use for output.
	 * @param inputFormats
	 *            The strings array of input formats to use.
	 * @return The string formated as outputFormat.
	 */
	public static String changeFormat(final String dateTime, final String outputFormat,
			final String... inputFormats) {
		return DateTime.changeFormat(Locale.US, dateTime, outputFormat, inputFormats);
	}

	/**
	 * Changes the format of the date and time string.
	 * 
	 * @param locale
	 *            The locale to use. If null - use the default one.
	 * @param dateTime
	 *            The date & time string to change the format for.
	 * @param outputFormat
	 *            The format string to use for output.
	 * @param inputFormats
	 *            The strings array of input formats to use.
	 * @return The string formated as outputFormat.
	 */
	public static String changeFormat(final Locale locale, final String dateTime,
			final String outputFormat, final String... inputFormats) {
		// Null when dateTime is null or no input format matches.
		final Date date = DateTime.parse(locale, dateTime, inputFormats);

		if (date == null) {
			return null;
		} else {
			return DateTime.format(locale, date, outputFormat);
		}
	}

	/**
	 * Parses the date and time in en_US locale.
	 * 
	 * @param dateTime
	 *            The string to parse.
	 * @param formats
	 *            One or more formats to use for a parse.
	 * @return A date or null in case of parse error.
	 */
	public static Date parse(final String dateTime, final String... formats) {
		return DateTime.parse(Locale.US, dateTime, formats);
	}

	/**
	 * Parses the date and time.
	 * 
	 * @param locale
	 *            The locale to use. If null - use the default one.
	 * @param dateTime
	 *            The string to parse.
	 * @param formats
	 *            One or more formats to use for a parse.
	 * @return A date instance or null in case of parse error.
	 */
	public static Date parse(final Locale locale, final String dateTime, final String... formats) {
		if (formats == null) {
			throw new IllegalArgumentException("Formats is null");
		}

		if (dateTime == null) {
			return null;
		}

		final Locale l = (locale == null) ? Locale.getDefault() : locale;
		final ParsePosition position = new ParsePosition(0);
		// One formatter is reused; its empty pattern is replaced for each format by applyPattern.
		final SimpleDateFormat format = new SimpleDateFormat("", l);

		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		format.setLenient(false);

		for (final String f : formats) {
			// Null formats are skipped. If every entry is null, or the array is empty, the result
			// is null.
			if (f == null) {
				continue;
			}

			format.applyPattern(f);

			// This overload returns null instead of throwing. Only a leading part must match; text
			// after it is not checked.
			final Date date = format.parse(dateTime, position);

			if (date == null || position.getIndex() <= 0) {
				// Reset index to use the formatter again.

				position.setIndex(0);

				continue;
			}

			return date;
		}

		return null;
	}
}
