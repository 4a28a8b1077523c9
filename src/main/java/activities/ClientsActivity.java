/*
 * Shows the client list in one of two modes chosen by the launching intent: a pick mode that
 * returns the chosen row id to the caller, or a working mode with footer buttons to add, remove,
 * edit, open details or start a document. The working mode builds the list of allowed document
 * types once in onCreate, and performTransaction and performTransactionImpl then use it to open
 * HeaderActivity. Results from the add and edit screens come back through onActivityResult, which
 * logs the client and reloads the list. Removal goes through removeClient checks, a confirmation
 * dialog, then removeClientImpl.
 */
package activities;

import activities.details.ClientsDetailsActivity;

import adapters.DocumentTypeAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mayer.esale.R;

import data.DatabaseFilter;
import data.DocumentType;

import dialogs.ListDialog;
import dialogs.MessageDialog;

import helpers.License;
import helpers.LogFile;
import helpers.Toast;
import helpers.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public final class ClientsActivity extends FilterActivity
{
	/**
	 * Document types the user may start for a client; filled only in working mode and stays null
	 * in pick mode, where the transaction paths cannot be reached.
	 */
	protected ArrayList<DocumentType> mSupported;
	protected boolean mIsActionPick;
	/**
	 * Client edit mode from the profile: 0 blocks editing, 1 allows only new clients, and any
	 * other value allows editing without a check in editClient.
	 */
	protected int mClientEdit;
	/**
	 * Row id already chosen by the caller in pick mode, or -1 when none was passed.
	 */
	protected long mPickedId;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mTable = "KLIENCI";

		// The table name, picked id and pick flag are all set before super.onCreate runs.
		Intent intent = getIntent();
		mPickedId = intent.getLongExtra("com.mayer.esale.extra.ROWID", -1L);
		mIsActionPick = Intent.ACTION_PICK.equals(intent.getAction());

		super.onCreate(savedInstanceState);

		mClientEdit = mProfile.getClientEdit();

		empty.setText(R.string.empty_clients);

		if (! mIsActionPick) {

			// Add and remove share one profile switch, so both appear or neither does.
			if (mProfile.getClientCreation()) {
				fvFooter.setButton(0, R.string.footer_add, R.drawable.ic_menu_add_client);
				fvFooter.setButton(1, R.string.footer_remove, R.drawable.ic_menu_remove_client);
			}

			if (mClientEdit != 0)
				fvFooter.setButton(2, R.string.footer_edit, R.drawable.ic_menu_edit_client);

			fvFooter.setButton(3, R.string.footer_transaction, R.drawable.ic_menu_transaction);
			fvFooter.setButton(4, R.string.footer_details, R.drawable.ic_menu_details);
		}

		else {
			setTitle(intent.getIntExtra("com.mayer.esale.extra.TITLE", R.string.title_select_client));
			fvFooter.setVisibility(View.GONE);
		}


		if (mIsActionPick) {
			lvList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			// Pre-checks and scrolls to the row the caller marked as currently chosen, so the user
			// sees the existing choice.
			if (mPickedId != -1L) {
				final int position = ViewUtils.findPositionById(lvList, mPickedId);
				lvList.setItemChecked(position, true);
				ViewUtils.ensureVisible(lvList, position);
			}
		}

		else {
			mSupported = mProfile.getDocumentTypes();

			// Restrict the available document types according to the licence type
			switch (License.getType()) {
				case 'L':
					mSupported.retainAll(Collections.singletonList(DocumentType.ZA));
				break;

				case 'S':
					mSupported.retainAll(Arrays.asList(
						DocumentType.ZA, DocumentType.KP, DocumentType.KPS, DocumentType.KW,
						DocumentType.KWS, DocumentType.WIZ
					));
				break;

				default:
					for (Iterator<DocumentType> iterator = mSupported.iterator(); iterator.hasNext();)
						if (iterator.next().isWarehouseType())
							iterator.remove();
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) {
			case R.id.request_client: {
				if (resultCode != RESULT_OK) return;
				// The row id comes back from the add screen, with -1 if the extra is missing; id
				// and name are read back from the database for the log.
				final long rowid = data.getLongExtra("com.mayer.esale.extra.ROWID", -1L);

				LogFile.log(
					"Client created;"
					+ " Id = " + mDb.executeString("SELECT id FROM klienci WHERE rowid = ?", rowid)
					+ ", Name = " + mDb.executeString("SELECT nazwa1 FROM klienci WHERE rowid = ?", rowid)
				);

				// Tells this activity's own caller that the client table changed.
				setResult(RESULT_OK);
				requery();

				Toast.show(this, R.string.toast_client_stored);
			}
			break;

			case R.id.request_client_edit: {
				if (resultCode != RESULT_OK) return;
				final long rowid = data.getLongExtra("com.mayer.esale.extra.ROWID", -1L);

				LogFile.log(
					"Client edited;"
					+ " Id = " + mDb.executeString("SELECT id FROM klienci WHERE rowid = ?", rowid)
					+ ", Name = " + mDb.executeString("SELECT nazwa1 FROM klienci WHERE rowid = ?", rowid)
				);

				requery();
				Toast.show(this, R.string.toast_client_edited);
			}
			break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onItemDoubleClick(AdapterView<?> parent, View view, int position, final long id)
	{
		if (mIsActionPick) {

			// Picking the client that is already chosen does nothing beyond a toast, so the caller
			// only gets RESULT_OK for a real change.
			if (mPickedId == id) {
				Toast.show(this, R.string.toast_client_already_selected);
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("com.mayer.esale.extra.ROWID", id);

			setResult(RESULT_OK, intent);
			finish();
		}

		else performTransaction(id);
	}


	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.bFooterA:
				createClient();
			break;

			case R.id.bFooterB:
				// The code treats Long.MIN_VALUE from getCheckedItemId as no selection, and each
				// action method checks for it first.
				removeClient(lvList.getCheckedItemId());
			break;

			case R.id.bFooterC:
				editClient(lvList.getCheckedItemId());
			break;

			case R.id.bFooterD:
				performTransaction(lvList.getCheckedItemId());
			break;

			case R.id.bFooterE:
				showDetails(lvList.getCheckedItemId());
			break;

			default:
				super.onClick(view);
		}
	}


	@Override
	protected ArrayList<String> getConstantConstraints()
	{
		final ArrayList<String> pieces = new ArrayList<>(1);
		// Optional role mask from the intent. For mask 3 the constraint is "(rola & 3) = 3", so a
		// client must have both bits 1 and 2 set; -1 means no role restriction.
		final int roleMask = getIntent().getIntExtra("com.mayer.esale.extra.ROLE_MASK", -1);

		if (roleMask != -1) {
			String rolePiece = String.format(Locale.US, "(rola & %d) = %d", roleMask, roleMask);
			pieces.add(rolePiece);
		}

		return pieces;
	}


	@Override
	protected DatabaseFilter[] getPredefinedFilters()
	{
		// Fixed filters on KLIENCI columns; the last three test role bits 1, 2 and 4 one at a
		// time.
		return new DatabaseFilter[] {
			new DatabaseFilter("KLIENCI",	"Dlug", "0", 2, 1, R.string.filter_KLIENCI_1),
			new DatabaseFilter("KLIENCI",	"Dlug", "0", 4, 1, R.string.filter_KLIENCI_2),
			new DatabaseFilter("KLIENCI",	"LimitDlugu", "0", 2, 1, R.string.filter_KLIENCI_3),

			new DatabaseFilter("KLIENCI",	"Nowy", "1", 0, 1, R.string.filter_KLIENCI_4),
			new DatabaseFilter("KLIENCI",	"Blokada", "1", 0, 1, R.string.filter_KLIENCI_5),

			new DatabaseFilter("KLIENCI",	"Rola & 1", Integer.toString(1), 0, 1, R.string.filter_KLIENCI_6),
			new DatabaseFilter("KLIENCI",	"Rola & 2", Integer.toString(2), 0, 1, R.string.filter_KLIENCI_7),
			new DatabaseFilter("KLIENCI",	"Rola & 4", Integer.toString(4), 0, 1, R.string.filter_KLIENCI_8),
		};
	}


	/**
	 * A client is a recipient when role bit 1 is set; performTransaction uses this to refuse
	 * documents for other clients.
	 */
	private boolean isClientRecipient(final long rowid)
	{
		return mDb.executeBoolean(
			"SELECT (rola & ?) = ? FROM klienci WHERE rowid = ?",
			new Object[] { 1, 1, rowid }
		);
	}


	protected void createClient()
	{
		startActivityForResult(new Intent(this, NewClientActivity.class), R.id.request_client);
	}


	protected void removeClient(final long id)
	{
		if (id == Long.MIN_VALUE) {
			Toast.show(this, R.string.toast_no_selection_client);
			return;
		}

		// Only clients that are new and have a NULL skrot may be removed; any other client is
		// reported as permanent.
		if (! mDb.executeBoolean("SELECT nowy AND skrot IS NULL FROM klienci WHERE rowid = ?", id)) {
			Toast.show(this, R.string.toast_client_permanent);
			return;
		}

		final String clientId = mDb.executeString("SELECT id FROM klienci WHERE rowid = ?", id);

		// Documents point at the client by its id string, not its rowid, so the id is fetched
		// first. A client used by any document is kept.
		if (mDb.executeBoolean("SELECT 1 FROM dokumenty WHERE idklienta = ? LIMIT 1", clientId)) {
			Toast.show(this, R.string.toast_client_linked);
			return;
		}

		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Any button other than Yes cancels, and No is the default button, so removal
				// needs an explicit Yes.
				if (which != DialogInterface.BUTTON_POSITIVE)
					dialog.cancel();

				else {
					dialog.dismiss();
					removeClientImpl(id, true);
				}
			}
		};

		final MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle(R.string.title_dialog_question);
		dialog.setMessage(R.string.message_client_removal);
		dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
		dialog.setPositiveButton(R.string.button_yes);
		dialog.setNegativeButton(R.string.button_no);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(listener);
		dialog.show();
	}


	protected void removeClientImpl(final long id, boolean animate)
	{
		// Id and name are read before deleting, because the row is gone afterwards and the log
		// line needs them.
		final String clientId = mDb.executeString("SELECT id FROM klienci WHERE rowid = ?", id);

		final String clientName = mDb.executeString("SELECT nazwa1 FROM klienci WHERE rowid = ?", id);

		if (mDb.deleteClient(id)) {
			setResult(RESULT_OK);

			LogFile.log("Client removed;"
				+ " Id = " + clientId
				+ ", Name = " + clientName
			);

			// Position of the checked row, used to find the on-screen child view that gets the
			// slide-out animation.
			final int position = lvList.getCheckedItemPosition();

			if (animate && ViewUtils.isItemVisible(lvList, position)) {

				final Animation.AnimationListener listener = new Animation.AnimationListener()
				{
					private CursorLoaderTask mLoader;

					@Override
					public void onAnimationStart(Animation animation)
					{
						// The checked state is cleared and a new cursor starts loading in the
						// background while the row slides out.
						lvList.clearChoices();

						mLoader = new CursorLoaderTask();
						mLoader.execute();
					}


					@Override
					public void onAnimationEnd(Animation animation)
					{
						try {
							// get() waits for the loader to finish, then the list switches to the
							// new cursor once the animation ends; a failure only prints the stack
							// trace and leaves the old cursor.
							mAdapter.changeCursor(mLoader.get());
							Toast.show(ClientsActivity.this, R.string.toast_client_removed);
						}
						catch (InterruptedException | ExecutionException e) {
							e.printStackTrace();
						}
					}


					@Override
					public void onAnimationRepeat(Animation animation) {}
				};

				final Animation animation = AnimationUtils.makeOutAnimation(this, true);
				animation.setAnimationListener(listener);

				// Child views are indexed from the first visible row. For example, position 12
				// with first visible 9 animates child 3.
				lvList.getChildAt(position - lvList.getFirstVisiblePosition()).startAnimation(animation);
				return;
			}

			// When the row is off-screen or animation is off, the list reloads at once with no
			// animation.
			requery();
			Toast.show(this, R.string.toast_client_removed);
		}
	}


	protected void editClient(final long id)
	{
		if (id == Long.MIN_VALUE) {
			Toast.show(this, R.string.toast_no_selection_client);
			return;
		}

		switch (mClientEdit) {
			case 0:
				Toast.show(this, R.string.toast_client_uneditable);
			return;

			case 1: {
				// Only newly created clients may be edited
				if (! mDb.executeBoolean("SELECT nowy FROM klienci WHERE _id = ?", id)) {
					Toast.show(this, R.string.toast_client_uneditable);
					return;
				}
			}
		}

		final Intent intent = new Intent(Intent.ACTION_EDIT, null, this, NewClientActivity.class);
		intent.putExtra("com.mayer.esale.extra.ROWID", id);
		startActivityForResult(intent, R.id.request_client_edit);
	}


	protected void performTransaction(final long id)
	{
		if (id == Long.MIN_VALUE) {
			Toast.show(this, R.string.toast_no_selection_client);
			return;
		}

		// The checks run in order: recipient role, document creation lock, exchange requirement,
		// then whether any document type is allowed. The first check that fails stops the action.
		if (! isClientRecipient(id)) {
			Toast.show(this, R.string.toast_client_not_recipient);
			return;
		}

		if (isDocumentCreationLocked())
			return;

		if (isExchangeRequired())
			return;

		if (mSupported.isEmpty()) {
			Toast.show(this, R.string.toast_document_unsupported);
			return;
		}

		String clientMessage = null;
		// The profile can name a column whose text is shown to the user before the document is
		// started.
		final String clientMessageColumn = mProfile.getClientMessageColumn();

		if (! TextUtils.isEmpty(clientMessageColumn)) {
			try {
				// The column name comes from the profile and is put into the SQL text. If the
				// query fails, the error is printed and the client is treated as having no
				// message.
				final String query = String.format(
					Locale.US,
					"SELECT %s FROM klienci WHERE rowid = %d",
					clientMessageColumn, id
				);
				clientMessage = mDb.executeString(query);
			}
			catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(clientMessage))
			performTransactionImpl(id);

		else {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					performTransactionImpl(id);
				}
			};

			MessageDialog dialog = new MessageDialog(this);
			dialog.setTitle(R.string.title_dialog_info);
			dialog.setMessage(clientMessage);
			dialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
			dialog.setPositiveButton(R.string.button_ok);
			dialog.setOnClickListener(listener);
			// The message dialog cannot be cancelled, so the only way on is OK, which always
			// continues to the document.
			dialog.setCancelable(false);
			dialog.show();
		}
	}


	protected void performTransactionImpl(final long rowid)
	{
		// HeaderActivity receives the client's id string as the entity, not the rowid.
		final String clientId = mDb.executeString("SELECT id FROM klienci WHERE rowid = ?", rowid);

		// With exactly one allowed type the list is skipped; with more, the user picks one from a
		// dialog.
		if (mSupported.size() == 1) {
			final Intent intent = new Intent(this, HeaderActivity.class);
			intent.putExtra("com.mayer.esale.extra.DOCUMENT_TYPE", mSupported.get(0));
			intent.putExtra("com.mayer.esale.extra.ENTITY_ID", clientId);

			startActivityForResult(intent, R.id.request_document);
		}

		else {
			final DocumentTypeAdapter adapter = new DocumentTypeAdapter(this, R.layout.listitem_single, true, mSupported);

			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(ClientsActivity.this, HeaderActivity.class);
					// The adapter is built on mSupported, so the clicked index maps straight to
					// the same list entry.
					intent.putExtra("com.mayer.esale.extra.DOCUMENT_TYPE", mSupported.get(which));
					intent.putExtra("com.mayer.esale.extra.ENTITY_ID", clientId);

					startActivityForResult(intent, R.id.request_document);
				}
			};

			ListDialog dialog = new ListDialog(this);
			dialog.setTitle(R.string.title_select_doc_type);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnClickListener(listener);
			dialog.setAdapter(adapter);
			dialog.show();
		}
	}


	/**
	 * Details open with a plain startActivity because no result is expected back.
	 */
	protected void showDetails(final long id)
	{
		if (id == Long.MIN_VALUE) {
			Toast.show(this, R.string.toast_no_selection_client);
			return;
		}

		final Intent intent = new Intent(this, ClientsDetailsActivity.class);
		intent.putExtra("com.mayer.esale.extra.ROWID", id);
		startActivity(intent);
	}
}
