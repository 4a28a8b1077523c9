package dialogs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;

/** What a person does with the dialogs: opens them in a screen, types, presses. */
final class Typing {

	static Activity screen() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static <D extends Dialog> D shown(D dialog) {
		dialog.show();
		idle();
		return dialog;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types each character over the selection, as a keyboard does. */
	static void type(EditText field, String keys) {
		for (char c : keys.toCharArray()) {
			int start = Math.min(field.getSelectionStart(), field.getSelectionEnd());
			int end = Math.max(field.getSelectionStart(), field.getSelectionEnd());
			start = Math.max(start, 0);
			end = Math.max(end, 0);
			int kept = field.length() - (end - start);
			field.getText().replace(start, end, String.valueOf(c));
			// The cursor goes behind what the filters let in.
			field.setSelection(start + field.length() - kept);
		}
	}

	/** Pastes text over the whole field. */
	static void paste(EditText field, String text) {
		field.getText().replace(0, field.length(), text);
	}

	static void clear(EditText field) {
		field.getText().clear();
	}
}
