/*
 * Spells a money amount in words, using string resources loaded once in the constructor.
 * getInWords rounds the amount to the currency's fraction digits and spells the whole part with
 * getWords. It then adds the currency code and any fraction as a plain "n/denominator" term.
 * getWords reads the number one digit at a time from the right, picks words from the 1–9, 10–19,
 * tens and hundreds arrays, and adds a scale word for each three-digit group.
 */
package helpers;

import android.content.res.Resources;

import com.mayer.esale.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Iterator;

public final class CurrencyRepresentation {
	private String mSign;
	private String mZero;
	private String[] m1To9;
	private String[] m10To19;
	private String[] m10To90;
	private String[] m100To900;

	private String[] mUnits;

	private Currency mCurrency;
	private StringBuilder mBuilder;

	public CurrencyRepresentation(final Resources resources, final Currency currency) {
		if (resources == null) {
			throw new IllegalArgumentException("Resources is null");
		}

		// A null currency falls back to the currency of the locale in the resources'
		// configuration.
		final Currency c = (currency == null) ? Currency.getInstance(resources.getConfiguration().locale)
				: currency;

		// Reused by every getInWords call, which clears it at its start.
		mBuilder = new StringBuilder(120);
		mCurrency = c;
		mZero = resources.getString(R.string.numbers_0);
		mSign = resources.getString(R.string.numbers_sign);

		mUnits = resources.getStringArray(R.array.numbers_units);
		m1To9 = resources.getStringArray(R.array.numbers_1_9);
		m10To19 = resources.getStringArray(R.array.numbers_10_19);
		m10To90 = resources.getStringArray(R.array.numbers_10_90);
		m100To900 = resources.getStringArray(R.array.numbers_100_900);
	}

	public String getInWords(final double value) {
		if (Double.isNaN(value)) {
			return null;
		}

		if (value == 0) {
			return mZero + " " + mCurrency.getCurrencyCode();
		}

		final ArrayList<String> list = new ArrayList<String>(16);
		mBuilder.setLength(0);

		double v;

		/*
		 * Write sign if needed.
		 */

		if (value < 0) {
			mBuilder.append(mSign).append(' ');

			v = -value;
		} else {
			v = value;
		}

		/*
		 * Calculate divisor and parts.
		 */

		final int divisor = (int) Math.pow(10, mCurrency.getDefaultFractionDigits());

		// Defense for unsupported currencies.

		final int denominator = (divisor == 0) ? 1 : divisor;

		// Round using half-up method.

		final long d = (long) ((v * denominator) + 0.5);

		// Calculate parts.

		final long e = d % denominator;
		// With two fraction digits, 12.345 gives d = 1235, e = 35 and f = 12. A divisor of 0
		// becomes a denominator of 1, so no fraction appears.
		final long f = d / denominator;

		final int g = (int) e;
		final int h = (int) f;

		/*
		 * Format whole part.
		 */

		if (h > 0) {
			list.addAll(getWords(h));
		}

		/*
		 * Show currency.
		 */

		list.add(mCurrency.getCurrencyCode());

		/*
		 * Format fraction part.
		 */

		if (g > 0) {
			list.add(g + "/" + denominator);
		}

		/*
		 * Build output.
		 */

		boolean isFirst = true;

		for (final String word : list) {
			if (isFirst) {
				isFirst = false;
			} else {
				mBuilder.append(' ');
			}

			mBuilder.append(word);
		}

		return mBuilder.toString();
	}

	public ArrayList<String> getWords(int value) {
		if (value == 0) {
			final ArrayList<String> list = new ArrayList<>(16);
			list.add(mZero);
			return list;
		}

		boolean isNegative;

		if (value < 0) {
			value = -value;
			isNegative = true;
		} else {
			isNegative = false;
		}

		final ArrayList<String> words = new ArrayList<String>(16);

		int digit;
		int digitIndex = 0;
		int partIndex = 0;

		while (value > 0) {
			// Get last digit.

			digit = value % 10;

			// Remove last digit.

			value /= 10;

			// Write units.

			if (partIndex == 0 && !(value % 100 == 0 && digit == 0)) {
				// The scale word for the current group is added at the group's first digit unless
				// the whole three-digit group is zero. For 1000000 only mUnits[2] is added.
				words.add(mUnits[digitIndex]);
			}

			// Write 1..9.

			if (partIndex == 0 && ((value % 10) != 1)) {
				words.add(m1To9[digit]);
			}

			// Write 10..19.

			if (partIndex == 0 && ((value % 10) == 1)) {
				// A tens digit of 1 makes a teen: 15 adds m10To19[5], consumes the tens digit and
				// jumps straight to the hundreds position.
				words.add(m10To19[digit]);

				value /= 10;

				partIndex += 2;
			} else {
				// Write 10..90.

				if (partIndex == 1) {
					words.add(m10To90[digit]);
				}

				// Write 100..900.

				if (partIndex == 2) {
					words.add(m100To900[digit]);

					// Reset index.

					partIndex = -1;

					// Increase units index.

					digitIndex++;
				}

				partIndex++;
			}
		}

		// Remove empty words.

		final Iterator<String> iterator = words.iterator();

		while (iterator.hasNext()) {
			if (iterator.next().length() == 0) {
				iterator.remove();
			}
		}

		// Write a sign if needed.

		if (isNegative) {
			words.add(mSign);
		}

		// Change word positions.

		Collections.reverse(words);

		// For 1234 the list held mUnits[0], m1To9[4], m10To90[3], m100To900[2], mUnits[1],
		// m1To9[1] before the reverse, so the words now read from the thousands down with the sign
		// first.
		return words;
	}
}
