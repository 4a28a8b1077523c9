/*
 * Drives the app's own dialogs through the Typing helpers, which provide a screen activity, show a
 * dialog, type into fields and idle the main looper. Each test shows one dialog and works its
 * buttons or lists. The button codes passed to a shared click listener are recorded into heard, so
 * the order and count of reports can be asserted. Dialogs that check their input keep the positive
 * button disabled, or refuse its click, until the input is acceptable.
 */
package dialogs;

import static dialogs.Typing.idle;
import static dialogs.Typing.screen;
import static dialogs.Typing.shown;
import static dialogs.Typing.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mayer.esale.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import views.ComboBox;

@RunWith(RobolectricTestRunner.class)
public class ChoiceDialogsTest {

	private final List<Integer> heard = new ArrayList<>();
	/**
	 * Records only the button code, so tests compare heard with lists of DialogInterface
	 * constants.
	 */
	private final DialogInterface.OnClickListener listener = (d, which) -> heard.add(which);

	@Test
	public void comboBoxTakesTheRowPickedInItsListDialog() {
		Activity screen = screen();
		ComboBox combo = new ComboBox(screen);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(screen, R.layout.spinner_item, List.of("cash", "card", "transfer"));
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		combo.setAdapter(adapter);
		screen.setContentView(combo);

		// Clicking the combo opens a ListDialog; idling lets it show.
		combo.performClick();
		idle();
		ListDialog popup = (ListDialog) ShadowDialog.getLatestDialog();
		ListView list = popup.findViewById(R.id.list);
		assertEquals("the current choice is checked", 0, list.getCheckedItemPosition());
		// Picking the third row sets the combo's selection to 2 and closes the dialog.
		list.performItemClick(list.getChildAt(2), 2, 2);
		idle();
		assertEquals(2, combo.getSelectedItemPosition());
		assertFalse(popup.isShowing());
	}

	@Test
	public void sanityDialogConfirmsOnlyTheShownNumber() {
		SanityInputDialog dialog = new SanityInputDialog(screen());
		// The %s is filled with the number the user must type, which is held in mRequiredInput.
		dialog.setMessage("Type %s to delete everything");
		dialog.setOnClickListener(listener);
		shown(dialog);
		EditText field = dialog.findViewById(R.id.txtInput);
		Button ok = dialog.findViewById(R.id.bPositive);

		// With nothing typed, the OK button starts disabled.
		assertFalse(ok.isEnabled());
		type(field, "123");
		// A wrong number only raises a toast; the listener is not called.
		ok.performClick();
		assertTrue(heard.isEmpty());
		assertEquals(dialog.getContext().getString(R.string.toast_number_invalid), ShadowToast.getTextOfLatestToast());

		field.getText().clear();
		// Typing exactly the required number lets OK report BUTTON_POSITIVE.
		type(field, dialog.mRequiredInput.toString());
		ok.performClick();
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), heard);
	}

	@Test
	public void numericDialogAcceptsOnlyValuesInItsRange() {
		NumericDialog dialog = new NumericDialog(screen());
		dialog.setRange(1, 9);
		dialog.setValue(3);
		dialog.setOnClickListener(listener);
		shown(dialog);
		EditText field = dialog.findViewById(R.id.txtInput);
		Button ok = dialog.findViewById(R.id.bPositive);

		type(field, "12");
		// A value outside 1 to 9 disables OK while it is in the field.
		assertFalse("12 copies is over 9", ok.isEnabled());
		field.getText().clear();
		type(field, "7");
		ok.performClick();
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), heard);
		// getIntValue returns the accepted value, replacing the initial 3.
		assertEquals(7, dialog.getIntValue());
	}

	@Test
	public void messageDialogShowsItsButtonsAndReportsTheOnePressed() {
		MessageDialog dialog = new MessageDialog(screen());
		dialog.setMessage("Save the document?");
		dialog.setPositiveButton(R.string.button_yes);
		dialog.setNegativeButton(R.string.button_no);
		dialog.setOnClickListener(listener);
		shown(dialog);

		// No neutral button text was set, so that button is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.bNeutral).getVisibility());
		dialog.findViewById(R.id.bNegative).performClick();
		assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), heard);
	}

	@Test
	public void dateDialogReturnsThePickedDayMonthAndYear() {
		DateTimeDialog dialog = new DateTimeDialog(screen());
		dialog.setDate(new GregorianCalendar(2024, Calendar.MARCH, 15).getTime());
		dialog.setOnClickListener(listener);
		shown(dialog);

		((Spinner) dialog.findViewById(R.id.cmbMonth)).setSelection(Calendar.FEBRUARY);
		idle();
		assertEquals("February 2024 has 29 days", 29, ((Spinner) dialog.findViewById(R.id.cmbDay)).getCount());
		((Spinner) dialog.findViewById(R.id.cmbDay)).setSelection(28);
		idle();
		dialog.findViewById(R.id.bPositive).performClick();

		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), heard);
		assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29).getTime(), dialog.getDate());
	}

	@Test
	public void progressDialogHidesItsFooterWithoutAButtonText() {
		ProgressDialog dialog = new ProgressDialog(screen());
		dialog.setMessage("Sending");
		shown(dialog);
		// The footer stays hidden until a button text is given.
		assertEquals(View.GONE, dialog.findViewById(R.id.dialogFooter).getVisibility());
		dialog.setButtonText(R.string.button_cancel);
		dialog.setOnClickListener(listener);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialogFooter).getVisibility());
		dialog.findViewById(R.id.bButton).performClick();
		// The single footer button reports BUTTON_POSITIVE.
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), heard);
	}
}
