/*
 * Shows the rows of the DOKUMENTY table in a filterable list and routes footer buttons, double
 * clicks and the options menu to create, edit, remove, suspend, print, realize and detail actions
 * on the checked row. Each document's state is read from its flagi bit field: bit 1 blocks
 * editing, bit 2 marks it fiscalized and bit 8 marks it suspended. Three type lists from the
 * profile decide which actions a document type allows, and the license narrows only the creatable
 * list. Create, edit and realize all open HeaderActivity under the request_document code and
 * differ only in their extras; edit and remove first ask for confirmation in a dialog.
 */
package activities;

import activities.details.DocumentsDetailsActivity;

import adapters.DocumentTypeAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mayer.esale.R;

import data.DatabaseFilter;
import data.Document;
import data.DocumentType;

import dialogs.ListDialog;
import dialogs.MessageDialog;
import dialogs.RealizationDialog;

import helpers.License;
import helpers.LogFile;
import helpers.Toast;
import helpers.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import print.PrintHelper;

public final class DocumentsActivity extends FilterActivity {

	/**
	 * Types offered when creating a document; onCreate may shrink it to fit the license.
	 */
	protected ArrayList<DocumentType> mSupported;
	/**
	 * Types that may be edited; a type in this list or in mRemovable may also be suspended.
	 */
	protected ArrayList<DocumentType> mEditable;
	protected ArrayList<DocumentType> mRemovable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so the table name is already set during the base
		// class's creation steps.
		mTable = "DOKUMENTY";
		
		super.onCreate(savedInstanceState);
		
		empty.setText(R.string.empty_documents);

		fvFooter.setButton(0, R.string.footer_add, R.drawable.ic_menu_add_doc);
		fvFooter.setButton(1, R.string.footer_remove, R.drawable.ic_menu_remove_doc);
		fvFooter.setButton(2, R.string.footer_edit, R.drawable.ic_menu_edit_doc);
		fvFooter.setButton(4, R.string.footer_details, R.drawable.ic_menu_details);

		mSupported = mProfile.getDocumentTypes();
		mEditable = mProfile.getEditableDocumentTypes();
		mRemovable = mProfile.getRemovableDocumentTypes();

