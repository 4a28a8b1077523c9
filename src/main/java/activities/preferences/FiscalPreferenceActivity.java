/*
 * Lets the user choose how fiscal printing connects (off, network, or one of the paired Bluetooth
 * devices), edit the related address, port, channel, protocol, encoding and copy settings, and
 * save them. onCreate loads the stored FiscalPreferences into the widgets and fills the device
 * spinner through getDevices, first enabling Bluetooth on a worker thread if it is off. The device
 * spinner's first two positions come from a resource array, and position n ≥ 2 maps to mDevices[n
 * − 2], so mDevices and mDeviceNames must stay in step. addDevice, removeDevice and the bond
 * receiver change those lists, and getPreferences reads the widgets back into a new
 * FiscalPreferences that setPreferences stores.
 */
package activities.preferences;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import bluetooth.BluetoothDiscoveryInfo;
import bluetooth.BluetoothUtils;

import charset.Charsets;

import com.mayer.esale.R;

import dialogs.BluetoothDialog;
import dialogs.MessageDialog;

import filters.InetAddressFilter;
import filters.RangeValidator;

import fiscal.FiscalPreferences;

import framework.BaseActivity;

import helpers.Convert;
import helpers.LogFile;
import helpers.Preferences;
import helpers.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import views.FooterView;

/**
 * Acts as its own click listener for the footer buttons and as the item-selected listener for the
 * device spinner.
 */
