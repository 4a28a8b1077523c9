/*
 * Checks the SQL condition text that DatabaseFilter builds from a column, an expression, a match
 * mode and a value type. The constraint helper builds a filter on the KLIENCI table's NAZWA column
 * and returns its getConstraint result.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseFilterTest {

	private static String constraint(String expression, int mode, int type) {
		return new DatabaseFilter("KLIENCI", "NAZWA", expression, mode, type).getConstraint();
	}

	@Test
	public void textModesBuildGlobPatterns() {
		// In glob form each letter becomes a class with both cases and its Polish accented letter,
		// so "al" also matches "Ął".
		assertEquals("NAZWA GLOB '*[aAąĄ][lLłŁ]*'", constraint("al", DatabaseFilter.MATCH_CONTAINS, DatabaseFilter.MODE_GLOB));
		assertEquals("NAZWA GLOB '[bB]*'", constraint("b", DatabaseFilter.MATCH_STARTS, DatabaseFilter.MODE_GLOB));
		// Literal * and ? are bracketed, the space becomes a wildcard, and the ends mode puts *
		// only in front.
		assertEquals("NAZWA GLOB '*1[*]*[?]'", constraint("1* ?", DatabaseFilter.MATCH_ENDS, DatabaseFilter.MODE_GLOB));
		// Exact mode compares with == and keeps * literal, escaping the quote by doubling it.
		assertEquals("NAZWA == 'O''Neil*'", constraint("O'Neil*", DatabaseFilter.MATCH_EXACT, DatabaseFilter.MODE_GLOB));
	}

	@Test
	public void numberModesCompareAndQuoteText() {
		// Number mode reads ".5" as 0.5 and a blank value as 0; text that is not a number is
		// quoted with its quotes doubled.
		assertEquals("NAZWA >= 0.5", constraint(".5", DatabaseFilter.MODE_GREATER_OR_EQUAL, DatabaseFilter.MODE_NUMBER));
		assertEquals("NAZWA != 0", constraint(" ", DatabaseFilter.MODE_NOT_EQUAL, DatabaseFilter.MODE_NUMBER));
		assertEquals("NAZWA < 'x''y'", constraint("x'y", DatabaseFilter.MODE_LESS_THAN, DatabaseFilter.MODE_NUMBER));
	}

	@Test
	public void missingColumnOrExpression() {
		// A default-built filter gives a null condition; a null expression tests the column for
		// NULL.
		assertNull(new DatabaseFilter().getConstraint());
		assertEquals("NAZWA IS NULL", constraint(null, DatabaseFilter.MATCH_EXACT, DatabaseFilter.MODE_GLOB));
	}
}
