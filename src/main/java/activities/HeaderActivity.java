/*
 * Edits the header of one sales or warehouse document and hands it on. onCreate takes the document
 * from the saved state, from the database, or builds a new one from the intent's extras. It then
 * loads the lists behind the spinners and copies the document into the form with fillForm.
 * readForm copies the form back into mDocument, so it runs before the state is saved, before an
 * entity is picked and before the screen moves on. next puts the document, entity and payer into
 * SharedObject and starts the promotions or transaction screen. When that screen returns
 * RESULT_OK, save stores the document and finishes, after fiscalize when a fiscal printer is set
 * up.
 */
package activities;

import adapters.DocumentTypeAdapter;
import adapters.PaymentTypeAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Client;
import data.Database;
import data.Document;
import data.DocumentEntity;
import data.DocumentHistory;
import data.DocumentType;
import data.Item;
import data.ItemHistory;
import data.Merchandise;
import data.PaymentType;
import data.Price;
import data.Settlement;
import data.Visit;

import dialogs.ProgressDialog;

import fiscal.FiscalPrinterTask;

import framework.BaseActivity;

import helpers.Convert;
import helpers.License;
import helpers.LogFile;
import helpers.Preferences;
import helpers.Profile;
import helpers.SharedObject;
import helpers.Toast;

import java.util.ArrayList;
import java.util.Date;

import views.FooterView;

/**
 * Header of a new document of the DOCUMENT_TYPE extra, or of the stored one of DOCUMENT_ID: its
 * entity (ENTITY_ID: a client, or a warehouse for warehouse types), payer and header fields. A new
 * document may start with the settlement of ACCOUNT_ID, the goods of DOCUMENT_HISTORY or those of
 * the order ORDER_ID that it fulfils. It shares the document with the transaction screens and
 * saves it when they end with RESULT_OK.
 */
public final class HeaderActivity extends BaseActivity implements View.OnClickListener
{
	protected Database mDb;
	protected Profile mProfile;
	protected Preferences mPrefs;
	/**
	 * The document being edited; after next it is the same object that the transaction screens
	 * change through SharedObject.
	 */
	protected Document mDocument;
	protected DocumentEntity mDocumentEntity;
	protected DocumentEntity mDocumentPayer;
	/**
	 * Lists behind the spinners. fillForm and readForm find the document's values in them by
	 * position or by value.
	 */
	protected ArrayList<PaymentType> mPaymentTypes;
	protected ArrayList<DocumentType> mRealizationTypes;
	protected ArrayList<Price> mPrices;
	protected ArrayList<Visit> mVisits;

	protected TextView txtDocumentId;
	protected TextView lblEntity;
	protected Button bEntity;
	protected Button bPayer;
	protected Spinner cmbPaymentType;
	protected EditText txtPaymentTerm;
	protected Spinner cmbRealizationType;
	protected EditText txtRealizationTerm;
	protected Spinner cmbPriceNumber;
	protected Spinner cmbVisitCode;
	protected EditText txtComment;
	protected FooterView fvFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mDb = Database.getSingleton();
		mDb.open(this);
		mProfile = new Profile(this);
		mPrefs = new Preferences(this);

		final Intent intent = getIntent();

