package activities;

import activities.preferences.LayoutPreferenceActivity;

import adapters.CursorPagerAdapter;
import adapters.DatabaseFilterAdapter;
import adapters.TextAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mayer.esale.R;

import data.ColumnResolver;
import data.Database;
import data.DatabaseFilter;
import data.LayoutPreferences;

import dialogs.FilterDialog;

import framework.BaseActivity;

import helpers.CursorPager;
import helpers.Preferences;
import helpers.Profile;
import helpers.Toast;

import java.util.ArrayList;
import java.util.Collections;

import views.FooterView;
import views.ListView;

/**
 * Base of the list screens. It lists the rows of mTable, which the subclass sets before
 * super.onCreate, from the table's _list view: the columns, search, grouping and sorting of the
 * table's layout, the chosen filter and the subclass's constant constraints.
 */
public abstract class FilterActivity extends BaseActivity
	implements View.OnClickListener, ListView.OnItemDoubleClickListener, AdapterView.OnItemSelectedListener, TextWatcher
{
	protected Database mDb;
	protected Profile mProfile;
	protected Preferences mPrefs;
	protected LayoutPreferences mLayout;
	protected String mTable;
	protected StringBuilder mSql = new StringBuilder(512);
	protected CursorPagerAdapter mAdapter;
	protected DatabaseFilterAdapter mFilterAdapter;
	protected ArrayList<DatabaseFilter> mFilters;
	protected DatabaseFilter mCurrentFilter;
	protected ArrayList<String> mConstantConstraints;
	protected ArrayList<String> mGroups;
	protected int mGroupPosition;
	protected String mBarcodeFormats;
	protected int mOrderRealization;

	protected ListView lvList;
	protected View lvListHeader;
	protected TextView empty;
	protected FooterView fvFooter;
	protected EditText txtOmnibox;
	protected ImageButton bFilterNew;
	protected Spinner cmbFilter;
	protected Spinner cmbGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mDb = Database.getSingleton();
		mDb.open(this);
		mProfile = new Profile(this);
		mPrefs = new Preferences(this);
		mLayout = mPrefs.getLayoutPreferences(mTable);
		mOrderRealization = mProfile.getOrderRealization();

		// Read once, before the filters: TransactionActivity sets its default filter here.
		mConstantConstraints = getConstantConstraints();
		if (mConstantConstraints == null)
			mConstantConstraints = new ArrayList<>(0);

		// No filter first, then the subclass's filters and the user's own ones of this table.
		mFilters = new ArrayList<>(12);
		mFilters.add(null);
		final DatabaseFilter[] predefined = getPredefinedFilters();
		if (predefined != null)
			Collections.addAll(mFilters, predefined);
		mFilters.addAll(mPrefs.getFilters(mTable));

		setContentView(R.layout.activity_list);
		lvList = (ListView) findViewById(R.id.list);
		empty = (TextView) findViewById(R.id.empty_list);
		fvFooter = (FooterView) findViewById(R.id.footer);
		txtOmnibox = (EditText) findViewById(R.id.txtOmnibox);
		bFilterNew = (ImageButton) findViewById(R.id.bFilterNew);
		cmbFilter = (Spinner) findViewById(R.id.cmbFilter);
		cmbGroup = (Spinner) findViewById(R.id.cmbGroup);
		findViewById(R.id.filter_panel).setVisibility(View.VISIBLE);

		mFilterAdapter = new DatabaseFilterAdapter(this, R.layout.spinner_item, mFilters);
		mFilterAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbFilter.setAdapter(mFilterAdapter);
		setGroups();

		lvListHeader = getLayoutInflater().inflate(R.layout.listheader_base, lvList, false);
		setHeaderView();
		lvList.addHeaderView(lvListHeader, null, false);
		lvList.setEmptyView(empty);
		mAdapter = new CursorPagerAdapter(this, R.layout.listitem_base, null, mLayout.columns, LayoutPreferences.FIELD_IDS);
		lvList.setAdapter(mAdapter);
		setFilter(mCurrentFilter);

		lvList.setOnItemDoubleClickListener(this);
		fvFooter.setOnClickListener(this);
		bFilterNew.setOnClickListener(this);
		cmbFilter.setOnItemSelectedListener(this);
		cmbGroup.setOnItemSelectedListener(this);
		txtOmnibox.addTextChangedListener(this);
	}

	/**
	 * Takes a layout changed on LayoutPreferenceActivity.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		final LayoutPreferences layout = mPrefs.getLayoutPreferences(mTable);
		if (!layout.equals(mLayout))
		{
			mLayout = layout;
			setGroups();
			setHeaderView();
			requery();
			Toast.show(this, R.string.toast_layout_changed);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mAdapter.changeCursor(null);
	}

	/**
	 * A document made or changed from a list changes its rows (documents, debts, accounts), and
	 * so the lists of the start screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == R.id.request_document && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			requery();
		}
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
		getMenuInflater().inflate(R.menu.filter_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.mLayout:
				Intent intent = new Intent(this, LayoutPreferenceActivity.class);
				intent.putExtra("com.mayer.esale.extra.TABLE", mTable);
				startActivity(intent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.bFilterNew:
				// Level 1 of the button: TransactionActivity reads barcodes with the camera.
				if (bFilterNew.getDrawable().getLevel() == 1)
				{
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					intent.putExtra("SCAN_FORMATS", mBarcodeFormats);
					startActivityForResult(intent, R.id.request_barcode_scan);
				}
				else createFilter();
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		switch (parent.getId())
		{
			case R.id.cmbFilter:
				if (position != mFilters.indexOf(mCurrentFilter))
					setFilter(mFilters.get(position));
				break;

			case R.id.cmbGroup:
				if (position != mGroupPosition)
				{
					mGroupPosition = position;
					requery();
				}
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		requery();
	}

	protected abstract DatabaseFilter[] getPredefinedFilters();

	/**
	 * SQL conditions that every row of the list meets; null for none.
	 */
	protected abstract ArrayList<String> getConstantConstraints();

	/**
	 * Shows the rows that the filter lets through; null shows all. A filter that is not listed yet
	 * is added to the filter list.
	 */
	protected void setFilter(DatabaseFilter filter)
	{
		mCurrentFilter = filter;

		int position = mFilters.indexOf(filter);
		if (position < 0)
		{
			mFilters.add(filter);
			mFilterAdapter.notifyDataSetChanged();
			position = mFilters.size() - 1;
		}
		cmbFilter.setSelection(position);
		requery();
	}

	protected void requery()
	{
		mAdapter.changeCursorAndColumns(new CursorPager(mDb, buildQuery(false), buildQuery(true)),
			mLayout.columns, LayoutPreferences.FIELD_IDS);
	}

	/**
	 * Lock bit 1 keeps new documents back until the office data has been received.
	 */
	protected boolean isDocumentCreationLocked()
	{
		if ((mDb.executeInt("SELECT wartosc FROM admin WHERE klucz = ?", "lock_type") & 1) == 0)
			return false;

		Toast.show(this, R.string.toast_document_locked);
		return true;
	}

	/**
	 * The profile's limits of days since the last send and the last receive.
	 */
	protected boolean isExchangeRequired()
	{
		if (!isOverdue("last_send", mProfile.getMaxSendDays()) && !isOverdue("last_received", mProfile.getMaxReceiveDays()))
			return false;

		Toast.show(this, R.string.toast_exchange_required);
		return true;
	}

	/**
	 * A negative number of days means no limit; without a date there is nothing overdue.
	 */
	private boolean isOverdue(String key, int days)
	{
		return (days >= 0) && mDb.executeBoolean(
			"SELECT julianday(date('now')) - julianday(date(wartosc)) > ? FROM admin WHERE klucz = ?", days, key);
	}

	/**
	 * A new filter becomes the first of the user's own filters of the table, which keep five.
	 */
	protected void createFilter()
	{
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which != DialogInterface.BUTTON_POSITIVE)
				{
					dialog.cancel();
					return;
				}
				dialog.dismiss();

				final DatabaseFilter filter = new DatabaseFilter(((FilterDialog) dialog).getFilter());
				final ArrayList<DatabaseFilter> filters = mPrefs.getFilters(mTable);
				filters.remove(filter);
				filters.add(0, filter);
				if (filters.size() > 5)
					filters.remove(5);
				mPrefs.setFilters(filters);

				setFilter(filter);
			}
		};

		final FilterDialog dialog = new FilterDialog(this, mTable, mTable + "_list");
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * The values of the layout's group column; the first entry, shown as the column's name, lists
	 * every group.
	 */
	protected void setGroups()
	{
		mGroupPosition = 0;
		mGroups = (mLayout.groupColumn != null) ? mDb.getGroups(mTable + "_list", mLayout.groupColumn, true) : new ArrayList<String>(1);
		mGroups.removeAll(Collections.singleton(null));
		mGroups.add(0, null);

		final TextAdapter<String> adapter = new TextAdapter<>(this, R.layout.spinner_item, mGroups);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		if (mLayout.groupColumn != null)
			adapter.setEmptyText(new ColumnResolver(this).getName(mTable, mLayout.groupColumn));

		cmbGroup.setAdapter(adapter);
		cmbGroup.setVisibility(mLayout.groupColumn != null ? View.VISIBLE : View.GONE);
	}

	protected void setHeaderView()
	{
		final ColumnResolver resolver = new ColumnResolver(this);

		// A column left empty in the layout hides its header cell, as it hides its row cells.
		for (int i = 0; i < LayoutPreferences.FIELD_IDS.length; i++)
		{
			final TextView view = (TextView) lvListHeader.findViewById(LayoutPreferences.FIELD_IDS[i]);
			final String column = mLayout.columns[i];

			view.setText(column != null ? resolver.getName(mTable, column) : null);
			view.setVisibility(column != null ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The list's query, or with count the number of its rows. Every condition is put in
	 * parentheses, so an OR inside one stays within it.
	 */
	protected String buildQuery(boolean count)
	{
		final ArrayList<String> constraints = new ArrayList<>(mConstantConstraints);

		if (mCurrentFilter != null && mCurrentFilter.column != null)
			constraints.add(mCurrentFilter.getConstraint());

		if (mGroupPosition > 0)
			constraints.add(new DatabaseFilter(mTable, mLayout.groupColumn, mGroups.get(mGroupPosition),
				DatabaseFilter.MATCH_EXACT, DatabaseFilter.MODE_GLOB).getConstraint());

		// The search text is looked for within the multiseek columns, or else the seek column.
		final String text = txtOmnibox.getText().toString();
		String[] columns = mLayout.multiseekEnabled ? mLayout.getMultiseekColumns() : null;
		if (columns == null && mLayout.seekColumn != null)
			columns = new String[] { mLayout.seekColumn };

		if (columns != null && TextUtils.getTrimmedLength(text) > 0)
		{
			final String glob = DatabaseFilter.getDefaultConstraintFormat(text);
			final StringBuilder search = new StringBuilder(200);
			for (String column : columns)
				search.append(search.length() > 0 ? " OR " : "").append(column).append(glob);
			constraints.add(search.toString());
		}

		mSql.setLength(0);
		if (count)
			mSql.append("SELECT count(*)");
		else
		{
			mSql.append("SELECT ").append(mLayout.getAdapterColumns());

			// The colour of each row, read by the adapter from the _color column.
			final String color = mProfile.getColorColumn(mTable);
			if (color != null && mDb.checkSelection(mTable + "_list", color))
				mSql.append(", ").append(color).append(" AS _color");
		}
		mSql.append(" FROM ").append(mTable).append("_list");

		for (int i = 0; i < constraints.size(); i++)
			mSql.append(i == 0 ? " WHERE (" : " AND (").append(constraints.get(i)).append(')');

		if (!count && mLayout.orderColumn != null)
			mSql.append(" ORDER BY ").append(mLayout.orderColumn).append(" COLLATE LOCALIZED")
				.append(mLayout.orderDirection == 1 ? " DESC" : " ASC");

		return mSql.toString();
	}

	/**
	 * Loads the list's rows off the main thread; the query is built when the task is made.
	 */
	protected final class CursorLoaderTask extends AsyncTask<Void, Void, Cursor>
	{
		private final String mQuery = buildQuery(false);
		private final String mCountQuery = buildQuery(true);

		@Override
		protected Cursor doInBackground(Void... params)
		{
			final CursorPager cursor = new CursorPager(mDb, mQuery, mCountQuery);
			cursor.getCount();
			return cursor;
		}
	}
}