public final class FiscalPreferenceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	// Spinners.
	protected Spinner cmbDevices;
	protected Spinner cmbEncoding;
	protected Spinner cmbChannel;
	protected Spinner cmbFiscalProtocol;

	// Text boxes.
	protected EditText txtAddress;
	protected EditText txtPort;
	protected EditText txtCopies;

	// Views.
	protected TextView empty;
	protected View bluetoothPanel;
	protected View networkPanel;

	protected ToggleButton tbSecure;

	// Buttons.
	protected FooterView fvFooter;

	// Fiscal settings.
	protected FiscalPreferences mPreferences;

	// List of character sets.
	protected ArrayList<String> mCharsets;

	// List of Bluetooth devices.
	protected ArrayList<String> mDeviceNames;
	/**
	 * Paired devices in spinner order: the device at index i is shown at spinner position i + 2,
	 * after the two fixed entries.
	 */
	protected ArrayList<BluetoothDevice> mDevices;

	// Bluetooth objects.
	protected BluetoothAdapter mBluetooth;

	// Broadcast receiver for Bluetooth bonding.
	protected BluetoothBondStateReceiver mReceiver;

	// Application preferences.
	protected Preferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Get preferences.
		mPrefs = new Preferences(this);
		mPreferences = mPrefs.getFiscalPreferences();
		
		// Get Bluetooth adapter.
		mBluetooth = BluetoothAdapter.getDefaultAdapter();

		// Initialize fields.
		mDevices = new ArrayList<BluetoothDevice>(3);
		mDeviceNames = new ArrayList<String>(5);
		mCharsets = new ArrayList<String>(12);
		mReceiver = new BluetoothBondStateReceiver();
		
		// Set view layout.
		setContentView(R.layout.activity_fiscal);
		
		// Get views.
		cmbDevices = ((Spinner) findViewById(R.id.cmbDevices));
		cmbChannel = ((Spinner) findViewById(R.id.cmbChannel));
		cmbFiscalProtocol = ((Spinner) findViewById(R.id.cmbFiscalProtocol));
		cmbEncoding = ((Spinner) findViewById(R.id.cmbEncoding));

		txtAddress = (EditText) findViewById(R.id.txtAddress);
		txtPort = (EditText) findViewById(R.id.txtPort);
		txtCopies = (EditText) findViewById(R.id.txtCopies);
		
		empty = (TextView) findViewById(R.id.empty_list);
		bluetoothPanel = findViewById(R.id.bluetoothPanel);
		networkPanel = findViewById(R.id.networkPanel);
		tbSecure = (ToggleButton) findViewById(R.id.tbSecure);
		fvFooter = (FooterView) findViewById(R.id.footer);
		
		// Initialize UI.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, mDeviceNames);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbDevices.setAdapter(adapter);
		cmbDevices.setPromptId(R.string.prompt_device);
		cmbDevices.setEmptyView(empty);

		ArrayAdapter<CharSequence> chanAdapter = ArrayAdapter.createFromResource(this, R.array.settings_channels, R.layout.spinner_item);
		chanAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbChannel.setAdapter(chanAdapter);
		cmbChannel.setPromptId(R.string.prompt_channel);
		// Stored channel and protocol values are spinner positions, and getPreferences writes them
		// back as positions.
		cmbChannel.setSelection(mPreferences.channel);

		ArrayAdapter<CharSequence> fpAdapter = ArrayAdapter.createFromResource(this, R.array.settings_fiscal_protocol_names, R.layout.spinner_item);
		fpAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbFiscalProtocol.setAdapter(fpAdapter);
		cmbFiscalProtocol.setPromptId(R.string.prompt_protocol);
		cmbFiscalProtocol.setSelection(mPreferences.protocol);
		
		// Position 0 is the default-encoding label, so each supported charset sits one position
		// after its index in Charsets.getSupported(), and getPreferences subtracts one to reverse
		// this.
		mCharsets.add(getString(R.string.settings_default_encoding));
		Collections.addAll(mCharsets, Charsets.getSupported());
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, mCharsets);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbEncoding.setAdapter(adapter);
		cmbEncoding.setPromptId(R.string.prompt_encoding);
		cmbEncoding.setSelection(mCharsets.indexOf(mPreferences.charset));

		txtCopies.setText(Integer.toString(mPreferences.numberOfCopies));
		txtCopies.addTextChangedListener(new RangeValidator(9.0));
		txtAddress.setFilters(new InputFilter[] { new InetAddressFilter() });
		txtAddress.setText(mPreferences.networkAddress);
		txtPort.addTextChangedListener(new RangeValidator(65535.0));
		txtPort.setText(Integer.toString(mPreferences.networkPort));
		tbSecure.setChecked(mPreferences.secure);

		// Initialize footer buttons.
		if (mBluetooth != null) {
			// The add and remove buttons are only set up when the device has a Bluetooth adapter,
			// while save is always shown.
			fvFooter.setButton(0, R.string.footer_add, R.drawable.ic_menu_add_printer);
			fvFooter.setButton(1, R.string.footer_remove, R.drawable.ic_menu_remove_printer);
		}
		fvFooter.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);

		// Run devices retrieval.
		if (mBluetooth != null && !mBluetooth.isEnabled()) {
			
			// Enable Bluetooth before using it.
			new Thread() {

				@Override
				public void run() {
					
					// The enable call runs off the UI thread, and getDevices is then posted back
					// to the UI thread because it updates the spinner adapter; until it runs,
					// mDeviceNames is empty, which addDevice and removeDevice check for.
					BluetoothUtils.enable(mBluetooth, true);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							getDevices();
						}
					});
				}
			}.start();
		} else {

			// Bluetooth is already on or absent, so the list is filled at once.
			getDevices();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		super.onPostCreate(savedInstanceState);
		
		// Initialize views.
		if (savedInstanceState == null) {
			
			// Only on first creation; a recreated activity skips this.
			cmbDevices.requestFocus();
		}

		// Initialize listeners.
		cmbDevices.setOnItemSelectedListener(this);
		fvFooter.setOnClickListener(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The bond receiver is only registered between onResume and onPause, so bond changes
		// broadcast while paused are not received here.
		registerReceiver(mReceiver, mReceiver.filter);
	}

	@Override
	protected void onPause() {

		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (parent.getId() == R.id.cmbDevices) {
			
			// Set the visible panel.
			switch (position) {

				// Position 0 (interface off) hides both panels, 1 shows the network panel, and any
				// paired-device position from 2 up shows the Bluetooth panel.
				case 0:
					bluetoothPanel.setVisibility(View.GONE);
					networkPanel.setVisibility(View.GONE);
					break;
				case 1:
					bluetoothPanel.setVisibility(View.GONE);
					networkPanel.setVisibility(View.VISIBLE);
					break;
				default:
					bluetoothPanel.setVisibility(View.VISIBLE);
					networkPanel.setVisibility(View.GONE);
					break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.bFooterA:

				addDevice();
				break;
			case R.id.bFooterB:

				removeDevice();
				break;
			case R.id.bFooterE:

				setPreferences();
				break;
		}
	}

	// Gets the devices.
	protected void getDevices() {

		// Appends without clearing and is only called from onCreate; the fixed entries go in first
		// so positions 0 and 1 stay the disabled and network choices.
		Collections.addAll(mDeviceNames, getResources().getStringArray(R.array.settings_base_fiscalizers));

		if (mBluetooth != null) {

			Set<BluetoothDevice> bonded = mBluetooth.getBondedDevices();
			
			if (bonded != null) {
				
				for (BluetoothDevice device : bonded) {
					
					String name = device.getName();
					
					// Devices without a name are listed by their hardware address.
					if (name == null || name.length() == 0) {
						
						name = device.getAddress();
					}

					// Both lists are appended together so that mDeviceNames[n] names mDevices[n −
					// 2].
					mDevices.add(device);
					mDeviceNames.add(name);
				}
			}
		}

		((ArrayAdapter<String>) cmbDevices.getAdapter()).notifyDataSetChanged();

		// Interface: 1 = network, 2 = Bluetooth.
		switch (mPreferences.intface) {

			case 1:
				
				cmbDevices.setSelection(1);
				break;
			case 2:

				// The saved address is looked up among the paired devices, with i starting at 2 to
				// skip the fixed entries, so a match on the second device selects position 3. If
				// the address is invalid or no longer paired, the selection is left as it is.
				if (mDevices != null && BluetoothAdapter.checkBluetoothAddress(mPreferences.address)) {
					
					int i = 2; 
					
					for (BluetoothDevice b : mDevices) {
						
						if (b.getAddress().equals(mPreferences.address)) {
							
							cmbDevices.setSelection(i);
							break;
						}
						
						i++;
					}
				}
				
				break;
		}
	}

	// Adds and pairs a new Bluetooth device.
	protected void addDevice() {
		
		// Exit if device does not have a Bluetooth adapter.
		if (mBluetooth == null) {
			
			return;
		}

		// Exit if device list is loading or empty.
		if (mDeviceNames.isEmpty()) {
			
			// The list is empty only while getDevices has not yet run because Bluetooth is still
			// being enabled.
			Toast.show(this, R.string.toast_device_list_loading);
			return;
		}
		
		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

			// createBond is public API from KitKat, hence the target annotation.
			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Items in the discovery dialog are BluetoothDiscoveryInfo entries, and entries
				// without a device are ignored.
				BluetoothDiscoveryInfo info = (BluetoothDiscoveryInfo) parent.getItemAtPosition(position);
				BluetoothDevice device = (info != null ? info.getDevice() : null);

				if (device == null) {
					
					return;
				}

				// A device that is already paired is only selected, offset by the two fixed
				// entries.
				int i = mDevices.indexOf(device);
				
				if (i != -1) {

					// Set the selection if the device has already been added to the combo box.
					cmbDevices.setSelection(i + 2);
				} else {
					
					// Cancel device discovery.
					if (mBluetooth.isDiscovering()) {
						
						// Discovery is stopped before bonding; once the bond completes,
						// BluetoothBondStateReceiver adds the device to the spinner.
						mBluetooth.cancelDiscovery();
					}
					
					// Pair the new device.
					device.createBond();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		
		BluetoothDialog dlg = new BluetoothDialog(this);
		dlg.setTitle(R.string.title_discovery);
		dlg.setOnItemSelectedListener(listener);
		dlg.show();
	}

	// Removes a Bluetooth device.
	protected void removeDevice() {

		// Exit if device does not have a Bluetooth adapter.
		if (mBluetooth == null) {
			
			return;
		}

		// Exit if device list is loading or empty.
		if (mDeviceNames.isEmpty()) {
			
			Toast.show(this, R.string.toast_device_list_loading);
			return;
		}

		// Exit if the selected device is not a paired device. 
		final int position = cmbDevices.getSelectedItemPosition();
		// Positions 0 and 1 are the fixed disabled and network entries and cannot be removed.
		if (position < 2) {
			
			Toast.show(this, R.string.toast_device_permanent);
			return;
		}

		// Create a click listener for the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == DialogInterface.BUTTON_POSITIVE) {
					
					dialog.dismiss();
					
					// Get the device and its description.
					BluetoothDevice device = mDevices.get(position - 2);
					// Captured before the bond is removed so the log entry still names the device.
					String description = device.getName() + " " + device.getAddress();
					
					// Remove the device.
					if (BluetoothUtils.removeBond(device)) {
						
						// Update combo box.
						mDevices.remove(device);
						// The names list is trimmed by index (the position includes the fixed
						// entries) and mDevices by object, keeping both in step; the selection
						// then falls back to position 0, the disabled entry.
						mDeviceNames.remove(position);
						((ArrayAdapter<String>) cmbDevices.getAdapter()).notifyDataSetChanged();
						cmbDevices.setSelection(0);
						
						// Inform about and log removal.
						Toast.show(FiscalPreferenceActivity.this, R.string.toast_device_removed);
						LogFile.log("Fiscalizer removed; Device = " + description);
					}
				} else {
					
					dialog.cancel();
				}
			}
		};
		
		// Create and show a dialog to confirm if user really wants to remove the device.
		MessageDialog dlg = new MessageDialog(this);
		dlg.setTitle(R.string.title_dialog_question);
		dlg.setMessage(R.string.message_device_removal);
		// No is the default button and touching outside cancels, so removal needs an explicit Yes.
		dlg.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
		dlg.setPositiveButton(R.string.button_yes);
		dlg.setNegativeButton(R.string.button_no);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnClickListener(listener);
		dlg.show();
	}

	// Sets fiscal preferences.
	protected void setPreferences() {
		
		// Save preferences and exit.
		FiscalPreferences fiscal = getPreferences();
		// Values are taken from the widgets at save time, so nothing is stored until the save
		// button is pressed.
		mPrefs.setFiscalPreferences(fiscal);
		
		Toast.show(this, R.string.toast_settings_changed);
		LogFile.log("Settings changed; Type = FISCAL");
		
		finish();
	}
	
	// Gets fiscal preferences selected by the user.
	protected FiscalPreferences getPreferences() {
		
		FiscalPreferences fiscal = new FiscalPreferences();

		// Maps the spinner position back to an interface code: INVALID_POSITION or 0 gives 0, 1
		// gives network, and position n ≥ 2 gives Bluetooth with the address of mDevices[n − 2].
		int selIndex = cmbDevices.getSelectedItemPosition();
		
		// Interface: 0 = disabled, 1 = network, 2 = Bluetooth.
		if (selIndex != AdapterView.INVALID_POSITION && selIndex != 0) {
			
			if (selIndex == 1) {
				
				fiscal.intface = 1;
			} else {
				
				if (mDevices != null) {
					
					fiscal.intface = 2;
					fiscal.address = mDevices.get(selIndex - 2).getAddress();
				} else {
					
					fiscal.intface = 0;
				}
			}
		} else {
			
			fiscal.intface = 0;
		}

		fiscal.networkAddress = txtAddress.getText().toString();
		fiscal.networkPort = Convert.toInt32(txtPort.getText());
		fiscal.channel = cmbChannel.getSelectedItemPosition();
		fiscal.secure = tbSecure.isChecked();
		
		int ix = cmbEncoding.getSelectedItemPosition();
		// Position 0 is the default-encoding entry and leaves charset as constructed; for example,
		// position 3 stores Charsets.getSupported()[2].
		if (ix > 0) {
			
			fiscal.charset = Charsets.getSupported()[ix - 1];
		}

		ix = cmbFiscalProtocol.getSelectedItemPosition();
		// The protocol is only written when the spinner has a selection.
		if (ix > -1) {
			
			fiscal.protocol = ix;
		}

		fiscal.numberOfCopies = Convert.toInt32(txtCopies.getText(), 0);
		
		return fiscal;
	}

	// Bluetooth bond state receiver used to add the device to the spinner.
	private final class BluetoothBondStateReceiver extends BroadcastReceiver {

		/**
		 * Passed to registerReceiver in onResume; it matches only bond-state changes.
		 */
		public final IntentFilter filter;

		public BluetoothBondStateReceiver() {

			filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			
			switch (action) {

				case BluetoothDevice.ACTION_BOND_STATE_CHANGED:

					// Get device and bond state.
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);

					// Only completed bonds are added, and other bond states are ignored, so
					// devices are dropped from the lists only by removeDevice.
					if (state == BluetoothDevice.BOND_BONDED) {

						// Fall back to the address for devices without a name.
						String name = device.getName();
						if (name == null || name.length() == 0) {
							name = device.getAddress();
						}

						// Add device to the combo box and display a message indicating that it was added successfully.
						mDevices.add(device);
						mDeviceNames.add(name);
						((ArrayAdapter<String>) cmbDevices.getAdapter()).notifyDataSetChanged();
						// The new device is last, so selecting size − 1 picks it and, through
						// onItemSelected, shows the Bluetooth panel.
						cmbDevices.setSelection(mDeviceNames.size() - 1);
						Toast.show(FiscalPreferenceActivity.this, R.string.toast_device_added);
					}
			}
		}
	}
}