		// Only 'L' and 'S' narrow the list; any other license type keeps every type the profile
		// returned. retainAll edits mSupported in place and keeps the profile's order.
		switch (License.getType())
		{
			case 'L':
				/* Wersja Light ogranicza dostępne typy dokumentów */

				mSupported.retainAll(Collections.singletonList(DocumentType.ZA));
				break;

			case 'S':
				/* Wersja Standard ogranicza dostępne typy dokumentów */

				mSupported.retainAll(Arrays.asList(
					DocumentType.ZA,
					DocumentType.KP,
					DocumentType.KPS,
					DocumentType.KW,
					DocumentType.KWS,
					DocumentType.WIZ));
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.documents_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		int position = lvList.getCheckedItemPosition();
		// INVALID_POSITION is -1, so flag is true for any checked row from position 0 up.
		boolean flag = (position > AdapterView.INVALID_POSITION);
		boolean suspended = false;

		// Bit 8 of flagi is the suspended mark; any nonzero result from the AND ticks the suspend
		// item.
		if (flag)
			suspended = (mDb.executeBoolean("SELECT flagi & ? FROM dokumenty WHERE rowid = ?", 8, lvList.getCheckedItemId()))
				? true : false;

		menu.findItem(R.id.mPrint)
			.setEnabled(flag && mPrefs.hasPrinter());
		// Realizing needs a checked row and a nonzero mOrderRealization; printing needs a printer
		// configured in the preferences.
		menu.findItem(R.id.mRealize)
			.setEnabled(flag && (mOrderRealization != 0));
		menu.findItem(R.id.mSuspend)
			.setEnabled(flag)
			.setChecked(suspended);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id)
		{
			case R.id.mPrint:
				printDocument(lvList.getCheckedItemId(), true);
				return true;

			case R.id.mRealize:
				realizeDocument(lvList.getCheckedItemId());
				return true;

			case R.id.mSuspend:
				// the popup menu has already flipped the check mark, so it shows the state asked for
				supendDocument(lvList.getCheckedItemId(), item.isChecked());
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemDoubleClick(AdapterView<?> parent, View view, int position, long id) {
		editDocument(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.bFooterA:
				createDocument();
				break;

			case R.id.bFooterB:
				removeDocument(lvList.getCheckedItemId());
				break;

			case R.id.bFooterC:
				editDocument(lvList.getCheckedItemId());
				break;

			// The fourth footer button is mapped to no action.
			case R.id.bFooterD:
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
	protected DatabaseFilter[] getPredefinedFilters() {
		// Both predefined filters test the OdBrutta column, one against "0" and one against "1".
		return new DatabaseFilter[] {
			new DatabaseFilter("DOKUMENTY", "OdBrutta", "0", 0, 1, R.string.filter_DOKUMENTY_1),
			new DatabaseFilter("DOKUMENTY", "OdBrutta", "1", 0, 1, R.string.filter_DOKUMENTY_2)
		};
	}

	@Override
	protected ArrayList<String> getConstantConstraints() {
		return null;
	}

	/**
	 * Tworzy nowy dokument
	 */
	protected void createDocument() {
		// Either guard stops creation before a type is chosen.
		if (isDocumentCreationLocked()) return;
		if (isExchangeRequired()) return;

		// With one supported type no dialog is shown; with zero the dialog opens with an empty
		// list.
		if (mSupported.size() == 1) {
			// istnieje 1 dostępny typ dokumentu

			createDocumentImpl(mSupported.get(0));
		} else {
			DocumentTypeAdapter adapter = new DocumentTypeAdapter(this, R.layout.listitem_single, true, mSupported);

			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is a position in the adapter, which was built from mSupported, so it
					// indexes the same list.
					createDocumentImpl(mSupported.get(which));
				}
			};

			ListDialog dialog = new ListDialog(this);
			dialog.setTitle(R.string.title_select_doc_type);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnClickListener(onClickListener);
			dialog.setAdapter(adapter);
			dialog.show();
		}
	}

	/**
	 * Rozpoczy proces tworzenia dokumentu
	 * 
	 * @param type Typ dokumentu
	 */
	protected void createDocumentImpl(DocumentType type) {
		// An IN document may be started only while every stored document is of type IN; one row of
		// any other type blocks it.
		if (type == DocumentType.IN) {
			if (mDb.executeBoolean("SELECT 1 FROM dokumenty WHERE typ != ? LIMIT 1", DocumentType.IN)) {
				Toast.show(this, R.string.toast_document_unsent);
				return;
			}
		}

		// A new document is marked by the DOCUMENT_TYPE extra, while editing passes DOCUMENT_ID
		// instead.
		Intent intent = new Intent(this, HeaderActivity.class);
		intent.putExtra("com.mayer.esale.extra.DOCUMENT_TYPE", type);

		startActivityForResult(intent, R.id.request_document);
	}
	
	/**
	 * Edycja wybranego dokumentu
	 * 
	 * @param id Identyfikator dokumentu
	 */
	protected void editDocument(long id) {
		if (id == AdapterView.INVALID_ROW_ID) {
			Toast.show(this, R.string.toast_no_selection_document);
			return;
		}

		DocumentType type = mDb.getDocumentType(id);
		int flags = mDb.executeInt("SELECT flagi FROM dokumenty WHERE rowid = ?", id);

		// Checks run in order, so flags 3 (bits 1 and 2) gives the uneditable message, not the
		// fiscalized one.
		if ((type == DocumentType.IN) || (!mEditable.contains(type)) || ((flags & 1) > 0)) {
			Toast.show(this, R.string.toast_document_uneditable);
		}
		else if ((flags & 2) > 0) {
			Toast.show(this, R.string.toast_document_fiscalized);
		}
		else {

			/* Rozpoczęcie procesu edycji dokumentu */
			
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							dialog.dismiss(); {
								// The text id is read while the row still exists, for the log
								// entry only.
								LogFile.log("Document edit start; Id = " + mDb.executeString("SELECT id FROM dokumenty WHERE rowid = ?", id));
								
								Intent intent = new Intent(DocumentsActivity.this, HeaderActivity.class);
								intent.putExtra("com.mayer.esale.extra.DOCUMENT_ID", id);
								
								startActivityForResult(intent, R.id.request_document);
							}
							break;

						default:
							dialog.cancel();
							break;
					}
				}
			};

