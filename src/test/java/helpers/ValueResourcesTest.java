package helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.mayer.esale.R;

import java.util.Currency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// framework.BaseApplication, named in the manifest, is not in the compile yet.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValueResourcesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();

	@Test
	public void amountsInWordsComeFromTheNumberArrays() {
		CurrencyRepresentation words = new CurrencyRepresentation(res, Currency.getInstance("PLN"));
		assertEquals("one thousand two hundred thirty four PLN 50/100", words.getInWords(1234.5));
		assertEquals("two million fifteen PLN", words.getInWords(2000015));
		assertEquals("minus fifteen PLN", words.getInWords(-15));
	}

	@Test
	public void formattedStringsTakeTheirArguments() {
		// As adapters/ModuleAdapter puts a module's badge into its title.
		assertEquals("Documents (3)", res.getString(R.string.main_title_documents, 3));
		assertEquals("Messages", res.getString(R.string.main_title_messages));
		assertEquals("1 day", res.getQuantityString(R.plurals.measurement_days, 1, 1));
		assertEquals("14 days", res.getQuantityString(R.plurals.measurement_days, 14, 14));
	}

	@Test
	public void appThemeNamesTheDialogTheme() {
		context.setTheme(R.style.Theme_ESale);
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.dialogTheme, value, true);
		assertEquals(R.style.Theme_Dialog, value.resourceId);
	}
}
