/*
 * Lets the user edit the column layout, seek, grouping and sort settings of one table, whose name
 * arrives as the com.mayer.esale.extra.TABLE intent extra. onCreate loads the saved
 * LayoutPreferences for that table and selects the matching entry in each spinner. The same column
 * list backs every column spinner. Its first entry is null, meaning "no column". Nothing is
 * written back until the footer save button calls storeLayout, which copies every spinner into
 * mLayout, stores it through Preferences and closes the activity; the restore-defaults menu item
 * changes only the spinners.
 */
package activities.preferences;

import adapters.BindingAdapter;
import adapters.ColumnAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mayer.esale.R;

import data.LayoutPreferences;

import dialogs.MessageDialog;

import framework.BaseActivity;

import helpers.LogFile;
import helpers.Preferences;

import java.util.ArrayList;
import java.util.Collections;

import views.FooterView;

/**
 * Aktywność wyświetlająca ustawienia układu tabeli.
 * 
 */
public final class LayoutPreferenceActivity extends BaseActivity
	implements
		View.OnClickListener,
		AdapterView.OnItemSelectedListener
{
	protected Spinner cmbOrderingDir;
	protected Spinner cmbOrderingField;
	protected Spinner cmbGroupingField;
	protected Spinner cmbMultiSeek;
	protected Spinner cmbSeekField;
	protected Spinner cmbField1;
	protected Spinner cmbField2;
	protected Spinner cmbField3;
	protected Spinner cmbField4;
	protected Spinner cmbField5;
	protected Spinner cmbField6;
	protected FooterView fvFooter;

	protected Preferences mPrefs;
	/**
	 * Column choices shared by all column spinners: position 0 holds null for "none", and the
	 * table's visible columns follow, so a null column in the layout maps to position 0 through
	 * indexOf.
	 */
	protected ArrayList<String> mColumns;
	/**
	 * Layout loaded in onCreate and mutated in place by storeLayout; its table field is also what
	 * setDefaultLayout uses to build the defaults.
	 */
	protected LayoutPreferences mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// sprawdzam, dla której tabeli ma zostać wyświetlone okno
		String table = getIntent().getStringExtra("com.mayer.esale.extra.TABLE");
		// Without a table name neither the column list nor the stored layout can be looked up, so
		// the activity fails at once instead of showing empty spinners.
		if (table == null)
		{
			throw new NullPointerException("Table is null");
		}

		// pobieram dane niezbędne do działania aktywności
		mPrefs = new Preferences(this);
		// Initial capacity only; the list grows if the table has more visible columns.
		mColumns = new ArrayList<String>(20);
		mColumns.add(null);
		Collections.addAll(mColumns, LayoutPreferences.getVisibleColumns(table));
		mLayout = mPrefs.getLayoutPreferences(table);
		// One adapter instance is shared by all nine column-based spinners, so they all offer the
		// same choices in the same order.
		BindingAdapter<String> adapter = new ColumnAdapter(this, R.layout.spinner_item, table, mColumns);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		// On/off entries for the multiseek spinner: position 0 means enabled, position 1 disabled,
		// matching the mapping used when reading and storing multiseekEnabled.
		ArrayAdapter<CharSequence> adapterOnOff = ArrayAdapter.createFromResource(this, R.array.layout_onoff_description,
			R.layout.spinner_item);
		adapterOnOff.setDropDownViewResource(R.layout.spinner_dropdown_item);
		ArrayAdapter<CharSequence> adapterOrdering = ArrayAdapter.createFromResource(this, R.array.ordering_types,
			R.layout.spinner_item);
		adapterOrdering.setDropDownViewResource(R.layout.spinner_dropdown_item);

		setContentView(R.layout.activity_layout);
		cmbField1 = (Spinner) findViewById(R.id.cmbField1);
		cmbField2 = (Spinner) findViewById(R.id.cmbField2);
		cmbField3 = (Spinner) findViewById(R.id.cmbField3);
		cmbField4 = (Spinner) findViewById(R.id.cmbField4);
		cmbField5 = (Spinner) findViewById(R.id.cmbField5);
		cmbField6 = (Spinner) findViewById(R.id.cmbField6);
		cmbSeekField = (Spinner) findViewById(R.id.cmbSeekField);
		cmbMultiSeek = (Spinner) findViewById(R.id.cmbMultiSeek);
		cmbGroupingField = (Spinner) findViewById(R.id.cmbGroupingField);
		cmbOrderingDir = (Spinner) findViewById(R.id.cmbOrderingDir);
		cmbOrderingField = (Spinner) findViewById(R.id.cmbOrderingField);
		fvFooter = (FooterView) findViewById(R.id.footer);

		// wprowadzam adekwatny tytuł do okna
		if ("DOKUMENTY".equalsIgnoreCase(table))
		{
			// Table names are compared case-insensitively; a name not matched below keeps the
			// activity's default title and the filter panel stays visible.
			setTitle(R.string.title_layout_documents);
		}
		else if ("KLIENCI".equalsIgnoreCase(table))
		{
			setTitle(R.string.title_layout_clients);
		}
		else if ("MAGAZYNY".equalsIgnoreCase(table))
		{
			setTitle(R.string.title_layout_warehouses);
		}
		else if ("TOWARY".equalsIgnoreCase(table))
		{
			setTitle(R.string.title_layout_merchandise);
		}
		else if ("ROZRACHUNKI".equalsIgnoreCase(table))
		{
			setTitle(R.string.title_layout_accounts);
		}
		else if ("HISTORIA_DOKUMENTY".equalsIgnoreCase(table))
		{
			setTitle(R.string.title_layout_history_documents);
		}
		else if ("HISTORIA_POZYCJE".equalsIgnoreCase(table))
		{
			setTitle(R.string.title_layout_history_items);
		}
		else if ("POZYCJE".equalsIgnoreCase(table))
		{
			setTitle(R.string.title_layout_items);
			// Item and settlement layouts hide the filter panel, leaving only the column spinners
			// in view.
			findViewById(R.id.filter_panel).setVisibility(View.GONE);
		}
		else if ("ROZLICZENIA".equalsIgnoreCase(table))
		{
			setTitle(R.string.title_layout_settlements);
			findViewById(R.id.filter_panel).setVisibility(View.GONE);
		}

		cmbField1.setAdapter(adapter);
		cmbField1.setPromptId(R.string.prompt_layout_column1);
		cmbField1.setSelection(mColumns.indexOf(mLayout.columns[0]));

		cmbField2.setAdapter(adapter);
		cmbField2.setPromptId(R.string.prompt_layout_column2);
		cmbField2.setSelection(mColumns.indexOf(mLayout.columns[1]));

		cmbField3.setAdapter(adapter);
		cmbField3.setPromptId(R.string.prompt_layout_column3);
		cmbField3.setSelection(mColumns.indexOf(mLayout.columns[2]));

		cmbField4.setAdapter(adapter);
		cmbField4.setPromptId(R.string.prompt_layout_column4);
		cmbField4.setSelection(mColumns.indexOf(mLayout.columns[3]));

		cmbField5.setAdapter(adapter);
		cmbField5.setPromptId(R.string.prompt_layout_column5);
		cmbField5.setSelection(mColumns.indexOf(mLayout.columns[4]));

		cmbField6.setAdapter(adapter);
		cmbField6.setPromptId(R.string.prompt_layout_column6);
		cmbField6.setSelection(mColumns.indexOf(mLayout.columns[5]));

		cmbSeekField.setAdapter(adapter);
		cmbSeekField.setPromptId(R.string.prompt_layout_seek);
		cmbSeekField.setSelection(mColumns.indexOf(mLayout.seekColumn));

		cmbMultiSeek.setAdapter(adapterOnOff);
		cmbMultiSeek.setPromptId(R.string.prompt_layout_multiseek);
		// multiseekEnabled true selects position 0, false selects position 1.
		cmbMultiSeek.setSelection(mLayout.multiseekEnabled ? 0 : 1);

		cmbGroupingField.setAdapter(adapter);
		cmbGroupingField.setPromptId(R.string.prompt_layout_group);
		cmbGroupingField.setSelection(mColumns.indexOf(mLayout.groupColumn));

		cmbOrderingDir.setAdapter(adapterOrdering);
		cmbOrderingDir.setPromptId(R.string.prompt_layout_sort_direction);
		// orderDirection is used directly as a position in the ordering_types array.
		cmbOrderingDir.setSelection(mLayout.orderDirection);

		cmbOrderingField.setAdapter(adapter);
		cmbOrderingField.setPromptId(R.string.prompt_layout_sort);
		cmbOrderingField.setSelection(mColumns.indexOf(mLayout.orderColumn));
		fvFooter.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// przy pierwszym uruchomieniu ustawiam fokus na pierwszym polu wyboru
		if (savedInstanceState == null)
		{
			cmbField1.requestFocus();
		}
		// Listeners are attached here, after onCreate has set every selection, so the dependent
		// spinners are only toggled through onItemSelected.
		cmbMultiSeek.setOnItemSelectedListener(this);
		cmbOrderingField.setOnItemSelectedListener(this);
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
		getMenuInflater().inflate(R.menu.layout_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.mRestoreDefault:
				setDefaultLayout();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
	{
		switch (adapter.getId())
		{
			case R.id.cmbMultiSeek:
				// Position 0 is the enabled entry, so the seek-column spinner is usable only while
				// multiseek is switched off.
				cmbSeekField.setEnabled(position != 0);
				break;

			case R.id.cmbOrderingField:
				// Position 0 is the null "none" column; with no sort column the direction has no
				// meaning, so its spinner is disabled.
				cmbOrderingDir.setEnabled(position != 0);
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bFooterE:
				storeLayout();
				break;

			default:
				break;
		}
	}

	/**
	 * Wprowadzenie domyślnego układu tabeli w miejsce aktualnego.
	 */
	protected void setDefaultLayout()
	{
		// The dialog confirms before overwriting the current choices with defaults; only the
		// positive button applies them.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						// A fresh LayoutPreferences for the same table supplies the default
						// values; they are only shown in the spinners and are stored only if the
						// user then presses save.
						LayoutPreferences defaultLayout = new LayoutPreferences(mLayout.table);
						cmbField1.setSelection(mColumns.indexOf(defaultLayout.columns[0]));
						cmbField2.setSelection(mColumns.indexOf(defaultLayout.columns[1]));
						cmbField3.setSelection(mColumns.indexOf(defaultLayout.columns[2]));
						cmbField4.setSelection(mColumns.indexOf(defaultLayout.columns[3]));
						cmbField5.setSelection(mColumns.indexOf(defaultLayout.columns[4]));
						cmbField6.setSelection(mColumns.indexOf(defaultLayout.columns[5]));
						cmbSeekField.setSelection(mColumns.indexOf(defaultLayout.seekColumn));
						cmbGroupingField.setSelection(mColumns.indexOf(defaultLayout.groupColumn));
						cmbOrderingField.setSelection(mColumns.indexOf(defaultLayout.orderColumn));
						cmbOrderingDir.setSelection(defaultLayout.orderDirection);
						break;

					default:
						dialog.cancel();
						break;
				}
			}
		};
		MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle(R.string.title_dialog_question);
		dialog.setMessage(R.string.message_layout_undo);
		dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
		dialog.setPositiveButton(R.string.button_yes);
		dialog.setNegativeButton(R.string.button_no);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * Zapisanie układu tabeli i zamknięcie okna;
	 */
	protected void storeLayout()
	{
		// Each column spinner yields the String at its selected position, so picking position 0
		// stores null for that slot.
		mLayout.columns[0] = (String) cmbField1.getSelectedItem();
		mLayout.columns[1] = (String) cmbField2.getSelectedItem();
		mLayout.columns[2] = (String) cmbField3.getSelectedItem();
		mLayout.columns[3] = (String) cmbField4.getSelectedItem();
		mLayout.columns[4] = (String) cmbField5.getSelectedItem();
		mLayout.columns[5] = (String) cmbField6.getSelectedItem();
		mLayout.seekColumn = (String) cmbSeekField.getSelectedItem();
		mLayout.groupColumn = (String) cmbGroupingField.getSelectedItem();
		mLayout.orderColumn = (String) cmbOrderingField.getSelectedItem();
		// getSelectedItemPosition returns -1 when nothing is selected; clamping keeps the stored
		// direction at 0 or above, e.g. -1 becomes 0.
		mLayout.orderDirection = Math.max(0, cmbOrderingDir.getSelectedItemPosition());
		// Inverse of the mapping in onCreate: position 0 stores true, any other position false.
		mLayout.multiseekEnabled = cmbMultiSeek.getSelectedItemPosition() == 0;

		// Persists the whole layout for mLayout.table, after which the change is logged and the
		// activity closes.
		mPrefs.setLayoutPreferences(mLayout);
		LogFile.log("Settings changed; Type = LAYOUT, Table = " + mLayout.table);
		finish();
	}
}