		if (savedInstanceState != null) {
			mDocument = (Document) savedInstanceState.getSerializable("SAVED_DOCUMENT");
			// The screens opened from here edit the shared document, so it is taken over.
			final Document shared = (Document) SharedObject.get("document");
			// Matching by id keeps a shared document that belongs to a different document out of
			// this screen. TextUtils.equals also copes with a null id.
			if (shared != null && TextUtils.equals(shared.id, mDocument.id)) mDocument = shared;
			mDocumentEntity = (DocumentEntity) savedInstanceState.getSerializable("SAVED_DOCUMENT_ENTITY");
			mDocumentPayer = (DocumentEntity) savedInstanceState.getSerializable("SAVED_DOCUMENT_PAYER");
		}
		else if (intent.hasExtra("com.mayer.esale.extra.DOCUMENT_ID")) {
			// The extra was just checked, so the -1 default is not used here. Items are loaded
			// only for value types and settlements only for cash types.
			mDocument = mDb.getDocument(intent.getLongExtra("com.mayer.esale.extra.DOCUMENT_ID", -1));
			if (mDocument.type.isValueType()) mDb.fetchItems(mDocument);
			if (mDocument.type.isCashType()) mDb.fetchSettlements(mDocument);

			mDocumentEntity = getEntity(mDocument.entityId);
			if (mDocument.payerId != null) mDocumentPayer = mDb.getClient(mDocument.payerId);
		}
		else {
			mDocument = new Document();
			mDocument.type = (DocumentType) intent.getSerializableExtra("com.mayer.esale.extra.DOCUMENT_TYPE");
			// A warehouse type gets entityOid 2 and any other type gets 1. getEntity picks the
			// table the same way.
			mDocument.entityOid = mDocument.type.isWarehouseType() ? 2 : 1;
			mDocument.conditionsEntity = mProfile.getTradeConditionsEntity();
			mDocument.grossCalculation = mProfile.getGrossDocumentTypes().contains(mDocument.type);
			// Numbered now, so that the items and settlements made below and later carry the id.
			mDb.fetchDocumentId(mDocument, mProfile, getResources());

			final String entityId = intent.getStringExtra("com.mayer.esale.extra.ENTITY_ID");
			// setEntity copies the client's trade terms into the document. The ORDER_ID branch
			// below then uses the client's price number as the default when no PRICE_NUMBER extra
			// is given.
			if (entityId != null) setEntity(getEntity(entityId));

			// A settlement of the account chosen on the accounts list.
			if (intent.hasExtra("com.mayer.esale.extra.ACCOUNT_ID"))
				mDocument.getSettlements().add(new Settlement(mDocument,
					mDb.getAccount(intent.getLongExtra("com.mayer.esale.extra.ACCOUNT_ID", -1))));

			if (intent.hasExtra("com.mayer.esale.extra.DOCUMENT_HISTORY"))
				addHistory((DocumentHistory) intent.getSerializableExtra("com.mayer.esale.extra.DOCUMENT_HISTORY"));

			// Fulfilment of an order: its goods at the base price of the chosen price number.
			if (intent.hasExtra("com.mayer.esale.extra.ORDER_ID")) {
				final Document order = mDb.getDocument(intent.getLongExtra("com.mayer.esale.extra.ORDER_ID", -1));
				mDb.fetchItems(order);
				// With no PRICE_NUMBER extra the price number stays as set so far, for example the
				// client's from setEntity.
				mDocument.priceNumber = intent.getIntExtra("com.mayer.esale.extra.PRICE_NUMBER", mDocument.priceNumber);
				mDocument.tag = order.tag;
				// addItem returns false once the licence limit is reached, and the loop stops
				// there. The order's remaining goods are left out.
				for (Item item : order.getItems())
					if (!addItem(item.merchId, item.quantity, Double.NaN)) break;
			}
		}

		// These are loaded after the document is known, because fillForm selects the document's
		// values in these lists.
		mPaymentTypes = mProfile.getPaymentTypes();
		mRealizationTypes = mProfile.getRealizationTypes();
		mPrices = mDb.getPrices(getResources(), mProfile.getExtraPrices());
		mVisits = mDb.getVisitCodes();

		setContentView(R.layout.activity_header);
		setTitle(mDocument.type.getName(getResources()));

		txtDocumentId = (TextView) findViewById(R.id.txtDocumentId);
		lblEntity = (TextView) findViewById(R.id.lblEntity);
		bEntity = (Button) findViewById(R.id.bEntity);
		bPayer = (Button) findViewById(R.id.bPayer);
		cmbPaymentType = (Spinner) findViewById(R.id.cmbPaymentType);
		txtPaymentTerm = (EditText) findViewById(R.id.txtPaymentTerm);
		cmbRealizationType = (Spinner) findViewById(R.id.cmbRealizationType);
		txtRealizationTerm = (EditText) findViewById(R.id.txtRealizationTerm);
		cmbPriceNumber = (Spinner) findViewById(R.id.cmbPriceNumber);
		cmbVisitCode = (Spinner) findViewById(R.id.cmbVisitCode);
		txtComment = (EditText) findViewById(R.id.txtComment);
		fvFooter = (FooterView) findViewById(R.id.footer);

