/*
 * Shows one promotion, received as a serialized extra, in a single list that switches between
 * three tabs: conditions, effects and freebies. Each tab index selects an entry from three
 * parallel arrays built in onCreate: an adapter, a header view and an empty-list message. Footer
 * clicks call setCurrentTab, which swaps all three on the shared ListView and records the visible
 * tab in mTabIndex.
 */
package activities.details;

import adapters.PromotionConditionAdapter;
import adapters.PromotionEffectAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Promotion;

import framework.BaseActivity;

import views.FooterView;

public final class PromotionDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	protected Promotion mPromotion;
	protected BaseAdapter[] mAdapters;
	/**
	 * String ids for the empty view text, indexed the same way as mAdapters and lvHeaders.
	 */
	protected int[] mEmptyRes;
	/**
	 * The tab now shown. It is -1 until the first setCurrentTab call, which means no header is
	 * attached yet.
	 */
	protected int mTabIndex = -1;

	// Views
	protected ListView lvList;
	protected TextView empty;
	protected View[] lvHeaders;
	protected FooterView fvFooter;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retrieve entry
		Intent intent = getIntent();
		mPromotion = (Promotion)intent.getSerializableExtra("com.mayer.esale.extra.PROMOTION");
		
		// Create adapters
		mAdapters = new BaseAdapter[3];
		mAdapters[0] = new PromotionConditionAdapter(this, mPromotion.getConditions());
		mAdapters[1] = new PromotionEffectAdapter(this, mPromotion.getEffects());
		mAdapters[2] = new PromotionEffectAdapter(this, mPromotion.getFreebies());
		
		// Empty views messages
		mEmptyRes = new int[] { R.string.empty_conditions, R.string.empty_effects, R.string.empty_freebies };

		// Set content
		setContentView(R.layout.activity_list);

		// Find views
		lvList = (ListView)findViewById(R.id.list);
		empty = (TextView)findViewById(R.id.empty_list);
		fvFooter = (FooterView)findViewById(R.id.footer);
		
		// Inflate views
		LayoutInflater li = getLayoutInflater();
		// Tabs 1 and 2 use the same header layout but get separate inflated views, so each tab
		// adds and removes its own instance.
		lvHeaders = new View[3];
		lvHeaders[0] = li.inflate(R.layout.listheader_promotion_condition, lvList, false);
		lvHeaders[1] = li.inflate(R.layout.listheader_promotion_effect, lvList, false);
		lvHeaders[2] = li.inflate(R.layout.listheader_promotion_effect, lvList, false);
		
		// Configure list view
		lvList.setEmptyView(empty);
		lvList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		
		// Configure footer
		fvFooter.setButton(0, R.string.footer_conditions, 0);
		fvFooter.setButton(1, R.string.footer_effects, 0);
		fvFooter.setButton(2, R.string.footer_freebies, 0);
		
		// Set first tab
		setCurrentTab(0);
	}

	@Override protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Set actions
		fvFooter.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		// Footer buttons A, B and C select tabs 0, 1 and 2; other ids are ignored.
		switch (v.getId()) {
		case R.id.bFooterA: setCurrentTab(0); break;
		case R.id.bFooterB: setCurrentTab(1); break;
		case R.id.bFooterC: setCurrentTab(2); break;
		}
	}

	/**
	 * Detaches the adapter before swapping headers, because older ListView versions reject
	 * addHeaderView once an adapter is set, and attaches the new adapter last. Headers are added
	 * as non-selectable. For example, going from tab 0 to tab 2 removes the conditions header,
	 * adds the freebies header and sets mAdapters[2].
	 */
	protected void setCurrentTab(int index) {
		// Selecting the tab already shown returns at once, so a repeated click never adds the same
		// header twice.
		if (mTabIndex == index)
			return;
		
		// Hide adapter
		lvList.setAdapter(null);
		
		// Remove previous header view
		if (mTabIndex != -1)
			lvList.removeHeaderView(lvHeaders[mTabIndex]);
		
		// Set empty view text
		empty.setText(mEmptyRes[index]);
		
		// Set new header view
		lvList.addHeaderView(lvHeaders[index], null, false);
		
		// Set new adapter
		lvList.setAdapter(mAdapters[index]);
		
		// Update footer
		fvFooter.setChecked(index);
		
		// Set new index
		mTabIndex = index;
	}
}
