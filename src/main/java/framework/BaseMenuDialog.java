package framework;

import adapters.MenuAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mayer.esale.R;

import java.lang.ref.WeakReference;

/**
 * Popup that shows an options menu as a list and lets the user step into one level of sub menus.
 */
public final class BaseMenuDialog extends BaseDialog implements AdapterView.OnItemClickListener
{
	protected ListView lvList;
	protected Menu mMenu;
	protected MenuAdapter mMenuAdapter;
	/**
	 * Weak, so dispatches are skipped once the owner activity has been collected.
	 */
	protected WeakReference<Activity> mMenuOwner;
	
	public BaseMenuDialog(Activity aActivity)
	{
		super(aActivity, R.style.Theme_Dialog_Menu);
		
		// create menu adapter
		mMenuAdapter = new MenuAdapter(mContext);
		
		// save weak reference
		mMenuOwner = new WeakReference<Activity>(aActivity);
	}
	
	@Override
	protected void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);

		// get current window
        Window lWindow = getWindow();
        
        // modify window params
        WindowManager.LayoutParams params = lWindow.getAttributes();
        // Anchors the popup to the bottom right corner.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        
        // apply changes
        lWindow.setAttributes(params);

		// set content view
		setContentView(R.layout.dialog_menu);

		// get list pointer
		lvList = (ListView)findViewById(R.id.list);
		lvList.setAdapter(mMenuAdapter);
		lvList.setOnItemClickListener(this);
	}

	/**
	 * Runs on every close, whether by selection, cancel or dismiss, so the owner is always told.
	 */
	@Override
	protected void onStop()
	{
		// call parent
		super.onStop();

		// notify of menu exit
		dispatchOnOptionsMenuClosed();
	}

	/**
	 * A first press of MENU while the popup shows closes it. Repeats and other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// skip canceled key event
		if(event.isCanceled())
			return super.onKeyDown(keyCode, event);
		
		// check key code
		if((KeyEvent.KEYCODE_MENU != keyCode) || (0 != event.getRepeatCount()))
			return super.onKeyDown(keyCode, event);

		// dismiss dialog
		dismiss();

		return true;
	}

	/**
	 * BACK inside a sub menu returns to the main menu. Otherwise it closes the dialog as usual.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// skip canceled key event
		if(event.isCanceled())
			return super.onKeyUp(keyCode, event);
		
		// check BACK key code
		if(KeyEvent.KEYCODE_BACK != keyCode)
			return super.onKeyUp(keyCode, event);
		
		// not navigating through sub menu ?
		if(!mMenuAdapter.hasSubMenu())
			return super.onKeyUp(keyCode, event);

		// set back main menu
		setMenuImpl(mMenu);
		
		// handled
		return true;
	}
	
	/**
	 * Opens a sub menu or dispatches the selected item to the owner activity.
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId)
	{
		// get selected menuitem
		MenuItem lItem = mMenuAdapter.getItem(aPosition);

		// check enabled status
		if(!lItem.isEnabled())
			return;
		
		// submenu?
		if(lItem.hasSubMenu() && lItem.getSubMenu().hasVisibleItems())
		{
			// update visible menu
			setMenuImpl(lItem.getSubMenu());
		}
		else
		{
			// checkable item?
			if(lItem.isCheckable())
				lItem.setChecked(!lItem.isChecked());

			// notify of item selection
			dispatchOnOptionsItemSelected(lItem);

			// close popup menu
			dismiss();
		}
	}
	
	public void setMenu(Menu aMenu)
	{
		setMenuImpl(aMenu);
	}
	
	/**
	 * mMenu keeps only the top-level menu, so BACK can return to it after a sub menu was shown.
	 */
	private void setMenuImpl(Menu aMenu)
	{
		// save menu reference
		if(!(aMenu instanceof SubMenu))
			mMenu = aMenu;
		
		// fill menu adapter
		mMenuAdapter.setMenu(aMenu);
		
		// scroll list up
		if(null != lvList)
			lvList.setSelectionFromTop(0, 0);
	}

	private void dispatchOnOptionsMenuClosed()
	{
		// get activity
		Activity lActivity = mMenuOwner.get();
		if(null != lActivity)
			lActivity.onOptionsMenuClosed(mMenu);
	}
	
	private void dispatchOnOptionsItemSelected(MenuItem aItem)
	{
		// get activity
		Activity lActivity = mMenuOwner.get();
		if(null != lActivity)
			lActivity.onOptionsItemSelected(aItem);
	}
}
