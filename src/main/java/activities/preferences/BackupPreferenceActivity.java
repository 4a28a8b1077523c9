/*
 * Lets the user toggle automatic backup and run four backup or restore jobs covering the database
 * and the preferences. Each button maps to an action code from 0 to 3 (backup database, backup
 * settings, restore database, restore settings), which is handed to BackupRestoreTask. The task
 * shows a blocking progress dialog, calls the matching BackupProvider method off the UI thread,
 * then updates the buttons and reports with a toast. Restores start only after a yes/no
 * confirmation, and a successful restore sets RESULT_OK for the caller.
 */
package activities.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import com.mayer.esale.R;

import dialogs.MessageDialog;
import dialogs.ProgressDialog;

import framework.BaseActivity;

import helpers.BackupProvider;
import helpers.Preferences;
import helpers.Toast;

public final class BackupPreferenceActivity extends BaseActivity implements View.OnClickListener {

	protected Preferences mPrefs;
	
	// Views
	protected CheckedTextView bAutoBackup;
	protected View bBackupDatabase;
	protected View bBackupSettings;
	protected View bRestoreDatabase;
	protected View bRestoreSettings;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create preferences
		mPrefs = new Preferences(this);

		// Set content
		setContentView(R.layout.activity_backup);

		// Find views
		bAutoBackup = (CheckedTextView)findViewById(R.id.bAutoBackup);
		bBackupDatabase = findViewById(R.id.bBackupDatabase);
		bBackupSettings = findViewById(R.id.bBackupSettings);
		bRestoreDatabase = findViewById(R.id.bRestoreDatabase);
		bRestoreSettings = findViewById(R.id.bRestoreSettings);

		// Set data
		bAutoBackup.setChecked(mPrefs.getAutoBackup());
		// Restore buttons start disabled when no backup exists; a successful backup enables them
		// in onPostExecute.
		bRestoreDatabase.setEnabled(BackupProvider.hasDatabaseBackup());
		bRestoreSettings.setEnabled(BackupProvider.hasPreferencesBackup());
	}

	@Override protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Set actions
		bAutoBackup.setOnClickListener(this);
		bBackupDatabase.setOnClickListener(this);
		bBackupSettings.setOnClickListener(this);
		bRestoreDatabase.setOnClickListener(this);
		bRestoreSettings.setOnClickListener(this);
	}

	/**
	 * Button click handler.
	 */
	@Override public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bAutoBackup: 
			// The click flips the checked state itself, and the new value is saved to preferences
			// right away.
			bAutoBackup.toggle();
			mPrefs.setAutoBackup(bAutoBackup.isChecked()); 
			break;
			
		case R.id.bBackupDatabase:
			new BackupRestoreTask(0).execute();
			break;
			
		case R.id.bBackupSettings:
			new BackupRestoreTask(1).execute();
			break;
			
		case R.id.bRestoreDatabase:

			// Only the yes button starts the restore. No, or any other button, cancels the dialog.
			// No is the default button, and tapping outside also cancels.
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					if (which != DialogInterface.BUTTON_POSITIVE)
						dialog.cancel();
					else {
						dialog.dismiss();
						new BackupRestoreTask(2).execute();
					}
				}
			};

			MessageDialog dialog = new MessageDialog(this);
			dialog.setTitle(R.string.title_dialog_question);
			dialog.setMessage(R.string.message_database_restore);
			dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
			dialog.setPositiveButton(R.string.button_yes);
			dialog.setNegativeButton(R.string.button_no);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnClickListener(l);
			dialog.show();
			break;
			
		case R.id.bRestoreSettings:
			
			// Same confirmation flow as the database restore, reusing l and dialog, but it starts
			// action 3.
			l = new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					if (which != DialogInterface.BUTTON_POSITIVE)
						dialog.cancel();
					else {
						dialog.dismiss();
						new BackupRestoreTask(3).execute();
					}
				}
			};

			dialog = new MessageDialog(this);
			dialog.setTitle(R.string.title_dialog_question);
			dialog.setMessage(R.string.message_preferences_restore);
			dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
			dialog.setPositiveButton(R.string.button_yes);
			dialog.setNegativeButton(R.string.button_no);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnClickListener(l);
			dialog.show();
			break;
		}
	}

	/**
	 * Utility class for asychronous backup and restore.
	 */
	private final class BackupRestoreTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Application context passed to BackupProvider and used for the result toasts.
		 */
		private Context mContext;
		/**
		 * Selects both the dialog texts and the BackupProvider call. A code outside 0 to 3 leaves
		 * title and message at 0 and makes doInBackground return false.
		 */
		private int mAction;
		private ProgressDialog mDialog;

		public BackupRestoreTask(int action) {
			mAction = action;
			mContext = getApplicationContext();
		}

		@Override protected void onPreExecute() {

			int message = 0, title = 0;
			switch (mAction) {
			case 0:
				title = R.string.title_backup;
				message = R.string.message_backup_data;
				break;

			case 1:
				title = R.string.title_backup;
				message = R.string.message_backup_settings;
				break;

			case 2:
				title = R.string.title_restore;
				message = R.string.message_restore_data;
				break;

			case 3:
				title = R.string.title_restore;
				message = R.string.message_restore_settings;
				break;
			}

			// Create progress dialog
			mDialog = new ProgressDialog(BackupPreferenceActivity.this);
			mDialog.setTitle(title);
			mDialog.setMessage(message);
			mDialog.setProgressStyle(0);
			// Not cancelable, so it stays up while the job runs and is dismissed only in
			// onPostExecute.
			mDialog.setCancelable(false);
			mDialog.show();
		}

		/**
		 * Runs on a worker thread. Only the database backup is called without a context.
		 */
		@Override protected Boolean doInBackground(Void... params) {

			switch (mAction) {
			case 0:
				return BackupProvider.backupDatabase();

			case 1:
				return BackupProvider.backupPreferences(mContext);

			case 2:
				return BackupProvider.restoreDatabase(mContext);

			case 3:
				return BackupProvider.restorePreferences(mContext);
			}

			// An unknown action is reported as a failure.
			return false;
		}

		@Override protected void onPostExecute(Boolean result) {
			mDialog.dismiss();
			mDialog = null;

			switch (mAction) {
			case 0:
				// The null check guards the unboxing of the Boolean, so null and false both count
				// as failure.
				if (result != null && result) {
					bRestoreDatabase.setEnabled(true);
					Toast.show(mContext, R.string.toast_backup_successful);
				} else
					Toast.show(mContext, R.string.toast_backup_failed);
				break;

			case 1:
				if (result != null && result) {
					bRestoreSettings.setEnabled(true);
					Toast.show(mContext, R.string.toast_backup_successful);
				} else
					Toast.show(mContext, R.string.toast_backup_failed);
				break;

			case 2:
				if (result != null && result) {
					// Lets the caller know a database restore succeeded.
					setResult(RESULT_OK);
					Toast.show(mContext, R.string.toast_restore_successful);
				} else
					Toast.show(mContext, R.string.toast_restore_failed);
				break;

			case 3:
				if (result != null && result) {

					// Update preferences
					mPrefs = new Preferences(mContext);
					bAutoBackup.setChecked(mPrefs.getAutoBackup());

					// Report result so the caller can apply preferences
					setResult(RESULT_OK);
					Toast.show(mContext, R.string.toast_restore_successful);
				} else
					Toast.show(mContext, R.string.toast_restore_failed);
				break;
			}
		}
	}
}
