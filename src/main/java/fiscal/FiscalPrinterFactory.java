/*
 * Picks the driver by protocol: 0 gives FiscalPrinterNovitus and 1 gives FiscalPrinterPosnet. It
 * returns null when preferences are missing, intface is 0, or the protocol is unknown.
 */
package fiscal;

import android.content.Context;

public final class FiscalPrinterFactory
{
	public static FiscalPrinter create (Context context, FiscalPreferences preferences)
	{
		if (preferences == null || preferences.intface == 0) return null;

		switch (preferences.protocol)
		{
			case 0:
				return new FiscalPrinterNovitus (context, preferences);
			case 1:
				return new FiscalPrinterPosnet (context, preferences);
			default:
				return null;
		}
	}
}
