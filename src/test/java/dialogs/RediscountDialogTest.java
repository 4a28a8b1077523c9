/*
 * Tests the rediscount dialog by typing into it as a person would. Keys that would push the value
 * over its upper bound, or add a third decimal, are refused. The positive button gives the typed
 * value and the discount action to the listener.
 */
package dialogs;

import static dialogs.Typing.clear;
import static dialogs.Typing.screen;
import static dialogs.Typing.shown;
import static dialogs.Typing.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.mayer.esale.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RediscountDialogTest {

	/**
	 * True when the field's text carries any foreground colour span, which these tests read as an
	 * entry flagged as wrong.
	 */
	private static boolean flagged(EditText field) {
		return field.getText().getSpans(0, field.length(), ForegroundColorSpan.class).length > 0;
	}

	@Test
	public void discountAboveTheLimitCantBeTypedAndCentsAreTheLastDigits() {
		RediscountDialog dialog = shown(new RediscountDialog(screen()));
		EditText field = dialog.findViewById(R.id.txtInput);

		type(field, "150");
		assertEquals("150% is over 99.99", "15", field.getText().toString());
		clear(field);
		// The third decimal is refused rather than rounded, so the field keeps 99.99 and shows no
		// flag.
		type(field, "99.999");
		assertEquals("99.99", field.getText().toString());
		assertFalse(flagged(field));
		clear(field);
		type(field, "-5");
		assertEquals("only the upper bound is checked", "-5", field.getText().toString());
	}

	@Test
	public void positiveButtonHandsTheDiscountAndActionToTheListener() {
		RediscountDialog dialog = new RediscountDialog(screen());
		dialog.setDiscountAction(1);
		List<String> heard = new ArrayList<>();
		// The listener reads the value and the action back from the dialog itself, so the entry
		// records what the dialog held at the click. For example, "-1:12.5:1", since
		// BUTTON_POSITIVE is -1.
		dialog.setOnClickListener((d, which) -> {
			RediscountDialog it = (RediscountDialog) d;
			heard.add(which + ":" + it.getValue() + ":" + it.getDiscountAction());
		});
		shown(dialog);

		type(dialog.findViewById(R.id.txtInput), "12.5");
		dialog.findViewById(R.id.bPositive).performClick();
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE + ":12.5:1"), heard);
	}
}
