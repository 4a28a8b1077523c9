package activities.preferences;

import adapters.LocaleAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mayer.esale.R;

import data.Database;

import dialogs.MessageDialog;
import dialogs.ProgressDialog;
import dialogs.SanityInputDialog;

import framework.BaseActivity;

import helpers.BackupProvider;
import helpers.LogFile;
import helpers.Preferences;
import helpers.Toast;

import io.FileExtensionFilter;
import io.FilePath;
import io.FileUtils;

import java.io.File;
import java.util.Locale;

import views.FooterView;

/**
 * Aktywność wyświetlająca ustawienia ogólne.
 * 
 */
public final class GeneralPreferenceActivity extends BaseActivity implements View.OnClickListener
{
	protected EditText txtDeviceName;
	protected Spinner cmbRegion;
	protected CheckBox chkConstantFilterInput;
	protected FooterView fvFooter;

	protected Database mDb;
	protected Preferences mPrefs;
	protected String mDeviceName;
	protected boolean mUnsendDocuments;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// pobieram dane niezbędne do działania aktywności
		mDb = Database.getSingleton();
		mDb.open(this);
		mPrefs = new Preferences(this);
		mDeviceName = mPrefs.getDeviceName();
		// Computed once when the screen opens; setPreferences relies on this cached value and does
		// not check again before offering the name change.
		mUnsendDocuments = checkUnsendDocuments();

		setContentView(R.layout.activity_general);
		txtDeviceName = (EditText) findViewById(R.id.txtDeviceName);
		cmbRegion = (Spinner) findViewById(R.id.cmbRegion);
		chkConstantFilterInput = (CheckBox) findViewById(R.id.chkConstantFilterInput);
		fvFooter = (FooterView) findViewById(R.id.footer);

