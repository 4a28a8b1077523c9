/*
 * Form that creates a client or edits an existing one. onCreate loads the client or makes a new
 * one, leaves at once if the profile forbids the edit, fills the fields, and adds the footer
 * buttons. A footer click calls either verifyTaxNumber or storeClient. verifyTaxNumber runs a VIES
 * lookup in the background and fills the name and address from it. storeClient checks the id and
 * the required fields, copies every field into mClient, saves it, and returns the saved ROWID to
 * the caller.
 */
package activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Client;
import data.Database;
import data.TaxNumber;

import dialogs.ProgressDialog;

import framework.BaseActivity;

import helpers.DateTime;
import helpers.Preferences;
import helpers.Profile;
import helpers.Toast;

import java.util.Date;

import net.ViesResult;
import net.ViesTask;

import views.FooterView;

/**
 * New client form. With ACTION_EDIT and the ROWID extra it edits that client instead. On save the
 * result carries the client's ROWID. The short name is the office's, so the form has none.
 */
public final class NewClientActivity extends BaseActivity implements View.OnClickListener
{
	protected Database mDb;
	protected Preferences mPrefs;
	protected Profile mProfile;
	/**
	 * The client being edited or created. It stays the same object from onCreate to storeClient,
	 * and its uid lets storeClient tell this client apart from another client with the same id.
	 */
	protected Client mClient;

	protected EditText txtId, txtName1, txtName2, txtAddress, txtZipCode, txtCity;
	protected EditText txtTaxNumber, txtPhone, txtEmail, txtGroup, txtTrace;
	protected FooterView fvFooter;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mDb = Database.getSingleton();
		mDb.open(this);
		mPrefs = new Preferences(this);
		mProfile = new Profile(this);

		final boolean edit = Intent.ACTION_EDIT.equals(getIntent().getAction());
		// A missing extra gives -1, and the lookup may return null. The check below turns a null
		// client into the "uneditable" toast.
		mClient = edit ? mDb.getClient(getIntent().getLongExtra("com.mayer.esale.extra.ROWID", -1L)) : new Client();

		// The same rule as ClientsActivity.editClient: 0 forbids editing, 1 allows only new clients.
		final int clientEdit = mProfile.getClientEdit();
		if (edit && (mClient == null || clientEdit == 0 || (clientEdit == 1 && ! mClient.created))) {
			Toast.show(this, R.string.toast_client_uneditable);
			finish();
			// finish() does not end onCreate, so this return is needed to skip the view setup for
			// a screen that is closing.
			return;
		}

		// Without an editable id a new client gets the device name and the creation time.
		if (! edit && ! mProfile.getEditableNewClientId())
			mClient.id = mPrefs.getDeviceName() + DateTime.format(new Date(), "yyMMddHHmmss");

		setContentView(R.layout.activity_new_client);
		txtId = (EditText) findViewById(R.id.txtId);
		txtName1 = (EditText) findViewById(R.id.txtName1);
		txtName2 = (EditText) findViewById(R.id.txtName2);
		txtAddress = (EditText) findViewById(R.id.txtAddress);
		txtZipCode = (EditText) findViewById(R.id.txtZipCode);
		txtCity = (EditText) findViewById(R.id.txtCity);
		txtTaxNumber = (EditText) findViewById(R.id.txtTaxNumber);
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtGroup = (EditText) findViewById(R.id.txtGroup);
		txtTrace = (EditText) findViewById(R.id.txtTrace);
		fvFooter = (FooterView) findViewById(R.id.footer);

		// Documents refer to the id, so only a new client's id can be typed in.
		txtId.setEnabled(! edit && mProfile.getEditableNewClientId());

		// On recreation the EditTexts restore their own text. Filling them again from mClient
		// would overwrite what the user had typed.
		if (savedInstanceState == null) {
			txtId.setText(mClient.id);
			txtName1.setText(mClient.name1);
			txtName2.setText(mClient.name2);
			txtAddress.setText(mClient.address);
			txtZipCode.setText(mClient.zipCode);
			txtCity.setText(mClient.city);
			txtTaxNumber.setText(mClient.taxNumber);
			txtPhone.setText(mClient.phone);
			txtEmail.setText(mClient.email);
			txtGroup.setText(mClient.group);
			txtTrace.setText(mClient.trace);
		}

