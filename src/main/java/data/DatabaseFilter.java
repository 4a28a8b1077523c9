/*
 * Describes one WHERE condition on a column and turns it into an SQL fragment. type picks text
 * matching with GLOB or numeric comparison, and mode is read against that type, so the same number
 * means different things in each. getConstraint first normalizes or escapes the expression, then
 * fills it into the pattern chosen by getFormat. The nested Globalizer rewrites free text into a
 * case-insensitive GLOB pattern where plain letters also match their accented forms. Filters are
 * Serializable and compare by value.
 */
package data;

import android.text.TextUtils;

import java.io.Serializable;

public final class DatabaseFilter implements Serializable
{
	/**
	 * Values for the type field.
	 */
	public static final int MODE_GLOB   = 0x0;
	public static final int MODE_NUMBER = 0x1;

	/**
	 * Values for mode when type is MODE_GLOB.
	 */
	public static final int MATCH_STARTS      = 0x0;
	public static final int MATCH_CONTAINS    = 0x1;
	public static final int MATCH_ENDS        = 0x2;
	public static final int MATCH_EXACT       = 0x3;

	/**
	 * Values for mode when type is MODE_NUMBER; they reuse 0 to 5, so a mode is only meaningful
	 * together with its type.
	 */
	public static final int MODE_EQUAL            = 0x0;
	public static final int MODE_NOT_EQUAL        = 0x1;
	public static final int MODE_GREATER_THAN     = 0x2;
	public static final int MODE_GREATER_OR_EQUAL = 0x3;
	public static final int MODE_LESS_THAN        = 0x4;
	public static final int MODE_LESS_OR_EQUAL    = 0x5;

	/** Deklaracja zmiennych */
	public String table, column, expression;
	public int description, mode, type;

	/** Konstruktor bezparametryczny */
	public DatabaseFilter()
	{
		this(null, null, null, 0, 0, 0);
	}

	/** Konstruktor kopiujący */
	public DatabaseFilter(DatabaseFilter copy)
	{
		// Argument order is mode, type, description, matching the full constructor's signature.
		this(copy.table, copy.column, copy.expression, copy.mode, copy.type, copy.description);
	}

	/** Konstruktor bez opisu */
	public DatabaseFilter(String table, String column, String expression, int mode, int type)
	{
		this(table, column, expression, mode, type, 0);
	}

	/** Konstruktor pełny */
	public DatabaseFilter(String table, String column, String expression, int mode, int type, int description)
	{
		this.table = table;
		this.column = column;
		this.expression = expression;
		this.description = description;
		this.type = type;
		this.mode = mode;
	}

	/** Przeciążone metody */
	public int hashCode()
	{
		// Combines exactly the fields compared in equals, so equal filters always hash alike.
		final int PRIME = 31;
		int result = 1;

		result = PRIME * result + (this.table == null ? 0 : this.table.hashCode());
		result = PRIME * result + (this.column == null ? 0 : this.column.hashCode());
		result = PRIME * result + (this.expression == null ? 0 : this.expression.hashCode());
		result = PRIME * result + description;
		result = PRIME * result + type;
		result = PRIME * result + mode;
		return result;
	}

	public boolean equals(Object that)
	{
		if (this == that) return true;
		if (that instanceof DatabaseFilter)
		{
			DatabaseFilter match = (DatabaseFilter) that;
			// TextUtils.equals treats two nulls as equal, so filters without a table or column can
			// still match.
			return TextUtils.equals(this.table, match.table) && TextUtils.equals(this.column, match.column) && TextUtils.equals(this.expression, match.expression) &&
					this.description == match.description && this.type == match.type && this.mode == match.mode;
		}
		return false;
	}

