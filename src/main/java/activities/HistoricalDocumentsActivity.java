/*
 * Lists historical documents from HISTORIA_DOKUMENTY using the filtering list screen it extends.
 * When started with ACTION_PICK, a double-click asks for confirmation and returns the chosen
 * DocumentHistory as the activity result. Otherwise a double-click or the transaction button
 * starts HeaderActivity to build a new document from the selected history, and the user picks a
 * type first when more than one is allowed. The details button opens HistoricalItemsActivity for
 * the selected row. When a CLIENT_ID extra is given, rows are limited to that client and an
 * optional different payer.
 */
package activities;

import adapters.DocumentTypeAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mayer.esale.R;

import data.DatabaseFilter;
import data.DocumentHistory;
import data.DocumentType;

import dialogs.ListDialog;
import dialogs.MessageDialog;

import helpers.License;
import helpers.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class HistoricalDocumentsActivity extends FilterActivity {

	/**
	 * Taken from the intent action before super.onCreate, because the footer and title setup
	 * depend on it.
	 */
	protected boolean mIsActionPick;
	/**
	 * Filled only outside pick mode; createDocument reads it.
	 */
	protected ArrayList<DocumentType> mSupported;

	//
	// Overriden methods
	//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it is already in place when the base setup runs.
		mTable = "HISTORIA_DOKUMENTY";
		mIsActionPick = Intent.ACTION_PICK.equals(getIntent().getAction());

		super.onCreate(savedInstanceState);

		empty.setText(R.string.empty_documents);

		if (!mIsActionPick) {
			fvFooter.setButton(3, R.string.footer_transaction,
					R.drawable.ic_menu_transaction);
		}

		fvFooter.setButton(4, R.string.footer_details,
				R.drawable.ic_menu_details);

		if (!mIsActionPick) {
			mSupported = mProfile.getDocumentTypes();

			char license_type;
			license_type = License.getType();

			// License types L and S reduce the allowed types to DocumentType.ZA at most.
			if (license_type == 'L'
					|| license_type == 'S') {
				// Ensure only DocumentType.ZA is retained
				mSupported.retainAll(Collections
						.singletonList(DocumentType.ZA));
			} else {
				// Ensure only document types with history are retained
				Iterator<DocumentType> iterator = mSupported.iterator();

				// Removing through the iterator avoids a concurrent modification error while
				// filtering.
				while (iterator.hasNext()) {
					if (!iterator.next().hasHistory()) {
						iterator.remove();
					}
				}
			}
		} else {
			setTitle(R.string.title_select_document);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bFooterD:
			createDocument(lvList.getCheckedItemId());
			break;
		case R.id.bFooterE:
			showDetails(lvList.getCheckedItemId());
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onItemDoubleClick(AdapterView<?> av, View v, int pos, final long id) {
		if (mIsActionPick) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						Intent data = new Intent();
						// The row is loaded again by id only after the user confirms.
						data.putExtra("com.mayer.esale.extra.DOCUMENT_HISTORY",
								mDb.getDocumentHistory(id));
						setResult(RESULT_OK, data);
						finish();
						break;
					default:
						dialog.cancel();
						break;
					}
				}
			};

			MessageDialog dlg = new MessageDialog(this);
			dlg.setTitle(R.string.title_dialog_question);
			dlg.setMessage(R.string.message_document_history);
			dlg.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
			dlg.setPositiveButton(R.string.button_yes);
			dlg.setNegativeButton(R.string.button_no);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setOnClickListener(dialogClickListener);
			dlg.show();
		} else {
			createDocument(id);
		}
	}

	//
	// Overriden methods
	//

	@Override
	protected ArrayList<String> getConstantConstraints() {
		Intent intent;

		intent = getIntent();
		// Without a client extra, no fixed constraint list is returned.
		if (!intent.hasExtra("com.mayer.esale.extra.CLIENT_ID")) {
			return null;
		}

		String client_id, payer_id;

		client_id = intent.getStringExtra("com.mayer.esale.extra.CLIENT_ID");
		payer_id = intent.getStringExtra("com.mayer.esale.extra.PAYER_ID");

		ArrayList<String> constraints = new ArrayList<String>(1);

		// For example, client 'A' with payer 'B' gives idklienta IN ('A', 'B'); a missing payer,
		// or one equal to the client, gives a plain equality.
		if (payer_id != null && !payer_id.equals(client_id)) {
			constraints.add(String.format(
					"idklienta IN (%s, %s)",
					DatabaseUtils.sqlEscapeString(client_id),
					DatabaseUtils.sqlEscapeString(payer_id)));
		} else {
			constraints.add("idklienta = " + DatabaseUtils.sqlEscapeString(client_id));
		}

		return constraints;
	}

	@Override
	protected DatabaseFilter[] getPredefinedFilters() {
		return null;
	}

	//
	// Class specific methods
	//

	protected void createDocument(long id) {
		// Long.MIN_VALUE is treated as "no row checked".
		if (id == Long.MIN_VALUE) {
			Toast.show(this, R.string.toast_no_selection_document);
			return;
		}

		// Stops without a message here when either inherited check reports a lock or a required
		// exchange.
		if (isDocumentCreationLocked() || isExchangeRequired()) {
			return;
		}

		if (mSupported.isEmpty()) {
			Toast.show(this, R.string.toast_document_unsupported);
			return;
		}

		final DocumentHistory documentHistory = mDb.getDocumentHistory(id);

		// With a single allowed type, no selection dialog is shown.
		if (mSupported.size() == 1) {
			createDocumentImpl(mSupported.get(0), documentHistory);
		} else {
			DocumentTypeAdapter adapter = new DocumentTypeAdapter(this,
					R.layout.listitem_single, true, mSupported);

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes mSupported, the same list the dialog's adapter shows, so the
					// positions line up.
					createDocumentImpl(mSupported.get(which), documentHistory);
				}
			};

			ListDialog dialog = new ListDialog(this);

			dialog.setTitle(R.string.title_select_doc_type);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnClickListener(dialogClickListener);
			dialog.setAdapter(adapter);
			dialog.show();
		}
	}

	protected void createDocumentImpl(DocumentType type,
			DocumentHistory documentHistory) {
		Intent intent = new Intent(this, HeaderActivity.class);

		intent.putExtra("com.mayer.esale.extra.DOCUMENT_TYPE", type);
		// The new document's entity is the client taken from the history record.
		intent.putExtra("com.mayer.esale.extra.ENTITY_ID", documentHistory.clientId);
		intent.putExtra("com.mayer.esale.extra.DOCUMENT_HISTORY", documentHistory);
		startActivityForResult(intent, R.id.request_document);
	}

	protected void showDetails(long id) {
		if (id == Long.MIN_VALUE) {
			Toast.show(this, R.string.toast_no_selection_document);
			return;
		}

		Intent intent = new Intent(this, HistoricalItemsActivity.class);
		intent.putExtra("com.mayer.esale.extra.DOCUMENT_HISTORY", mDb.getDocumentHistory(id));
		startActivity(intent);
	}

}
