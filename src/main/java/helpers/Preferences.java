/*
 * Reads and writes the app's settings in the shared preferences file named settings, turning flat
 * keys into settings objects for the printer, fiscal printer, barcode reader, table layouts,
 * filters, discounts and barcode formats, and writing them back. An instance holds one
 * SharedPreferences handle and one editor that its setters share. Setters put their values and
 * then commit through the private apply helper, which picks apply or commit by platform level. FTP
 * settings are handled by static methods against a separate per-profile file, with the shared file
 * as a read fallback. Key names come from the nested constant classes, and layout and filter keys
 * are built from patterns using the table name and a suffix.
 */
package helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import barcode.BarcodeFormat;
import barcode.BarcodePreferences;
import barcode.BarcodeReaderModel;

import data.DatabaseFilter;
import data.DiscountType;
import data.FtpPreferences;
import data.LayoutPreferences;

import fiscal.FiscalPreferences;

import io.FilePath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import print.PrinterCommand;
import print.PrinterModel;
import print.PrinterPreferences;

public final class Preferences {

	/**
	 * Handle to the multi-process settings file; every getter of an instance reads through it.
	 */
	private SharedPreferences mPrefs;

	/**
	 * Created once and reused by every instance setter; each setter that writes ends with apply,
	 * so its puts are committed together.
	 */
	private SharedPreferences.Editor mEditor;

	public Preferences(Context context) {
		// MODE_MULTI_PROCESS asks the platform to reload the file when another process may have
		// changed it, so reads across processes see fresh values.
		mPrefs = context.getSharedPreferences("settings", Context.MODE_MULTI_PROCESS);
		mEditor = mPrefs.edit();
	}

	/**
	 * A printer counts as configured when its stored interface value is anything but 0; 0 is also
	 * what an unset key yields, so a fresh install reports no printer.
	 */
	public boolean hasPrinter() {
		final int result;

		result = mPrefs.getInt(Preferences.Printer.INTERFACE, 0);

		return (result != 0);
	}

	/**
	 * Same rule as hasPrinter, applied to the fiscal printer's interface key.
	 */
	public boolean hasFiscalPrinter() {
		final int result;

		result = mPrefs.getInt(Preferences.Fiscal.INTERFACE, 0);

		return (result != 0);
	}

	/**
	 * Yields an empty string rather than null when no device name was stored; setDeviceName also
	 * stores an empty string for null.
	 */
	public String getDeviceName() {
		final String result;

		result = mPrefs.getString(Preferences.Settings.DEVICE, "");

		return result;
	}

	/**
	 * Returns the stored region exactly as LocaleUtils parses it, which getRegion then completes;
	 * a missing key is passed to toLocale as an empty string.
	 */
	public Locale getRawRegion() {
		return LocaleUtils.toLocale(mPrefs.getString(Preferences.Settings.REGION, ""));
	}

	/**
	 * Builds a usable locale through three fallbacks: a missing or root region gives the system
	 * default, a null default gives Locale.US, and a locale with no country gets one from
	 * LocaleUtils.getDefaultCountry for its language. For example, a stored region holding only
	 * the language code "de" has an empty country, so the result becomes a new Locale of "de" plus
	 * whatever country getDefaultCountry returns for "de".
	 */
	public Locale getRegion() {
		Locale result;

		result = getRawRegion();
		if (result == null || LocaleUtils.ROOT.equals(result))
			result = Locale.getDefault();
		if (result == null)
			result = Locale.US;
		if (TextUtils.isEmpty(result.getCountry()))
			result = new Locale(result.getLanguage(), LocaleUtils.getDefaultCountry(result.getLanguage()));

		return result;
	}

	public boolean getAutoBackup() {
		final boolean result;

		result = mPrefs.getBoolean(Preferences.Settings.AUTO_BACKUP, false);

		return result;
	}

	public boolean getConstantFilterInput() {
		final boolean result;

		result = mPrefs.getBoolean(Preferences.Settings.CONSTANT_FILTER_INPUT, false);

		return result;
	}
	
	public boolean getGrossPrices() {
		final boolean result;

		result = mPrefs.getBoolean(Preferences.Settings.GROSS_PRICES, false);

		return result;
	}

	/**
	 * Unlike the other flags here, this one defaults to true when never stored.
	 */
	public boolean getPriceParams() {
		final boolean result;

		result = mPrefs.getBoolean(Preferences.Settings.PRICE_PARAMS, true);

		return result;
	}

	public boolean getShowEntityCodes() {
		final boolean result;

		result = mPrefs.getBoolean(Preferences.Settings.SHOW_ENTITY_CODES, false);

		return result;
	}