		final PaymentTypeAdapter paymentTypeAdapter = new PaymentTypeAdapter(this, mPaymentTypes);
		paymentTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbPaymentType.setAdapter(paymentTypeAdapter);
		final DocumentTypeAdapter realizationTypeAdapter = new DocumentTypeAdapter(this, R.layout.spinner_item, mRealizationTypes);
		realizationTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbRealizationType.setAdapter(realizationTypeAdapter);
		final ArrayAdapter<Price> priceAdapter = new ArrayAdapter<Price>(this, R.layout.spinner_item, mPrices);
		priceAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbPriceNumber.setAdapter(priceAdapter);
		final ArrayAdapter<Visit> visitAdapter = new ArrayAdapter<Visit>(this, R.layout.spinner_item, mVisits);
		visitAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cmbVisitCode.setAdapter(visitAdapter);

		// A row is shown only for the fields that the document of this type stores.
		final String fields = Document.getSqlFields(mDocument.type);
		// The payer row depends on the type's hasPayer, not on the stored fields. setEntity
		// applies the same check before it sets a payer.
		findViewById(R.id.layPayer).setVisibility(mDocument.type.hasPayer() ? View.VISIBLE : View.GONE);
		findViewById(R.id.layPaymentType).setVisibility(fields.contains("TypPlat") ? View.VISIBLE : View.GONE);
		findViewById(R.id.layPaymentTerm).setVisibility(fields.contains("DniPlat") ? View.VISIBLE : View.GONE);
		findViewById(R.id.layRealizationType).setVisibility(fields.contains("TypReal") ? View.VISIBLE : View.GONE);
		findViewById(R.id.layRealizationTerm).setVisibility(fields.contains("DniReal") ? View.VISIBLE : View.GONE);
		findViewById(R.id.layPriceNumber).setVisibility(fields.contains("NumerCeny") ? View.VISIBLE : View.GONE);
		findViewById(R.id.layVisitCode).setVisibility(fields.contains("KodWiz") ? View.VISIBLE : View.GONE);
		lblEntity.setText(mDocument.type.isWarehouseType() ? R.string.print_warehouse : R.string.print_buyer);

		// Goods of earlier documents and the accounts are those of a client.
		if (!mDocument.type.isWarehouseType()) {
			if (mDocument.getItems() != null)
				fvFooter.setButton(0, R.string.footer_history, R.drawable.ic_menu_history_item);
			fvFooter.setButton(1, R.string.footer_accounts, R.drawable.ic_accounts);
		}
		fvFooter.setButton(4, R.string.footer_next, R.drawable.ic_menu_next);

		// This runs after the adapters are set, because setSelection needs them in place.
		fillForm();

