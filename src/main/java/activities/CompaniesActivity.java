/*
 * Manages a folder of per-company database files with the "dat" extension. It lists them sorted in
 * a list view and lets the user add, rename, remove or reset a company, or switch the open
 * database, through footer buttons and double clicks. Every action works against the single
 * Database instance opened in onCreate. Actions that touch the open file close it first and reopen
 * it afterwards. Name entry and confirmation happen in dialogs whose click listeners do the real
 * work, and setResult(RESULT_OK) tells the caller that the company set or the active company
 * changed.
 */
package activities;

import adapters.CompanyAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;

import dialogs.InputDialog;
import dialogs.MessageDialog;

import framework.BaseActivity;

import helpers.LogFile;
import helpers.Preferences;
import helpers.Toast;
import helpers.ViewUtils;

import io.FileExtensionFilter;
import io.FileName;
import io.FilePath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import views.FooterView;
import views.ListView;

public final class CompaniesActivity extends BaseActivity implements View.OnClickListener, ListView.OnItemDoubleClickListener
{
	/**
	 * Shared database singleton; its getName() is compared with file names to decide whether a
	 * listed company is the one currently open.
	 */
	protected Database				mDb;
	protected Preferences			mPrefs;
	/**
	 * Directory scanned for company files; refresh() lists it again through mFileFilter.
	 */
	protected File					mRoot;
	protected FileExtensionFilter	mFileFilter;
	
	/**
	 * Rows for mAdapter; every change to it is followed by notifyDataSetChanged so the list view
	 * reflects the new contents.
	 */
	protected ArrayList<File>		mFiles;
	protected CompanyAdapter		mAdapter;

	protected ListView			lvList;
	protected FooterView		fvFooter;
	protected TextView			empty;

	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mDb = Database.getSingleton();
		mDb.open(CompaniesActivity.this);
		
		mPrefs = new Preferences(this);
		mRoot = new File(FilePath.getDatabasePath(this));
		mFileFilter = new FileExtensionFilter("dat");
		
		// create and setup adapter
		mFiles = new ArrayList<File>(5);
		mAdapter = new CompanyAdapter(this, mFiles);
		// Only files passing the "dat" extension filter are listed, then ordered by
		// FileName.COMPARATOR; refresh() repeats the same two steps.
		Collections.addAll(mFiles, mRoot.listFiles(mFileFilter));
		Collections.sort(mFiles, FileName.COMPARATOR);
		

		setContentView(R.layout.activity_list);
		lvList = (ListView)findViewById(R.id.list);
		empty = (TextView)findViewById(R.id.empty_list);
		fvFooter = (FooterView)findViewById(R.id.footer);

		// set listview header
		final View head = getLayoutInflater().inflate(R.layout.listheader_file, lvList, false);

		// set default text for empty listview
		empty.setText(R.string.empty_companies);

		// setup listview
		lvList.addHeaderView(head, null, false);
		lvList.setEmptyView(empty);
		lvList.setAdapter(mAdapter);
		
		// setup footer
		fvFooter.setButton(0, R.string.footer_add, R.drawable.ic_menu_add_company);
		fvFooter.setButton(1, R.string.footer_remove, R.drawable.ic_menu_remove_company);
		fvFooter.setButton(2, R.string.footer_edit, R.drawable.ic_menu_edit_company);
		fvFooter.setButton(4, R.string.footer_switch, R.drawable.ic_menu_switch_company);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Focus is requested only on a fresh start, not when state is being restored.
		if (savedInstanceState == null)
			lvList.requestFocus();
		