	public String getConstraint()
	{
		// Without a column there is no condition; a null expression gives an IS NULL test whatever
		// the type and mode.
		if (this.column == null) return null;
		else if (this.expression == null) return this.column + " IS NULL";
		String value = this.expression;

		switch (type)
		{
			case MODE_GLOB:
				if (mode == MATCH_EXACT)
				{
					// The exact pattern wraps the value in quotes, so only quotes need doubling;
					// GLOB wildcards are left as typed.
					value = value.replace("'", "''");
				}
				else
				{
					// Globalizer also doubles quotes and escapes wildcard characters, so the text
					// is matched literally inside the star-wrapped pattern.
					value = Globalizer.getInstance().glob(this.expression);
				}
			break;

			case MODE_NUMBER:
				// Blank input compares against 0; a bare dot is padded, so ".5" becomes "0.5" and
				// "3." becomes "3.0".
				if (TextUtils.getTrimmedLength(value) == 0) value = "0";
				else
				{
					if (value.startsWith(".")) value = "0" + value;
					if (value.endsWith(".")) value += "0";
				}

				// Wartość niebędąca liczbą trafia do zapytania jako literał tekstowy
				try
				{
					// parseDouble also accepts forms such as "NaN", "Infinity" or a trailing "d",
					// so the regex narrows it to plain decimal or exponent notation; "12abc" or
					// "NaN" end up quoted as text, while "1e5" stays a number.
					Double.parseDouble(value);
					if (!value.trim().matches("[-+]?[0-9.]+([eE][-+]?[0-9]+)?")) throw new NumberFormatException(value);
				}
				catch (NumberFormatException e)
				{
					value = "'" + value.replace("'", "''") + "'";
				}
			break;
		}

		// An unknown type or mode combination leaves getFormat returning null, which String.format
		// rejects.
		return String.format(getFormat(), this.column, value);
	}

	/** Metody */
	private String getFormat()
	{
		switch (this.type)
		{
			case MODE_GLOB:
				switch (mode)
				{
					// Column and pattern fill the two %s slots in that order, with the stars
					// supplying the contains, ends-with and starts-with behaviour.
					case MATCH_CONTAINS: return "%s GLOB '*%s*'";
					case MATCH_ENDS: return "%s GLOB '*%s'";
					case MATCH_STARTS: return "%s GLOB '%s*'";
					case MATCH_EXACT: return "%s == '%s'";
				}
			break;

			case MODE_NUMBER:
				switch (mode)
				{
					case MODE_EQUAL: return "%s == %s";
					case MODE_NOT_EQUAL: return "%s != %s";
					case MODE_GREATER_THAN: return "%s > %s";
					case MODE_GREATER_OR_EQUAL: return "%s >= %s";
					case MODE_LESS_THAN: return "%s < %s";
					case MODE_LESS_OR_EQUAL: return "%s <= %s";
				}
			break;
		}

		return null;
	}

	/** Statyczne zmienne i metody */
	public static String getDefaultConstraintFormat(CharSequence expression)
	{
		// Contains-match fragment without the column name, for a caller to prefix with its own
		// column.
		return String.format(" GLOB '*%s*'", Globalizer.getInstance().glob(expression));
	}

	/** Podrzędna klasa, zamieniająca tekst na wyrażenia GLOB */
	private static final class Globalizer
	{
		/**
		 * One lazily created instance whose mBuilder is reused by every glob(CharSequence) call
		 * and cleared after each.
		 */
		private static Globalizer sInstance;

		private final StringBuilder mBuilder = new StringBuilder(180);