		bEntity.setOnClickListener(this);
		bPayer.setOnClickListener(this);
		fvFooter.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The form is read first so that edits made in the widgets are saved with the document.
		readForm();
		outState.putSerializable("SAVED_DOCUMENT", mDocument);
		outState.putSerializable("SAVED_DOCUMENT_ENTITY", mDocumentEntity);
		outState.putSerializable("SAVED_DOCUMENT_PAYER", mDocumentPayer);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Only a finishing screen clears the shared objects. A screen recreated after a
		// configuration change takes the shared document back in onCreate.
		if (isFinishing()) {
			SharedObject.remove("document");
			SharedObject.remove("entity");
			SharedObject.remove("payer");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result is ignored, including a cancelled transaction screen. The document then
		// stays unsaved and the header stays open.
		if (resultCode != RESULT_OK) return;

		switch (requestCode)
		{
			case R.id.request_client:
			case R.id.request_warehouse:
				final long rowId = data.getLongExtra("com.mayer.esale.extra.ROWID", -1);
				// Reading the form first keeps the user's edits to fields that setEntity does not
				// touch. fillForm then shows the new entity's payment type, term and price number.
				readForm();
				setEntity((requestCode == R.id.request_client) ? mDb.getClient(rowId) : mDb.getWarehouse(rowId));
				fillForm();
				break;

			case R.id.request_payer:
				// Only the payer changes here. The terms taken from the entity stay as they are.
				mDocumentPayer = mDb.getClient(data.getLongExtra("com.mayer.esale.extra.ROWID", -1));
				mDocument.payerId = mDocumentPayer.id;
				bPayer.setText(mDocumentPayer.getName(mPrefs.getShowEntityCodes()));
				break;

			case R.id.request_history:
				addHistory((DocumentHistory) data.getSerializableExtra("com.mayer.esale.extra.DOCUMENT_HISTORY"));
				break;

			case R.id.request_transaction:
				// fiscalize also ends in save, so the document is stored with or without a
				// printer.
				if (mPrefs.hasFiscalPrinter()) fiscalize();
				else save();
				break;
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.bEntity:
				pickEntity();
				break;

			case R.id.bPayer:
				pickClient(mDocumentPayer, R.string.role_payer, 4, R.id.request_payer);
				break;

			case R.id.bFooterA:
				showClientList(HistoricalDocumentsActivity.class, Intent.ACTION_PICK, R.id.request_history);
				break;

			case R.id.bFooterB:
				// Request code 0 has no case in onActivityResult, so the accounts screen returns
				// nothing here.
				showClientList(AccountsActivity.class, Intent.ACTION_VIEW, 0);
				break;

			case R.id.bFooterE:
				next();
				break;
		}
	}

	/**
	 * A warehouse type looks the id up among warehouses and any other type among clients.
	 */
	protected DocumentEntity getEntity(String id)
	{
		return mDocument.type.isWarehouseType() ? mDb.getWarehouse(id) : mDb.getClient(id);
	}

	/**
	 * A client gives the document its payer and trade terms.
	 */
	protected void setEntity(DocumentEntity entity)
	{
		mDocumentEntity = entity;
		mDocument.entityId = entity.id;
		// The payer is cleared first, so a new entity never keeps the previous entity's payer. A
		// warehouse sets only the entity id and leaves the terms as they were.
		mDocumentPayer = null;
		mDocument.payerId = null;

		if (entity instanceof Client) {
			final Client client = (Client) entity;

			// The client's payer is taken only when the client names one and the document's type
			// has a payer.
			if (!TextUtils.isEmpty(client.payerId) && mDocument.type.hasPayer()) {
				mDocumentPayer = mDb.getClient(client.payerId);
				mDocument.payerId = client.payerId;
			}
			mDocument.paymentType = client.paymentType;
			mDocument.paymentTerm = client.paymentTerm;
			mDocument.priceNumber = client.priceNumber;
			mDocument.discount = client.discount;
		}
	}

	/**
	 * Adds the goods of a historical document, at their prices then.
	 */
	protected void addHistory(DocumentHistory history)
	{
		// The flag is true only when the type both changes amounts and limits them under the
		// profile. It is passed on to getItemHistory.
		final boolean limited = mDocument.type.isChangingAmounts(mProfile) && mDocument.type.hasLimitedAmounts(mProfile);

		for (ItemHistory entry : mDb.getItemHistory(history, limited, false))
			if (!addItem(entry.merchId, entry.quantity, entry.netPrice)) break;
	}

	/**
	 * Adds an item at the net price, or at its base price for NaN, as far as the licence lets the
	 * document grow.
	 */
	protected boolean addItem(String merchId, double quantity, double netPrice)
	{
		final ArrayList<Item> items = mDocument.getItems();
		// Without a valid licence a document holds at most five items. Sizes 0 to 4 still accept
		// one more, so the fifth item is added and the sixth is refused.
		if (items.size() >= 5 && !License.isValid()) {
			Toast.show(this, R.string.toast_max_items);
			return false;
		}

		final Merchandise merchandise = mDb.getMerchandise(merchId);
		final Item item = new Item(mDocument, merchandise);
		item.quantity = quantity;
		// This counts whole packages, for example a quantity of 25 with a package size of 12 gives
		// 2. A package size of 0 gives Integer.MAX_VALUE for a positive quantity and 0 for a
		// quantity of 0, by Java's double-to-int cast.
		item.packages = (int) Math.floor(quantity / merchandise.packageSize);
		item.setNetPrice(Double.isNaN(netPrice) ? item.basePrice : netPrice);
		// ArrayList.add always returns true, so false comes only from the licence check above.
		return items.add(item);
	}