	public int getLastRediscountAction() {
		final int result;

		result = mPrefs.getInt(Preferences.Settings.REDISCOUNT_ACTION, 0);

		return result;
	}

	/**
	 * Stored as a long by setUpdateCheckDate; 0 means no check was recorded.
	 */
	public long getUpdateCheckDate() {
		final long result;

		result = mPrefs.getLong(Preferences.Settings.UPDATE_CHECK_DATE, 0);

		return result;
	}

	/**
	 * Falls back to default.dat until setLastDatabase stores a name.
	 */
	public String getLastDatabase() {
		final String result;

		result = mPrefs.getString(Preferences.Settings.DATABASE, "default.dat");

		return result;
	}

	/**
	 * The default is the product formats joined with commas, the same shape setBarcodeFormats
	 * writes and getBarcodeFormats splits.
	 */
	public String getRawBarcodeFormats() {
		final String result;

		result = mPrefs.getString(Preferences.Barcode.FORMATS, TextUtils.join(",", BarcodeFormat.PRODUCT_FORMATS));

		return result;
	}

	/**
	 * Rebuilds a table's layout from six keys formed from the Layout patterns with the table name
	 * and a suffix such as fields or seek. The column list is split on commas with surrounding
	 * spaces ignored, so "A , B,C" yields A, B and C. With no stored list, the LayoutPreferences
	 * defaults supply the columns and the seek, group and order columns.
	 */
	public LayoutPreferences getLayoutPreferences(String table) {
		LayoutPreferences result;
		StringFormatter builder;
		String columns;

		builder = new StringFormatter();

		result = new LayoutPreferences(table);

		columns = mPrefs.getString(builder.format(Preferences.Layout.FIELDS, table, "fields"), null);
		// Stored document layouts may still refer to the client name column by its plain name
		if (columns != null && "DOKUMENTY".equalsIgnoreCase(table))
			columns = columns.replace("NazwaKlienta", "Nazwa1Klienta");

		result.columns = (String[])((columns != null) ? columns.split("\\s*[,]\\s*") : LayoutPreferences.getDefaultColumns(table));
		// Once a layout is stored, a missing key is a column left unset, since putString with null
		// removes the key; the defaults apply only to a layout never stored.
		result.seekColumn = mPrefs.getString(builder.format(Preferences.Layout.SEEK, table, "seek"), (columns != null ? null : LayoutPreferences.getDefaultSeekColumn(table)));
		result.groupColumn = mPrefs.getString(builder.format(Preferences.Layout.GROUP, table, "group"), (columns != null ? null : LayoutPreferences.getDefaultGroupColumn(table)));
		result.orderColumn = mPrefs.getString(builder.format(Preferences.Layout.ORDER, table, "ordering"), (columns != null ? null : LayoutPreferences.getDefaultOrderColumn(table)));
		// Direction and multiseek defaults do not depend on whether a layout was stored; multiseek
		// is on unless it was saved as off.
		result.orderDirection = mPrefs.getInt(builder.format(Preferences.Layout.DIRECTION, table, "direction"), LayoutPreferences.getDefaultOrderDirection(table));
		result.multiseekEnabled = mPrefs.getBoolean(builder.format(Preferences.Layout.MULTISEEK, table, "multiseek"), true);

		// setLayoutPreferences joins the columns with TextUtils.join, which writes a null entry as
		// the text null, so this loop turns those entries back into null; a column literally named
		// null would also become null.
		for (int i=0; i < result.columns.length; ++i) {
			if ("null" .equals(result.columns[i]))
				result.columns[i] = null;
		}

		return result;
	}

	/**
	 * Static because it opens its own preferences file rather than the instance's settings file.
	 * For profile "main" the file is ftp_main, and the existence check looks for ftp_main.xml
	 * under the shared preferences path.
	 */
	public static FtpPreferences getFtpPreferences(Context context, String profile) {
		FtpPreferences result;
		SharedPreferences prefs;
		String filename;

		filename = new StringBuilder("ftp_").append(profile).toString();

		// Fall back to the shared settings file when the profile has no own file yet
		if (!FilePath.exists(FilePath.getSharedPreferencesPath(context) + filename + ".xml"))
			filename = "settings";

		prefs = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);

