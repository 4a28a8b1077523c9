package framework;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

public abstract class BaseDialog extends Dialog
{
	protected Context mContext;
	protected Resources mResources;

	public BaseDialog(Context aContext)
	{
		this(aContext, 0);
	}

	/**
	 * A theme of 0 is resolved from R.attr.dialogTheme of the context's theme.
	 */
	public BaseDialog(Context aContext, int aTheme)
	{
		super(aContext, getDialogTheme(aContext, aTheme));
		
		// Read from the dialog rather than the argument, so resources come from the themed
		// context.
		mContext = getContext();
		mResources = mContext.getResources();
	}

	/**
	 * The title and its divider are hidden when no title is set, so an untitled dialog shows no
	 * empty header.
	 */
	@Override
	protected void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);

		// get title view
		View vTitle = findViewById(android.R.id.title);
		if(null != vTitle)
		{
			// modify title style
			vTitle.setMinimumHeight(mResources.getDimensionPixelSize(R.dimen.title_dialog_height));
			vTitle.setPadding(0, 0, 0, 0);

			// modify text view
			if(vTitle instanceof TextView)
				((TextView)vTitle).setGravity(Gravity.CENTER);
			
			// hide spacing when title is missing
			if(null == getTitle())
				vTitle.setVisibility(View.GONE);
			
			// id resource name: android/res/values/symbols.xml
			String lResourceName = ("android:id/titleDivider");

			// get id resource
			int lResId = mResources.getIdentifier(lResourceName, null, null);
			// getIdentifier returns 0 when the name is unknown, and then the divider is left as it
			// is.
			if(0 != lResId)
			{
				// get divider view
				View vDivider = findViewById(lResId);
				if(null != vDivider)
					vDivider.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Read from the window attributes, where a title that was never set is null.
	 */
	public CharSequence getTitle()
	{
		return getWindow().getAttributes().getTitle();
	}

	/**
	 * Sets the title and hides the title view when it is null.
	 * 
	 * @see android.app.Dialog#setTitle(java.lang.CharSequence)
	 */
	@Override
	public void setTitle(CharSequence aTitle)
	{
		// call parent
		super.setTitle(aTitle);

		// get title view
		View vTitle = findViewById(android.R.id.title);
		if(null != vTitle)
			vTitle.setVisibility((null != aTitle) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Resolves the dialog theme from the current theme when none is given.
	 */
	private static int getDialogTheme(Context aContext, int aTheme)
	{
		// build resources theme ID?
		if(0 == aTheme)
		{
			// create object
			TypedValue value = new TypedValue();
			aContext.getTheme().resolveAttribute(R.attr.dialogTheme, value, true);

			// save received theme
			aTheme = value.resourceId;
		}

		return aTheme;
	}
}
