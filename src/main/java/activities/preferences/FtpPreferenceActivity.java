/*
 * Edits and saves the FTP connection settings stored under the current database's file name
 * without extension. onCreate loads FtpPreferences into the text boxes and spinners, and
 * onPostCreate attaches the client-type and footer listeners. The footer's save button runs
 * setPreferernces, which builds a new FtpPreferences from the widgets, stores it under the same
 * name and closes the activity. Choosing a client type resets the port and turns the transfer-mode
 * spinner on or off.
 */
package activities.preferences;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.mayer.esale.R;

import data.Database;
import data.FtpPreferences;

import filters.InetAddressFilter;
import filters.RangeValidator;

import framework.BaseActivity;

import helpers.Convert;
import helpers.LogFile;
import helpers.Preferences;
import helpers.Toast;
import helpers.ViewUtils;

import io.FilePath;

import views.FooterView;

// Preference activity that configures FTP settings.
public final class FtpPreferenceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	protected EditText txtServer;
	protected EditText txtAltServer;
	protected EditText txtUserName;
	protected EditText txtPassword;
	protected EditText txtDirectory;
	protected EditText txtDirectorySuffix;
	protected EditText txtDeviceSuffix;
	protected EditText txtPort;

	// Spinners.
	protected Spinner cmbMode;
	protected Spinner cmbClientType;

	// Footer buttons.
	protected FooterView fvFooter;
	
	// Proxy of the database.
	protected String mProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Get the proxy.
		mProxy = FilePath.getNameWithoutExtension(Database.getSingleton().getName());
		
		// Set the view layout.
		setContentView(R.layout.activity_ftp);
		
		// mProxy is passed both to this load and to the save in setPreferernces, so they address
		// the same stored entry.
		FtpPreferences ftp = Preferences.getFtpPreferences(this, mProxy);

		txtServer = ((EditText) findViewById(R.id.txtServer));
		txtAltServer = ((EditText) findViewById(R.id.txtAltServer));
		txtUserName = ((EditText) findViewById(R.id.txtUserName));
		txtPassword = ((EditText) findViewById(R.id.txtPassword));
		txtDirectory = ((EditText) findViewById(R.id.txtDirectory));
		txtDirectorySuffix = ((EditText) findViewById(R.id.txtDirectorySuffix));
		txtDeviceSuffix = ((EditText) findViewById(R.id.txtDeviceSuffix));
		txtPort = ((EditText) findViewById(R.id.txtPort));

		cmbMode = ((Spinner) findViewById(R.id.cmbMode));
		cmbClientType = ((Spinner) findViewById(R.id.cmbClientType));

		fvFooter = ((FooterView) findViewById(R.id.footer));

		// Initialize UI.
		txtServer.setText(ftp.server);
		txtServer.setFilters(new InputFilter[] { new InetAddressFilter() });
		txtAltServer.setText(ftp.altServer);
		txtAltServer.setFilters(new InputFilter[] { new InetAddressFilter() });
		txtUserName.setText(ftp.user);
		txtPassword.setText(ftp.password);
		txtDirectory.setText(ftp.directory);
		txtDirectorySuffix.setText(ftp.directorySuffix);
		txtDeviceSuffix.setText(ftp.deviceSuffix);
		// The validator is attached before the text is set, so the stored port passes through it
		// too.
		txtPort.addTextChangedListener(new RangeValidator(65535.0));
		txtPort.setText(Integer.toString(ftp.port));

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.settings_ftp_mode, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbMode.setAdapter(adapter);
		cmbMode.setPromptId(R.string.prompt_ftp_mode);
		// Mode position 0 means passive and 1 active, the same mapping setPreferernces reads back.
		cmbMode.setSelection(ftp.isPassive ? 0 : 1);
		// Client type 2 has no transfer mode.
		cmbMode.setEnabled(ftp.type != 2);

		adapter = ArrayAdapter.createFromResource(this, R.array.settings_ftp_type, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbClientType.setAdapter(adapter);
		cmbClientType.setPromptId(R.string.prompt_ftp_client);
		cmbClientType.setSelection(ftp.type);

		fvFooter.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		super.onPostCreate(savedInstanceState);

		// Initialize views.
		if (savedInstanceState == null) {
			
			txtServer.requestFocus();
		}
		
		// Initialize listeners.
		ViewUtils.setOnItemSelectedListener(cmbClientType, this, true);
		fvFooter.setOnClickListener(this);
	}
	
	@Override
	public boolean hasOptionsMenu() {
		
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.ftp_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.mShowPassword) {
			
			// Input type and cursor range are read before setInputType so they can be put back
			// afterwards.
			int type = txtPassword.getInputType();
			int start = txtPassword.getSelectionStart();
			int end = txtPassword.getSelectionEnd();
			
			// Toggle between visible and hidden password.
			if (item.isChecked()) {
				
				// When the menu item is checked, the password variation bit is cleared so the text
				// shows; otherwise the bit is set again to mask it.
				type = type & ~InputType.TYPE_TEXT_VARIATION_PASSWORD;
			} else {
				
				type = type | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
			
			// Change the text box to show or hide the password and restore text box's cursor position.
			txtPassword.setInputType(type);
			txtPassword.setSelection(start, end);
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.bFooterE) {
			
			setPreferernces();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (parent.getId() == R.id.cmbClientType) {
			
			// Set server port and enable or disable mode.
			switch (position) {
				
				// Client type 2 uses port 8008 and no transfer mode, and every other type uses
				// port 21 with the mode spinner enabled. The port text is overwritten on each
				// selection, including any value the user typed.
				case 2:
					
					txtPort.setText("8008");
					cmbMode.setEnabled(false);
					break;
				default:
					
					txtPort.setText("21");
					cmbMode.setEnabled(true);
					break;
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// Saves FTP settings.
	protected void setPreferernces() {
		
		FtpPreferences ftp = new FtpPreferences();
		
		Editable server = txtServer.getText();
		Editable altServer = txtAltServer.getText();
		Editable user = txtUserName.getText();
		Editable password = txtPassword.getText();
		
		// An empty server, alternate server, user or password is saved as null, while the
		// directory and suffixes are saved as strings even when empty.
		ftp.server = !TextUtils.isEmpty(server) ? server.toString() : null;
		ftp.altServer = !TextUtils.isEmpty(altServer) ? altServer.toString() : null;
		ftp.user = !TextUtils.isEmpty(user) ? user.toString() : null;
		ftp.password = !TextUtils.isEmpty(password) ? password.toString() : null;
		
		ftp.directorySuffix = txtDirectorySuffix.getText().toString();
		ftp.deviceSuffix = txtDeviceSuffix.getText().toString();
		ftp.directory = txtDirectory.getText().toString();

		// 21 is passed as Convert's default argument for the port, matching the port that non-2
		// client types set.
		ftp.port = Convert.toInt32(txtPort.getText(), 21);
		ftp.type = cmbClientType.getSelectedItemPosition();
		ftp.isPassive = cmbMode.getSelectedItemPosition() == 0;

		// Save preferences.
		Preferences.setFtpPreferences(this, ftp, mProxy);
		
		// Inform that the preferences have been saved.
		Toast.show(this, R.string.toast_settings_changed);
		LogFile.log("Settings changed; Type = FTP");
		
		// Close the activity.
		finish();
	}
}
