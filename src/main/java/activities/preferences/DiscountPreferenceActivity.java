/*
 * Lets the user build an ordered discount sequence by moving discount types between an available
 * list and a sequence list, reorder it, and save it to preferences. onCreate loads the saved
 * sequence and binds it directly as the sequence adapter's backing list, so adapter edits change
 * the same list that setPreferences saves. onPostCreate routes the four arrow buttons and the
 * footer to this activity. A click moves or shifts the checked item by one step, and a long click
 * moves every item across or sends the checked item to the top or bottom. The sequence is saved
 * only from the footer handler, which then closes the activity.
 */
package activities.preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.mayer.esale.R;

import data.DiscountType;

import framework.BaseActivity;

import helpers.LogFile;
import helpers.Preferences;
import helpers.Toast;
import helpers.ViewUtils;

import java.util.ArrayList;

import views.FooterView;

public final class DiscountPreferenceActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener
{
	protected static final int INITIAL_CAPACITY = 50;

	protected ListView lvDiscounts;
	protected ListView lvSequence;
	protected ImageButton bLeft;
	protected ImageButton bRight;
	protected ImageButton bUp;
	protected ImageButton bDown;
	protected FooterView fvFooter;

	protected Preferences mPrefs;
	protected ArrayAdapter<DiscountType> mDicountAdapter;
	protected ArrayAdapter<DiscountType> mSequenceAdapter;
	/**
	 * Backing list of mSequenceAdapter, so add, remove and insert on the adapter mutate it;
	 * setPreferences writes it unchanged.
	 */
	protected ArrayList<DiscountType> mSequence;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mPrefs = new Preferences(this);
		mSequence = mPrefs.getDiscountSequence();

		// inflate the layout
		setContentView(R.layout.activity_discounts);

		// get control handles
		lvDiscounts = (ListView) findViewById(R.id.lvDiscounts);
		lvSequence = (ListView) findViewById(R.id.lvSequence);
		bLeft = (ImageButton) findViewById(R.id.bLeft);
		bRight = (ImageButton) findViewById(R.id.bRight);
		bUp = (ImageButton) findViewById(R.id.bUp);
		bDown = (ImageButton) findViewById(R.id.bDown);
		fvFooter = (FooterView) findViewById(R.id.footer);

		// setup the adapters
		ArrayList<DiscountType> discountTypes = new ArrayList<DiscountType>(INITIAL_CAPACITY);

		// Every enum value not already in the saved sequence goes to the available list, so at
		// start each type appears in one of the two lists.
		for (DiscountType type : DiscountType.values())
		{
			if (!mSequence.contains(type))
			{
				discountTypes.add(type);
			}
		}

		mDicountAdapter = new ArrayAdapter<DiscountType> (this, R.layout.listitem_single, discountTypes);
		lvDiscounts.setAdapter(mDicountAdapter);

		mSequenceAdapter = new ArrayAdapter<DiscountType> (this, R.layout.listitem_single, mSequence);
		lvSequence.setAdapter(mSequenceAdapter);

		fvFooter.setButton(4, R.string.footer_save, R.drawable.ic_menu_store);
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		bLeft.setOnClickListener(this);
		bLeft.setOnLongClickListener(this);
		bRight.setOnClickListener(this);
		bRight.setOnLongClickListener(this);
		bUp.setOnClickListener(this);
		bUp.setOnLongClickListener(this);
		bDown.setOnClickListener(this);
		bDown.setOnLongClickListener(this);