		if (mProfile.getTaxNumberVerification())
			fvFooter.setButton(0, R.string.footer_verify, R.drawable.ic_menu_details);
		fvFooter.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		fvFooter.setOnClickListener(this);
	}


	@Override
	public void onClick(View view)
	{
		// bFooterA is the verify button and bFooterE the save button. Any other view id is
		// ignored.
		switch (view.getId()) {
			case R.id.bFooterA:
				verifyTaxNumber();
			break;

			case R.id.bFooterE:
				storeClient();
			break;
		}
	}


	/**
	 * Checks the tax number in VIES and fills the name and address from the answer. The number is
	 * read in the region's country, or with its own two-letter country prefix.
	 */
	protected void verifyTaxNumber()
	{
		final String text = txtTaxNumber.getText().toString().trim();
		TaxNumber number = TaxNumber.parse(text, mPrefs.getRegion());
		// This runs only when parsing with the region fails. The text is then read as a two-letter
		// country followed by the number, so "DE123456789" is parsed as "123456789" for "DE". Text
		// of two characters or fewer gets no second try.
		if (number == null && text.length() > 2)
			number = TaxNumber.parse(text.substring(2), text.substring(0, 2));

		if (number == null) {
			Toast.show(this, R.string.toast_tax_number_invalid);
			return;
		}

		new ViesTask()
		{
			private ProgressDialog mDialog;

			@Override
			protected void onPreExecute()
			{
				mDialog = new ProgressDialog(NewClientActivity.this);
				mDialog.setTitle(R.string.title_vies);
				mDialog.setMessage(R.string.message_vies);
				mDialog.setProgressStyle(0);
				// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
				mDialog.setCancelable(false);
				mDialog.show();
			}

			@Override
			protected void onPostExecute(ViesResult[] results)
			{
				mDialog.dismiss();

				// No result means the service did not answer.
				if (results == null || results[0] == null)
					Toast.show(NewClientActivity.this, R.string.toast_vies_error);

				else if (! results[0].valid)
					Toast.show(NewClientActivity.this, R.string.toast_tax_number_invalid);

				else {
					// Only the first name line and the address are filled in. The zip code, city
					// and the other fields keep what the user typed.
					txtName1.setText(results[0].name);
					txtAddress.setText(results[0].address);
				}
			}
		}.execute(number);
	}


	protected void storeClient()
	{
		final String id = txtId.getText().toString().trim();
		final Client other = TextUtils.isEmpty(id) ? null : mDb.getClient(id);

		// A client found with the same uid is this client itself, so an edit that keeps the id
		// passes. Only an id that belongs to a different client, or an empty id, is refused.
		if (TextUtils.isEmpty(id) || (other != null && other.uid != mClient.uid)) {
			Toast.show(this, R.string.toast_client_invalid_id);
			return;
		}

		if (mProfile.getRequireClientGroup() && TextUtils.isEmpty(txtGroup.getText())) {
			Toast.show(this, R.string.toast_client_invalid_group);
			return;
		}

		if (mProfile.getRequireClientTrace() && TextUtils.isEmpty(txtTrace.getText())) {
			Toast.show(this, R.string.toast_client_invalid_trace);
			return;
		}

		// The fields are copied only after all checks pass, so a refused save leaves mClient as it
		// was.
		mClient.id = id;
		mClient.name1 = getText(txtName1);
		mClient.name2 = getText(txtName2);
		mClient.address = getText(txtAddress);
		mClient.zipCode = getText(txtZipCode);
		mClient.city = getText(txtCity);
		mClient.taxNumber = getText(txtTaxNumber);
		mClient.phone = getText(txtPhone);
		mClient.email = getText(txtEmail);
		mClient.group = getText(txtGroup);
		mClient.trace = getText(txtTrace);

		final Intent data = new Intent();
		// The value setClient returns is passed back to the caller as the ROWID extra.
		data.putExtra("com.mayer.esale.extra.ROWID", mDb.setClient(mClient));
		setResult(RESULT_OK, data);
		finish();
	}


	/**
	 * An empty field is stored as NULL.
	 */
	private static String getText(TextView view)
	{
		// Text made only of spaces trims to empty and is also stored as NULL.
		final String text = view.getText().toString().trim();
		return text.isEmpty() ? null : text;
	}
}
