/*
 * Robolectric tests of the main screen. Its list shows the modules enabled in the "modules" bit
 * mask of the "profile" preferences, with each module's bit as the item id. Setup writes a mask
 * and a fresh database holding one client, then builds the activity. The tests check the entries,
 * the client count in a caption, the screens the entries and menu open, and the reload after
 * resume.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import activities.preferences.FtpPreferenceActivity;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	private ListView mList;

	@Before
	public void startWithClientsAndReports() {
		Context app = RuntimeEnvironment.getApplication();
		// 4 | 512 enables two modules, the clients at bit 4 and the reports at bit 512.
		app.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putInt("modules", 4 | 512).commit();
		Database db = Database.getSingleton();
		db.close();
		db.open(app);
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1) VALUES ('K1', 'Kowalski')");
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mList = (ListView) mActivity.findViewById(R.id.list);
	}

	@Test
	public void listsTheProfilesModulesAndOpensTheTappedOne() {
		// The exchange is always there, whatever the profile holds.
		assertEquals(3, mList.getCount());
		// Entries follow bit order: 4 and 512 from the mask, with 256 (the exchange) between them.
		assertEquals(4, mList.getItemIdAtPosition(0));
		assertEquals(256, mList.getItemIdAtPosition(1));
		assertEquals(512, mList.getItemIdAtPosition(2));
		TextView clients = (TextView) mList.getAdapter().getView(0, null, mList);
		// The seeded client makes the first caption line read "Clients (1)".
		assertEquals("Clients (1)", clients.getText().toString().split("\n")[0]);

		shadowOf(mList).performItemClick(0);
		assertEquals(ClientsActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		// Position 2 is the reports entry with bit 512.
		shadowOf(mList).performItemClick(2);
		assertEquals(ReportsActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuOpensTheSettingsScreens() {
		shadowOf(mActivity).clickMenuItem(R.id.mFtp);
		assertEquals(FtpPreferenceActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(mActivity).clickMenuItem(R.id.mAbout);
		assertEquals(AboutActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewProfileShowsWhenTheScreenComesBack() {
		// As an exchange leaves it: the office's profile in place of the old one.
		mActivity.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putInt("modules", 16).commit();
		// The resume re-reads the profile: a mask of 16 gives that module plus the exchange, with
		// 16 listed first.
		mController.pause().resume();
		assertEquals(2, mList.getCount());
		assertEquals(16, mList.getItemIdAtPosition(0));
	}
}