		// Listeners are attached only after the views are fully created.
		lvList.setOnItemDoubleClickListener(this);
		fvFooter.setOnClickListener(this);
	}

	
	/* (non-Javadoc)
	 * @see views.ListView.OnItemDoubleClickListener#onItemDoubleClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemDoubleClick(AdapterView<?> parent, View view, int position, long id)
	{
		swapCompany(position);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.bFooterA:
				addCompany();
				break;
				
			case R.id.bFooterB:
				// A negative checked position means nothing is selected; each handler shows a
				// toast and returns in that case.
				removeCompany(lvList.getCheckedItemPosition());
				break;
				
			case R.id.bFooterC:
				editCompany(lvList.getCheckedItemPosition());
				break;
				
			case R.id.bFooterE:
				swapCompany(lvList.getCheckedItemPosition());
				break;
		}
	}



	/**
	 * Rescans the directory from scratch, so the list matches the disk after files are created or
	 * renamed.
	 */
	protected void refresh()
	{
		mFiles.clear();
		Collections.addAll(mFiles, mRoot.listFiles(mFileFilter));
		Collections.sort(mFiles, FileName.COMPARATOR);
		mAdapter.notifyDataSetChanged();
	}
	
	protected void addCompany()
	{
		final DialogInterface.OnClickListener input = new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					InputDialog input = (InputDialog)dialog;
					// Typing "Acme" gives the database path followed by "Acme.dat".
					String file = TextUtils.concat(FilePath.getDatabasePath(CompaniesActivity.this), input.getText(), ".", "dat").toString();

					// check for existing file
					File f = new File(file);
					// Returning before dismiss keeps the dialog open, so the user can enter a
					// different name.
					if (f.exists())
					{
						Toast.show(CompaniesActivity.this, R.string.toast_company_exists);
						return;
					}
					dialog.dismiss();
					
					try
					{
						// If createNewFile returns false or throws, the list is not refreshed and
						// no result is set; the dialog is already gone by then.
						if (f.createNewFile())
						{
							setResult(RESULT_OK);
							refresh();
							Toast.show(CompaniesActivity.this, R.string.toast_company_stored);
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
						LogFile.log(e);
					}
				}
				else dialog.cancel();
			}
		};
		// setup dialog
		InputDialog dialog = new InputDialog(this);
		dialog.setTitle(R.string.title_enter_company);
		dialog.setHint(R.string.hint_enter_name);
		dialog.setInputType(InputType.TYPE_CLASS_TEXT
						  | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
						  | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(input);
		// show dialog
		dialog.show();
	}
	
	protected void removeCompany(final int position)
	{
		if (position < 0)
		{
			Toast.show(this, R.string.toast_no_selection_company);
			return;
		}
		// get file
		final File file = (File)lvList.getItemAtPosition(position);
		// check for current database
		final boolean current = TextUtils.equals(file.getName(), mDb.getName());
			
		// A company other than the current one is attached under the schema "other" just long
		// enough to check for unsent documents, then detached. If attach fails, unsent stays false
		// and removal is still offered.
		boolean unsent = false;
		if (!current)
		{
			final String schema = "other";
			if (mDb.attach(file.getPath(), schema))
			{
				unsent = mDb.hasUnsentDocuments(schema);
				mDb.detach(schema);
			}
		}
		else unsent = mDb.hasUnsentDocuments(null);
		// A company with unsent documents cannot be removed or reset.
		if (unsent)
		{
			Toast.show(this, R.string.toast_document_unsent);
			return;
		}
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(final DialogInterface dialog, int which)
			{				
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					dialog.dismiss();
					removeCompanyImpl(position, current, true);
				}
				else dialog.cancel();
			}	
		};
		// setup dialog
		MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle(R.string.title_dialog_question);
		// The current company is reset instead of removed, so the question text differs.
		dialog.setMessage((current) ? R.string.message_company_reset : R.string.message_company_removal);
		// The default is "no" because the action deletes data.
		dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
		dialog.setPositiveButton(R.string.button_yes);
		dialog.setNegativeButton(R.string.button_no);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(listener);
		// show dialog
		dialog.show();
	}
	
	protected void removeCompanyImpl(final int position, final boolean current, final boolean animate)
	{
		// The header row counts as list-view position 0, so the position is not an index into
		// mFiles; the file is looked up through lvList for that reason.
		final File file = (File)lvList.getItemAtPosition(position);
		if ((file != null) && file.exists() && !file.isDirectory())
		{
			// The current database is closed before its file is deleted and then reopened under
			// the same name. Its row stays in mFiles, and the adapter only redraws.
			final String name = file.getName();
			// close database
			if (current)
				mDb.close();
			if (file.delete())
			{
				if (current)
				{
					// reset database
					mDb.open(this, name);
					mAdapter.notifyDataSetChanged();
					Toast.show(this, R.string.toast_company_reseted);
					LogFile.log("Database reset; Name = " + name);
				}
				else
				{
					// delete company specific ftp cache
					File cache = new File(FilePath.getSharedPreferencesPath(this), "ftp_" + FilePath.changeExtension(name, ".xml"));
					// The per-company FTP cache in the shared preferences folder uses the same
					// "ftp_" naming pattern that editCompany renames.
					if (cache.exists())
						cache.delete();
					LogFile.log("Database removed; Name = " + name);
					// The slide-out animation runs only for a visible row. The child index is
					// relative to the first visible row: position 7 with first visible position 5
					// gives child 2.
					if (animate && ViewUtils.isItemVisible(lvList, position))
					{
						Animation.AnimationListener al = new Animation.AnimationListener()
						{			
							@Override
							public void onAnimationStart(Animation animation)
							{
								// Clearing choices when the animation starts keeps the checked
								// position from pointing at the row being removed.
								lvList.clearChoices();
							}
							
							@Override
							public void onAnimationRepeat(Animation animation)
							{
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation)
							{
								// The row is dropped from mFiles only after the animation ends, so
								// it stays drawn while it slides out.
								mFiles.remove(file);
								mAdapter.notifyDataSetChanged();
								Toast.show(CompaniesActivity.this, R.string.toast_company_removed);
							}
						};
						// create animation
						Animation out = AnimationUtils.makeOutAnimation(this, true);
						out.setAnimationListener(al);
						// get from visible ListView
						lvList.getChildAt(position - lvList.getFirstVisiblePosition()).startAnimation(out);
					}
					else
					{
						mFiles.remove(file);
						mAdapter.notifyDataSetChanged();
						Toast.show(this, R.string.toast_company_removed);
					}
				}
				// The result is set for both a reset and a removal, because either one changes the
				// company data.
				setResult(RESULT_OK);
			}
		}
	}
	
	protected void editCompany(final int position)
	{
		if (position < 0)
		{
			Toast.show(this, R.string.toast_no_selection_company);
			return;
		}
		// get file
		final File file = (File)lvList.getItemAtPosition(position);
		// There is no row at this position, so there is nothing to rename.
		if (file == null)
			return;
		final String name = file.getName();
		final DialogInterface.OnClickListener input = new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					InputDialog input = (InputDialog)dialog;
					String text = input.getText();
					// The new file name is the typed text plus ".dat": "Acme" becomes "Acme.dat".
					String newName = text + ".dat";
					
					// check for existing file
					File f = new File(FilePath.getDatabasePath(CompaniesActivity.this), newName);
					// As in addCompany, an existing name keeps the dialog open.
					if (f.exists())
					{
						Toast.show(CompaniesActivity.this, R.string.toast_company_exists);
						return;
					}
					dialog.dismiss();
					
					// Whether the file is the current one is checked when the user confirms, not
					// when the dialog opens.
					boolean current = TextUtils.equals(name, mDb.getName());
					// close current database, reopen after rename
					if (current)
						mDb.close();
					// If renameTo fails, the current database is reopened under its old name and
					// the list is left unchanged.
					if (file.renameTo(f))
					{
						String prefs = FilePath.getSharedPreferencesPath(CompaniesActivity.this);
						File cache = new File(prefs, "ftp_" + FilePath.changeExtension(name, ".xml"));
						// The FTP cache file follows the rename, so "ftp_" plus the old base name
						// becomes "ftp_Acme.xml".
						if (cache.exists())
							cache.renameTo(new File(prefs, "ftp_" + text + ".xml"));
						if (current)
						{
							mDb.open(CompaniesActivity.this, newName);
							// The stored last-database preference changes only when the renamed
							// file is the open one.
							mPrefs.setLastDatabase(newName);
							setResult(RESULT_OK);
						}
						// update list
						refresh();
						Toast.show(CompaniesActivity.this, R.string.toast_company_stored);
						LogFile.log("Database renamed; From = " + name + ", To = " + newName);
					}
					else if (current)
					{
						mDb.open(CompaniesActivity.this, name);
					}
				}
				else dialog.cancel();
			}
		};
		// setup dialog
		InputDialog dialog = new InputDialog(this);
		dialog.setTitle(R.string.title_enter_company);
		dialog.setHint(R.string.hint_enter_name);
		// The file "default.dat" starts with an empty field; other files show their name without
		// the extension.
		dialog.setText("default.dat".equals(name) ? null : FilePath.getNameWithoutExtension(name));
		dialog.setInputType(InputType.TYPE_CLASS_TEXT
						  | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
						  | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(input);
		// show dialog
		dialog.show();
	}
	
	protected void swapCompany(int position)
	{
		if (position < 0)
		{
			Toast.show(this, R.string.toast_no_selection_company);
			return;
		}
		// get file
		File file = (File)lvList.getItemAtPosition(position);
		if (file == null)
			return;
		final String name = file.getName();
		// Switching to the database that is already open is refused.
		if (TextUtils.equals(name, mDb.getName()))
		{
			Toast.show(this, R.string.toast_company_current);
			return;
		}
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(final DialogInterface dialog, int which)
			{				
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					dialog.dismiss();
					// The preference, the result and the redraw happen only if open succeeds.
					if (mDb.open(CompaniesActivity.this, name))
					{
						mPrefs.setLastDatabase(name);
						setResult(RESULT_OK);
						mAdapter.notifyDataSetChanged();
						Toast.show(CompaniesActivity.this, R.string.toast_company_switched);
					}
				}
				else dialog.cancel();
			}	
		};
		// setup dialog
		MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle(R.string.title_dialog_question);
		dialog.setMessage(R.string.message_company_switch);
		// Unlike removal, switching is not destructive, so "yes" is the default button.
		dialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
		dialog.setPositiveButton(R.string.button_yes);
		dialog.setNegativeButton(R.string.button_no);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(listener);
		// show dialog
		dialog.show();
	}
	
}
