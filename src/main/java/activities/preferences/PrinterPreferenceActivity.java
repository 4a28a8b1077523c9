/*
 * Lets the user edit and save printer settings. onCreate loads the stored PrinterPreferences,
 * fills every control from them, and builds the device list. That list holds fixed entries
 * followed by bonded Bluetooth devices, and Bluetooth may first be enabled on a worker thread.
 * Selection listeners switch the connection panels and apply printer-model defaults, and footer
 * buttons add, remove or save. getPreferences reads the controls back into a new
 * PrinterPreferences, which is used both for saving and for the test page. While the activity is
 * resumed, a receiver appends newly bonded devices, keeping mDevices and mDeviceNames in step with
 * a fixed offset of three.
 */
package activities.preferences;

import adapters.LocaleAdapter;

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
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import bluetooth.BluetoothDiscoveryInfo;
import bluetooth.BluetoothUtils;

import charset.Charsets;

import com.mayer.esale.R;

import dialogs.BluetoothDialog;
import dialogs.InputDialog;
import dialogs.MessageDialog;

import filters.InetAddressFilter;
import filters.RangeValidator;

import framework.BaseActivity;

import helpers.Convert;
import helpers.LogFile;
import helpers.Preferences;
import helpers.Toast;
import helpers.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import print.PrintHelper;
import print.PrinterModel;
import print.PrinterPreferences;

import views.FooterView;

