/*
 * Shows an about screen with the app version string, the Android release and API level, and the
 * SQLite version reported by Database. Its options menu adds a register entry that opens a
 * LicenseDialog.
 */
package activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;

import dialogs.LicenseDialog;

import framework.BaseActivity;

public final class AboutActivity extends BaseActivity {

	protected TextView	textVersion;
	protected TextView	textVersionAndroid;
	protected TextView	textVersionSqlite;

	@Override
	protected void onCreate(Bundle inState) {

		super.onCreate(inState);

		setContentView(R.layout.activity_about);

		textVersion = (TextView) findViewById(R.id.text_version);
		textVersionAndroid = (TextView) findViewById(R.id.text_version_android);
		textVersionSqlite = (TextView) findViewById(R.id.text_version_sqlite);

		// The texts are filled only on a fresh start; when the activity is recreated from saved
		// state this block is skipped and the views are not set here.
		if (inState == null) {
			textVersion.setText("1.0.38.1");
			textVersionSqlite.setText(Database.getSQLiteVersion());
			// Release string followed by the API level in parentheses, e.g. release "9" with SDK
			// 28 gives "9 (28)".
			textVersionAndroid.setText(Build.VERSION.RELEASE
					+ " (" + Build.VERSION.SDK_INT + ")");
		}
	}

	@Override
	public boolean hasOptionsMenu() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The base class sets up the menu first, then the about_menu items are added to the same
		// menu.
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.about_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mRegister: {
				registerLicense();
				return true;
			}
			default:
				// Every item other than mRegister goes to the base class.
				return super.onOptionsItemSelected(item);
		}
	}

	protected void registerLicense() {

		Dialog dialog = new LicenseDialog(this);

		dialog.setTitle(R.string.title_registration);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
