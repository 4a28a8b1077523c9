package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.CheckedTextView;

import com.mayer.esale.R;

import helpers.ContextCompat;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * MenuAdapter is specialized for list adapter with menu items. It support sub
 * menus navigation.
 */
public final class MenuAdapter extends BindingAdapter<MenuItem>
{
	/**
	 * Sub-menu icon.
	 */
	protected Drawable mExpandIcon;
	/**
	 * Current menu.
	 */
	protected Menu mMenu;

	/**
	 * Constructor.
	 *
	 * @param context  Context.
	 */
	public MenuAdapter(final Context context)
	{
		super(context, R.layout.menu_item, new ArrayList<MenuItem>(10));
		// Loaded once and shared by every row that has visible sub-items.
		mExpandIcon = ContextCompat.getDrawable(this.mContext, R.drawable.ic_more);
	}

	/**
	 * Return's true if menu has sub menu.
	 *
	 * @return True is menu has sub menu.
	 */
	public boolean hasSubMenu()
	{
		// True only while a SubMenu is shown. It is false for a root menu or when no menu is set.
		return (mMenu instanceof SubMenu);
	}

	/**
	 * Gets the id of the menu item at the specified position.
	 * @param position The position of the item within the adapter's data set.
	 *
	 * @return  The menu item id, or -1 if there are no items.
	 */
	@Override
	public long getItemId(final int position)
	{
		final List<MenuItem> menuItems = mObjects;
		// Position must be within the visible items, or the list lookup throws.
		return menuItems != null ? menuItems.get(position).getItemId() : -1;
	}

	/**
	 * Sets the menu to adapter. If <code>null</code> is passed, the items
	 * are cleared and the data set is invalidated.
	 *
	 * @param menu  Menu or {@link SubMenu} to display.
	 */
	public void setMenu(final Menu menu)
	{
		mMenu = menu;
		final List<MenuItem> menuItems = mObjects;
		menuItems.clear();
		if (mMenu != null)
		{
			final int count = mMenu.size();
			for (int i = 0; i < count; ++i)
			{
				final MenuItem item = mMenu.getItem(i);
				// Hidden items are skipped, so adapter positions count visible items only and
				// differ from indices in the menu.
				if (item.isVisible()) menuItems.add(item);
			}
			notifyDataSetChanged();
		}
		else notifyDataSetInvalidated();
	}

	@Override
	protected Binder<MenuItem> createBinder(final View view)
	{
		return new MenuItemBinder(view);
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids come from MenuItem.getItemId, so they are stable only if the visible items have
		// distinct ids.
		return true;
	}

	/**
	 * Binder for menu items.
	 */
	private final class MenuItemBinder implements Binder<MenuItem>
	{
		private WeakReference<CheckedTextView> mTextView;

		public MenuItemBinder(final View view)
		{
			mTextView = new WeakReference<CheckedTextView>((CheckedTextView)view);
		}

		@Override
		public void bind(final MenuItem item)
		{
			final CheckedTextView view = mTextView.get();
			if (view == null)
				return;

			// The expand arrow is shown only when the sub menu has something visible to navigate
			// to.
			final boolean hasSubMenu = item.hasSubMenu() && item.getSubMenu().hasVisibleItems();
			view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, hasSubMenu ? mExpandIcon : null, null);

			if (item.isCheckable())
			{
				view.setCheckMarkDrawable(ContextCompat.getDrawable(mContext,
				    isExclusiveCheckable(item) ? R.drawable.btn_radio_holo_light : R.drawable.btn_check_holo_light));
				view.setChecked(item.isChecked());
			}
			else
			{
				// Both are reset because views are recycled, and a previous item's check mark
				// would otherwise remain.
				view.setCheckMarkDrawable(null);
				view.setChecked(false);
			}
			view.setText(item.getTitle());
			view.setEnabled(item.isEnabled());
		}

		private boolean isExclusiveCheckable(final MenuItem item)
		{
			try
			{
				// Called by reflection on the concrete item class. getDeclaredMethod does not
				// search superclasses, and any failure falls back to a checkbox instead of a radio
				// button.
				final Method method = item.getClass().getDeclaredMethod("isExclusiveCheckable");
				return (Boolean)method.invoke(item);
			}
			catch (final InvocationTargetException e)
			{
				e.getCause().printStackTrace();
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
	}
}
