/*
 * Starts each activity from the intent that the previous screen started, hands the results back by
 * hand, and then checks the rows in dokumenty, pozycje and konfig. The seed step gives each test a
 * fresh default company with agent A1, two clients and two goods, with ZA as the only document
 * type. The open document passes between screens through SharedObject under "document", which is
 * cleared before every test. follow must be called in screen order: it takes the last intent a
 * screen started and records it in started, so that a later receiveResult can answer that intent.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.preferences.BarcodePreferenceActivity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import barcode.BarcodePreferences;

import com.mayer.esale.R;

import data.Database;
import data.Document;
import data.DocumentType;
import data.Item;

import helpers.Preferences;
import helpers.Profile;
import helpers.SharedObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Documents made, edited and removed from the documents list, through the header, goods, amount
 * and checkout screens as the app chains them.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTransactionTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final Database db = Database.getSingleton();
	/** The intent that the last follow() started, to hand its result back. */
	private Intent started;

	@Before
	public void seed() {
		// Without this, a document left by an earlier test would still sit in SharedObject.
		SharedObject.clear();
		db.close();
		db.open(app);
		// The agent id A1 is the ending that the first test expects on document numbers.
		db.executeNonQuery("UPDATE konfig SET AkwId = 'A1'");
		db.executeNonQuery("UPDATE admin SET wartosc = 0 WHERE klucz = 'lock_type'");
		// K2 has a 10 % discount and K1 has none. The discount test relies on both.
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1, Rola, Rabat) VALUES ('K1', 'Kowalski', 1, 0), ('K2', 'Nowak', 1, 10)");
		// T1 costs 10 at 23 % VAT and has barcode 5901. T2 costs 5 at 8 %, with a CenaT of 8 that
		// the tests see offered as its price.
		db.executeNonQuery("INSERT INTO towary (Id, Nazwa, Cena, VatStawka, Stan, Barkod, CenaT) VALUES"
			+ " ('T1', 'Milk', 10, 23, 100, '5901', NULL), ('T2', 'Bread', 5, 8, 100, NULL, 8)");
		// Tests that need another document type overwrite this key before they start any screen.
		profile().putString("document-types", "ZA").commit();
	}

	/**
	 * Edits the preferences that Profile reads. A change must be committed before the screen or
	 * Profile that reads it is created.
	 */
	private android.content.SharedPreferences.Editor profile() {
		return app.getSharedPreferences("profile", Context.MODE_PRIVATE).edit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		// setup runs the activity through create, start and resume. The idle then lets posted
		// start-up work finish before the activity is returned.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the screen that the activity started last. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		// Taking the next started intent consumes it, so each follow must match exactly one start
		// made by the previous screen.
		started = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component, and the same intent, extras included,
		// reaches the new activity.
		return start((Class<T>) Class.forName(started.getComponent().getClassName()), started);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void confirm() {
		// Presses the positive button of the dialog shown last, whichever screen showed it.
		ShadowDialog.getLatestDialog().findViewById(R.id.bPositive).performClick();
		idle();
	}

	/** Adds goods on the transaction screen with the amount typed on the amount screen. */
	private void add(TransactionActivity goods, long rowid, String amount) throws Exception {
		// The rowid picks the merchandise: 1 is T1 and 2 is T2. The view arguments are passed as
		// null.
		goods.onItemDoubleClick(null, null, 0, rowid);
		AmountActivity line = follow(goods);
		((EditText) line.findViewById(R.id.txtAmount)).setText(amount);
		click(line, R.id.bFooterE);
		// The amount screen finishing after bFooterE shows that the line was accepted.
		assertTrue(line.isFinishing());
	}

	private static void pickFirstClient(HeaderActivity header) {
		click(header, R.id.bEntity);
		Intent pick = shadowOf(header).getNextStartedActivity();
		assertEquals(ClientsActivity.class.getName(), pick.getComponent().getClassName());
		// Answers the client picker as if rowid 1, which is K1, had been chosen.
		shadowOf(header).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("com.mayer.esale.extra.ROWID", 1L));
	}

	/** A saved ZA of K1: 2 × T1 and 3 × T2 made through the screens. */
	private DocumentsActivity makeOrder() throws Exception {
		DocumentsActivity list = start(DocumentsActivity.class, new Intent());
		click(list, R.id.bFooterA);
		HeaderActivity header = follow(list);
		// Each intent is kept so that, once the checkout is confirmed, the results can go back up
		// the chain in reverse: checkout to goods, goods to header, header to list.
		Intent toHeader = started;
		pickFirstClient(header);
		click(header, R.id.bFooterE);
		TransactionActivity goods = follow(header);
		Intent toGoods = started;
		add(goods, 1, "2");
		add(goods, 2, "3");
		click(goods, R.id.bFooterE);
		CheckoutActivity checkout = follow(goods);
		Intent toCheckout = started;
		click(checkout, R.id.bFooterE);
		// Saving asks for confirmation before the checkout finishes.
		confirm();
		assertTrue(checkout.isFinishing());
		shadowOf(goods).receiveResult(toCheckout, Activity.RESULT_OK, null);
		shadowOf(header).receiveResult(toGoods, Activity.RESULT_OK, null);
		// The header finishing shows that the goods screen's OK was passed on up the chain.
		assertTrue(header.isFinishing());
		shadowOf(list).receiveResult(toHeader, Activity.RESULT_OK, null);
		// Lets the list reload after the header's result, so that the new document is counted.
		idle();
		return list;
	}

	@Test
	public void newOrderIsSavedWithItsItemsAndValuesAndListed() throws Exception {
		DocumentsActivity list = makeOrder();

		String id = db.executeString("SELECT id FROM dokumenty");
		// Only the ends of the id are checked: the type and counter 1 at the start, the agent id
		// at the end.
		assertTrue(id, id.startsWith("ZA/1/") && id.endsWith("/A1"));
		assertEquals("K1", db.executeString("SELECT idklienta FROM dokumenty"));
		// 2 × 10.00 at 23 % and 3 × 8.00 (T2's discount price) at 8 %: gross 24.60 + 25.92.
		assertEquals(44.0, db.executeDouble("SELECT netto FROM dokumenty"), 0.001);
		// VAT is 4.60 on T1 plus 1.92 on T2.
		assertEquals(6.52, db.executeDouble("SELECT vat FROM dokumenty"), 0.001);
		assertEquals(50.52, db.executeDouble("SELECT brutto FROM dokumenty"), 0.001);
		assertEquals("T1 2.0 T2 3.0", db.executeString("SELECT group_concat(idtowaru || ' ' || ilosc, ' ') FROM pozycje"));
		// Number 1 was taken, so the ZA counter moves on to 2.
		assertEquals(2, db.executeInt("SELECT nrza FROM konfig"));
		assertEquals(1, list.mAdapter.getCount());
	}

	@Test
	public void documentIsEditedAndSavedAgainUnderItsNumber() throws Exception {
		DocumentsActivity list = makeOrder();
		String id = db.executeString("SELECT id FROM dokumenty");
		list.lvList.setItemChecked(1, true);
		// bFooterC asks whether to edit. After the confirmation, the header opens showing the
		// saved id.
		click(list, R.id.bFooterC);
		confirm();
		HeaderActivity header = follow(list);
		assertEquals(id, ((TextView) header.findViewById(R.id.txtDocumentId)).getText().toString());
		((EditText) header.findViewById(R.id.txtComment)).setText("At the back door");
		click(header, R.id.bFooterE);
		follow(header);
		// The goods screen gets the document with its two saved items through SharedObject.
		assertEquals(2, ((Document) SharedObject.get("document")).getItems().size());
		// Answering OK for the goods screen saves the edit. The document keeps its id, gains the
		// comment and a modification stamp, and no new number is taken.
		shadowOf(header).receiveResult(started, Activity.RESULT_OK, null);

		assertEquals(1, db.executeInt("SELECT count(*) FROM dokumenty"));
		assertEquals(id + " At the back door", db.executeString("SELECT id || ' ' || komentarz FROM dokumenty WHERE zmodyfikowany IS NOT NULL"));
		assertEquals(2, db.executeInt("SELECT count(*) FROM pozycje"));
		assertEquals("the number is not taken again", 2, db.executeInt("SELECT nrza FROM konfig"));
	}

	@Test
	public void documentIsRemovedFromTheList() throws Exception {
		DocumentsActivity list = makeOrder();
		list.lvList.setItemChecked(1, true);
		// Removing the confirmed document also removes its items.
		click(list, R.id.bFooterB);
		confirm();

		assertEquals(0, db.executeInt("SELECT count(*) FROM dokumenty"));
		assertEquals(0, db.executeInt("SELECT count(*) FROM pozycje"));
	}

	@Test
	public void suspendFromTheTitleMenuSuspendsAndASecondTapResumes() throws Exception {
		DocumentsActivity list = makeOrder();
		list.lvList.setItemChecked(1, true);

		// The first tap sets bit 8 of flagi, and the second tap clears it.
		for (int flag : new int[] {8, 0}) {
			// The title view opens a menu dialog, in which the item at position 3 toggles
			// suspension.
			list.findViewById(android.R.id.title).performClick();
			idle();
			shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(3);
			assertEquals(flag, db.executeInt("SELECT flagi & 8 FROM dokumenty"));
		}
	}

	@Test
	public void visitIsSavedFromItsHeaderWithTheChosenCode() throws Exception {
		// WIZ replaces ZA as the only document type.
		profile().putString("document-types", "WIZ").commit();
		db.executeNonQuery("INSERT INTO kody_wizyt (kod, opis) VALUES ('V1', 'Offer'), ('V2', 'Complaint')");
		DocumentsActivity list = start(DocumentsActivity.class, new Intent());
		click(list, R.id.bFooterA);
		HeaderActivity header = follow(list);
		pickFirstClient(header);
		((Spinner) header.findViewById(R.id.cmbVisitCode)).setSelection(1);
		click(header, R.id.bFooterE);

		// A visit opens no goods screen. Saving the header finishes it with OK and stores the
		// type, client and visit code.
		assertNull(shadowOf(header).getNextStartedActivity());
		assertTrue(header.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(header).getResultCode());
		assertEquals("WIZ K1 V2", db.executeString("SELECT typ || ' ' || idklienta || ' ' || kodwiz FROM dokumenty"));
	}

	@Test
	public void detailsOfTheCheckedDocumentOpen() throws Exception {
		DocumentsActivity list = makeOrder();
		list.lvList.setItemChecked(1, true);
		click(list, R.id.bFooterE);

		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(activities.details.DocumentsDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details screen receives the id of the checked row.
		assertEquals(list.lvList.getCheckedItemId(), details.getLongExtra("com.mayer.esale.extra.ROWID", -1));
	}

	@Test
	public void goodsOfAnEarlierDocumentStopAtTheLicencesFiveItems() {
		// Four more goods make six, and each one gets a history line for K1 at price 1.5.
		db.executeNonQuery("INSERT INTO towary (Id, Nazwa, Cena) VALUES ('T3', 'Tea', 1), ('T4', 'Rice', 1), ('T5', 'Salt', 1), ('T6', 'Oil', 1)");
		db.executeNonQuery("INSERT INTO historia (IdKlienta, IdTowaru, Data, Ilosc, Cena, IdDokumentu, TypDokumentu)"
			+ " SELECT 'K1', Id, '2024-03-01', 2, 1.5, 'ZA/9', 'ZA' FROM towary");
		HeaderActivity header = start(HeaderActivity.class, new Intent()
			.putExtra("com.mayer.esale.extra.DOCUMENT_TYPE", DocumentType.ZA)
			.putExtra("com.mayer.esale.extra.ENTITY_ID", "K1")
			.putExtra("com.mayer.esale.extra.DOCUMENT_HISTORY", db.getDocumentHistory(1)));

		// Six history lines give only five items, cut at the limit with a toast. Each item takes
		// the history price, 1.5, not the list price.
		assertEquals(5, header.mDocument.getItems().size());
		assertEquals(1.5, header.mDocument.getItems().get(0).netPrice, 0.001);
		assertEquals(app.getString(R.string.toast_max_items), ShadowToast.getTextOfLatestToast());
	}

	private HeaderActivity header(String client) {
		return start(HeaderActivity.class, new Intent()
			.putExtra("com.mayer.esale.extra.DOCUMENT_TYPE", DocumentType.ZA)
			.putExtra("com.mayer.esale.extra.ENTITY_ID", client));
	}

	/** The screen that the header of the client's new order goes on to. */
	private <T extends Activity> T next(String client) throws ClassNotFoundException {
		HeaderActivity header = header(client);
		click(header, R.id.bFooterE);
		// The caller's type decides what next returns: the goods screen, or the promotions screen
		// when promotions apply to ZA.
		return follow(header);
	}

	@Test
	public void promotionOfTheDataAppliesToTheDocument() throws Exception {
		// With promotions enabled for ZA, the header leads to the promotions screen.
		profile().putString("promotional-types", "ZA").commit();
		db.executeNonQuery("INSERT INTO promocje (Id, Nazwa, Typ) VALUES ('P1', 'Milk week', 0)");
		// The test sees this effect as 2 units of T1 at 9.00 instead of 10.00.
		db.executeNonQuery("INSERT INTO promocje_efekty (IdPromocji, IdObiektu, TypObiektu, Ilosc, Typ, Wartosc) VALUES ('P1', 'T1', 1, 2, 0, 10)");
		PromotionsActivity promotions = next("K1");
		// Double-clicking rowid 1 picks P1. Confirming applies it to the document in SharedObject.
		promotions.onItemDoubleClick(null, null, 1, 1);
		confirm();

		Item item = ((Document) SharedObject.get("document")).getItems().get(0);
		assertEquals("P1 T1 2.0", item.promotionId + " " + item.merchId + " " + item.quantity);
		assertEquals(9.0, item.netPrice, 0.001);
	}

	@Test
	public void withoutLicenceTheSixthItemIsRefused() throws Exception {
		TransactionActivity goods = next("K1");
		Document document = (Document) SharedObject.get("document");
		// Five items already fill the limit, so the double click starts no amount screen and shows
		// a toast instead.
		for (int i = 0; i < 5; i++)
			document.getItems().add(new Item(document, db.getMerchandise(2)));

		goods.onItemDoubleClick(null, null, 0, 1);

		assertNull(shadowOf(goods).getNextStartedActivity());
		assertEquals(app.getString(R.string.toast_max_items), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutLicenceADocumentOver100IsNotFinished() throws Exception {
		HeaderActivity header = header("K1");
		click(header, R.id.bFooterE);
		Document document = (Document) SharedObject.get("document");
		Item item = new Item(document, db.getMerchandise(1));
		// 9 × 10.00 net at T1's 23 % comes to 110.70 gross, which is over 100.
		item.quantity = 9;
		item.setNetPrice(10);
		document.getItems().add(item);
		TransactionActivity goods = follow(header);
		click(goods, R.id.bFooterE);
		CheckoutActivity checkout = follow(goods);
		// Saving on the checkout is refused with a toast, and the checkout stays open.
		click(checkout, R.id.bFooterE);

		assertEquals(app.getString(R.string.toast_max_value), ShadowToast.getTextOfLatestToast());
		assertFalse("9 × 12.30 gross", checkout.isFinishing());
	}

	@Test
	public void addingWithNothingSelectedAsksForGoods() throws Exception {
		TransactionActivity goods = next("K1");
		// bFooterA with no goods selected starts nothing and shows a toast.
		click(goods, R.id.bFooterA);

		assertNull(shadowOf(goods).getNextStartedActivity());
		assertEquals(app.getString(R.string.toast_no_selection_merchandise), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFractionalTaxRateIsKeptInPricesAndTotals() throws Exception {
		db.executeNonQuery("UPDATE towary SET VatStawka = 5.5 WHERE Id = 'T1'");
		add(next("K1"), 1, "1");

		Document document = (Document) SharedObject.get("document");
		// evaluate recomputes prices and totals for the profile. 10 × 1.055 gives 10.55 gross.
		document.evaluate(new Profile(app));
		// 10.00 net at 5.5 %, not at a rate rounded to 6 %.
		assertEquals(10.55, document.getItems().get(0).grossPrice, 0.001);
		assertEquals(0.55, document.taxValue, 0.001);
	}

	@Test
	public void aLineReopenedByItsGoodsAndMadeEqualToAnotherIsMergedIntoIt() throws Exception {
		profile().putBoolean("quick-sale", false).commit();
		TransactionActivity goods = next("K1");
		goods.onItemDoubleClick(null, null, 0, 1);
		AmountActivity line = follow(goods);
		// The tag makes this line differ from the later one, so at first the two stay separate.
		line.mTag = "gift";
		((EditText) line.findViewById(R.id.txtAmount)).setText("2");
		click(line, R.id.bFooterE);
		// A second line of T1 with 3 pieces and no tag.
		add(goods, 1, "3");

		// Quick sale reopens the first line of the goods; without its tag it equals the second.
		profile().putBoolean("quick-sale", true).commit();
		goods.onItemDoubleClick(null, null, 0, 1);
		line = follow(goods);
		// Clearing the tag makes the reopened line equal to the second one, so saving merges them
		// into one line of 2 + 3 = 5.
		line.mTag = null;
		click(line, R.id.bFooterE);

		Document document = (Document) SharedObject.get("document");
		assertEquals(1, document.getItems().size());
		assertEquals(5.0, document.getItems().get(0).quantity, 0.001);
	}

	@Test
	public void scannedCodeAddsItsMerchandise() throws Exception {
		profile().putString("service-types", "FK").commit();
		TransactionActivity goods = next("K1");

		// The code with a trailing space still finds T1, whose rowid 1 goes to the amount screen.
		goods.onBarcodeReceived("5901 ", "EAN_13");

		Intent amount = shadowOf(goods).getNextStartedActivity();
		assertEquals(AmountActivity.class.getName(), amount.getComponent().getClassName());
		assertEquals(1L, amount.getLongExtra("com.mayer.esale.extra.ROWID", -1));

		// Services are not offered on an order, so a service of the same code is passed over.
		db.executeNonQuery("UPDATE towary SET Typ = 1 WHERE Id = 'T1'");
		db.executeNonQuery("UPDATE towary SET Barkod = '5901' WHERE Id = 'T2'");
		// T1 is now a service and T2 shares its barcode, so the scan opens T2.
		goods.onBarcodeReceived("5901", "EAN_13");
		assertEquals(2L, shadowOf(goods).getNextStartedActivity().getLongExtra("com.mayer.esale.extra.ROWID", -1));
	}

	@Test
	public void pairedReaderChosenInTheSettingsReadsForTheGoodsScreen() throws Exception {
		// The connect permission and one paired device let the settings screen list the reader.
		shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setBondedDevices(java.util.Set.of(bluetooth.getRemoteDevice("00:11:22:33:44:55")));
		BarcodePreferenceActivity settings = Robolectric.setupActivity(BarcodePreferenceActivity.class);
		((Spinner) settings.findViewById(R.id.cmbDevices)).setSelection(3);
		click(settings, R.id.bFooterE);
		BarcodePreferences stored = new Preferences(app).getBarcodePreferences();
		assertEquals("3 00:11:22:33:44:55", stored.intface + " " + stored.address);

		TransactionActivity goods = next("K1");
		// The goods screen then builds its reader from the stored barcode settings.
		assertEquals("BluetoothBarcodeReader", goods.mBarcodeReader.getClass().getSimpleName());
		// Releases the reader, which the goods screen set up for the test.
		goods.mBarcodeReader.release();
	}

	/** The price that the amount screen offers for new goods of the client's document. */
	private String offeredPrice(String client, long goods) throws Exception {
		TransactionActivity transaction = next(client);
		transaction.onItemDoubleClick(null, null, 0, goods);
		AmountActivity line = follow(transaction);
		// Reads the net price field of the amount screen before anything is changed.
		return ((TextView) line.findViewById(R.id.txtNetPrice)).getText().toString();
	}

	@Test
	public void newItemsTakeTheClientsDiscountUnlessTheMerchandiseHasADiscountPrice() throws Exception {
		// K2's 10 % takes T1 from 10.00 to 9.00. T2 is offered at its CenaT of 8.00, not at 5 less
		// 10 %.
		assertEquals("the client's discount of 10 %", "9.00", offeredPrice("K2", 1));
		assertEquals("the discount price comes first in the sequence", "8.00", offeredPrice("K2", 2));
		assertEquals("no discount", "10.00", offeredPrice("K1", 1));
	}

	@Test
	public void rediscountChangesTheDiscountOfAllButPromotionalItems() throws Exception {
		HeaderActivity header = header("K1");
		click(header, R.id.bFooterE);
		Document document = (Document) SharedObject.get("document");
		Item plain = new Item(document, db.getMerchandise(1));
		plain.setDiscount(5);
		Item promoted = new Item(document, db.getMerchandise(1));
		promoted.setDiscount(5);
		promoted.promotionId = "P1";
		document.getItems().add(plain);
		document.getItems().add(promoted);
		TransactionActivity goods = follow(header);
		click(goods, R.id.bFooterE);
		CheckoutActivity checkout = follow(goods);

		// Mode 0 adds to the discount: 5 + 3 = 8 %, so 10.00 becomes 9.20.
		checkout.rediscountItems(3, 0);
		assertEquals("relative: 5 + 3", 8.0, plain.discount, 0.001);
		assertEquals(9.2, plain.netPrice, 0.001);
		// Mode 2 sets the discount to 2 %, which gives 9.80.
		checkout.rediscountItems(2, 2);
		assertEquals("absolute", 2.0, plain.discount, 0.001);
		// Mode 1 takes 10 % off the current 9.80, giving 8.82. The promotional item keeps its 5 %
		// throughout.
		checkout.rediscountItems(10, 1);
		assertEquals("from the current price: 9.80 less 10 %", 8.82, plain.netPrice, 0.001);
		assertEquals(5.0, promoted.discount, 0.001);
	}

	@Test
	public void documentNumbersFollowTheTemplateAndTheCounters() {
		Profile profile = new Profile(app);
		// The template joins the type, the number padded to four digits, the first three
		// characters of the agent id and a two-digit year, giving ZA/0007/ABC/ followed by the
		// year.
		db.executeNonQuery("UPDATE konfig SET Szablon = '%T/%N4/%A3/%r2', NrZA = 7, NrKP = 3, AkwId = 'ABCDE'");
		Document order = new Document();
		order.type = DocumentType.ZA;
		db.fetchDocumentId(order, profile, app.getResources());
		assertEquals("ZA/0007/ABC/" + new java.text.SimpleDateFormat("yy").format(order.created), order.id);

		order.entityId = "K1";
		// Saving takes number 7, so the ZA counter becomes 8.
		db.setDocument(order, profile);
		assertEquals("a new document takes the next number", 8, db.executeInt("SELECT nrza FROM konfig"));

		Document cash = new Document();
		cash.type = DocumentType.KPS;
		// KPS takes the KP template, so this gives "KP 3".
		db.executeNonQuery("UPDATE konfig SET SzKP = '%T %N'");
		db.fetchDocumentId(cash, profile, app.getResources());
		assertEquals("KP and KPS share the counter and template of KP", "KP 3", cash.id);

		profile().putInt("min-cash-in-number", 50).commit();
		// A fresh Profile reads the minimum of 50, which lifts number 3 to 50. Saving then moves
		// the KP counter to 51.
		db.fetchDocumentId(cash, new Profile(app), app.getResources());
		assertEquals("the profile's minimum number", "KP 50", cash.id);
		db.setDocument(cash, profile);
		assertEquals(51, db.executeInt("SELECT nrkp FROM konfig"));
	}
}
