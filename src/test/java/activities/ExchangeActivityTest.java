/*
 * Robolectric tests of the exchange screen. The first runs a receive without a licence against a
 * local listening socket and checks three results: the demo error row, the failure dialog, and
 * that no connection ever arrives. The second checks that a send is refused on a fresh database.
 * The third drives the options menu to switch on the update-only flag and set the trace value.
 * Before each test the shared database singleton is closed.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.preferences.FtpPreferenceActivity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {

	/** Each test starts on a new database, as the screen opens it. */
	@Before
	public void closeTheDatabaseOfAnEarlierTest() {
		Database.getSingleton().close();
	}

	@Test
	public void withoutALicenceTheExchangeEndsWithTheDemoErrorAndConnectsToNothing() throws Exception {
		// Port 0 lets the system pick a free port, and try-with-resources closes the socket even
		// when an assertion fails.
		try (ServerSocket server = new ServerSocket(0)) {
			ExchangeActivity activity = Robolectric.setupActivity(ExchangeActivity.class);
			FtpPreferenceActivity settings = Robolectric.setupActivity(FtpPreferenceActivity.class);
			((EditText) settings.findViewById(R.id.txtServer)).setText("127.0.0.1");
			EditText port = settings.findViewById(R.id.txtPort);
			port.setText("");
			// Types the port plus one extra "0" key by key. For a port of 50123 the last key would
			// make 501230, above the 65535 limit of TCP ports, so the field must drop that key for
			// the assertion to hold.
			for (char digit : (server.getLocalPort() + "0").toCharArray())
				port.append(String.valueOf(digit));
			assertEquals("the last digit would leave the range", String.valueOf(server.getLocalPort()), port.getText().toString());
			// The settings screen's footer button is clicked so the entered server and port apply
			// before the exchange starts.
			settings.findViewById(R.id.bFooterE).performClick();

			activity.cmbSyncAction.setSelection(1); // receive: a new database must receive first
			activity.findViewById(R.id.bFooterA).performClick();
			// join waits for the background exchange thread to end. Idling the main looper then
			// runs whatever that thread posted back, so the log rows and the dialog exist before
			// they are read.
			activity.mThread.join();
			shadowOf(Looper.getMainLooper()).idle();

			// The row is built straight from the adapter at position 1, so the check does not
			// depend on the list having been laid out.
			View row = activity.lvList.getAdapter().getView(1, null, activity.lvList);
			assertEquals(activity.getString(R.string.exchange_error_demo), ((TextView) row.findViewById(R.id.lblMessage)).getText().toString());
			assertEquals(activity.getString(R.string.message_exchange_failure),
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtField1)).getText().toString());
			// With a 300 ms accept timeout, a SocketTimeoutException proves nothing connected; a
			// successful accept fails the test.
			server.setSoTimeout(300);
			try {
				server.accept();
				throw new AssertionError("the exchange connected to the server");
			} catch (SocketTimeoutException expected) {
			}
		}
	}

	@Test
	public void aNewDatabaseMayNotSendBeforeItReceives() {
		ExchangeActivity activity = Robolectric.setupActivity(ExchangeActivity.class);

		activity.findViewById(R.id.bFooterA).performClick();

		// A null thread shows the refusal happens before any exchange thread is created; the toast
		// is the only feedback.
		assertNull(activity.mThread);
		assertEquals(activity.getString(R.string.toast_exchange_send_locked), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMenuSetsTheRouteAndUpdateOnly() {
		ExchangeActivity activity = Robolectric.setupActivity(ExchangeActivity.class);

		activity.openOptionsMenu();
		// The options menu shows as a dialog with a list. Item 2 sets update-only, and item 0
		// opens an input dialog for the trace.
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		shadowOf(menu).performItemClick(2);
		assertTrue(activity.mUpdateOnly);

		activity.openOptionsMenu();
		shadowOf(menu).performItemClick(0);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.txtInput)).setText("T7");
		// Confirming the input dialog copies the typed text into txtTrace.
		input.findViewById(R.id.bPositive).performClick();
		assertEquals("T7", activity.txtTrace.getText().toString());
	}
}
