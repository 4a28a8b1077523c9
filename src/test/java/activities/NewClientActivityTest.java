/*
 * Robolectric tests of the new-client form. Each test opens the singleton database, drives
 * NewClientActivity through its footer buttons, and checks the stored client, the latest toast, or
 * the fields filled from a VIES reply. The VIES replies come from a local HTTP server that is
 * started once for the class from a recorded reply file and stopped after the last test. One test
 * stops it to get no answer, then starts it again. The click helper always idles the main looper,
 * so work posted by a click, including the lookup task's result, is delivered before the
 * assertions run.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mayer.esale.R;
import com.sun.net.httpserver.HttpServer;

import data.Client;
import data.Database;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import vies.ViesServer;

@RunWith(RobolectricTestRunner.class)
public class NewClientActivityTest {

	/**
	 * Static because JUnit's class-level setup and teardown must be static; a test that stops the
	 * server reassigns it when it starts a new one.
	 */
	private static HttpServer sVies;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * getSingleton gives the same instance to every test, so each test must open it and close it
	 * again.
	 */
	private final Database db = Database.getSingleton();

	@BeforeClass
	public static void startVies() throws Exception {
		// Started before any test so that the tax-number lookup has a server to reach.
		sVies = ViesServer.start("stubs/vies/register.txt");
	}

	@AfterClass
	public static void stopVies() {
		sVies.stop(0);
	}

	@Before
	public void openDatabase() {
		db.open(context);
		// ViesTask runs on the test thread; its result comes with the next idle of the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void closeDatabase() {
		db.close();
	}

	private static NewClientActivity start(Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// form's views exist and are filled when the helpers read them.
		return Robolectric.buildActivity(NewClientActivity.class, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs everything the click posted to the main looper, such as dialogs, result delivery or
		// the lookup task's answer; without it the assertions would see the state from before the
		// click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stores client K1 with a debt that the form does not show, so the edit test can check that
	 * saving keeps fields outside the form. Returns the new row id, which the edit intent needs.
	 */
	private long storeClient(boolean created) {
		Client client = new Client();
		client.id = "K1";
		client.name1 = "OLD NAME";
		client.debt = 12.5;
		client.created = created;
		return db.setClient(client);
	}

	@Test
	public void clientAddedThroughTheFormIsStoredListedAndRemovedFromTheList() {
		// Reopening the database makes the count of one below cover only the client added through
		// the form.
		db.close();
		db.open(context);
		ClientsActivity list = Robolectric.buildActivity(ClientsActivity.class).setup().get();
		click(list, R.id.bFooterA);
		// The list's own start intent is reused, so the result handed back below matches the
		// list's request.
		Intent toForm = shadowOf(list).getNextStartedActivity();
		NewClientActivity form = start(toForm);
		type(form, R.id.txtName1, "ALFA");
		type(form, R.id.txtCity, "WARSZAWA");
		click(form, R.id.bFooterE);
		assertTrue(form.isFinishing());
		// Hands the form's result back to the list as the framework would; the idle that follows
		// lets the list refresh its adapter before it is counted.
		shadowOf(list).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// With -1 as the default, a result without a row id makes getClient find nothing, and the
		// assertion on city fails.
		long rowid = shadowOf(form).getResultIntent().getLongExtra("com.mayer.esale.extra.ROWID", -1L);
		Client client = db.getClient(rowid);
		assertEquals("WARSZAWA", client.city);
		assertTrue(client.created);
		// The id that the form generated and showed is the one stored.
		assertEquals(text(form, R.id.txtId), client.id);
		assertEquals(1, list.mAdapter.getCount());
		assertEquals("ALFA", list.mAdapter.getCursor().getString(list.mAdapter.getCursor().getColumnIndexOrThrow("Nazwa1")));

		// Header views come before the data rows, so the first client sits at the header count.
		list.lvList.setItemChecked(list.lvList.getHeaderViewsCount(), true);
		click(list, R.id.bFooterB);
		// Confirms the deletion dialog; the idle after it lets the list re-query before it is
		// counted.
		ShadowDialog.getLatestDialog().findViewById(R.id.bPositive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.executeInt("SELECT COUNT(*) FROM klienci"));
		assertEquals(0, list.mAdapter.getCount());
	}

	@Test
	public void editedClientKeepsItsChangesAndOtherFields() {
		long rowid = storeClient(true);
		// Under this same profile value, the next test shows that a client with created false is
		// refused. This client has created true, so the form opens.
		context.getSharedPreferences("profile", 0).edit().putInt("client-edit", 1).commit();

		NewClientActivity form = start(new Intent(Intent.ACTION_EDIT, null, context, NewClientActivity.class)
			.putExtra("com.mayer.esale.extra.ROWID", rowid));
		assertEquals("OLD NAME", text(form, R.id.txtName1));
		type(form, R.id.txtName1, "NEW NAME");
		click(form, R.id.bFooterE);

		// The client is read back from the database rather than from the form, so the test checks
		// that the save wrote through.
		Client client = db.getClient(rowid);
		assertEquals("NEW NAME", client.name1);
		assertEquals("K1", client.id);
		// A delta of 0 demands exactly the stored 12.5; the debt is not on the form, so saving
		// must keep it.
		assertEquals(12.5, client.debt, 0);
	}

	@Test
	public void officeClientIsNotEditableWhenOnlyNewOnesAre() {
		// created is false, so with the profile value below the form refuses the client.
		long rowid = storeClient(false);
		context.getSharedPreferences("profile", 0).edit().putInt("client-edit", 1).commit();

		// Finishing in onCreate, the form goes no further (Android skips its onStart and onPostCreate).
		NewClientActivity form = Robolectric.buildActivity(NewClientActivity.class,
			new Intent(Intent.ACTION_EDIT, null, context, NewClientActivity.class)
				.putExtra("com.mayer.esale.extra.ROWID", rowid)).create().get();
		assertTrue(form.isFinishing());
		assertEquals(context.getString(R.string.toast_client_uneditable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takenIdOrMissingGroupKeepsTheFormOpen() {
		// Makes K1 a taken id for the clash check below.
		storeClient(false);
		// With both settings on, the test shows that a clashing typed id and an empty group each
		// block saving, checked in that order.
		context.getSharedPreferences("profile", 0).edit()
			.putBoolean("editable-id", true).putBoolean("require-client-group", true).commit();
		NewClientActivity form = start(new Intent(context, NewClientActivity.class));

		type(form, R.id.txtId, "K1");
		click(form, R.id.bFooterE);
		// K1 already exists, so saving shows the invalid-id toast and the form stays open.
		assertEquals(context.getString(R.string.toast_client_invalid_id), ShadowToast.getTextOfLatestToast());

		type(form, R.id.txtId, "K2");
		click(form, R.id.bFooterE);
		assertEquals(context.getString(R.string.toast_client_invalid_group), ShadowToast.getTextOfLatestToast());
		// The group check fails after the id passes, and nothing is stored under K2.
		assertNull(db.getClient("K2"));

		type(form, R.id.txtGroup, "A");
		click(form, R.id.bFooterE);
		// The third save, with a free id and a group, stores the client.
		assertEquals("A", db.getClient("K2").group);
	}

	@Test
	public void viesAnswerFillsTheForm() {
		NewClientActivity form = start(new Intent(context, NewClientActivity.class));
		// The number is typed with a country prefix, spaces and hyphens, and it still gets the
		// recorded answer.
		type(form, R.id.txtTaxNumber, "PL 111-222-33-44");
		// This footer button starts the lookup; the click helper's idle delivers the task's result
		// before the assertions.
		click(form, R.id.bFooterA);

		assertEquals("HURTOWNIA SPOŻYWCZA ALFA SP. Z O.O.", text(form, R.id.txtName1));
		assertEquals("UL. MARSZAŁKOWSKA 10, 00-590 WARSZAWA", text(form, R.id.txtAddress));
	}

	@Test
	public void invalidTaxNumberIsReported() {
		NewClientActivity form = start(new Intent(context, NewClientActivity.class));
		String invalid = context.getString(R.string.toast_tax_number_invalid);

		// Not a tax number at all: VIES is not asked.
		type(form, R.id.txtTaxNumber, "12345");
		click(form, R.id.bFooterA);
		assertEquals(invalid, ShadowToast.getTextOfLatestToast());
		// Cleared so that the second assertion cannot pass on the first toast.
		ShadowToast.reset();

		// Well formed, but VIES does not know it.
		type(form, R.id.txtTaxNumber, "DE999999999");
		click(form, R.id.bFooterA);
		assertEquals(invalid, ShadowToast.getTextOfLatestToast());
		// A rejected number leaves the form's fields untouched.
		assertEquals("", text(form, R.id.txtName1));
	}

	@Test
	public void viesWithoutAnswerIsReported() throws Exception {
		NewClientActivity form = start(new Intent(context, NewClientActivity.class));
		type(form, R.id.txtTaxNumber, "PL1112223344");
		// Stopping the server before the click makes the lookup fail to connect.
		sVies.stop(0);
		try {
			click(form, R.id.bFooterA);
		} finally {
			// Restarted in finally so that later tests, and the class teardown's stop, find a
			// running server even if the click throws.
			sVies = ViesServer.start("stubs/vies/register.txt");
		}
		assertEquals(context.getString(R.string.toast_vies_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.txtName1));
	}
}
