/*
 * Tests that a new FooterView shows only the buttons set through setButton, and that their clicks
 * reach the listener set on the footer.
 */
package views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.mayer.esale.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FooterViewTest {

	@Test
	public void onlyTheButtonsAScreenSetsShowAndTheirClicksReachIt() {
		FooterView footer = new FooterView(RuntimeEnvironment.getApplication());
		List<Integer> clicked = new ArrayList<>();
		footer.setOnClickListener(view -> clicked.add(view.getId()));
		// Slot 4 is bFooterE, as the checks below show. Button A is not set and stays invisible.
		footer.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);

		assertEquals(View.INVISIBLE, footer.findViewById(R.id.bFooterA).getVisibility());
		assertEquals(View.VISIBLE, footer.findViewById(R.id.bFooterE).getVisibility());
		footer.findViewById(R.id.bFooterE).performClick();
		assertEquals(List.of(R.id.bFooterE), clicked);
	}
}