			MessageDialog dialog = new MessageDialog(this);
			dialog.setTitle(R.string.title_dialog_question);
			dialog.setMessage(R.string.message_document_edit);
			// Editing defaults to yes, while removal defaults to no.
			dialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
			dialog.setPositiveButton(R.string.button_yes);
			dialog.setNegativeButton(R.string.button_no);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnClickListener(onClickListener);
			dialog.show();
		}
	}
	
	/**
	 * Usunięcie wybranego dokumentu
	 * 
	 * @param id Identyfikator dokumentu
	 */
	protected void removeDocument(long id) {
		if (id == AdapterView.INVALID_ROW_ID) {
			Toast.show(this, R.string.toast_no_selection_document);
			return;
		}

		int flags = mDb.executeInt("SELECT flagi FROM dokumenty WHERE rowid = ?", id);
		
		// When bit 1 is set, the type and fiscal checks are skipped and removal goes straight to
		// confirmation.
		if ((flags & 1) == 0) {

			/* Dokument nie jest zrealizowany */
			
			DocumentType type = mDb.getDocumentType(id);
			
			// IN documents are never removable here, even if the profile lists the type.
			if ((type == DocumentType.IN) || (!mRemovable.contains(type))) {
				Toast.show(this, R.string.toast_document_unremovable);
				return;
			}
			
			if ((flags & 2) > 0) {
				Toast.show(this, R.string.toast_document_fiscalized);
				return;
			}
		}

		/* Rozpoczęcie procesu usuwania dokumentu */
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						removeDocumentImpl(id, true);
						break;

					default:
						dialog.cancel();
						break;
				}
			}
		};

		MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle(R.string.title_dialog_question);
		dialog.setMessage(R.string.message_document_removal);
		dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
		dialog.setPositiveButton(R.string.button_yes);
		dialog.setNegativeButton(R.string.button_no);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(onClickListener);
		dialog.show();
	}
	
	/**
	 * Wykonuje operację usunięcia dokumentu
	 * 
	 * @param id Identyfikator dokumentu
	 */
	protected void removeDocumentImpl(long id, boolean refresh) {
		// The text id is read before deletion, because the row no longer exists afterwards.
		String documentId = mDb.executeString("SELECT id FROM dokumenty WHERE rowid = ?", id);
		
		// If deleteDocument returns false, nothing is refreshed and no toast is shown.
		if (mDb.deleteDocument(id, mProfile)) {
			// RESULT_OK tells the activity that started this one that the data changed.
			setResult(RESULT_OK);

			LogFile.log("Document removed; Id = " + documentId);
			
			int position = lvList.getCheckedItemPosition();

			// The slide-out animation plays only when refresh is asked for and the checked row is
			// on screen; otherwise the list is requeried at once.
			if (refresh && ViewUtils.isItemVisible(lvList, position)) {
				// animacja dostępna

				Animation.AnimationListener animationListener = new Animation.AnimationListener() {
					private CursorLoaderTask mLoader;

					@Override
					public void onAnimationStart(Animation animation) {
						// Choices are cleared at the start, and a new cursor loads in the
						// background while the row slides out.
						lvList.clearChoices();
						
						mLoader = new CursorLoaderTask();
						mLoader.execute();
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						try {
							// get blocks until the loader finishes, then the finished cursor
							// replaces the adapter's one when the animation ends.
							mAdapter.changeCursor(mLoader.get());
							Toast.show(DocumentsActivity.this, R.string.toast_document_removed);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						} catch (ExecutionException ee) {
							ee.printStackTrace();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				};

				Animation animation = AnimationUtils.makeOutAnimation(this, true);
				animation.setAnimationListener(animationListener);

				ListView lvList = this.lvList;
				// Converts the adapter position to a child index: position 12 with first visible
				// 10 animates child 2.
				lvList.getChildAt(position - lvList.getFirstVisiblePosition()).startAnimation(animation);
			}
			else {
				// animacja niedostępna

				requery();
				Toast.show(this, R.string.toast_document_removed);
			}
		}
	}
	
	/**
	 * Wstrzymuje lub wznawia realizację wybranego dokumentu
	 * 
	 * @param id Identyfikator dokumentu
	 */
	protected void supendDocument(long id, boolean value) {
		// Suspending is allowed when the type is editable or removable; the check does not look at
		// the IN type or at flags.
		DocumentType type = mDb.getDocumentType(id);
		
		if (mEditable.contains(type) || mRemovable.contains(type))
		{
			// OR sets bit 8 and AND NOT clears it, leaving the other flag bits as they were; for
			// example flags 2 becomes 10 and back to 2.
			if (value)
				mDb.executeNonQuery("UPDATE dokumenty SET flagi = flagi | ? WHERE rowid = ?", 8, id);
			else
				mDb.executeNonQuery("UPDATE dokumenty SET flagi = flagi & ~? WHERE rowid = ?", 8, id);
			
			requery();
		}
		else
			Toast.show(this, R.string.toast_document_unsuspendable);
	}
	
	/**
	 * Drukuje dokument; z pytaniem o liczbę kopii, gdy askCopies
	 *
	 * @param id Identyfikator dokumentu
	 */
	protected void printDocument(long id, boolean askCopies) {
		final Document document = mDb.getDocument(id);
		// Value types get their item lines and cash types their settlements, loaded before
		// printing.
		if (document.type.isValueType()) mDb.fetchItems(document);
		if (document.type.isCashType()) mDb.fetchSettlements(document);

		// askCopies passes -1 for the copy count, which the Javadoc ties to asking the user;
		// otherwise one copy is printed.
		new PrintHelper(this, mPrefs.getPrinterPreferences()).print(document, null, askCopies ? -1 : 1);
	}

	/**
	 * Realizuje zamówienie: nowy dokument wybranego typu z jego towarami, w wybranej cenie
	 *
	 * @param id Identyfikator dokumentu
	 */
	protected void realizeDocument(long id) {
		// Only ZA orders can be realized; the type is checked before the creation locks.
		if (mDb.getDocumentType(id) != DocumentType.ZA) {
			Toast.show(this, R.string.toast_document_unsupported);
			return;
		}
		if (isDocumentCreationLocked()) return;
		if (isExchangeRequired()) return;

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which != DialogInterface.BUTTON_POSITIVE) {
					dialog.cancel();
					return;
				}
				dialog.dismiss();

				// The cast holds because this listener is set only on the RealizationDialog below.
				RealizationDialog realization = (RealizationDialog) dialog;
				Intent intent = new Intent(DocumentsActivity.this, HeaderActivity.class);
				intent.putExtra("com.mayer.esale.extra.DOCUMENT_TYPE", realization.getRealizationType());
				// The client is copied from the order row, and the new document's type, price
				// number and auto-removal choice come from the dialog.
				intent.putExtra("com.mayer.esale.extra.ENTITY_ID", mDb.executeString("SELECT idklienta FROM dokumenty WHERE rowid = ?", id));
				intent.putExtra("com.mayer.esale.extra.ORDER_ID", realization.getDocumentId());
				intent.putExtra("com.mayer.esale.extra.PRICE_NUMBER", realization.getPriceNumber());
				intent.putExtra("com.mayer.esale.extra.ORDER_REMOVAL", realization.getAutoRemoval());

				startActivityForResult(intent, R.id.request_document);
			}
		};

		// The dialog gets the order's row id, so its choices refer to this order.
		RealizationDialog dialog = new RealizationDialog(this, id);
		dialog.setTitle(R.string.documents_menu_realize);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(onClickListener);
		dialog.show();
	}

	/**
	 * Prezentuje szczegóły dokumentu
	 * 
	 * @param id Identyfikator dokumentu
	 */
	protected void showDetails(long id) {
		if (id != AdapterView.INVALID_ROW_ID)
		{
			Intent intent = new Intent(this, DocumentsDetailsActivity.class);
			// Details receive the list's row id, not the text document id.
			intent.putExtra("com.mayer.esale.extra.ROWID", id);
			startActivity(intent);
		}
		else Toast.show(this, R.string.toast_no_selection_document);
	}
}
