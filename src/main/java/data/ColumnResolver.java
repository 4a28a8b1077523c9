/*
 * Looks up a display label for a database column in the app's string resources. The key is built
 * as column_<table>_<column> and lowercased with the US locale, so "Klienci" and "Nip" give
 * column_klienci_nip. The US locale keeps the result independent of the device language, for
 * example Turkish dotted i. A missing resource returns null rather than throwing.
 */
package data;

import android.content.Context;
import android.content.res.Resources;

import helpers.StringFormatter;

import java.util.Locale;

public final class ColumnResolver
{
	private String mPackage;

	private Resources mResources;

	private StringFormatter mFormatter;

	public ColumnResolver(Context context)
	{
		this(context.getResources(), context.getPackageName());
	}

	public ColumnResolver(Resources resources, String packageName)
	{
		this.mPackage = packageName;
		this.mResources = resources;
		this.mFormatter = new StringFormatter();
	}

	public String getName(String table, String name)
	{
		if (table == null) throw new IllegalArgumentException("Table is null");
		if (name == null) throw new IllegalArgumentException("Column is null");

		final String key = mFormatter.format("column_%s_%s", table, name).toLowerCase(Locale.US);
		// getIdentifier returns 0 when no string resource has this name.
		final int resId = mResources.getIdentifier(key, "string", mPackage);

		// Zasób został znaleziony?
		if (resId != 0) return mResources.getString(resId);

		return null;
	}

}