	protected void fillForm()
	{
		final boolean codes = mPrefs.getShowEntityCodes();

		txtDocumentId.setText(mDocument.id);
		bEntity.setText(mDocumentEntity != null ? mDocumentEntity.getName(codes) : null);
		bPayer.setText(mDocumentPayer != null ? mDocumentPayer.getName(codes) : null);
		// A payment type that is not in the list gives -1 from indexOf, and the first entry is
		// selected. The realization type below works the same way.
		cmbPaymentType.setSelection(Math.max(0, mPaymentTypes.indexOf(mDocument.paymentType)));
		txtPaymentTerm.setText(Integer.toString(mDocument.paymentTerm));
		cmbRealizationType.setSelection(Math.max(0, mRealizationTypes.indexOf(mDocument.realizationType)));
		txtRealizationTerm.setText(Integer.toString(mDocument.realizationTerm));
		// There is no break, so the last matching price is selected. With no match the spinner
		// keeps its current selection.
		for (int i = 0; i < mPrices.size(); i++)
			if (mPrices.get(i).number == mDocument.priceNumber) cmbPriceNumber.setSelection(i);
		// TextUtils.equals treats two nulls as equal, so a document without a visit code selects a
		// visit whose code is null.
		for (int i = 0; i < mVisits.size(); i++)
			if (TextUtils.equals(mVisits.get(i).code, mDocument.visitCode)) cmbVisitCode.setSelection(i);
		txtComment.setText(mDocument.tag);
	}

	protected void readForm()
	{
		final Price price = (Price) cmbPriceNumber.getSelectedItem();
		final Visit visit = (Visit) cmbVisitCode.getSelectedItem();
		final String comment = Convert.toString(txtComment.getText());

		mDocument.paymentType = (PaymentType) cmbPaymentType.getSelectedItem();
		mDocument.paymentTerm = Convert.toInt32(txtPaymentTerm.getText());
		mDocument.realizationType = (DocumentType) cmbRealizationType.getSelectedItem();
		mDocument.realizationTerm = Convert.toInt32(txtRealizationTerm.getText());
		// An empty price spinner leaves the price number as it was. An empty visit spinner clears
		// the visit code, and an empty comment is stored as null.
		if (price != null) mDocument.priceNumber = price.number;
		mDocument.visitCode = (visit != null) ? visit.code : null;
		mDocument.tag = TextUtils.isEmpty(comment) ? null : comment;
	}

	protected void pickEntity()
	{
		if (mDocument.type.isWarehouseType()) {
			final Intent intent = new Intent(Intent.ACTION_PICK, null, this, WarehousesActivity.class);
			// -1 is sent when no entity has been chosen yet.
			intent.putExtra("com.mayer.esale.extra.ROWID", mDocumentEntity != null ? mDocumentEntity.uid : -1);
			// Goods may still be received from a locked warehouse.
			intent.putExtra("com.mayer.esale.extra.IGNORE_LOCKS", mDocument.type == DocumentType.MP);
			startActivityForResult(intent, R.id.request_warehouse);
		}
		// Role 1: recipients of documents.
		else pickClient(mDocumentEntity, R.string.title_select_client, 1, R.id.request_client);
	}