		/**
		 * The first string lists the characters a row handles and the second is the GLOB class
		 * they become; a plain letter's class also lists its accented forms, while an accented
		 * letter matches only its own two cases.
		 */
		private final String[][] mTokens =
		{
			{ "aA", "[aA\u0105\u0104]" },
			{ "\u0105\u0104", "[\u0105\u0104]" },

			{ "bB", "[bB]" },

			{ "cC", "[cC\u0107\u0106]" },
			{ "\u0107\u0106", "[\u0107\u0106]" },

			{ "dD", "[dD]" },

			{ "eE", "[eE\u0119\u0118]" },
			{ "\u0119\u0118", "[\u0119\u0118]" },

			{ "fF", "[fF]" },
			{ "gG", "[gG]" },
			{ "hH", "[hH]" },
			{ "iI", "[iI]" },
			{ "jJ", "[jJ]" },
			{ "kK", "[kK]" },

			{ "lL", "[lL\u0142\u0141]" },
			{ "\u0142\u0141", "[\u0142\u0141]" },

			{ "mM", "[mM]" },

			{ "nN", "[nN\u0144\u0143]" },
			{ "\u0144\u0143", "[\u0144\u0143]" },

			{ "oO", "[oO\u00f3\u00d3]" },
			{ "\u00f3\u00d3", "[\u00f3\u00d3]" },

			{ "pP", "[pP]" },
			{ "qQ", "[qQ]" },
			{ "rR", "[rR]" },

			{ "sS", "[sS\u015b\u015a]" },
			{ "\u015b\u015a", "[\u015b\u015a]" },

			{ "tT", "[tT]" },
			{ "uU", "[uU]" },
			{ "wW", "[wW]" },
			{ "vV", "[vV]" },
			{ "xX", "[xX]" },
			{ "yY", "[yY]" },

			{ "zZ", "[zZ\u017c\u017b\u017a\u0179]" },
			{ "\u017c\u017b", "[\u017c\u017b]" },
			{ "\u017a\u0179", "[\u017a\u0179]" },
		};

		//** Konstruktor globalizera */
		private Globalizer()
		{
		}

		//** Metody globalizera, zwracające wyrażenia globalne */
		public String glob(char ch)
		{
			// Litera?
			if (Character.isLetter(ch))
			{
				// Szukaj w tablicy
				for (final String[] token : this.mTokens)
				{
					// Each letter appears in only one row's key, so the first hit is the only hit.
					if (token[0].indexOf(ch) != -1) return token[1];
				}

				// Jeśli nie znaleziono wielkiej/małej litery, to zwróc obie jako globalizację
				final char small = Character.toLowerCase(ch), big = Character.toUpperCase(ch);
				// Letters outside the table become a two-case class, e.g. 'é' gives "[éÉ]";
				// letters without case are returned as they are.
				if (small != big) return '[' + String.valueOf(small) + big + ']';
				else return String.valueOf(small);
			}
			else
			{
				// Sprawdź kod znaku
				switch (ch)
				{
					case ' ':
						// A space becomes a wildcard, so "jan kow" matches "jan", then anything,
						// then "kow".
						return "*"; // Spacja

					case '*':
						// GLOB metacharacters are wrapped in a bracket class so they match
						// literally; "[]]" matches a closing bracket.
						return "[*]"; // Gwiazdka

					case '?':
						return "[?]"; // Znak zapytania

					case '[':
						return "[[]"; // Lewy nawias

					case ']':
						return "[]]"; // Prawy nawias

					case '\'':
						// Doubled so the pattern stays valid inside the single-quoted SQL literal.
						return "''";

					default:
						return String.valueOf(ch);
				}
			}
		}

		public String glob(CharSequence text)
		{
			// Tekst jest prawidłowy?
			if (text == null) return null;

			// Zamień każdy znak
			for (int i = 0, l = text.length(); i < l; i++)
			{
				// Each character expands on its own, so "Ala" becomes three bracket classes, one
				// per letter.
				mBuilder.append(glob(text.charAt(i)));
			}

			// Pobierz tekst i wyczyść bufor
			String result = mBuilder.toString();
			// Clearing the shared buffer keeps the next call from starting with this result.
			mBuilder.setLength(0);
			return result;
		}

		/** Metoda pobierająca instancję globalizera */
		public static Globalizer getInstance()
		{
			if (sInstance == null) sInstance = new Globalizer();
			return sInstance;
		}
	}
}
