/*
 * Wraps the system clipboard service obtained once at construction, so setText simply replaces the
 * clipboard's current text.
 */
package helpers;

import android.content.Context;
import android.text.ClipboardManager;

public final class Clipboard
{
	private ClipboardManager mService;
	
	@SuppressWarnings("deprecation")
	public Clipboard(Context aContext)
	{
		mService = (ClipboardManager) aContext.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void setText(CharSequence aText)
	{
		mService.setText(aText);
	}
}
