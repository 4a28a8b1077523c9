/*
 * Shows the modules named in the profile as a list, opens a screen when one is tapped, and opens
 * the settings screens from the options menu. onCreate builds the list and adapter once, and
 * onResume refills that same list and recounts the badges on every return to the screen. Module
 * ids are powers of two, from 1 to 512. getCount uses these ids to choose the badge query, and
 * onItemClick matches the list item id against the same values to choose the screen.
 */
package activities;

import activities.preferences.BackupPreferenceActivity;
import activities.preferences.BarcodePreferenceActivity;
import activities.preferences.DiscountPreferenceActivity;
import activities.preferences.FiscalPreferenceActivity;
import activities.preferences.FtpPreferenceActivity;
import activities.preferences.GeneralPreferenceActivity;
import activities.preferences.PrinterPreferenceActivity;

import adapters.ModuleAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mayer.esale.R;

import data.Database;
import data.Module;

import framework.BaseActivity;

import helpers.Profile;

import io.FileExtensionFilter;
import io.FilePath;

import java.io.File;
import java.util.ArrayList;

/**
 * Start screen: the modules of the profile, each opening its screen, and the settings in the
 * menu.
 */
public final class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * The shared database. onResume opens it before any badge count is run on it.
	 */
	protected Database mDb;
	/**
	 * The list the adapter was built with. onResume clears and refills this same object rather
	 * than assigning a new list, then notifies the adapter.
	 */
	protected ArrayList<Module> mModules;
	protected ModuleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDb = Database.getSingleton();

		mModules = new ArrayList<Module>();
		mAdapter = new ModuleAdapter(this, mModules);

		ListView lvList = (ListView)findViewById(R.id.list);
		lvList.setAdapter(mAdapter);
		lvList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Opened here, since a company switched on its screen takes another database.
		mDb.open(this);

		// Read here, since an exchange may have brought a new profile.
		mModules.clear();
		mModules.addAll(Module.getModules(new Profile(this).getModules()));

		// Badges count the rows that each module's list shows.
		for (Module module : mModules)
		{
			// A badge of -1 marks a module that shows no badge and stays as it is. Any other
			// value, including 0, is replaced by a fresh count.
			if (module.badge > -1)
				module.badge = getCount(module.id);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the badge number for a module id. Ids 1 to 32 each count the rows of one list table.
	 * Id 64 counts the files with the "dat" extension in the database folder, where a null result
	 * from listFiles (for example, a missing folder) gives 0. Every other id, such as 128, gets 0.
	 */
	private int getCount(int id)
	{
		switch (id)
		{
			case 1: return mDb.executeInt("SELECT COUNT(*) FROM dokumenty_list");
			case 2: return mDb.executeInt("SELECT COUNT(*) FROM historia_dokumenty_list");
			case 4: return mDb.executeInt("SELECT COUNT(*) FROM klienci_list");
			case 8: return mDb.executeInt("SELECT COUNT(*) FROM magazyny_list");
			case 16: return mDb.executeInt("SELECT COUNT(*) FROM towary_list");
			case 32: return mDb.executeInt("SELECT COUNT(*) FROM rozrachunki_list");
			case 64:
				final File[] files = new File(FilePath.getDatabasePath(this)).listFiles(new FileExtensionFilter("dat"));
				return files != null ? files.length : 0;
		}
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		final Class<?> screen;
		// The long item id is narrowed to int and compared with the module ids. An id outside the
		// list opens nothing.
		switch ((int)id)
		{
			case 1: screen = DocumentsActivity.class; break;
			case 2: screen = HistoricalDocumentsActivity.class; break;
			case 4: screen = ClientsActivity.class; break;
			case 8: screen = WarehousesActivity.class; break;
			case 16: screen = MerchandiseActivity.class; break;
			case 32: screen = AccountsActivity.class; break;
			case 64: screen = CompaniesActivity.class; break;
			case 128: screen = MessagesActivity.class; break;
			case 256: screen = ExchangeActivity.class; break;
			case 512: screen = ReportsActivity.class; break;
			default: return;
		}
		startActivity(new Intent(this, screen));
	}

	@Override
	public boolean hasOptionsMenu()
	{
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final Class<?> screen;
		switch (item.getItemId())
		{
			case R.id.mGeneral: screen = GeneralPreferenceActivity.class; break;
			case R.id.mPrinter: screen = PrinterPreferenceActivity.class; break;
			case R.id.mFiscal: screen = FiscalPreferenceActivity.class; break;
			case R.id.mBarcodes: screen = BarcodePreferenceActivity.class; break;
			case R.id.mFtp: screen = FtpPreferenceActivity.class; break;
			case R.id.mBackup: screen = BackupPreferenceActivity.class; break;
			case R.id.mDiscounts: screen = DiscountPreferenceActivity.class; break;
			case R.id.mAbout: screen = AboutActivity.class; break;
			// Items not listed here, for example those added by a superclass, are passed on so
			// they are still handled.
			default: return super.onOptionsItemSelected(item);
		}
		startActivity(new Intent(this, screen));
		return true;
	}
}
