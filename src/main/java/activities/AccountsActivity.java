/*
 * Lists ROZRACHUNKI rows through FilterActivity and lets the user turn a selected row into a KP or
 * KW document. In normal mode the footer offers settle and details, and a double click also
 * settles. When started with ACTION_VIEW the list is read-only, the footer is hidden, and
 * getConstantConstraints limits rows to the client and payer ids from the intent extras. Settling
 * runs a chain of checks, asks for confirmation, then starts HeaderActivity for a result with the
 * document type, entity id and row id.
 */
package activities;

import activities.details.AccountsDetailsActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.mayer.esale.R;

import data.DatabaseFilter;
import data.DocumentType;

import dialogs.MessageDialog;

import helpers.License;
import helpers.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public final class AccountsActivity extends FilterActivity {

	protected boolean						mIsActionView;
	protected ArrayList<DocumentType>		mSupported;

	@Override
	protected void onCreate(Bundle state) {

		// Both fields are assigned before super.onCreate so they are already set while the base
		// class's creation runs.
		mTable = "ROZRACHUNKI";
		mIsActionView = Intent.ACTION_VIEW.equals(getIntent().getAction());

		super.onCreate(state);

		empty.setText(R.string.empty_accounts);

		if (!mIsActionView) {
			fvFooter.setButton(0, R.string.footer_settle, R.drawable.ic_menu_add_settlement);
			fvFooter.setButton(4, R.string.footer_details, R.drawable.ic_menu_details);

			// When License.getType() is 'L', mSupported stays empty and every settle attempt ends
			// with the unsupported-document toast. Otherwise only KP, KPS, KW and KWS from the
			// profile's types are kept.
			if (License.getType() == 'L')
				mSupported = new ArrayList<>();
			else {
				mSupported = mProfile.getDocumentTypes();
				mSupported.retainAll(Arrays.asList(
						new DocumentType[] { DocumentType.KP, DocumentType.KPS,
								DocumentType.KW, DocumentType.KWS }));
			}
		} else {
			// In this mode mSupported stays null. settleAccount is kept out of reach because
			// double clicks are ignored and the footer is hidden.
			lvList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
			fvFooter.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemDoubleClick(AdapterView<?> parent, View view, int position, long id) {
		if (!mIsActionView)
			settleAccount(id);
	}

	@Override
	public void onClick(View sender) {

		switch (sender.getId()) {
			case R.id.bFooterA: {
				settleAccount(lvList.getCheckedItemId());
				break;
			}
			// Footer buttons B to D have no action here.
			case R.id.bFooterB: {
				break;
			}
			case R.id.bFooterC: {
				break;
			}
			case R.id.bFooterD: {
				break;
			}
			case R.id.bFooterE: {
				showDetails(lvList.getCheckedItemId());
				break;
			}
			default:
				super.onClick(sender);
		}
	}

	@Override
	protected ArrayList<String> getConstantConstraints() {

		if (!mIsActionView)
			return null;

		Intent intent = getIntent();

		String clientId = intent.getStringExtra("com.mayer.esale.extra.CLIENT_ID");
		String payerId = intent.getStringExtra("com.mayer.esale.extra.PAYER_ID");

		if (clientId == null)
			return null;

		ArrayList<String> result = new ArrayList<>(1);

		// E.g. client "A1" with payer null or "A1" gives idklienta = 'A1'. With payer "B2" it
		// gives idklienta IN ('A1', 'B2'). sqlEscapeString quotes each value.
		if ((payerId == null) || payerId.equals(clientId))
			result.add("idklienta = " + DatabaseUtils.sqlEscapeString(clientId));
		else
			result.add(String.format("idklienta IN (%s, %s)",
					DatabaseUtils.sqlEscapeString(clientId),
					DatabaseUtils.sqlEscapeString(payerId)));

		return result;
	}

	@Override
	protected DatabaseFilter[] getPredefinedFilters() {
		// Two filters test DoZaplaty against "0" and two test Nowy against "0" and "1".
		return new DatabaseFilter[] {
				new DatabaseFilter("ROZRACHUNKI", "DoZaplaty", "0", 2, 1, R.string.filter_ROZRACHUNKI_1),
				new DatabaseFilter("ROZRACHUNKI", "DoZaplaty", "0", 0, 1, R.string.filter_ROZRACHUNKI_2),
				new DatabaseFilter("ROZRACHUNKI", "Nowy", "0", 0, 1, R.string.filter_ROZRACHUNKI_3),
				new DatabaseFilter("ROZRACHUNKI", "Nowy", "1", 0, 1, R.string.filter_ROZRACHUNKI_4)};
	}

	protected void settleAccount(long docID) {

		// Long.MIN_VALUE is the list's invalid row id, which getCheckedItemId returns when nothing
		// is checked.
		if (docID == Long.MIN_VALUE) {
			Toast.show(this, R.string.toast_no_selection_account);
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

		// Rows whose nowy flag is true cannot be settled.
		if (mDb.executeBoolean("SELECT nowy FROM rozrachunki" +
				" WHERE rowid = ?", docID)) {
			Toast.show(this, R.string.toast_settlement_unsettable);
			return;
		}

		double val = mDb.executeDouble("SELECT dozaplaty FROM rozrachunki" +
				" WHERE rowid = ?", docID);

		final DocumentType type;

		// The sign of dozaplaty picks the document, e.g. 120.5 gives KP, -30 gives KW, and 0 means
		// the row is already settled.
		if (val > 0.0D)
			type = DocumentType.KP;
		else if (val < 0.0D)
			type = DocumentType.KW;
		else
			type = null;

		if (type == null) {
			Toast.show(this, R.string.toast_settlement_exists);
			return;
		}

		// KPS and KWS may be in mSupported, but only KP or KW is ever chosen here.
		if (!mSupported.contains(type)) {
			Toast.show(this, R.string.toast_document_unsupported);
			return;
		}

		final String entityID = mDb.executeString("SELECT idklienta FROM rozrachunki" +
				" WHERE rowid = ?", docID);

		// A final copy so the anonymous listener can capture the row id.
		final long accountID = docID;

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button starts the document; any other button cancels the
				// dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss();

					Intent intent = new Intent(AccountsActivity.this,
							HeaderActivity.class);

					intent.putExtra("com.mayer.esale.extra.DOCUMENT_TYPE", type);
					intent.putExtra("com.mayer.esale.extra.ENTITY_ID", entityID);
					intent.putExtra("com.mayer.esale.extra.ACCOUNT_ID", accountID);

					startActivityForResult(intent, R.id.request_document);
				} else {
					dialog.cancel();
				}
			}
		};

		MessageDialog dlg = new MessageDialog(this);

		dlg.setTitle(R.string.title_dialog_question);
		dlg.setMessage(R.string.message_account_settle);
		dlg.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
		dlg.setPositiveButton(R.string.button_yes);
		dlg.setNegativeButton(R.string.button_no);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnClickListener(listener);
		dlg.show();
	}

	protected void showDetails(long docID) {

		// Details need only a selection, none of the settle checks.
		if (docID == Long.MIN_VALUE) {
			Toast.show(this, R.string.toast_no_selection_account);
			return;
		}

		Intent intent = new Intent(this, AccountsDetailsActivity.class);
		intent.putExtra("com.mayer.esale.extra.ROWID", docID);

		startActivity(intent);
	}
}
