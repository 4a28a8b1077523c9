/*
 * Edits the barcode reader settings: the input device, the reader model and the enabled barcode
 * formats. The device spinner lists base entries from resources followed by paired Bluetooth
 * devices. getDevices fills it and selects the stored interface, and choosing position 1 enables
 * the model spinner. Nothing is written until the footer save button is pressed. Then
 * setPreferences turns the spinner positions back into BarcodePreferences through getPreferences,
 * collects the checked formats from mBarcodeMapping and closes the activity.
 */
package activities.preferences;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import barcode.BarcodeFormat;
import barcode.BarcodePreferences;
import barcode.BarcodeReaderModel;

import com.mayer.esale.R;

import framework.BaseActivity;

import helpers.LogFile;
import helpers.Preferences;
import helpers.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import views.FooterView;

public final class BarcodePreferenceActivity extends BaseActivity implements 
View.OnClickListener, AdapterView.OnItemSelectedListener {

	protected BarcodePreferences mPreferences;
	protected ArrayList<String> mDeviceNames;
	/** The paired devices, listed after the three base entries in the same order. */
	protected ArrayList<BluetoothDevice> mDevices;
	/**
	 * Links each supported format to its checkbox. It drives both the loading of stored formats
	 * and the saving of checked ones.
	 */
	protected HashMap<BarcodeFormat, CheckBox> mBarcodeMapping;
	protected Preferences mPrefs;
	
	// Views
	protected Spinner cmbDevices;
	protected Spinner cmbModel;
	protected FooterView fvFooter;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create preferences
		mPrefs = new Preferences(this);
		mPreferences = mPrefs.getBarcodePreferences();
		mBarcodeMapping = new HashMap<BarcodeFormat, CheckBox>(15);
		mDeviceNames = new ArrayList<String>(5);

		// Set content
		setContentView(R.layout.activity_barcodes);

		// Find views
		cmbDevices = (Spinner)findViewById(R.id.cmbDevices);
		cmbModel = (Spinner)findViewById(R.id.cmbModel);
		mBarcodeMapping.put(BarcodeFormat.AZTEC, (CheckBox)findViewById(R.id.chkBarcodeAztec));
		mBarcodeMapping.put(BarcodeFormat.CODABAR, (CheckBox)findViewById(R.id.chkBarcodeCodabar));
		mBarcodeMapping.put(BarcodeFormat.CODE_39, (CheckBox)findViewById(R.id.chkBarcodeCode39));
		mBarcodeMapping.put(BarcodeFormat.CODE_93, (CheckBox)findViewById(R.id.chkBarcodeCode93));
		mBarcodeMapping.put(BarcodeFormat.CODE_128, (CheckBox)findViewById(R.id.chkBarcodeCode128));
		mBarcodeMapping.put(BarcodeFormat.DATA_MATRIX, (CheckBox)findViewById(R.id.chkBarcodeDataMatrix));
		mBarcodeMapping.put(BarcodeFormat.EAN_8, (CheckBox)findViewById(R.id.chkBarcodeEan8));
		mBarcodeMapping.put(BarcodeFormat.EAN_13, (CheckBox)findViewById(R.id.chkBarcodeEan13));
		mBarcodeMapping.put(BarcodeFormat.ITF, (CheckBox)findViewById(R.id.chkBarcodeItf));
		mBarcodeMapping.put(BarcodeFormat.MAXICODE, (CheckBox)findViewById(R.id.chkBarcodeMaxiCode));
		mBarcodeMapping.put(BarcodeFormat.PDF_417, (CheckBox)findViewById(R.id.chkBarcodePdf417));
		mBarcodeMapping.put(BarcodeFormat.QR_CODE, (CheckBox)findViewById(R.id.chkBarcodeQrCode));
		mBarcodeMapping.put(BarcodeFormat.RSS_14, (CheckBox)findViewById(R.id.chkBarcodeRss14));
		mBarcodeMapping.put(BarcodeFormat.UPC_A, (CheckBox)findViewById(R.id.chkBarcodeUpcA));
		mBarcodeMapping.put(BarcodeFormat.UPC_E, (CheckBox)findViewById(R.id.chkBarcodeUpcE));
		fvFooter = (FooterView)findViewById(R.id.footer);

		// Set adapters
		ArrayAdapter<String> devices = new ArrayAdapter<String>(this, R.layout.spinner_item, mDeviceNames);
		devices.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbDevices.setPromptId(R.string.prompt_device);
		cmbDevices.setAdapter(devices);

		ArrayAdapter<CharSequence> models = ArrayAdapter.createFromResource(this,
				R.array.settings_barcode_reader_models, R.layout.spinner_item);
		models.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbModel.setPromptId(R.string.prompt_model);
		cmbModel.setAdapter(models);
		
		// Load model selection
		BarcodeReaderModel model = mPreferences.model;
		// ordinal() is used as the spinner row, and getPreferences maps the row back through
		// values(). The two stay consistent only while the resource array lists models in enum
		// order.
		if (model != null)
			cmbModel.setSelection(model.ordinal());

		// Load barcode formats
		ArrayList<BarcodeFormat> formats = mPrefs.getBarcodeFormats();
		if (formats != null) {
			for (BarcodeFormat c : formats)
				mBarcodeMapping.get(c).setChecked(true);
		}

		// Configure footer
		fvFooter.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);
		
		// Load devices
		getDevices();
	}

	/**
	 * Focus is requested only on a fresh start, not after a restore. Listeners are attached here,
	 * after onCreate has set the initial selections.
	 */
	@Override protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Request focus
		if (savedInstanceState == null)
			cmbDevices.requestFocus();

		// Set actions
		cmbDevices.setOnItemSelectedListener(this);
		fvFooter.setOnClickListener(this);
	}

	@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()) {
		case R.id.cmbDevices: 
			// The model applies only to device position 1. For any other choice the spinner is
			// disabled, and getPreferences stores no model.
			cmbModel.setEnabled(position == 1);
			break;
		}
	}

	@Override public void onNothingSelected(AdapterView<?> parent) {
		// Nothing
	}

	@Override public void onClick(View v) {
		if (v.getId() == R.id.bFooterE)
			setPreferences();
	}

	/**
	 * Obtain available devices.
	 */
	protected void getDevices() {

		// Obtain base devices
		String[] devices = getResources().getStringArray(R.array.settings_base_barcode_readers);
		// Base entries come first, and this code expects three of them. Paired devices therefore
		// start at spinner position 3, matching the offset used below and in getPreferences.
		Collections.addAll(mDeviceNames, devices);
		
		// Obtain paired Bluetooth devices; those without a name are listed by their address
		mDevices = new ArrayList<BluetoothDevice>();
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// With no Bluetooth adapter, or no bonded set, only the base entries are listed.
		Set<BluetoothDevice> bonded = (bluetooth != null) ? bluetooth.getBondedDevices() : null;
		if (bonded != null) {
			for (BluetoothDevice device : bonded) {
				String name = device.getName();
				mDevices.add(device);
				mDeviceNames.add(TextUtils.isEmpty(name) ? device.getAddress() : name);
			}
		}
		
		// Notify change
		((ArrayAdapter<?>)cmbDevices.getAdapter()).notifyDataSetChanged();
		
		// Select appropriate interface
		switch (mPreferences.intface) {
		// Stored interfaces 1 and 2 map to the same spinner positions, 3 to its paired device. Any
		// other value, or a device no longer paired, keeps the default position 0.
		case 3:
			// If the stored address belongs to the second paired device (i = 1), position 4 is
			// selected. The loop keeps going after a match, so a later equal address would win.
			for (int i = 0; i < mDevices.size(); i++)
				if (mDevices.get(i).getAddress().equals(mPreferences.address))
					cmbDevices.setSelection(i + 3);
			break;
		case 2:
			cmbDevices.setSelection(2);
			break;
		case 1: 
			cmbDevices.setSelection(1);
			break;
		}
	}

	/**
	 * Obtain preferences
	 */
	protected BarcodePreferences getPreferences() {
		BarcodePreferences prefs = new BarcodePreferences();

		// Store interface
		int position = cmbDevices.getSelectedItemPosition();
		// Reverses the mapping in getDevices. Positions 0 to 2 are stored as interfaces 0 to 2,
		// and no selection counts as 0. Position 5 becomes interface 3 with the address of
		// mDevices.get(2).
		switch (position) {
		case Spinner.INVALID_POSITION: case 0: 
			prefs.intface = 0;
			break;
		case 1: 
			prefs.intface = 1; 
			break;
		case 2: 
			prefs.intface = 2;
			break;
		default:
			prefs.intface = 3;
			prefs.address = mDevices.get(position - 3).getAddress();
			break;
		}

		// Store model
		int row = cmbModel.isEnabled() ? 
				cmbModel.getSelectedItemPosition() : Spinner.INVALID_POSITION;
		// row is -1 when the model spinner is disabled or has no selection, and prefs.model is
		// then left unassigned.
		if (row > -1)
			prefs.model = BarcodeReaderModel.values()[row];
		
		return prefs;
	}

	/**
	 * Store settings.
	 */
	protected void setPreferences() {

		// Store preferences
		mPrefs.setBarcodePreferences(getPreferences());
		
		// Store formats
        ArrayList<BarcodeFormat> formats = new ArrayList<BarcodeFormat>(15);
        // The saved list follows HashMap iteration order, not the order of the checkboxes.
        for (Map.Entry<BarcodeFormat, CheckBox> e: mBarcodeMapping.entrySet()) {
			if (e.getValue().isChecked()) 
				formats.add(e.getKey());
        }
        mPrefs.setBarcodeFormats(formats);
        
        // Show toast and finish
		Toast.show(this, R.string.toast_settings_changed);
		// The activity closes right after saving, without setting a result for the caller.
		LogFile.log("Settings changed; Type = BARCODE");
		finish();
	}
}