		// Unset keys give a null server, user and password, a directory of "/", empty suffixes,
		// port 21, type 0 and passive mode on.
		result = new FtpPreferences();
		result.server = prefs.getString(Preferences.Ftp.SERVER, null);
		result.altServer = prefs.getString(Preferences.Ftp.ALT_SERVER, null);
		result.user = prefs.getString(Preferences.Ftp.USER, null);
		result.password = prefs.getString(Preferences.Ftp.PASSWORD, null);
		result.directory = prefs.getString(Preferences.Ftp.DIR, "/");
		result.directorySuffix = prefs.getString(Preferences.Ftp.DIR_SUFFIX, "");
		result.deviceSuffix = prefs.getString(Preferences.Ftp.DEVICE_SUFFIX, "");
		result.port = prefs.getInt(Preferences.Ftp.PORT, 21);
		result.type = prefs.getInt(Preferences.Ftp.TYPE, 0);
		result.isPassive = prefs.getBoolean(Preferences.Ftp.PASSIVE, true);

		return result;
	}

	/**
	 * Mirrors setPrinterPreferences key for key. The model is stored as an ordinal and turned back
	 * through PrinterModel.valueOf, and the locale is stored as its string form and parsed by
	 * LocaleUtils.toLocale. An unset page width defaults to 40 and every other number to 0.
	 */
	public PrinterPreferences getPrinterPreferences() {
		final PrinterPreferences result;

		result = new PrinterPreferences();
		result.address = mPrefs.getString(Preferences.Printer.ADDRESS, null);
		result.networkAddress = mPrefs.getString(Preferences.Printer.NETWORK_ADDRESS, null);
		result.channel = mPrefs.getInt(Preferences.Printer.CHANNEL, 0);
		result.networkPort = mPrefs.getInt(Preferences.Printer.PORT, 0);
		result.model = PrinterModel.valueOf(mPrefs.getInt(Preferences.Printer.MODEL, 0));
		result.intface = mPrefs.getInt(Preferences.Printer.INTERFACE, 0);
		result.charset = mPrefs.getString(Preferences.Printer.CHARSET, null);
		result.locale = LocaleUtils.toLocale(mPrefs.getString(Preferences.Printer.LANGUAGE, ""));
		result.footer = mPrefs.getString(Preferences.Printer.FOOTER, null);
		result.separator = mPrefs.getInt(Preferences.Printer.SEPARATOR, 0);
		result.lineSpacing = mPrefs.getInt(Preferences.Printer.LINE_SPACING, 0);
		result.pageHeight = mPrefs.getInt(Preferences.Printer.PAGE_HEIGHT, 0);
		result.pageWidth = mPrefs.getInt(Preferences.Printer.PAGE_WIDTH, 40);
		result.finalFeeds = mPrefs.getInt(Preferences.Printer.FINAL_FEEDS, 0);
		result.delay = mPrefs.getInt(Preferences.Printer.DELAY, 0);
		result.flags = mPrefs.getInt(Preferences.Printer.FLAGS, 0);
		result.secure = mPrefs.getBoolean(Preferences.Printer.SECURE, false);

		return result;
	}

	/**
	 * Collects control byte sequences for each command whose key, the CONTROL_CODE prefix followed
	 * by the command's string form, holds a value; commands with no stored string are left out of
	 * the map rather than mapped to null. Convert.toByteArray turns each string into bytes and is
	 * the counterpart of the Convert.toString call used when saving.
	 */
	public HashMap<PrinterCommand, byte[]> getPrinterCodes() {
		final HashMap<PrinterCommand, byte[]> result;

		result = new HashMap<PrinterCommand, byte[]>(PrinterCommand.values().length);
		for (PrinterCommand code : PrinterCommand.values()) {
			final String string;

			string = mPrefs.getString(Preferences.Printer.CONTROL_CODE + code, null);
			if (string != null)
				result.put(code, Convert.toByteArray(string));
		}

		return result;
	}

	/**
	 * Unlike the printer and barcode settings, secure defaults to true here when never stored.
	 */
	public FiscalPreferences getFiscalPreferences() {
		final FiscalPreferences result;

		result = new FiscalPreferences();
		result.address = mPrefs.getString(Preferences.Fiscal.ADDRESS, null);
		result.networkAddress = mPrefs.getString(Preferences.Fiscal.NETWORK_ADDRESS, null);
		result.channel = mPrefs.getInt(Preferences.Fiscal.CHANNEL, 0);
		result.charset = mPrefs.getString(Preferences.Fiscal.CHARSET, null);
		result.networkPort = mPrefs.getInt(Preferences.Fiscal.PORT, 0);
		result.protocol = mPrefs.getInt(Preferences.Fiscal.PROTOCOL, 0);
		result.intface = mPrefs.getInt(Preferences.Fiscal.INTERFACE, 0);
		result.numberOfCopies = mPrefs.getInt(Preferences.Fiscal.COPIES, 0);
		result.secure = mPrefs.getBoolean(Preferences.Fiscal.SECURE, true);

		return result;
	}

	/**
	 * The reader model is stored as its string form and looked up by that string, with null passed
	 * as the second argument of BarcodeReaderModel.valueOf.
	 */
	public BarcodePreferences getBarcodePreferences() {
		final BarcodePreferences result;

		result = new BarcodePreferences();
		result.address = mPrefs.getString(Preferences.Barcode.ADDRESS, null);
		result.networkAddress = mPrefs.getString(Preferences.Barcode.NETWORK_ADDRESS, null);
		result.model = BarcodeReaderModel.valueOf(mPrefs.getString(Preferences.Barcode.MODEL, null), null);
		result.intface = mPrefs.getInt(Preferences.Barcode.INTERFACE, 0);
		result.channel = mPrefs.getInt(Preferences.Barcode.CHANNEL, 0);
		result.networkPort = mPrefs.getInt(Preferences.Barcode.PORT, 0);
		result.secure = mPrefs.getBoolean(Preferences.Barcode.SECURE, false);

		return result;
	}

	/**
	 * Turns the comma list into format values and skips empty items, so a stored empty string
	 * yields an empty list. If any name makes BarcodeFormat.valueOf throw
	 * IllegalArgumentException, the error is logged and the whole list is replaced by the product
	 * formats, rather than only the bad entry being dropped.
	 */
	public ArrayList<BarcodeFormat> getBarcodeFormats() {
		final String formats;
		final ArrayList<BarcodeFormat> result;

		formats = getRawBarcodeFormats();
		if (formats == null)
			return null;

		{
			final String[] formatArray;

			formatArray = formats.split("\\s*[,]\\s*");

			result = new ArrayList<BarcodeFormat>(formatArray.length);

			try {
				for (String format : formatArray) {
					// Splitting an empty string returns one empty item, and this skip removes it.
					if (TextUtils.isEmpty(format))
						continue;
					result.add(BarcodeFormat.valueOf(format));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				LogFile.log(e);
				result.clear();
				Collections.addAll(result, BarcodeFormat.PRODUCT_FORMATS);
			}
		}

		return result;
	}

	/**
	 * Handles three cases: a key never stored gives every DiscountType in declaration order, an
	 * empty string gives an empty list, and otherwise the comma list of numbers written by
	 * setDiscountSequence is converted with Convert.toInt32Array and mapped through
	 * DiscountType.valueOf. For example, "2,0" yields the type for 2 and then the type for 0.
	 */
	public ArrayList<DiscountType> getDiscountSequence() {
		final ArrayList<DiscountType> result;
		final String sequence;

		sequence = mPrefs.getString(Preferences.Settings.DISCOUNT_SEQUENCE, null);
		if (sequence != null) {
			if (sequence.length() == 0) {
				result = new ArrayList<DiscountType>();
			} else {
				final String[] stringArray;

				stringArray = sequence.split("\\s*[,]\\s*");

				result = new ArrayList<DiscountType>(stringArray.length);

				for (int value : Convert.toInt32Array(stringArray))
					result.add(DiscountType.valueOf(value));
			}
		} else {
			result = new ArrayList<DiscountType>(DiscountType.values().length);
			Collections.addAll(result, DiscountType.values());
		}

		return result;
	}

	/**
	 * Reads up to five filter slots, 0 to 4, for the table. A slot counts only if its column key
	 * exists, and gaps are skipped, so stored slots 0 and 3 give a two-item list. The expression
	 * may be null, while mode and type default to 0.
	 */
	public ArrayList<DatabaseFilter> getFilters(String table) {
		final ArrayList<DatabaseFilter> result;

		result = new ArrayList<DatabaseFilter>(6);

		{
			DatabaseFilter filter;
			StringFormatter builder;
			String preference;

			builder = new StringFormatter();

			for (int i=0; i < 5; ++i) {
				// The Filter constants share one pattern, so the final suffix argument is what
				// separates the column, expression, mode and type keys of a slot.
				preference = mPrefs.getString(builder.format(Preferences.Filter.COLUMN, table, i, "column"), null);
				if (preference == null)
					continue;

				filter = new DatabaseFilter();
				filter.table = table;
				filter.column = preference;
				filter.expression = mPrefs.getString(builder.format(Preferences.Filter.EXPRESSION, table, i, "expression"), null);
				filter.mode = mPrefs.getInt(builder.format(Preferences.Filter.MODE, table, i, "mode"), 0);
				filter.type = mPrefs.getInt(builder.format(Preferences.Filter.TYPE, table, i, "type"), 0);

				result.add(filter);
			}
		}

		return result;
	}

	/**
	 * Null becomes an empty string, matching the empty default of getDeviceName.
	 */
	public void setDeviceName(CharSequence deviceName) {
		mEditor.putString(Preferences.Settings.DEVICE, (deviceName != null) ? deviceName.toString() : "");

		apply(mEditor);
	}

	/**
	 * Stores Locale.toString, for example de_DE, which getRawRegion parses back; null stores an
	 * empty string, which getRegion replaces with the default.
	 */
	public void setRegion(Locale region) {
		mEditor.putString(Preferences.Settings.REGION, (region != null) ? region.toString() : "");

		apply(mEditor);
	}

	public void setAutoBackup(boolean autoBackup) {
		mEditor.putBoolean(Preferences.Settings.AUTO_BACKUP, autoBackup);

		apply(mEditor);
	}

	public void setConstantFilterInput(boolean constantFilterInput) {
		mEditor.putBoolean(Preferences.Settings.CONSTANT_FILTER_INPUT, constantFilterInput);

		apply(mEditor);
	}

	public void setGrossPrices(boolean grossPrices) {
		mEditor.putBoolean(Preferences.Settings.GROSS_PRICES, grossPrices);

		apply(mEditor);
	}

	public void setPriceParams(boolean priceParams) {
		mEditor.putBoolean(Preferences.Settings.PRICE_PARAMS, priceParams);

		apply(mEditor);
	}

	public void setShowEntityCodes(boolean showEntityCodes) {
		mEditor.putBoolean(Preferences.Settings.SHOW_ENTITY_CODES, showEntityCodes);

		apply(mEditor);
	}
	
	public void setLastRediscountAction(int action) {
		mEditor.putInt(Preferences.Settings.REDISCOUNT_ACTION, action);

		apply(mEditor);
	}

	public void setUpdateCheckDate(long date) {
		mEditor.putLong(Preferences.Settings.UPDATE_CHECK_DATE, date);

		apply(mEditor);
	}

	public void setLastDatabase(String name) {
		mEditor.putString(Preferences.Settings.DATABASE, name);

		apply(mEditor);
	}

	/**
	 * Writes the same six keys that getLayoutPreferences reads. Null entries in columns are joined
	 * as the text null and restored by the reader. A null seek, group or order column leaves its
	 * key absent, and because the fields key is present, the reader then treats that column as
	 * unset rather than defaulted.
	 */
	public void setLayoutPreferences(LayoutPreferences preferences) {
		String table;
		StringFormatter builder;

		builder = new StringFormatter();
		table = preferences.table;

		mEditor.putString(builder.format(Preferences.Layout.FIELDS, table, "fields"), TextUtils.join(",", preferences.columns));
		mEditor.putString(builder.format(Preferences.Layout.SEEK, table, "seek"), preferences.seekColumn);
		mEditor.putString(builder.format(Preferences.Layout.GROUP, table, "group"), preferences.groupColumn);
		mEditor.putString(builder.format(Preferences.Layout.ORDER, table, "ordering"), preferences.orderColumn);
		mEditor.putInt(builder.format(Preferences.Layout.DIRECTION, table, "direction"), preferences.orderDirection);
		mEditor.putBoolean(builder.format(Preferences.Layout.MULTISEEK, table, "multiseek"), preferences.multiseekEnabled);

		apply(mEditor);
	}

	/**
	 * Always writes to the profile's own ftp_ file and never to settings, so after the first save
	 * getFtpPreferences stops falling back to the shared file for this profile. It uses a fresh
	 * editor rather than an instance's, which lets it be static.
	 */
	public static void setFtpPreferences(Context context, FtpPreferences preferences, String profile) {
		SharedPreferences.Editor editor;

		editor = context.getSharedPreferences(new StringBuilder("ftp_").append(profile).toString(), Context.MODE_MULTI_PROCESS).edit();

		editor.putString(Preferences.Ftp.SERVER, preferences.server);
		editor.putString(Preferences.Ftp.ALT_SERVER, preferences.altServer);
		editor.putString(Preferences.Ftp.USER, preferences.user);
		editor.putString(Preferences.Ftp.PASSWORD, preferences.password);
		editor.putString(Preferences.Ftp.DIR, preferences.directory);
		editor.putString(Preferences.Ftp.DIR_SUFFIX, preferences.directorySuffix);
		editor.putString(Preferences.Ftp.DEVICE_SUFFIX, preferences.deviceSuffix);
		editor.putInt(Preferences.Ftp.PORT, preferences.port);
		editor.putInt(Preferences.Ftp.TYPE, preferences.type);
		editor.putBoolean(Preferences.Ftp.PASSIVE, preferences.isPassive);

		apply(editor);
	}

	/**
	 * A null model is stored as ordinal 0 and a null locale as an empty string, so reading back
	 * yields PrinterModel.valueOf(0) and whatever toLocale makes of an empty string.
	 */
	public void setPrinterPreferences(PrinterPreferences preferences) {
		mEditor.putString(Preferences.Printer.ADDRESS, preferences.address);
		mEditor.putString(Preferences.Printer.NETWORK_ADDRESS, preferences.networkAddress);
		mEditor.putInt(Preferences.Printer.CHANNEL, preferences.channel);
		mEditor.putInt(Preferences.Printer.PORT, preferences.networkPort);
		mEditor.putInt(Preferences.Printer.MODEL, (preferences.model != null) ? preferences.model.ordinal() : 0);
		mEditor.putInt(Preferences.Printer.INTERFACE, preferences.intface);
		mEditor.putString(Preferences.Printer.CHARSET, preferences.charset);
		mEditor.putString(Preferences.Printer.LANGUAGE, (preferences.locale != null) ? preferences.locale.toString() : "");
		mEditor.putString(Preferences.Printer.FOOTER, preferences.footer);
		mEditor.putInt(Preferences.Printer.SEPARATOR, preferences.separator);
		mEditor.putInt(Preferences.Printer.LINE_SPACING, preferences.lineSpacing);
		mEditor.putInt(Preferences.Printer.PAGE_HEIGHT, preferences.pageHeight);
		mEditor.putInt(Preferences.Printer.PAGE_WIDTH, preferences.pageWidth);
		mEditor.putInt(Preferences.Printer.FINAL_FEEDS, preferences.finalFeeds);
		mEditor.putInt(Preferences.Printer.DELAY, preferences.delay);
		mEditor.putInt(Preferences.Printer.FLAGS, preferences.flags);
		mEditor.putBoolean(Preferences.Printer.SECURE, preferences.secure);

		apply(mEditor);
	}

	/**
	 * Replaces the whole set of stored control codes. For every command, a non-null byte array is
	 * stored as text, and a missing key or null value removes that command's key. A null map
	 * removes the key of every command. All changes are applied together at the end.
	 */
	public void setPrinterCodes(HashMap<PrinterCommand, byte[]> controlCodes) {
		if (controlCodes != null) {
			final PrinterCommand[] keys;

			keys = PrinterCommand.values();

			for (PrinterCommand code : keys) {
				final String preferenceCode;

				preferenceCode = Preferences.Printer.CONTROL_CODE + code;

				if (controlCodes.containsKey(code)) {
					final byte[] bytes;

					bytes = controlCodes.get(code);
					if (bytes != null) {
						mEditor.putString(preferenceCode, Convert.toString(bytes));
					} else {
						mEditor.remove(preferenceCode);
					}
				} else {
					mEditor.remove(preferenceCode);
				}
			}
		} else {
			for (PrinterCommand code : PrinterCommand.values())
				mEditor.remove(Preferences.Printer.CONTROL_CODE + code);
		}

		apply(mEditor);
	}

	/**
	 * Writes the keys getFiscalPreferences reads; the stored interface is also what
	 * hasFiscalPrinter tests.
	 */
	public void setFiscalPreferences(FiscalPreferences preferences) {
		mEditor.putString(Preferences.Fiscal.ADDRESS, preferences.address);
		mEditor.putString(Preferences.Fiscal.NETWORK_ADDRESS, preferences.networkAddress);
		mEditor.putInt(Preferences.Fiscal.CHANNEL, preferences.channel);
		mEditor.putString(Preferences.Fiscal.CHARSET, preferences.charset);
		mEditor.putInt(Preferences.Fiscal.PORT, preferences.networkPort);
		mEditor.putInt(Preferences.Fiscal.PROTOCOL, preferences.protocol);
		mEditor.putInt(Preferences.Fiscal.INTERFACE, preferences.intface);
		mEditor.putInt(Preferences.Fiscal.COPIES, preferences.numberOfCopies);
		mEditor.putBoolean(Preferences.Fiscal.SECURE, preferences.secure);

		apply(mEditor);
	}

	/**
	 * A null model leaves no stored model, so reading back passes null as the name to
	 * BarcodeReaderModel.valueOf.
	 */
	public void setBarcodePreferences(BarcodePreferences preferences) {
		mEditor.putString(Preferences.Barcode.ADDRESS, preferences.address);
		mEditor.putString(Preferences.Barcode.NETWORK_ADDRESS, preferences.networkAddress);
		mEditor.putString(Preferences.Barcode.MODEL, (preferences.model != null) ? preferences.model.toString() : null);
		mEditor.putInt(Preferences.Barcode.INTERFACE, preferences.intface);
		mEditor.putInt(Preferences.Barcode.CHANNEL, preferences.channel);
		mEditor.putInt(Preferences.Barcode.PORT, preferences.networkPort);
		mEditor.putBoolean(Preferences.Barcode.SECURE, preferences.secure);

		apply(mEditor);
	}

	/**
	 * Writes each format's string form separated by commas with no spaces, so two formats A and B
	 * give "A,B". Null or an empty list stores an empty string, which getBarcodeFormats reads as
	 * an empty list rather than as the product-format default.
	 */
	public void setBarcodeFormats(ArrayList<BarcodeFormat> formats) {
		if (formats != null && !formats.isEmpty()) {
			final StringBuilder builder;

			builder = new StringBuilder(120);

			for (int i=0, max=formats.size(); i < max; ++i) {
				if (i != 0)
					builder.append(',');
				builder.append(formats.get(i));
			}

			mEditor.putString(Preferences.Barcode.FORMATS, builder.toString());
		} else {
			mEditor.putString(Preferences.Barcode.FORMATS, "");
		}

		apply(mEditor);
	}

	/**
	 * Stores ordinals rather than names, so reordering the DiscountType constants changes what
	 * saved sequences mean. Each ordinal is followed by a comma and the last comma is cut off, so
	 * ordinals 2 and 0 give "2,0". Null or empty input stores an empty string, which reads back as
	 * an empty list, unlike a never-stored key, which gives all types.
	 */
	public void setDiscountSequence(ArrayList<DiscountType> sequence) {
		if (sequence != null && !sequence.isEmpty()) {
			final StringBuilder builder;

			builder = new StringBuilder(120);

			for (DiscountType type : sequence) {
				builder.append(type.ordinal());
				builder.append(',');
			}

			builder.setLength(builder.length() - 1);

			mEditor.putString(Preferences.Settings.DISCOUNT_SEQUENCE, builder.toString());
		} else {
			mEditor.putString(Preferences.Settings.DISCOUNT_SEQUENCE, "");
		}

		apply(mEditor);
	}

	/**
	 * Null or empty input returns without touching storage, so the previous filters stay. Each
	 * filter gets its slot index from its list position, starting at 0, under its own table name.
	 * getFilters reads only slots 0 to 4, and slots beyond the list's length are neither written
	 * nor removed here.
	 */
	public void setFilters(ArrayList<DatabaseFilter> filters) {
		if (filters == null || filters.isEmpty())
			return;

		{
			StringFormatter builder;
			int index;

			builder = new StringFormatter();
			index = 0;

			for (DatabaseFilter filter : filters) {
				mEditor.putString(builder.format(Preferences.Filter.EXPRESSION, filter.table, index, "expression"), filter.expression);
				mEditor.putString(builder.format(Preferences.Filter.COLUMN, filter.table, index, "column"), filter.column);
				mEditor.putInt(builder.format(Preferences.Filter.TYPE, filter.table, index, "type"), filter.type);
				mEditor.putInt(builder.format(Preferences.Filter.MODE, filter.table, index, "mode"), filter.mode);

				++index;
			}
		}

		apply(mEditor);
	}

	/**
	 * Listeners are registered on the instance's handle; SharedPreferences holds them weakly, so a
	 * caller must keep its own reference for callbacks to keep arriving.
	 */
	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPrefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * apply, available from API level 9, updates memory at once and writes to disk in the
	 * background; older platforms use the synchronous commit instead. TargetApi only silences the
	 * lint check for the guarded call.
	 */
	@TargetApi(9)
	private static void apply(SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/**
	 * Key names for general settings in the settings file; the private constructor keeps this a
	 * constant holder.
	 */
	public static final class Settings {

		public static final String DEVICE = "Settings.device";

		public static final String REGION = "Settings.region";

		public static final String GROSS_PRICES = "Settings.gross-prices";

		public static final String AUTO_BACKUP = "Settings.auto-backup";

		public static final String SHOW_ENTITY_CODES = "Settings.show-entity-codes";

		public static final String CONSTANT_FILTER_INPUT = "Settings.constant-filter-input";

		public static final String PRICE_PARAMS = "Settings.price-params";

		public static final String REDISCOUNT_ACTION = "Settings.rediscount-action";

		public static final String DISCOUNT_SEQUENCE = "Settings.discount-sequence";

		public static final String DATABASE = "Settings.database";

		public static final String UPDATE_CHECK_DATE = "Settings.update-check-date";

		private Settings() {

		}

	}

	/**
	 * Keys of the barcode reader settings; FORMATS holds the comma list of format names.
	 */
	public static final class Barcode {

		public static final String ADDRESS = "Barcode.address";

		public static final String NETWORK_ADDRESS = "Barcode.network-address";

		public static final String MODEL = "Barcode.model";

		public static final String INTERFACE = "Barcode.interface";

		public static final String CHANNEL = "Barcode.channel";

		public static final String PORT = "Barcode.port";

		public static final String SECURE = "Barcode.secure";

		public static final String FORMATS = "Barcode.formats";

		private Barcode() {

		}

	}

	/**
	 * Printer keys; CONTROL_CODE is a prefix that gets each command's string form appended, giving
	 * one key per command.
	 */
	public static final class Printer {

		public static final String ADDRESS = "Printer.address";

		public static final String NETWORK_ADDRESS = "Printer.network-address";

		public static final String CHANNEL = "Printer.channel";

		public static final String PORT = "Printer.port";

		public static final String MODEL = "Printer.model";

		public static final String INTERFACE = "Printer.interface";

		public static final String CHARSET = "Printer.charset";

		public static final String LANGUAGE = "Printer.language";

		public static final String FOOTER = "Printer.footer";

		public static final String SEPARATOR = "Printer.separator";

		public static final String LINE_SPACING = "Printer.line-spacing";

		public static final String PAGE_HEIGHT = "Printer.page-height";

		public static final String PAGE_WIDTH = "Printer.page-width";

		public static final String FINAL_FEEDS = "Printer.final-feeds";

		public static final String DELAY = "Printer.delay";

		public static final String FLAGS = "Printer.flags";

		public static final String SECURE = "Printer.secure";

		public static final String CONTROL_CODE = "Printer.control-code.";

		private Printer() {

		}

	}

	/**
	 * Fiscal printer keys, read and written as a group with FiscalPreferences.
	 */
	public static final class Fiscal {

		public static final String ADDRESS = "Fiscal.address";

		public static final String NETWORK_ADDRESS = "Fiscal.network-address";

		public static final String INTERFACE = "Fiscal.interface";

		public static final String CHANNEL = "Fiscal.channel";

		public static final String CHARSET = "Fiscal.charset";

		public static final String PORT = "Fiscal.port";

		public static final String PROTOCOL = "Fiscal.protocol";

		public static final String SECURE = "Fiscal.secure";

		public static final String COPIES = "Fiscal.copies";

		private Fiscal() {

		}

	}

	/**
	 * FTP keys, stored in a per-profile ftp_ file or read from the settings file as a fallback.
	 */
	public static final class Ftp {

		public static final String SERVER = "Ftp.server";

		public static final String ALT_SERVER = "Ftp.alt-server";

		public static final String USER = "Ftp.user";

		public static final String PASSWORD = "Ftp.password";

		public static final String DIR = "Ftp.dir";

		public static final String DIR_SUFFIX = "Ftp.dir-suffix";

		public static final String DEVICE_SUFFIX = "Ftp.device-suffix";

		public static final String PORT = "Ftp.port";

		public static final String TYPE = "Ftp.type";

		public static final String PASSIVE = "Ftp.passive";

		private Ftp() {

		}

	}

	/**
	 * All four constants are the same pattern with slots for table, index and suffix; the suffix
	 * passed by getFilters and setFilters is what distinguishes them.
	 */
	public static final class Filter {

		public static final String EXPRESSION = "Filter.%s.%d.%s";

		public static final String COLUMN = "Filter.%s.%d.%s";

		public static final String TYPE = "Filter.%s.%d.%s";

		public static final String MODE = "Filter.%s.%d.%s";

		private Filter() {

		}

	}

	/**
	 * Same scheme as Filter but without the index: a table and a suffix, where the suffixes are
	 * fields, seek, group, ordering, direction and multiseek.
	 */
	public static final class Layout {

		public static final String FIELDS = "Layout.%s.%s";

		public static final String SEEK = "Layout.%s.%s";

		public static final String GROUP = "Layout.%s.%s";

		public static final String ORDER = "Layout.%s.%s";

		public static final String DIRECTION = "Layout.%s.%s";

		public static final String MULTISEEK = "Layout.%s.%s";

		private Layout() {

		}

	}

}
