/*
 * Tests the input filters and text watchers of the settings fields on a bare EditText. Each check
 * replaces the whole text and reads back what the filters and watchers let stand.
 */
package filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fields of the printer, fiscal printer, FTP and licence settings, set up as those screens do. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFieldFiltersTest {

	private final EditText field = new EditText(RuntimeEnvironment.getApplication());

	/**
	 * Replaces the whole text in one edit, as a paste does, so a filter sees the full string at
	 * once. Returns what remains.
	 */
	private String enter(String text) {
		field.getText().replace(0, field.length(), text);
		return field.getText().toString();
	}

	private boolean flagged() {
		return field.getText().getSpans(0, field.length(), ForegroundColorSpan.class).length > 0;
	}

	@Test
	public void aNumberOutOfRangeIsUndoneAndTextThatIsNoNumberIsFlagged() {
		field.addTextChangedListener(new RangeValidator(65535.0));
		enter("8080");
		// 70000 is over the 65535 bound given to the validator, so the text goes back to the
		// earlier 8080 and no flag is left.
		assertEquals("8080", enter("70000"));
		assertFalse(flagged());
		assertEquals("an empty field is not an error", "", enter(""));
		assertFalse(flagged());
		assertEquals("80a", enter("80a"));
		assertTrue("not a number", flagged());
	}

	@Test
	public void eachFieldKeepsOnlyTheCharactersOfItsKind() {
		field.setFilters(new InputFilter[] { new HexadecimalFilter() });
		// Lowercase hex digits come back uppercase, and the space and the "x" are dropped.
		assertEquals("1B2F", enter("1b x2f"));

		field.setFilters(new InputFilter[] { new InetAddressFilter() });
		assertEquals("ftp.example-1.pl", enter(" ftp.example-1.pl/"));
		assertEquals("fe80::1", enter("fe80::1"));
	}

	@Test
	public void licenceKeyKeepsTheFormOfAKey() {
		field.addTextChangedListener(new LicenseValidator());
		assertEquals("AB12-CD3", enter("ab12-cd 3x"));
	}
}
