/*
 * Checks how InputDialog filters what is typed or pasted and how it reports its buttons.
 * decimalDialog builds and shows a decimal number field with a given count of fraction digits. The
 * other tests set length and character limits or a listener before showing the dialog. Input goes
 * through the Typing helpers, so every character passes the field's filters.
 */
package dialogs;

import static dialogs.Typing.paste;
import static dialogs.Typing.screen;
import static dialogs.Typing.shown;
import static dialogs.Typing.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import com.mayer.esale.R;

import helpers.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

	private InputDialog decimalDialog(int digits) {
		InputDialog dialog = new InputDialog(screen());
		dialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		dialog.setDecimalDigits(digits);
		return shown(dialog);
	}

	@Test
	public void decimalFieldTakesOnePointAndItsDigitsOnly() {
		EditText field = decimalDialog(2).findViewById(R.id.txtInput);
		// Characters arrive one at a time: the second point and any digit past two decimals are
		// rejected, so "12.345.6" keeps "12.34".
		type(field, "12.345.6");
		assertEquals("12.34", field.getText().toString());
		// Pasted text is cut the same way, leaving two decimals.
		paste(field, "9.8765");
		assertEquals("9.87", field.getText().toString());

		field = decimalDialog(0).findViewById(R.id.txtInput);
		type(field, "7.5");
		// With zero decimal digits the point itself is refused, so 7 and 5 join into 75.
		assertEquals("75", field.getText().toString());
	}

	@Test
	public void decimalFieldShowsTheRegionsSeparatorAndKeepsThePoint() {
		// With a Polish region the stored text keeps the point, and only the displayed
		// transformation shows a comma.
		new Preferences(screen()).setRegion(new Locale("pl", "PL"));
		EditText field = decimalDialog(3).findViewById(R.id.txtInput);
		type(field, "2.5");
		assertEquals("2.5", field.getText().toString());
		assertEquals("2,5", field.getTransformationMethod().getTransformation(field.getText(), field).toString());
	}

	@Test
	public void textFieldDropsInvalidCharactersAndKeepsItsLength() {
		InputDialog dialog = new InputDialog(screen());
		dialog.setMaxLength(5);
		dialog.setInvalidChars("/\\");
		shown(dialog);
		EditText field = dialog.findViewById(R.id.txtInput);
		Button ok = dialog.findViewById(R.id.bPositive);

		assertFalse("nothing typed yet", ok.isEnabled());
		// The slash and backslash are dropped and the rest is cut at five characters, so "abcdefg"
		// keeps "abcde".
		type(field, "a/b\\cdefg");
		assertEquals("abcde", field.getText().toString());
		assertTrue(ok.isEnabled());
		paste(field, "x/y");
		// Pasted text loses its invalid characters too.
		assertEquals("xy", field.getText().toString());
	}

	@Test
	public void buttonsReportToTheListenerWithWhatWasTyped() {
		InputDialog dialog = new InputDialog(screen());
		dialog.setText("old");
		List<String> heard = new ArrayList<>();
		// Each report records the button code and the dialog's text at that moment.
		dialog.setOnClickListener((d, which) -> heard.add(which + ":" + ((InputDialog) d).getText()));
		shown(dialog);
		EditText field = dialog.findViewById(R.id.txtInput);

		type(field, "Kowalski");
		dialog.findViewById(R.id.bPositive).performClick();
		dialog.findViewById(R.id.bNegative).performClick();
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE + ":Kowalski", DialogInterface.BUTTON_NEGATIVE + ":Kowalski"), heard);
		// Both buttons call the listener without dismissing the dialog.
		assertTrue("the listener decides when to close", dialog.isShowing());
	}
}
