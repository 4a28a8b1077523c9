/*
 * Tests that amounts are spelled out in words from the number resources. Cents are shown as a
 * fraction over 100, whole amounts get no fraction, and negative amounts get a leading word.
 */
package helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import java.util.Currency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValueResourcesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();

	@Test
	public void amountsInWordsComeFromTheNumberArrays() {
		CurrencyRepresentation words = new CurrencyRepresentation(res, Currency.getInstance("PLN"));
		assertEquals("one thousand two hundred thirty four PLN 50/100", words.getInWords(1234.5));
		// 2000015 has an empty thousands group, so no word is written for it.
		assertEquals("two million fifteen PLN", words.getInWords(2000015));
		assertEquals("minus fifteen PLN", words.getInWords(-15));
	}
}