public final class PrinterPreferenceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	/**
	 * Snapshot of the stored printer settings, read once in onCreate to seed the controls and
	 * never written back directly.
	 */
	protected PrinterPreferences 			mPreferences;
	/**
	 * Store used to load the printer settings and, in setPreferences, to persist a fresh object
	 * built from the controls.
	 */
	protected Preferences					mPrefs;
	/**
	 * Null when the device has no Bluetooth adapter, which hides the add/remove buttons and makes
	 * addDevice and removeDevice return early.
	 */
	protected BluetoothAdapter			mBluetooth;
	/**
	 * Bonded devices in spinner order, so the device at index i is shown at spinner position i +
	 * 3.
	 */
	protected ArrayList<BluetoothDevice> 	mDevices;
	/**
	 * Backing list of the device spinner: fixed entries first, then one name per entry of
	 * mDevices. It stays empty until getDevices runs, and several actions test for that.
	 */
	protected ArrayList<String> 			mDeviceNames;
	/**
	 * Encoding spinner items: a localized "default" label at index 0 followed by
	 * Charsets.getSupported(), so supported charset k sits at position k + 1.
	 */
	protected ArrayList<String>			mCharsets;	
	protected BluetoothBondStateReceiver	mReceiver;
	/**
	 * Working copy of the footer text. The footer dialog edits it, and it is only persisted when
	 * settings are saved.
	 */
	protected String 						mPageFooter;
	/**
	 * Page widths offered by the spinner; a width's list index is its spinner position, e.g. 48 is
	 * position 1.
	 */
	protected ArrayList<Integer> 			mSupportedWidths;

	protected CheckBox 					chkComments, chkFooter, chkPriceDiscount, chkTotalAmount;
	protected FooterView 				fvFooter;
	protected EditText					txtAddress, txtDelay, txtLineFeeds, txtPageHeight, txtPort;
	protected TextView					empty;
	protected ToggleButton 				tbSecure;
	protected Spinner					cmbChannel, cmbDevices, cmbEncoding, cmbLanguage, cmbLineSpacing, cmbPageWidth, cmbPrinterModel, cmbSeparator;
	protected View						bluetoothPanel, networkPanel;
	
	@Override
	public boolean hasOptionsMenu()
	{
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Preferences must exist before the printer settings are read, because every control below
		// is initialised from mPreferences.
		this.mPrefs = new Preferences(this);
		this.mPreferences = mPrefs.getPrinterPreferences();
		this.mBluetooth = BluetoothAdapter.getDefaultAdapter();
		this.mDevices = new ArrayList<BluetoothDevice>(3);
		this.mDeviceNames = new ArrayList<String>(6);	
		this.mCharsets = new ArrayList<String>(12);
		this.mReceiver = new BluetoothBondStateReceiver();
		this.mPageFooter = mPreferences.footer;
		this.mSupportedWidths = new ArrayList<Integer>(6);
		// Five fixed widths; indexOf on a width not in this list returns -1.
		Collections.addAll(mSupportedWidths, new Integer[] { 40, 48, 50, 80, 132 });	
		
		setContentView(R.layout.activity_printer);		

		this.cmbDevices = (Spinner)findViewById(R.id.cmbDevices);
		this.cmbChannel = (Spinner)findViewById(R.id.cmbChannel);
		this.cmbPrinterModel = (Spinner)findViewById(R.id.cmbPrinterModel);
		this.cmbEncoding = (Spinner)findViewById(R.id.cmbEncoding);
		this.cmbLanguage = (Spinner)findViewById(R.id.cmbLanguage);
		this.cmbSeparator = (Spinner)findViewById(R.id.cmbSeparator);
		this.cmbLineSpacing = (Spinner)findViewById(R.id.cmbLineSpacing);
		this.cmbPageWidth = (Spinner)findViewById(R.id.cmbPageWidth);
		
		ArrayAdapter<Integer> pageWidthAdapter;		
		
		this.txtAddress = (EditText)findViewById(R.id.txtAddress);
		this.txtPort = (EditText)findViewById(R.id.txtPort); 
		this.txtPageHeight = (EditText)findViewById(R.id.txtPageHeight);
		this.txtLineFeeds = (EditText)findViewById(R.id.txtLineFeeds);
		this.txtDelay = (EditText)findViewById(R.id.txtDelay);
		this.tbSecure = (ToggleButton)findViewById(R.id.tbSecure);
		this.chkPriceDiscount = (CheckBox)findViewById(R.id.chkPriceDiscount);
		this.chkTotalAmount = (CheckBox)findViewById(R.id.chkTotalAmount);
		this.chkComments = (CheckBox)findViewById(R.id.chkComments);
		this.chkFooter = (CheckBox)findViewById(R.id.chkFooter);
		this.empty = (TextView)findViewById(R.id.empty_list);
		this.bluetoothPanel = findViewById(R.id.bluetoothPanel);
		this.networkPanel = findViewById(R.id.networkPanel);		
		this.fvFooter = (FooterView)findViewById(R.id.footer);
		
		//Devices
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, mDeviceNames);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbDevices.setAdapter(adapter);
		cmbDevices.setPromptId(R.string.prompt_device);
		// The empty view is shown while mDeviceNames has no items, i.e. before getDevices has
		// filled it.
		cmbDevices.setEmptyView(empty);
		
		//Channels
		ArrayAdapter<CharSequence> channelAdapter = ArrayAdapter.createFromResource(this, R.array.settings_channels, R.layout.spinner_item);
		channelAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbChannel.setAdapter(channelAdapter);
		cmbChannel.setPromptId(R.string.prompt_channel);
		cmbChannel.setSelection(mPreferences.channel);
		
		//Models
		ArrayAdapter<String> modelAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, PrinterModel.getNames(getResources()));
		modelAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbPrinterModel.setAdapter(modelAdapter);
		cmbPrinterModel.setPromptId(R.string.prompt_model);
		// The model spinner relies on PrinterModel.getNames listing models in ordinal order, since
		// the ordinal is used as the position here and PrinterModel.valueOf(position) maps it
		// back.
		cmbPrinterModel.setSelection(mPreferences.model.ordinal());
		
		//Encodings
		mCharsets.add(getString(R.string.settings_default_encoding));
		// Appending after the default label is what makes getPreferences subtract one when mapping
		// a position back into Charsets.getSupported().
		Collections.addAll(mCharsets, Charsets.getSupported());
		ArrayAdapter<String> encodingAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, mCharsets);
		encodingAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbEncoding.setAdapter(encodingAdapter);
		cmbEncoding.setPromptId(R.string.prompt_encoding);
		// If the stored charset is not in the list, indexOf gives -1.
		cmbEncoding.setSelection(mCharsets.indexOf(mPreferences.charset));
		// Models with a built-in charset lock the encoding spinner, the same rule onItemSelected
		// applies when the model changes.
		cmbEncoding.setEnabled(!mPreferences.model.hasDefaultCharset());
		
		//Languages
		LocaleAdapter langAdapter = LocaleAdapter.createFromResource(this, R.layout.spinner_item, R.array.supported_locales);
		langAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbLanguage.setAdapter(langAdapter);
		cmbLanguage.setSelection(langAdapter.indexOf(mPreferences.locale));
		
		//Separators
		ArrayAdapter<CharSequence> separatorAdapter = ArrayAdapter.createFromResource(this, R.array.settings_separators, R.layout.spinner_item);
		separatorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbSeparator.setAdapter(separatorAdapter);
		cmbSeparator.setPromptId(R.string.prompt_separator);			
		cmbSeparator.setSelection(mPreferences.separator);
		
		//Line Spacing
		ArrayAdapter<CharSequence> lineSpacingAdapter = ArrayAdapter.createFromResource(this, R.array.settings_line_spacings, R.layout.spinner_item);
		lineSpacingAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbLineSpacing.setAdapter(lineSpacingAdapter);
		cmbLineSpacing.setPromptId(R.string.prompt_line_spacing);	
		cmbLineSpacing.setSelection(mPreferences.lineSpacing);
		
		//Page Width
		pageWidthAdapter = new ArrayAdapter<Integer>(this, R.layout.spinner_item, mSupportedWidths);
		pageWidthAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbPageWidth.setAdapter(pageWidthAdapter);
		cmbPageWidth.setPromptId(R.string.prompt_page_width);
		cmbPageWidth.setSelection(mSupportedWidths.indexOf(mPreferences.pageWidth));

		//TCP/IP
		txtAddress.setFilters(new InputFilter[] { new InetAddressFilter() });
		txtAddress.setText(mPreferences.networkAddress);
		// The port field is limited by the validator to at most 65535.
		txtPort.addTextChangedListener(new RangeValidator(65535d));
		txtPort.setText(Integer.toString(mPreferences.networkPort));
		
		//Native
		txtPageHeight.setText(Integer.toString(mPreferences.pageHeight));
		txtLineFeeds.setText(Integer.toString(mPreferences.finalFeeds));
		// The delay field is capped at 60 * 1000 = 60000.
		txtDelay.addTextChangedListener(new RangeValidator(60 * 1000d));
		txtDelay.setText(Integer.toString(mPreferences.delay));
		tbSecure.setChecked(mPreferences.secure);		
		
		//Other Options		
		chkPriceDiscount.setChecked(mPreferences.getPrintPriceAndDiscount());
		chkComments.setChecked(mPreferences.getPrintComments());
		chkTotalAmount.setChecked(mPreferences.getPrintTotalAmount());
		chkFooter.setChecked(mPreferences.getPrintFooter());
		
		// Add/remove printer buttons are only meaningful with a Bluetooth adapter; the save button
		// in slot 4 is always shown.
		if (mBluetooth != null)
		{
			fvFooter.setButton(0, R.string.footer_add, R.drawable.ic_menu_add_printer);
			fvFooter.setButton(1, R.string.footer_remove, R.drawable.ic_menu_remove_printer);
		}

		fvFooter.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);
		
		//Enable Bluetooth
		if (mBluetooth != null && !mBluetooth.isEnabled())
		{
			new Thread()
			{
				@Override
				public void run()
				{
					BluetoothUtils.enable(mBluetooth, true);
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							getDevices();
						}
					});
				}
			}.start();
		}
		else
		{
			// With Bluetooth absent or already on, the list is built at once; getDevices appends,
			// so it must run only once per activity instance.
			getDevices();
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);	
		
		// Focus is only forced on a fresh start, not when the activity is recreated from saved
		// state.
		if (savedInstanceState == null)
		{
			cmbDevices.requestFocus();
		}
		
		// Listeners are attached here, after onCreate has set every initial selection.
		cmbDevices.setOnItemSelectedListener(this);
		ViewUtils.setOnItemSelectedListener(cmbPrinterModel, this, true);
		fvFooter.setOnClickListener(this);		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();	
		
		// Registered only while resumed, so a bond that completes while the activity is paused is
		// not added to the list.
		registerReceiver(mReceiver, mReceiver.filter);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);	
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.printer_menu, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.mPrinterCommands:
			
				startActivity(new Intent(this, PrinterCodesPreferenceActivity.class));
			
				return true;

			case R.id.mPrinterFooter:
			{					
				// Only the positive button stores the entered text in mPageFooter; cancelling
				// leaves the previous footer unchanged.
				final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{						
							if (which == DialogInterface.BUTTON_POSITIVE)
							{
								dialog.dismiss();
								
								InputDialog input = (InputDialog)dialog;
								
								mPageFooter = input.getText();								
							}
							else
							{
								dialog.cancel();
							}
						}
					};
					
				//Create input dialog.
				InputDialog dialog = new InputDialog(this);
				dialog.setTitle(R.string.title_footer);
				dialog.setHint(R.string.hint_enter_footer);
				dialog.setText(mPageFooter);
				dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnClickListener(listener);				
				dialog.setMultiLineStyle(true);
				// An empty footer is accepted, so the user can clear it.
				dialog.setAllowEmpty(true);
				dialog.show();
			}
				
				return true;
				
			case R.id.mTestPage:
				
				// Prints with the settings currently shown, even if they have not been saved.
				printTestPage();
				
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		switch (parent.getId())
		{
			case R.id.cmbDevices:
				
				//Show/Hide panels
				bluetoothPanel.setVisibility(position >= 3 ? View.VISIBLE : View.GONE);				
				networkPanel.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
				
				break;
			
			case R.id.cmbPrinterModel:
				
				// Changing the model overwrites page width, page height, final line feeds and
				// possibly the encoding with that model's defaults, discarding manual edits to
				// those fields.
				final PrinterModel model = PrinterModel.valueOf(position);
				
				cmbPageWidth.setSelection(mSupportedWidths.indexOf(model.getPageWidth()));
				txtPageHeight.setText(Integer.toString(model.getPageHeight()));
				txtLineFeeds.setText(Integer.toString(model.getLineFeeds()));
				
				if (model.hasDefaultCharset())
				{ 
					// The encoding is forced to the model's charset and locked; otherwise the
					// spinner is unlocked but keeps its current selection.
					cmbEncoding.setSelection(mCharsets.indexOf(model.getDefaultCharset()));
					cmbEncoding.setEnabled(false);
				}
				else
				{
					cmbEncoding.setEnabled(true);
				}
				
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The footer buttons are told apart by view id; bFooterA and bFooterB match slots 0
			// and 1 set in onCreate, and bFooterE matches slot 4.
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

	protected void getDevices()
	{
	    // The resource entries take positions 0 to 2 (none, native, network), which is why
	    // Bluetooth devices start at offset 3 throughout this class.
	    Collections.addAll(mDeviceNames, getResources().getStringArray(R.array.settings_base_printes));
	    
		if (mBluetooth != null)
		{
			Set<BluetoothDevice> devices = mBluetooth.getBondedDevices();
			
		    if (devices != null)
		    {
		    	String name;
		    	
		        for (BluetoothDevice device : devices)
		        {
		        	name = device.getName();
		        	
		        	// Devices without a readable name are listed by their hardware address
		        	// instead.
		        	if (name == null || name.length() == 0)
		        	{
		        		name = device.getAddress(); 
		        	}
		        	
		        	// Both lists are appended together, keeping mDevices[i] at spinner position i
		        	// + 3.
		        	mDevices.add(device);
		        	mDeviceNames.add(name);
		        }
		    }
		}
	    
	    ((ArrayAdapter<?>)cmbDevices.getAdapter()).notifyDataSetChanged();
	    
	    // Restores the saved interface. Interface 0 and unknown values match no case, so the
	    // spinner stays at its default position.
	    switch (mPreferences.intface)
	    {
	    	case 3: //Bluetooth
	    		
	    		// The stored address is checked for valid format first, so a blank or malformed
	    		// address skips the search.
	    		if (mDevices != null && BluetoothAdapter.checkBluetoothAddress(mPreferences.address))
	    		{
	    			// Walks the bonded devices from position 3. For example, a match at the second
	    			// device selects position 4; with no match, the selection is left unchanged.
	    			int offset = 3;
	    			
	        		for (BluetoothDevice device : mDevices)
	        		{
	        			if (device.getAddress().equals(mPreferences.address))
	        			{
	        				cmbDevices.setSelection(offset);
	        				
	        				break;
	        			}
	        			
	        			offset++;
	        		}
					
	    		}
	    		
	    		break;
	    		
	    	case 1: //Native
	    		
	    		cmbDevices.setSelection(1);
	    		
	    		break;
	    		
	    	case 2: //Network
	    		
	    		cmbDevices.setSelection(2);
	    		
	    		break;
	    }
	}
	
	protected void addDevice()
	{
		if (mBluetooth == null)
		{
			return;
		}
		
		// An empty name list means getDevices has not run yet, so spinner positions cannot be
		// mapped to devices.
		if (mDeviceNames.isEmpty())
		{
			Toast.show(this, R.string.toast_device_list_loading);
			
			return;
		}
		
		final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener()
			{
				@Override
				@TargetApi(Build.VERSION_CODES.KITKAT)
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// The discovery dialog's items are BluetoothDiscoveryInfo entries; an item
					// without a device is ignored.
					BluetoothDiscoveryInfo info = (BluetoothDiscoveryInfo)parent.getItemAtPosition(position);						
					BluetoothDevice device = info != null ? info.getDevice(): null;
				    
				    if (device == null)
				    {
				    	return;
				    }
				    
				    //Find the device and if it has alredy been added, select it.
				    //Otherwise, pair with it.
				    int index = mDevices.indexOf(device);
				    
				    if (index != -1)
				    {
				    	cmbDevices.setSelection(index + 3);
				    }
				    else
				    {
				    	// Discovery is stopped before bonding starts.
				    	if (mBluetooth.isDiscovering())
				    	{
				    		mBluetooth.cancelDiscovery();
				    	}
				    	
				    	// Bonding completes asynchronously; the device is appended only when the
				    	// receiver gets BOND_BONDED.
				    	device.createBond();
				    	
				    	//Devices are added from the Broadcast receiver.
				    }
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					
				}
			};
	    					
		BluetoothDialog dialog = new BluetoothDialog(this); 
		dialog.setTitle(R.string.title_discovery);
		dialog.setOnItemSelectedListener(listener);		
		dialog.show();
	}
	
	protected void removeDevice()
	{
		if (mBluetooth == null)
		{
			return;
		}
		
		if (mDeviceNames.isEmpty())
		{
			Toast.show(this, R.string.toast_device_list_loading);
			
			return;
		}		
		
		// The position is captured now, so the confirmation listener removes the entry that was
		// selected when the dialog opened.
		final int position = cmbDevices.getSelectedItemPosition();
		
		// Positions 0 to 2 are the fixed entries, which cannot be removed.
		if (position < 3)
		{
			Toast.show(this, R.string.toast_device_permanent);
			
			return;
		}
		
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{						
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						dialog.dismiss();
    				    
	    				//Remove the device from the BluetoothDevice list and from the 
	    				//device names list.
						BluetoothDevice device = mDevices.get(position - 3);
						// Name and address are joined only for the log line below.
						String name = device.getName() + " " + device.getAddress();
	    				
		    			// Both lists change only when the bond is actually removed; on failure,
		    			// the list and selection stay as they were.
		    			if (BluetoothUtils.removeBond(device))
			    		{
		    				mDevices.remove(device);
			    			// The name is removed at the spinner position and the device at
			    			// position - 3, keeping the two lists aligned.
			    			mDeviceNames.remove(position);    
			    			((ArrayAdapter<?>)cmbDevices.getAdapter()).notifyDataSetChanged();
			    			
			    			//Select the first item.
			    			cmbDevices.setSelection(0);  			
			    			
		    				Toast.show(PrinterPreferenceActivity.this, R.string.toast_device_removed);
		    				LogFile.log("Printer removed; Device = " + name);
			    		}						
					}
					else
					{
						dialog.cancel();
					}
				}
			};
			
		MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle(R.string.title_dialog_question);
		dialog.setMessage(R.string.message_device_removal);
		dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
		dialog.setPositiveButton(R.string.button_yes);
		dialog.setNegativeButton(R.string.button_no);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(listener);
		dialog.show();
	}
	
	protected void printTestPage()
	{
		// Position 0 ("none") and INVALID_POSITION (-1) both mean no printer is chosen.
		if (cmbDevices.getSelectedItemPosition() < 1)
		{
			Toast.show(this, R.string.toast_no_printer);
			
			return;
		}
		
		PrintHelper printer = new PrintHelper(this, getPreferences());		
		printer.print(null, getString(R.string.settings_test_page), 1);
	}

	protected void setPreferences()
	{
		// Saving before the device list is built would record the wrong interface, so the save is
		// refused with a "loading" toast.
		if (mDeviceNames.isEmpty())
		{
			Toast.show(this, R.string.toast_device_list_loading);
			
			return;
		}
		
		mPrefs.setPrinterPreferences(getPreferences());
		
		Toast.show(this, R.string.toast_settings_changed);
		LogFile.log("Settings changed; Type = PRINTER");
		
		// The activity closes after a successful save.
		finish();
	}
	
	/**
	 * Builds a new settings object from the current state of every control. setPreferences
	 * persists it, and printTestPage prints with it unsaved.
	 */
	protected PrinterPreferences getPreferences()
	{
		PrinterPreferences printer = new PrinterPreferences();

		int position = cmbDevices.getSelectedItemPosition();
		
		switch (position)
		{
			// No selection is treated the same as choosing no printer.
			case AdapterView.INVALID_POSITION:				
			case 0: //None				
				
				printer.intface = 0;
				
				break;

			case 1: //Native
				
				printer.intface = 1;
				
				break;
				
			case 2: //Network
				
				printer.intface = 2;
				
				break;
			
			default: //Bluetooth
				
				if (mDevices != null)
				{
					printer.intface = 3;
					// Bluetooth entries map back to mDevices by subtracting the three fixed
					// positions, e.g. position 5 is mDevices[2].
					printer.address = mDevices.get(position - 3).getAddress();
				}
				else
				{
					printer.intface = 0;
				}
				
				break;
		}
		
		//TCP/IP
		printer.networkAddress = txtAddress.getText().toString();
		printer.networkPort = Convert.toInt32(txtPort.getText());
		
		//Bluetooth
		printer.channel = cmbChannel.getSelectedItemPosition();
				
		//Native
		printer.secure = tbSecure.isChecked();
		
		//All
		position = cmbEncoding.getSelectedItemPosition();
		// Position 0 is the "default" label and leaves charset unassigned; otherwise, position p
		// maps to supported charset p - 1.
		if (position > 0) printer.charset = Charsets.getSupported()[position - 1];
		// The language adapter's items are Locale objects, so the selected item is cast directly.
		printer.locale = (Locale)cmbLanguage.getSelectedItem();
		printer.model = PrinterModel.valueOf(cmbPrinterModel.getSelectedItemPosition());
		printer.separator = cmbSeparator.getSelectedItemPosition();
		printer.lineSpacing = cmbLineSpacing.getSelectedItemPosition();
		printer.pageWidth = (Integer)cmbPageWidth.getSelectedItem();
		printer.pageHeight = Convert.toInt32(txtPageHeight.getText());
		printer.finalFeeds = Convert.toInt32(txtLineFeeds.getText());
		printer.delay = Convert.toInt32(txtDelay.getText());
		
		//Flags
		position = 0;
		if (chkPriceDiscount.isChecked()) position |= 2;		
		if (chkTotalAmount.isChecked()) position |= 4;
		if (chkComments.isChecked()) position |= 8;
		if (chkFooter.isChecked()) position |= 0x20;
		printer.flags = position;
		// The footer comes from the working copy, so dialog edits only take effect through this
		// object.
		printer.footer = mPageFooter;
		
		return printer;
	}
	
	//While registered, the receiver adds devices to the list once they are paired.
	//Devices which are only discovered are not added.
	private final class BluetoothBondStateReceiver extends BroadcastReceiver
	{
		/**
		 * Only bond-state changes are listened for; the activity registers and unregisters the
		 * receiver with this filter.
		 */
		public final IntentFilter filter;
		
		public BluetoothBondStateReceiver()
		{
			filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
		    
		    switch (action)
		    {
		    	case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
		    		
		    		BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		    				    		
		    		// A missing bond-state extra defaults to Integer.MIN_VALUE, which matches no
		    		// case; only BOND_BONDED is acted on.
		    		switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE))
		    		{
		    			case BluetoothDevice.BOND_BONDED:
		    				
		    				String name = device.getName();
		    				
		    				if (name == null || name.length() == 0)
		    				{
		    					name = device.getAddress();
		    				}
		    				
		    				// The device is appended at the end of both lists, keeping the offset
		    				// of 3 between mDevices and spinner positions.
		    				mDevices.add(device);
		    				mDeviceNames.add(name);
		    			    ((ArrayAdapter<?>)cmbDevices.getAdapter()).notifyDataSetChanged();
		    			    // The newly bonded device, now the last spinner item, is selected,
		    			    // which also shows the Bluetooth panel through onItemSelected.
		    			    cmbDevices.setSelection(mDeviceNames.size() - 1);
		    		
		    			    Toast.show(PrinterPreferenceActivity.this, R.string.toast_device_added);
		    			     		    				
		    				break;
		    		}
		    	    
		    	    break;
		    	    
		    	default:
		    		
		    		break;		    		
		    }
		}
	}
}