		// wyświetlam ustawienia
		txtDeviceName.setText(mDeviceName);
		LocaleAdapter adapter = LocaleAdapter.createFromResource(this, R.layout.spinner_item,
			R.array.supported_locales);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbRegion.setAdapter(adapter);
		cmbRegion.setSelection(adapter.indexOf(mPrefs.getRawRegion()));
		chkConstantFilterInput.setChecked(mPrefs.getConstantFilterInput());
		fvFooter.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		if (savedInstanceState == null)
		{
			txtDeviceName.requestFocus();
		}
		fvFooter.setOnClickListener(this);
	}

	@Override
	public boolean hasOptionsMenu()
	{
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.mResetIndexes:
				resetDocumentIndexes();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bFooterE:
				setPreferences(true);
				break;

			default:
				break;
		}
	}

	/**
	 * Sprawdzenie, czy istnieją niewysłane dokumenty w bieżącej bazie lub w pozostałych bazach.
	 * 
	 * @return {@code true}, gdy jest co najmniej jeden dokument w dowolnej bazie, {@code false} - w przeciwnym wypadku.
	 */
	protected boolean checkUnsendDocuments()
	{
		// sprawdzam aktualnie otwartą bazę danych
		if (mDb.hasUnsentDocuments(null))
		{
			return true;
		}

		String dbName = mDb.getPath();
		// Every file with the "dat" extension in the database folder is a candidate, including the
		// one already open.
		for (File file : new File(FilePath.getDatabasePath(this)).listFiles(new FileExtensionFilter("dat")))
		{
			// próbuję podłączyć każdy plik o ile nie jest to bieżący
			String fileName = file.getPath();
			// Skips the open database by comparing full paths, since it was already checked above.
			if (!TextUtils.equals(dbName, fileName))
			{
				try
				{
					// jeżeli podłączenie się udało, to wykonuję na nim testy
					if (mDb.attach(fileName, "other") && mDb.hasUnsentDocuments("other"))
					{
						return true;
					}
				}
				finally
				{
					// przy czym muszę się od niego zawsze odłączyć, kiedy skończę operację
					mDb.detach("other");
				}
			}
		}

		return false;
	}

	/**
	 * Ustawienie numeratora dokumentów.
	 */
	protected void resetDocumentIndexes()
	{
		// Only the current database is checked here, unlike checkUnsendDocuments, which also scans
		// the other files.
		if (mDb.hasUnsentDocuments(null))
		{
			// nie zeruję numeracji, gdy w bieżącej bazie są niewysłane dokumenty
			Toast.show(this, R.string.toast_document_unsent);
		}
		else
		{
			// ostrzegam użytkownika o możliwych, wynikających stąd nieprawidłowościach
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							dialog.dismiss();
							// Null again means the currently open database.
							mDb.resetDocumentNumbers(null);
							Toast.show(GeneralPreferenceActivity.this, R.string.toast_index_reseted);
							LogFile.log("Document numeration reset; Reason = USER_DECISION");
							break;
							
						default:
							dialog.cancel();
							break;
					}
				}
			};

			SanityInputDialog dialog = new SanityInputDialog(this);
			dialog.setTitle(R.string.title_index_reset);
			dialog.setMessage(R.string.message_index_reset);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnClickListener(listener);
			dialog.show();
		}
	}

	/**
	 * Zapisanie ustawień aktywności.
	 * 
	 * @param change
	 *            {@code true}, gdy zmiana nazwy urządzenia wymaga potwierdzenia; {@code false} - gdy ustawienia są
	 *            zapisywane bez pytania (po wykonaniu zadania zmiany nazwy).
	 */
	protected void setPreferences(boolean change)
	{
		// zapamiętuję nazwę urządzenia - jako że funkcje dla pustej nazwy i nazwy równej null są takie same;
		String oldName = mDeviceName;
		Editable newName = txtDeviceName.getText();
		// Empty and null are treated as the same name, so clearing an already empty name is not a
		// change. For example, old "" and new "" both become null and nameChanged is false.
		if (TextUtils.isEmpty(newName))
			newName = null;
		if (TextUtils.isEmpty(oldName))
			oldName = null;
		boolean nameChanged = !TextUtils.equals(oldName, newName);

		// With change false the confirmation and the unsent-document check are skipped. Only
		// NameChangeTask passes false, after its work is done.
		if (change && nameChanged)
		{
			// podczas zmiany nazwy urządzenia, muszę sprawdzić, czy jakaś baza nie posiada niewysłanych dokumentów
			if (mUnsendDocuments)
			{
				Toast.show(this, R.string.toast_document_unsent);
			}
			else
			{
				// po potwierdzeniu uruchamiam zadanie w tle
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								// The activity is passed in because onPreExecute attaches the
								// progress dialog to it.
								new NameChangeTask(GeneralPreferenceActivity.this).execute();
								break;
								
							default:
								dialog.cancel();
								break;
						}
					}
				};
				MessageDialog dialog = new MessageDialog(this);
				dialog.setTitle(R.string.title_dialog_question);
				dialog.setMessage(R.string.message_preferences_name_change);
				dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);						
				dialog.setPositiveButton(R.string.button_yes);
				dialog.setNegativeButton(R.string.button_no);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnClickListener(listener);
				dialog.show();
			}
		}
		else
		{
			// przy zmianie nazwy muszę przeprowadzić szersze operacje, ale tutaj tylko zapisuję ustawienia
			mPrefs.setDeviceName(newName);
			// The spinner holds Locale items from LocaleAdapter, so the cast matches its contents.
			mPrefs.setRegion((Locale)cmbRegion.getSelectedItem());
			mPrefs.setConstantFilterInput(chkConstantFilterInput.isChecked());

			// powiadamiam użytkownika o zapisaniu ustawień
			Toast.show(this, R.string.toast_settings_changed);
			LogFile.log("Settings changed; Type = GENERAL");
			if (nameChanged)
			{
				LogFile.log("Device name changed; From = " + oldName + ", To = " + newName);
			}
			// Only the save path closes the screen. The question and refusal paths leave it open.
			finish();
		}		
	}

	/**
	 * Wewnętrzne zadanie asynchroniczne, wykonujące w wątku tła operacje na bazach i kopiach zapasowych przy zmianie
	 * nazwy urządzenia.
	 */
	private final class NameChangeTask extends AsyncTask<Void, Void, Boolean>
	{
		private ProgressDialog mDialog;
		private Context mContext;

		/**
		 * Inicjalizuje obiekt zadania.
		 * 
		 * @param context
		 *            Kontekst aktywności tworzącej zadanie.
		 */
		public NameChangeTask(Context context)
		{
			// Only the application context is kept for the file and backup work done in the
			// background.
			mContext = context.getApplicationContext();
		}

		@Override
		protected void onPreExecute()
		{
			mDialog = new ProgressDialog(GeneralPreferenceActivity.this);
			mDialog.setTitle(R.string.title_store_preferences);
			mDialog.setMessage(R.string.message_store_preferences);
			mDialog.setProgressStyle(0);
			// Must not be cancelled, because the database is closed while the task runs.
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The name is read before closing so that the same database can be reopened at the
			// end.
			String database = mDb.getName();
			mDb.close();

			// wykonuję na wszystkich bazach funkcję trim
			for (File file : new File(FilePath.getDatabasePath(mContext)).listFiles(new FileExtensionFilter("dat")))
			{
				// Runs on every "dat" file after the open database has been closed.
				FileUtils.trim(file);
			}
			
			// usuwam kopie zapasowe baz danych
			BackupProvider.removeDatabaseBackups();
			// ponownie zakładam archiwum ustawień
			BackupProvider.backupPreferences(mContext);
			// ponownie otwieram bazę
			return mDb.open(mContext, database);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			mDialog.dismiss();
			mDialog = null;

			// zapisuję ustawienia bez ponownego pytania o zmianę nazwy
			setPreferences(false);
		}
	}
}
