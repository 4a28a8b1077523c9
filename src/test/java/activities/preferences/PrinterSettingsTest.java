/*
 * Drives the printer settings screens under Robolectric and checks what they write through
 * Preferences. Each test builds the activity and changes its widgets, menus or dialogs. It runs
 * queued main-looper work with idle(), then presses the save button and reads the stored
 * PrinterPreferences or printer codes back. The @Before method turns the default Bluetooth adapter
 * on before every test. Spinner listeners and broadcast receivers only take effect once the main
 * looper is idled, which the tests depend on.
 */
package activities.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mayer.esale.R;

import helpers.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import print.PrinterCommand;
import print.PrinterModel;
import print.PrinterPreferences;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest {

	/**
	 * Application context used both to send broadcasts and to read back what was saved through
	 * Preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void bluetoothOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	private static void idle() {
		// Runs pending main-thread messages, such as spinner selection callbacks and delivered
		// broadcasts; without it the widget reads that follow would still see the state from
		// before the change.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savingKeepsTheNetworkPrinterTheModelsPageAndTheFooter() {
		PrinterPreferenceActivity activity = Robolectric.buildActivity(PrinterPreferenceActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.cmbDevices)).setSelection(2);
		((EditText) activity.findViewById(R.id.txtAddress)).setText("127.0.0.1");
		((EditText) activity.findViewById(R.id.txtPort)).setText("9100");
		// The model and page-width spinners are linked: picking a model changes the selected
		// width, which the next steps compare.
		Spinner models = (Spinner) activity.findViewById(R.id.cmbPrinterModel);
		Spinner widths = (Spinner) activity.findViewById(R.id.cmbPageWidth);
		models.setSelection(PrinterModel.CPCL_BASED.ordinal());
		idle();
		// Width selected for the regular CPCL model, kept so the narrow variant can be checked to
		// pick a smaller one.
		int regular = (Integer) widths.getSelectedItem();
		models.setSelection(PrinterModel.CPCL_BASED_NARROW.ordinal());
		idle();
		assertTrue((Integer) widths.getSelectedItem() < regular);
		models.setSelection(PrinterModel.IBM.ordinal());
		idle();
		// With the IBM model chosen and device position 2 selected, the address and port panel
		// must be visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.networkPanel).getVisibility());
		shadowOf(activity).clickMenuItem(R.id.mPrinterFooter);
		// The footer menu item opens a text dialog; the latest dialog is that one, and its
		// positive button stores the typed footer.
		Dialog footer = ShadowDialog.getLatestDialog();
		((EditText) footer.findViewById(R.id.txtInput)).setText("Thank you");
		footer.findViewById(R.id.bPositive).performClick();

		// The save button both stores the settings and finishes the activity.
		activity.findViewById(R.id.bFooterE).performClick();

		assertTrue(activity.isFinishing());
		PrinterPreferences saved = new Preferences(context).getPrinterPreferences();
		// Device spinner position 2 reads back as interface 2, the one whose address and port were
		// typed above.
		assertEquals(2, saved.intface);
		assertEquals("127.0.0.1", saved.networkAddress);
		assertEquals(9100, saved.networkPort);
		assertEquals(PrinterModel.IBM, saved.model);
		// Page size expected with the IBM model; the widths seen for the CPCL models are not what
		// gets stored.
		assertEquals(80, saved.pageWidth);
		assertEquals(70, saved.pageHeight);
		assertEquals("Thank you", saved.footer);
	}

	@Test
	public void aBluetoothPrinterFoundAndPairedIsAddedAndSaved() {
		PrinterPreferenceActivity activity = Robolectric.buildActivity(PrinterPreferenceActivity.class).setup().get();
		// This footer button opens the Bluetooth search dialog that the discovery broadcast below
		// fills.
		activity.findViewById(R.id.bFooterA).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// A discovery broadcast carrying the device and its name should add one row to the
		// dialog's list.
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, "Printer"));
		idle();

		ListView list = (ListView) dialog.findViewById(R.id.list);
		// Builds the first row straight from the adapter so its name and address text can be read.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Printer", ((TextView) row.findViewById(R.id.txtField1)).getText().toString());
		assertEquals("00:11:22:33:44:55", ((TextView) row.findViewById(R.id.txtField2)).getText().toString());
		// Picking the row closes the dialog; the device is saved only after the bond broadcast
		// below reports it paired.
		list.performItemClick(row, 0, 0);
		assertFalse(dialog.isShowing());
		// The system reports the pairing.
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		idle();
		activity.findViewById(R.id.bFooterE).performClick();

		PrinterPreferences saved = new Preferences(context).getPrinterPreferences();
		// Interface 3 is saved together with the paired device's address.
		assertEquals(3, saved.intface);
		assertEquals("00:11:22:33:44:55", saved.address);
	}

	@Test
	public void printerCodesAreSavedOnlyInWholeBytes() {
		PrinterPreferenceActivity settings = Robolectric.buildActivity(PrinterPreferenceActivity.class).setup().get();
		shadowOf(settings).clickMenuItem(R.id.mPrinterCommands);
		// The commands menu item starts the codes screen by intent, and that same intent is then
		// used to build it.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(PrinterCodesPreferenceActivity.class.getName(), next.getComponent().getClassName());
		PrinterCodesPreferenceActivity activity = Robolectric.buildActivity(PrinterCodesPreferenceActivity.class, next).setup().get();
		EditText init = (EditText) activity.findViewById(R.id.txtInit);
		// Codes are typed as hex digits; an odd count leaves half a byte, so saving is refused
		// with a toast and the screen stays open.
		init.setText("1B4");
		activity.findViewById(R.id.bFooterE).performClick();
		assertFalse(activity.isFinishing());
		assertEquals(context.getString(R.string.toast_command_invalid), ShadowToast.getTextOfLatestToast());

		// Lower-case hex is accepted, and each pair of digits becomes one byte of the INIT
		// command.
		init.setText("1b40");
		activity.findViewById(R.id.bFooterE).performClick();
		assertTrue(activity.isFinishing());
		assertArrayEquals(new byte[] { 0x1B, 0x40 }, new Preferences(context).getPrinterCodes().get(PrinterCommand.INIT));
	}
}