		// Footer button clicks arrive in onClick with footer ids such as bFooterE.
		fvFooter.setOnClickListener(this);
	}


	/**
	 * Single-step moves act on the checked position and show a toast when nothing is checked.
	 * Moves between lists keep the moved item checked in its new list, and vertical moves keep the
	 * checked mark on the item so repeated taps keep moving it.
	 */
	@Override
	public void onClick(View v)
	{
		int selected = -1;

		switch (v.getId())
		{
			case R.id.bLeft:
				selected = lvSequence.getCheckedItemPosition();

				if (selected < 0)
				{
					Toast.show(this, R.string.toast_no_selection_sequence);
					break;
				}

				// Removal is by value, which is safe because each enum constant appears once in a
				// list.
				DiscountType dType = mSequenceAdapter.getItem(selected);
				mSequenceAdapter.remove(dType);
				mDicountAdapter.add(dType);

				lvSequence.clearChoices();

				// The moved item was appended, so it sits at the new last index. For example,
				// three available items become four, and position 3 is checked.
				lvDiscounts.setItemChecked(lvDiscounts.getCount() - 1, true);
				ViewUtils.ensureVisible(lvDiscounts, mDicountAdapter.getCount() - 1);
				break;

			case R.id.bRight:
				selected = lvDiscounts.getCheckedItemPosition();

				if (selected < 0)
				{
					Toast.show(this, R.string.toast_no_selection_discount);
					break;
				}

				dType = mDicountAdapter.getItem(selected);
				mDicountAdapter.remove(dType);
				mSequenceAdapter.add(dType);

				lvDiscounts.clearChoices();

				lvSequence.setItemChecked(lvSequence.getCount() - 1, true);
				ViewUtils.ensureVisible(lvSequence, mSequenceAdapter.getCount() - 1);
				break;

			case R.id.bUp:
				selected = lvSequence.getCheckedItemPosition();

				if (selected < 0)
				{
					Toast.show(this, R.string.toast_no_selection_sequence);
					break;
				}

				// The first item cannot move up, so this is a silent no-op.
				if (selected == 0)
				{
					break;
				}

				dType = mSequenceAdapter.getItem(selected);

				// Notifications are paused so the remove and the insert refresh the list only
				// once. notifyDataSetChanged turns automatic notification back on. For example,
				// selected 2 is removed and reinserted at 1, and position 1 is then checked.
				mSequenceAdapter.setNotifyOnChange(false);
				mSequenceAdapter.remove(dType);
				mSequenceAdapter.insert(dType, selected - 1);
				mSequenceAdapter.notifyDataSetChanged();
				lvSequence.setItemChecked(selected - 1, true);
				ViewUtils.ensureVisible(lvSequence, selected - 1);
				break;

			case R.id.bDown:
				selected = lvSequence.getCheckedItemPosition();

				if (selected < 0)
				{
					Toast.show(this, R.string.toast_no_selection_sequence);
					break;
				}

				// The last item cannot move down.
				if (selected == mSequenceAdapter.getCount() - 1)
				{
					break;
				}

				dType = mSequenceAdapter.getItem(selected);

				mSequenceAdapter.setNotifyOnChange(false);
				mSequenceAdapter.remove(dType);
				mSequenceAdapter.insert(dType, selected + 1);
				mSequenceAdapter.notifyDataSetChanged();
				lvSequence.setItemChecked(selected + 1, true);
				ViewUtils.ensureVisible(lvSequence, selected + 1);
				break;

			case R.id.bFooterE:
				setPreferences();
				break;
		}
	}


	/**
	 * Returns true for the four arrow buttons even when nothing changed, which consumes the press
	 * so no click follows. Other views return false.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		int selected = -1;
		DiscountType dType = null;

		switch (v.getId())
		{
			case R.id.bLeft:
				if (mSequenceAdapter.isEmpty())
				{
					break;
				}

				// Notifications are paused for the bulk copy, so the list refreshes once after the
				// loop rather than once per item.
				mDicountAdapter.setNotifyOnChange(false);

				// Items are appended in their sequence order after the existing available entries.
				for (int i = 0; i < mSequenceAdapter.getCount(); i++)
				{
					mDicountAdapter.add(mSequenceAdapter.getItem(i));
				}

				mSequenceAdapter.clear();

				mDicountAdapter.notifyDataSetChanged();
				lvSequence.clearChoices();
				break;

			case R.id.bRight:
				if (mDicountAdapter.isEmpty())
				{
					break;
				}

				mSequenceAdapter.setNotifyOnChange(false);

				for (int i = 0; i < mDicountAdapter.getCount(); i++)
				{
					mSequenceAdapter.add(mDicountAdapter.getItem(i));
				}

				mDicountAdapter.clear();

				mSequenceAdapter.notifyDataSetChanged();
				lvDiscounts.clearChoices();
				break;

			case R.id.bUp:
				selected = lvSequence.getCheckedItemPosition();

				if (selected < 0)
				{
					Toast.show(this, R.string.toast_no_selection_sequence);
					break;
				}

				if (selected == 0)
				{
					break;
				}

				dType = mSequenceAdapter.getItem(selected);

				mSequenceAdapter.setNotifyOnChange(false);
				mSequenceAdapter.remove(dType);
				// The checked item jumps straight to the top instead of one step.
				mSequenceAdapter.insert(dType, 0);
				mSequenceAdapter.notifyDataSetChanged();
				lvSequence.setItemChecked(0, true);
				ViewUtils.ensureVisible(lvSequence, 0);
				break;

			case R.id.bDown:
				selected = lvSequence.getCheckedItemPosition();

				if (selected < 0)
				{
					Toast.show(this, R.string.toast_no_selection_sequence);
					break;
				}

				// remove followed by add leaves the count unchanged, so the item lands at
				// lastPosition. For example, with five items and selected 1, it ends at 4.
				int lastPosition = mSequenceAdapter.getCount() - 1;

				if (selected == lastPosition)
				{
					break;
				}

				dType = mSequenceAdapter.getItem(selected);

				mSequenceAdapter.setNotifyOnChange(false);
				mSequenceAdapter.remove(dType);
				mSequenceAdapter.add(dType);
				mSequenceAdapter.notifyDataSetChanged();
				lvSequence.setItemChecked(lastPosition, true);
				ViewUtils.ensureVisible(lvSequence, lastPosition);
				break;

			default:
				return false;
		}

		return true;
	}


	/**
	 * Sets the selected discount sequence of preferences
	 */
	protected void setPreferences()
	{
		// The saved list reflects every move because it is the sequence adapter's backing list.
		mPrefs.setDiscountSequence(mSequence);
		Toast.show(this, R.string.toast_settings_changed);

		LogFile.log("Settings changed; Type = DISCOUNTS");
		finish();
	}
}
