package framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mayer.esale.R;

/**
 * Base activity that replaces the native options panel with a popup dialog opened from the window
 * title.
 */
public abstract class BaseActivity extends Activity
{
	private BaseMenuDialog mMenuPopup;

	/**
	 * Runs after the content is set, so the title view exists. On windows without a title view
	 * this does nothing.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		// call super
		super.onPostCreate(savedInstanceState);
		
		// get activity title textview
		TextView tvTitle = (TextView) findViewById(android.R.id.title);
		if(tvTitle != null)
		{
			// center title text
			tvTitle.setGravity(Gravity.CENTER);

			// open options menu when title is clicked
			tvTitle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openOptionsMenu();
				}
			});
			
			//add drawable at the right of title
			if(hasOptionsMenu())
				tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_overflow_empty, 0, R.drawable.ic_overflow, 0);
		}
	}

	/**
	 * Closes the popup so it is not left showing over a paused activity.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		closeOptionsMenu();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mMenuPopup = null; // free pointer
	}
	
	/**
	 * For the options panel this always returns false, so the native panel never shows. The popup
	 * is built once and reused, and it is shown only when the menu has visible items.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public boolean onPreparePanel(int aFeatureId, View aView, Menu aMenu)
	{
		boolean lResult;

		lResult = super.onPreparePanel(aFeatureId, aView, aMenu);
		
		if(Window.FEATURE_OPTIONS_PANEL == aFeatureId)
		{
			// any menu items?
			if((null != aMenu) && aMenu.hasVisibleItems())
			{
				// popup menu
				if(null == mMenuPopup)
				{
					mMenuPopup = new BaseMenuDialog(this);
					mMenuPopup.setCanceledOnTouchOutside(true);
				}

				// set menu on menu popup
				mMenuPopup.setMenu(aMenu);

				// show popup
				mMenuPopup.show();
			}
			
			// the popup replaces the native options panel
			return false;
		}
				
		return lResult;
	}
	
	/**
	 * The default implementation handles the closing of the popup menu
	 * Subclasses should call this method if you override it
	 */
	@Override
	public void closeOptionsMenu()
	{
		super.closeOptionsMenu();
		
		if(null != mMenuPopup)
			mMenuPopup.dismiss();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setSystemUiVisibility(int uiVisibility)
	{
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT)
			getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
	}
	
	/**
	 * Subclasses return true to get the overflow icon beside the title.
	 */
	public boolean hasOptionsMenu()
	{
		return false;
	}
}