	protected void pickClient(DocumentEntity current, int title, int roleMask, int requestCode)
	{
		final Intent intent = new Intent(Intent.ACTION_PICK, null, this, ClientsActivity.class);
		intent.putExtra("com.mayer.esale.extra.ROWID", current != null ? current.uid : -1);
		intent.putExtra("com.mayer.esale.extra.TITLE", title);
		intent.putExtra("com.mayer.esale.extra.ROLE_MASK", roleMask);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The accounts or earlier documents of the client, with its payer's when the profile says so.
	 */
	protected void showClientList(Class<?> screen, String action, int requestCode)
	{
		// Both lists are kept per client, so they need an entity first.
		if (mDocumentEntity == null) {
			Toast.show(this, R.string.toast_no_selection_client);
			return;
		}

		// Each screen has its own profile setting for including the payer's data. The payer id
		// sent with it may be null.
		final boolean payer = (screen == AccountsActivity.class) ? mProfile.getShowPayerAccounts() : mProfile.getShowPayerHistory();
		final Intent intent = new Intent(action, null, this, screen);
		intent.putExtra("com.mayer.esale.extra.CLIENT_ID", mDocumentEntity.id);
		if (payer) intent.putExtra("com.mayer.esale.extra.PAYER_ID", mDocument.payerId);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Goes on to the promotions, where the document's type has them and some apply, or else to the
	 * goods or accounts; a visit is saved at once.
	 */
	protected void next()
	{
		// The document cannot go on without an entity, so the warning names a warehouse or a
		// client to match the type.
		if (mDocumentEntity == null) {
			Toast.show(this, mDocument.type.isWarehouseType() ? R.string.toast_no_selection_warehouse : R.string.toast_no_selection_client);
			return;
		}

		readForm();
		// A visit has neither goods nor settlements: it is saved from its header.
		if (!mDocument.type.hasTransactions() && !mDocument.type.isCashType()) {
			save();
			return;
		}
		// The next screens work on these shared objects. onDestroy removes them when this screen
		// finishes.
		SharedObject.put("document", mDocument);
		SharedObject.put("entity", mDocumentEntity);
		SharedObject.put("payer", mDocumentPayer);

		// Trade conditions come from the payer (1) or the entity, as on the promotions screen.
		final boolean promotions = mProfile.getPromotionalDocumentTypes().contains(mDocument.type)
			&& mDb.hasPromotions(mDocument, (Client) ((mDocument.conditionsEntity == 1) ? mDocumentPayer : mDocumentEntity));

		startActivityForResult(new Intent(this, promotions ? PromotionsActivity.class : TransactionActivity.class),
			R.id.request_transaction);
	}

	/**
	 * A set-up fiscal printer records the document first; the task marks it fiscalised and may
	 * renumber it to the printer's date. The document is saved either way.
	 */
	protected void fiscalize()
	{
		// The dialog cannot be cancelled, so the screen stays put until the printer task ends and
		// save runs.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.title_print);
		dialog.setMessage(R.string.message_printing);
		dialog.setProgressStyle(0);
		dialog.setCancelable(false);
		dialog.show();

		new FiscalPrinterTask(this, null) {
			@Override
			protected void onPostExecute(Boolean result)
			{
				dialog.dismiss();
				// A null or false result only shows the error. The document is still saved after
				// that.
				if (result == null || !result) Toast.show(HeaderActivity.this, R.string.message_printing_error);
				save();
			}
		}.execute(mDocument);
	}

	/**
	 * An edited document replaces the stored one, which keeps its number.
	 */
	protected void save()
	{
		// A non-zero uid marks a stored document. Deleting and writing it again inside one
		// transaction means a failure in between leaves the old row in place.
		if (mDocument.uid != 0) {
			mDocument.modified = new Date();

			mDb.beginTransaction();
			try {
				mDb.deleteDocument(mDocument.uid, mProfile);
				mDb.setDocument(mDocument, mProfile);
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
		else mDb.setDocument(mDocument, mProfile);

		// With ORDER_REMOVAL the fulfilled order is deleted, but only after the new document has
		// been stored.
		if (getIntent().getBooleanExtra("com.mayer.esale.extra.ORDER_REMOVAL", false))
			mDb.deleteDocument(getIntent().getLongExtra("com.mayer.esale.extra.ORDER_ID", -1), mProfile);

		LogFile.log("Document stored; Id = " + mDocument.id);

		// RESULT_OK tells the caller that a document was stored, and finish closes the header.
		setResult(RESULT_OK);
		finish();
	}
}
