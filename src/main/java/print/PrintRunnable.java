/*
 * Turns a printable object (a document, a pool of documents, a report, one report line's details,
 * or a test page when none is set) into a temporary file of text and printer codes. It then copies
 * that file to external storage or streams it to a TCP or Bluetooth printer once per copy.
 * Composition runs through append and appendLine, which track the current column in mChars scaled
 * by mCharScale and count lines for page footers. Tables go through appendTableLine, using column
 * widths that the layout methods store in shared fields before the print methods read them.
 * Preferences must be set before run, and between copies run waits on this object for a notify.
 */
package print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import bluetooth.BluetoothChannel;
import bluetooth.BluetoothUtils;

import charset.Charsets;

import com.mayer.esale.R;

import data.Client;
import data.ColumnResolver;
import data.Company;
import data.Database;
import data.Document;
import data.DocumentEntity;
import data.DocumentPool;
import data.DocumentType;
import data.Item;
import data.Merchandise;
import data.Report;
import data.ReportItem;
import data.Settlement;
import data.TaxTable;

import helpers.Calculations;
import helpers.CurrencyRepresentation;
import helpers.CursorUtils;
import helpers.DateTime;
import helpers.License;
import helpers.LocaleUtils;
import helpers.LogFile;
import helpers.Profile;
import helpers.StringFormatter;
import helpers.StringUtils;

import io.FilePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class PrintRunnable implements Runnable
{
	/**
	 * Line terminator for every printed line; append measures text without it and passes the line
	 * end to appendLine so the line is counted for paging.
	 */
	private static final String CR_LF = "\r\n";
	/**
	 * Length of CR_LF, subtracted from a text's length when the text ends with CR_LF.
	 */
	private static final int CR_LF_LEN = 2;
	/**
	 * Written after the page number in appendFooter, returning the carriage and feeding to the
	 * next page.
	 */
	private static final String FF = "\r\f";
	/**
	 * Decimal places for quantities unless mIntegerAmounts asks for none.
	 */
	private static final int AMOUNT_DECIMALS = 3;

	/**
	 * Application context, used later to register and unregister the Bluetooth receiver.
	 */
	private Context mContext;
	private Database mDb;
	private Resources mResources;
	private Profile mProfile;
	private StringFormatter mFormatter;
	private BluetoothAdapter mBluetooth;
	private PrinterPreferences mPreferences;
	/**
	 * Exists only while composeToFile runs; its finally block closes it and sets it back to null.
	 */
	private PrinterWriter mWriter;
	private Printable mPrintable;
	/**
	 * Thread executing run; the report printers poll its interrupt flag to stop early.
	 */
	private Thread mThread;

	/**
	 * Printed at the left of every page footer; its length is taken off the width that the page
	 * number is right-aligned in.
	 */
	private String mJobTitle;
	/**
	 * Decremented after each copy is sent, so after an abort it holds the number of copies not yet
	 * sent.
	 */
	private int mNumberOfCopies;
	private String mCachePath;
	/**
	 * When false, each document and report starts with a centred DEMO banner.
	 */
	private boolean mLicenseValid;
	/**
	 * Chooses item.getRealDiscount() instead of item.discount for the discount column.
	 */
	private boolean mRealDiscounts;
	/**
	 * When true, quantities print with no decimals instead of AMOUNT_DECIMALS.
	 */
	private boolean mIntegerAmounts;
	/**
	 * Column whose value is added in brackets to each merchandise name; the constructor trims the
	 * '+' marker off it.
	 */
	private String mExtraColumn;
	/**
	 * Set when the configured column name ended in '+'; the bracketed value then goes before the
	 * name instead of after it.
	 */
	private boolean mExtraAlignLeft;

	/**
	 * Number of finished pages; the footer prints mPages + 1, and nothing resets it between
	 * documents of a pool, so numbering continues across them.
	 */
	private int mPages;
	/**
	 * Lines written on the current page, counted only when pageHeight is positive and reset to
	 * zero by appendFooter.
	 */
	private int mLines;
	/**
	 * Width already used on the current line, in page columns: each character adds mCharScale, so
	 * ten double-width characters add 20.
	 */
	private double mChars;
	/**
	 * Width of one printed character relative to a normal one: 2.0 for double width, 0.6 for
	 * condensed, 1.0 otherwise. appendStyle changes it only when it actually sends a code.
	 */
	private double mCharScale;
	/**
	 * True when the preferences asked for 132 columns; tables are then printed condensed, with
	 * pageWidth switched to 132 for the table and back to 80 after it.
	 */
	private boolean mCondensed;

	/**
	 * Filled by the set...Layout methods and read by the matching print methods. appendTableLine
	 * needs an alignment for every width, and in every layout here the widths plus one separator
	 * between columns add up to the page width.
	 */
	private int[] mWidths1; // szerokości kolumn pierwszego wiersza tabeli
	private TextAlign[] mAligns1; // wyrównania kolumn pierwszego wiersza tabeli
	/**
	 * Only layouts that split one row over two printed lines assign mWidths2 and mAligns2; the
	 * other layouts leave whatever was there before.
	 */
	private int[] mWidths2; // szerokości kolumn drugiego wiersza tabeli
	private TextAlign[] mAligns2; // wyrównania kolumn drugiego wiersza tabeli

	/**
	 * Registered only while checkBluetoothState waits for the adapter to switch on.
	 */
	private BluetoothReceiver mBluetoothReceiver;
	/**
	 * Receives progress tokens; when it is null, run posts nothing and does not pause between
	 * copies.
	 */
	private Handler mHandler;

	/**
	 * checkBluetoothState waits on this monitor and BluetoothReceiver notifies it.
	 */
	protected final Object mLock = new Object(); // general lock object


	/**
	 * Reads the profile and licence options once here, so later changes to the profile do not
	 * affect this runnable; the handler may be null.
	 */
	public PrintRunnable(Context context, Handler handler)
	{
		mContext = context.getApplicationContext();
		mDb = Database.getSingleton();
		// Opens the shared database singleton with the caller's context before any query runs.
		mDb.open(context);
		mProfile = new Profile(context);
		mResources = context.getResources();
		mBluetooth = BluetoothAdapter.getDefaultAdapter();
		mCachePath = FilePath.getCachePath(context);
		mLicenseValid = License.isValid();
		mRealDiscounts = mProfile.getRealDiscounts();
		mIntegerAmounts = mProfile.getIntegerAmounts();
		mExtraColumn = mProfile.getMerchandiseIdColumn();
		// A configured value such as "code+" becomes column "code" with mExtraAlignLeft true;
		// without a '+' the name is kept and the flag stays false.
		if (mExtraColumn != null)
		{
			mExtraAlignLeft = mExtraColumn.endsWith("+");
			mExtraColumn = StringUtils.trim(mExtraColumn, '+');
		}
		mHandler = handler;
		mBluetoothReceiver = new BluetoothReceiver();
	}

	public void setJobTitle(String title)
	{
		mJobTitle = title;
	}

	/**
	 * A null printable makes composeToFile print the test page.
	 */
	public void setPrintable(Printable printable)
	{
		mPrintable = printable;
	}

	/**
	 * The object passed in is changed, not copied: a width of 132 is rewritten to 80 and
	 * remembered in mCondensed, so the caller also sees 80 afterwards.
	 */
	public void setPreferences(PrinterPreferences preferences)
	{
		mPreferences = preferences;
		if (mPreferences.pageWidth == 132) // 132 znaki drukowane są w trybie CONDENSED na szerokości 80
		{
			mPreferences.pageWidth = 80;
			mCondensed = true;
		}
		else mCondensed = false;
	}

	/**
	 * Zero is allowed; with a printer interface run then still composes the file and opens the
	 * channel but sends no bytes and posts no handler message.
	 */
	public void setNumberOfCopies(int copies)
	{
		if (copies < 0) throw new IllegalArgumentException("numberOfCopies must be greater or equal to zero");
		mNumberOfCopies = copies;
	}

	/**
	 * Runs on a worker thread. The whole job is composed into a cache file before any channel is
	 * opened, so an IOException while building the text ends the job before the printer is
	 * contacted.
	 */
	@Override
	public void run()
	{
		mThread = Thread.currentThread();
		File file = new File(mCachePath, "print.bin");
		ByteChannel out = null;
		FileChannel in = null;
		FileInputStream stream = null;

		try
		{
			composeToFile(file);

			// Checks for cancellation between composing and connecting, because composeToFile does
			// not throw on interrupt.
			if (mThread.isInterrupted()) throw new InterruptedException();

			// Interface 1 never contacts a printer; the finally block still deletes the cache file
			// after the copy.
			if (mPreferences.intface == 1) // zapis do pamięci zewnętrznej
			{
				String externalStoragePath = FilePath.getExternalStoragePath();
				if (externalStoragePath == null) throw new IOException("External storage not found");
				String fileName = externalStoragePath + "com.mayer.esale/print.bin";
				if (!FilePath.copy(file.getPath(), fileName)) throw new IOException("File copy failed");
				if (mHandler != null) mHandler.sendEmptyMessage(R.id.token_printing_complete);
				return;
			}

			out = openChannel();
			// openChannel returns null for any interface other than 2 and 3, which ends here as an
			// IOException and an error token.
			if (out == null) throw new IOException("Could not open channel");
			stream = new FileInputStream(file);
			in = stream.getChannel();

			// Snapshot taken because mNumberOfCopies is decremented inside the loop.
			final int copies = mNumberOfCopies;
			final int last = copies - 1;
			long count = in.size();

			// Pause in milliseconds before the first copy, taken once per job rather than once per
			// copy.
			if (mPreferences.delay > 0) Thread.sleep(mPreferences.delay);

			for (int i = 0; i < copies; i++)
			{
				// An interrupt between copies aborts the remaining ones; copies already sent stay
				// counted off mNumberOfCopies.
				if (mThread.isInterrupted()) throw new InterruptedException();
				// transferTo may move fewer bytes than asked, so the loop resumes from the offset
				// reached: a 1000-byte file sent as 600 then 400 bytes makes the second call start
				// at 600 with 400 requested.
				long sent = 0;
				while (sent < count) sent += in.transferTo(sent, count - sent, out);
				mNumberOfCopies--;
				if (mHandler != null)
				{
					// Every copy except the last posts the next-copy token; the last posts
					// complete.
					mHandler.sendEmptyMessage(i != last ? R.id.token_printing_next_copy : R.id.token_printing_complete);
					// Blocks after every copy, the last included, until other code calls notify on
					// this runnable; an interrupt during the wait ends in the abort branch.
					synchronized (this)
					{
						this.wait();
					}
				}
			}
		}
		catch (ClosedByInterruptException | InterruptedException ex)
		{
			// An interrupt during channel I/O closes the channel and arrives as
			// ClosedByInterruptException, so it is reported as an abort, like an interrupted sleep
			// or wait.
			if (mHandler != null) mHandler.sendEmptyMessage(R.id.token_printing_abort);
		}
		catch (IOException ex)
		{
			// Every other I/O failure is logged and reported as an error. This includes a failed
			// connect, a failed copy and missing storage.
			ex.printStackTrace();
			LogFile.log(ex);
			if (mHandler != null) mHandler.sendEmptyMessage(R.id.token_printing_error);
		}
		finally
		{
			// The file input stream and the channel taken from it are both closed; closing a
			// channel that is already closed does nothing.
			if (out != null)
				try { out.close(); } catch (IOException ex) { }

			if (stream != null)
				try { stream.close(); } catch (IOException ex) { }

			if (in != null)
				try { in.close(); } catch (IOException ex) { }

			// The cache file is removed whether the job finished, was aborted or failed.
			if (file.exists()) file.delete();
		}
	}

	private String getString(final int resourceId)
	{
		return mResources.getString(resourceId);
	}

	/**
	 * Looks the column up under POZYCJE, then under TOWARY, and falls back to the raw column name
	 * when neither resolves it.
	 */
	private String getColumnName(String columnName)
	{
		ColumnResolver cr = new ColumnResolver(mResources, "com.mayer.esale");
		String result = cr.getName("POZYCJE", columnName);
		if (result == null) result = cr.getName("TOWARY", columnName);
		if (result == null) result = columnName;
		return result;
	}

	/**
	 * A null preferences object, a null locale and the root locale all fall back to the device
	 * default.
	 */
	private Locale getLocale()
	{
		if (mPreferences == null) return Locale.getDefault();
		Locale locale = mPreferences.locale;
		if (locale == null || LocaleUtils.ROOT.equals(locale)) locale = Locale.getDefault();
		return locale;
	}

	/**
	 * Returns at once when the adapter is already on; otherwise turns it on and waits up to 30
	 * seconds. Throws IOException when there is no adapter, when enable is refused, or when the
	 * adapter is still off after the wait.
	 */
	private void checkBluetoothState() throws IOException, InterruptedException
	{
		if (mBluetooth == null) throw new IOException("No bluetooth adapter found");
		if (mBluetooth.isEnabled()) return; // nic do zrobienia

		try
		{
			// Registered before enable is called so that BluetoothReceiver sees the state change
			// broadcast.
			mContext.registerReceiver(mBluetoothReceiver, mBluetoothReceiver.filter);

			if (!mBluetooth.enable()) throw new IOException("Bluetooth enable error occured");

			synchronized (mLock)
			{
				mLock.wait(30000L); // czekamy na włączenie (lub timeout)

				// The result is decided here, not by the notify. A wake-up for STATE_OFF, a
				// timeout, and a notify that arrived before the wait began all end at this check.
				if (!mBluetooth.isEnabled())
				{ // nie udało się
					throw new IOException("Bluetooth enable timed out");
				}
			}
		}
		finally
		{
			// Unregistered in every case, including a refused enable or a timeout.
			mContext.unregisterReceiver(mBluetoothReceiver);
		}
	}

	/**
	 * Builds the whole job into the given file; the printable's type selects what is printed.
	 * Preferences must be set first.
	 */
	private void composeToFile(File file) throws IOException
	{
		if (file == null) throw new IllegalArgumentException("File is null");
		if (mPreferences == null) throw new IllegalStateException("Preferences were not set");

		// When the print locale differs from the resource locale, the resources are switched for
		// the duration of the job so every getString returns text in the print language. The
		// finally block switches them back.
		Locale defaultLocale = LocaleUtils.getLocale(mResources);
		Locale printLocale = getLocale();
		boolean localChanged = !defaultLocale.equals(printLocale);

		try
		{
			if (localChanged) LocaleUtils.setLocale(mResources, printLocale);

			// A new formatter for each job, so numbers follow the print locale.
			mFormatter = new StringFormatter(printLocale);

			// Text is encoded with the charset named in the preferences; printer codes go to the
			// same writer as byte arrays from appendStyle.
			mWriter = new PrinterWriter(new FileOutputStream(file), Charsets.forName(mPreferences.charset));

			// Page and line state start fresh for each job, with normal character width.
			mLines = 0;
			mPages = 0;
			mCharScale = 1.0;
			mChars = 0.0;

			// A missing printable means a test page; an unknown type fails before any content is
			// written.
			if (mPrintable == null) prepareTestPage();
			else if (mPrintable instanceof Document) prepareDocument((Document)mPrintable);
			else if (mPrintable instanceof DocumentPool) prepareDocumentPool((DocumentPool)mPrintable);
			else if (mPrintable instanceof Report) prepareReport((Report)mPrintable);
			else if (mPrintable instanceof ReportItem) prepareReportDetails((ReportItem)mPrintable);
			else throw new IOException("Unsuported printable type");

			mWriter.flush();
		}
		finally
		{
			if (localChanged) LocaleUtils.setLocale(mResources, defaultLocale);

			// The writer is closed and cleared even when composing failed part-way.
			if (mWriter != null)
			{
				mWriter.close();
				mWriter = null;
			}
		}
	}

	/**
	 * Prints one document from top to bottom: party blocks, header, item or settlement table (not
	 * for KPS and KWS), totals, payment, signatures, a timestamp and an optional footer, then
	 * finishes the page.
	 */
	private void prepareDocument(Document document) throws IOException
	{
		appendStyle(PrinterCommand.INIT);

		// Double line spacing is used only when lineSpacing is 1 and the printer defines a
		// DOUBLE_LINE code; every other case selects single spacing.
		if (mPreferences.lineSpacing != 1 || !mPreferences.hasPrinterCode(PrinterCommand.DOUBLE_LINE))
			appendStyle(PrinterCommand.SINGLE_LINE);
		else appendStyle(PrinterCommand.DOUBLE_LINE);

		if (!mLicenseValid)
		{
			append("***** DEMO *****" + CR_LF, TextAlign.CENTER);
			appendLine();
		}

		// Read once and used for both the company block and the signature names.
		Company company = mDb.getCompany();

		printCompanyInfo(document, company);
		printDocumentTitle(document);
		printPayerReciverData(document);
		printDocumentHeader(document);

		// KPS and KWS print the first settlement's account id without its first and last
		// characters in place of a table; an id "xABCx" prints as "ABC", so the id needs at least
		// two characters.
		if ((document.type == DocumentType.KPS || document.type == DocumentType.KWS) && document.hasSettlements())
		{
			Settlement settlement = document.getSettlements().get(0);
			String accountNumber = settlement.accountId.substring(1, settlement.accountId.length() - 1);

			append(mResources.getString(R.string.print_payment_title) + " ", null, PrinterCommand.BOLD);
			append(accountNumber + CR_LF);
			appendLine();
		}

		if (mPreferences.getPrintComments() && !TextUtils.isEmpty(document.tag))
		{
			append(mResources.getString(R.string.print_comments) + " ", null, PrinterCommand.BOLD);
			append(document.tag + CR_LF);
			appendLine();
		}

		if (document.type != DocumentType.KPS && document.type != DocumentType.KWS)
		{
			setDocumentTableLayout(document);
			printTableHeader(document);
			printTableContent(document);
		}

		if (!document.type.isCashType())
		{
			appendStyle(PrinterCommand.BOLD);

			if (mPreferences.getPrintTotalAmount())
			{
				// drukowanie sumy ilości i opakowań
				final double[] amountTotalizers = getAmountTotalizers(document);

				// Three values: total quantity, whole packages and leftover quantity; the package
				// count always prints without decimals.
				append(mResources.getString(R.string.print_total_amount,
						mFormatter.format(amountTotalizers[0], mIntegerAmounts ? 0 : AMOUNT_DECIMALS),
						mFormatter.format(amountTotalizers[1], 0),
						mFormatter.format(amountTotalizers[2], mIntegerAmounts ? 0 : AMOUNT_DECIMALS)));
				appendLine();
			}

			if (!document.type.isQuantityBased())
			{
				// drukowanie sposobu liczenia wartości od brutto/netto
				if (document.grossCalculation) append(mResources.getString(R.string.print_gross_calculation) + CR_LF);
				else append(mResources.getString(R.string.print_net_calculation) + CR_LF);
			}

			appendStyle(PrinterCommand.END_BOLD);
			appendLine();
		}

		printTableValues(document);
		printPaymentInfo(document);
		printSignatures(document, company);
		appendLine();
		// The time of composition, not the document date, centred in the pattern given.
		append(DateTime.format(new Date(), "#yyMMddHHmmss#" + CR_LF), TextAlign.CENTER);

		// The footer is printed only for selling types, and only when it is enabled and not empty.
		if (document.type.isSellingType() &&
			mPreferences.getPrintFooter() && !TextUtils.isEmpty(mPreferences.footer))
		{
			appendLine();
			appendHorizontalLine(5); // krótka linia oddzielająca stopkę
			// The footer is split on newline; each piece after the first starts a new line, and
			// the last piece is left open for appendFinishing.
			String[] lines = mPreferences.footer.split("\n");

			for (int i = 0; i < lines.length; i++)
			{
				if (i != 0) appendLine();
				append(lines[i]);
			}
		}

		// Pads or feeds the end of the page; with a fixed page height this draws the last footer.
		appendFinishing();

		appendStyle(PrinterCommand.DEINIT);
	}

	/**
	 * Documents are written one after another into the same file, each with its own init,
	 * finishing and deinit; page and line counters are not reset between them.
	 */
	private void prepareDocumentPool(DocumentPool documents) throws IOException
	{
		for (Document document : documents.documents)
			prepareDocument(document);
	}

	/**
	 * Passing no document to printCompanyInfo prints the representative block and skips the bank
	 * and tax data.
	 */
	private void prepareReport(Report report) throws IOException
	{
		appendStyle(PrinterCommand.INIT);
		if (mPreferences.lineSpacing != 1 || !mPreferences.hasPrinterCode(PrinterCommand.DOUBLE_LINE))
			appendStyle(PrinterCommand.SINGLE_LINE);
		else appendStyle(PrinterCommand.DOUBLE_LINE);
		if (!mLicenseValid)
		{
			append("***** DEMO *****" + CR_LF, TextAlign.CENTER);
			appendLine();
		}
		printCompanyInfo(null, mDb.getCompany());
		printReportTitle(report);
		setReportTableLayout();
		printReportTable(report);
		appendFinishing();
		appendStyle(PrinterCommand.DEINIT);
	}

	private void prepareReportDetails(ReportItem item) throws IOException
	{
		appendStyle(PrinterCommand.INIT);
		if (mPreferences.lineSpacing != 1 || !mPreferences.hasPrinterCode(PrinterCommand.DOUBLE_LINE))
			appendStyle(PrinterCommand.SINGLE_LINE);
		else appendStyle(PrinterCommand.DOUBLE_LINE);
		if (!mLicenseValid)
		{
			append("***** DEMO *****" + CR_LF, TextAlign.CENTER);
			appendLine();
		}
		printCompanyInfo(null, mDb.getCompany());
		printDetailedReportTitle(item);
		setDetailedReportTableLayout(item);
		printDetailedReportTableHeader(item);
		printDetailedReportTableContent(item);
		appendFinishing();
		appendStyle(PrinterCommand.DEINIT);
	}

	/**
	 * Prints rulers, character sets and style samples so the width, charset and printer codes can
	 * be checked.
	 */
	private void prepareTestPage() throws IOException
	{
		appendStyle(PrinterCommand.INIT);

		if (mPreferences.lineSpacing != 1 || !mPreferences.hasPrinterCode(PrinterCommand.DOUBLE_LINE))
			appendStyle(PrinterCommand.SINGLE_LINE);
		else appendStyle(PrinterCommand.DOUBLE_LINE);

		// An 80-column ruler with '|' at every tenth column.
		append("123456789|123456789|123456789|123456789|123456789|123456789|123456789|123456789|" + CR_LF);
		// A 132-column ruler in condensed mode; when the printer has a CONDENSED code the scale is
		// 0.6, so it measures 79.2 columns and fits one 80-column line without wrapping.
		append("123456789|123456789|123456789|123456789|123456789|123456789|123456789|123456789|123456789|123456789|123456789|123456789|123456789|12" + CR_LF, null, PrinterCommand.CONDENSED);
		// Lower- and upper-case letters with Polish diacritics show whether the chosen charset
		// encodes them.
		append("abcdefghijklmnopqrstuvwxyz ąćęłńóśżź" + CR_LF);
		append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ĄĆĘŁŃÓŚŻŹ" + CR_LF);
		append("~@#$%^&*?!+-=_|.,:;<>(){}[]/\\`'\"" + CR_LF);
		appendLine();
		append(getString(R.string.print_text_normal) + CR_LF);
		append(getString(R.string.print_text_bold) + CR_LF, null, PrinterCommand.BOLD);
		append(getString(R.string.print_text_wide) + CR_LF, null, PrinterCommand.DOUBLE_WIDTH);
		append(getString(R.string.print_text_condensed) + CR_LF, null, PrinterCommand.CONDENSED);
		appendLine();

		if (mPreferences.pageHeight > 0)
		{
			// strona o ustalonej stałej wysokości
			// wydrukowanie numerów w każdym kolejnym wierszu
			final int prevHeight = mPreferences.pageHeight;
			// pageHeight is set to 0 while numbering, so appendLine neither counts these lines nor
			// inserts a footer. The numbers run from the next line up to 99 and show where the
			// paper's own page ends; the height is restored afterwards.
			mPreferences.pageHeight = 0;
			final int max = 100;

			for (int i = mLines + 1; i < max; i++)
				append(i + ":" + CR_LF);

			mPreferences.pageHeight = prevHeight;
		}
		else if (mPreferences.finalFeeds > 0)
		{
			// Without a fixed height the page ends with finalFeeds blank lines written straight to
			// the writer.
			for (int i = 0; i < mPreferences.finalFeeds; i++)
				mWriter.write(CR_LF);
		}

		appendStyle(PrinterCommand.DEINIT);
	}

	/** Tworzy nowy kanał komunikacji z drukarką. */
	private ByteChannel openChannel() throws IOException, InterruptedException
	{
		switch (mPreferences.intface)
		{
			// Opens a blocking socket connected to the configured address and port.
			case 2: // TCP/IP
			{
				return SocketChannel.open(new InetSocketAddress(mPreferences.networkAddress, mPreferences.networkPort));
			}
			case 3: // Bluetooth
			{
				checkBluetoothState();
				// A running device discovery slows RFCOMM connections, so it is cancelled before
				// connecting.
				mBluetooth.cancelDiscovery();
				BluetoothDevice device = mBluetooth.getRemoteDevice(mPreferences.address);
				BluetoothSocket socket;
				int counter = 1;

				// do 3 prób połączenia co 5 sekund
				while (true)
				{
					try
					{
						if (mPreferences.secure) // bezpieczny
						{
							if (mPreferences.channel > 0) // channel=0 - numer kanału ustalany przez rekord usługi (UUID)
								socket = BluetoothUtils.createRfcommSocket(device, mPreferences.channel);
							else socket = device.createRfcommSocketToServiceRecord(BluetoothUtils.SERIAL_PORT_UUID);
						}
						else // niebezpieczny
						{
							if (mPreferences.channel > 0) // channel=0 - numer kanału ustalany przez rekord usługi (UUID)
								socket = BluetoothUtils.createInsecureRfcommSocket(device, mPreferences.channel);
							else socket = BluetoothUtils.createInsecureRfcommSocketToServiceRecord(device, BluetoothUtils.SERIAL_PORT_UUID);
						}
						return BluetoothChannel.open(socket);
					}
					catch (IOException ex)
					{
						// The counter is incremented before the check. Failures 1 and 2 take it to
						// 2 and 3 and retry after 5 seconds; failure 3 takes it to 4 and rethrows,
						// so there are at most three attempts.
						if (++counter > 3) throw ex;
						ex.printStackTrace();
						// SystemClock.sleep does not throw on interruption, so a cancel during
						// this pause does not stop the retries.
						SystemClock.sleep(5 * 1000);
					}
				}
			}
		}

		// Interface values other than 2 and 3 have no channel.
		return null;
	}

	private String alignText(String text, TextAlign align)
	{
		return alignText(text, align, mPreferences.pageWidth);
	}

	/**
	 * Pads or cuts text to a column width given in page columns; the width is first divided by
	 * mCharScale so that it counts printed characters.
	 */
	private String alignText(String text, TextAlign align, int maxWidth)
	{
		if (maxWidth < 1) throw new IllegalArgumentException("MaxWidth must be greater then or equal to 1");
		// A null alignment returns the text unchanged, even when it is null or too long.
		if (align == null) return text;

		// The compound division truncates to int: 80 columns give 40 characters at double width
		// and 133 in condensed mode (80 / 0.6 = 133.3).
		maxWidth /= mCharScale;

		// Null text becomes a blank field of the full width, which keeps table columns aligned.
		if (text == null)
			return StringUtils.padLeft(" ", maxWidth);

		int length = text.length();
		// Text longer than the width is cut, never wrapped; wrapping at spaces is done by
		// appendTableLine.
		if (length > maxWidth) return text.substring(0, maxWidth);

		switch (align)
		{
			case LEFT: return StringUtils.padRight(text, maxWidth);
			case RIGHT: return StringUtils.padLeft(text, maxWidth);
			case CENTER:
			{
				// The odd space goes to the right. Text of length 4 centred in 10 is left-padded
				// to (10 - 4) / 2 + 4 = 7 and then right-padded to 10, giving three spaces on each
				// side; in 11 it gets three on the left and four on the right.
				text = StringUtils.padLeft(text, (maxWidth - length) / 2 + length);
				return StringUtils.padRight(text, maxWidth);
			}
		}

		return text;
	}

	/**
	 * Writes text and keeps mChars in step, wrapping at the page width; a trailing CR_LF ends the
	 * line through appendLine so the line is counted for paging.
	 */
	private void append(String text) throws IOException
	{
		// Null and empty text are ignored, so appendChars with a count of 0 writes nothing.
		if (TextUtils.isEmpty(text)) return;

		double rowWidth = (double) mPreferences.pageWidth - mChars;
		double length = text.length();

		if (text.endsWith(CR_LF)) length -= CR_LF_LEN; // nie chcemy liczyć sufiksu CR_LF
		// Example: 20 characters in double width measure 40 columns.
		length *= mCharScale;

		if (length <= rowWidth)
		{
			if (text.endsWith(CR_LF))
			{
				// The line end goes through appendLine rather than the writer, so mChars resets
				// and the line is counted for the page footer.
				mWriter.write(text, 0, text.length() - CR_LF_LEN);
				appendLine();
			}
			else
			{
				mWriter.write(text);
				mChars += length;
			}
		}
		else
		{
			// Text longer than the rest of the line is split. The characters that fit in rowWidth
			// columns at the current scale are written, the line is ended, and the remainder goes
			// through append again, so one call can wrap over several lines.
			length = rowWidth / mCharScale;
			// Example with a 40-column page, 30 columns used and scale 1: a 15-character text
			// leaves rowWidth 10, so 10 characters are written, the line ends, and the last 5
			// start the next line. A trailing CR_LF stays in the remainder and is handled on the
			// final pass.
			mWriter.write(text.substring(0, (int)length));
			appendLine();
			append(text.substring((int)length));
		}
	}

	private void append(String text, TextAlign align) throws IOException
	{
		append(text, align, null);
	}

	/**
	 * The style code is sent first, so alignText already sees the new scale: a centred
	 * double-width title on 40 columns is padded to 20 characters. The inverse code follows the
	 * text.
	 */
	private void append(String text, TextAlign align, PrinterCommand style) throws IOException
	{
		if (style != null) appendStyle(style);

		// The CR_LF is taken off before aligning so that padding covers only the visible text,
		// then it is put back. The text must not be null here.
		if (text.endsWith(CR_LF)) append(alignText(text.substring(0, text.length() - CR_LF_LEN), align) + CR_LF);
		else append(alignText(text, align));

		if (style != null) appendStyle(style.inverse());
	}

	private void appendTableLine(int[] widths, TextAlign[] aligns, String... fields) throws IOException
	{
		appendTableLine(widths, aligns, false, fields);
	}

	/**
	 * Prints one table row across the columns in widths, joined by '|'. A field too long for its
	 * column is written up to its last space within the width, or cut at the width when there is
	 * none. The rest is stored back into fields and the row is printed again for those rests, with
	 * finished columns printed as blanks. The caller's array is changed in place.
	 */
	private void appendTableLine(int[] widths, TextAlign[] aligns, boolean separated, String... fields) throws IOException
	{
		// Missing fields past the end of the array print as blank columns; fields beyond the
		// number of widths are ignored.
		final int fieldCount = fields != null ? fields.length : 0;
		final int count = widths.length;
		boolean repeat = false;

		if (fields != null)
		{
			for (int i = 0; i < count; i++)
			{
				if (i < fieldCount)
				{
					String field = fields[i];
					if (field != null) field = field.trim();

					// Right-aligned fields are never wrapped; alignText cuts them to the column
					// width instead.
					if (field != null && field.length() > widths[i] && aligns[i] != TextAlign.RIGHT)
					{
						// szukamy w polu ostatniej spacji na pozycji nie większej niż szerokość pola
						int comma = field.lastIndexOf(' ', widths[i]);

						// Example: "Red apple juice" in a width-10 column has its last space
						// within the width at index 9, so "Red apple" prints now and "juice" on
						// the next pass.
						if (comma != -1)
						{
							// znaleźliśmy ostatnią spację
							append(alignText(field.substring(0, comma), aligns[i], widths[i]));
							fields[i] = field.substring(comma + 1);
						}
						else
						{
							// spacja nie została znaleziona więc pole jest obcinane do szerokości kolumny
							append(field.substring(0, widths[i]));
							fields[i] = field.substring(widths[i]);
						}
						repeat = true;
					}
					else
					{
						append(alignText(field, aligns[i], widths[i]));
						// Clearing the field makes a repeated pass print this column as blank.
						fields[i] = null; // dane zostały wypisane
					}
				}
				else appendChars(' ', widths[i]);
				// One separator between columns and none after the last, so a row is as wide as
				// the sum of the widths plus count - 1.
				if (i != count - 1) append("|");
			}
		}
		else
		{
			// fields == null
			for (int i = 0; i < count; i++)
			{
				appendChars(' ', widths[i]);
				if (i != count - 1) append("|");
			}
		}

		appendLine();
		// The repeated pass prints the remaining pieces; the separator line or blank row comes
		// only after the last pass.
		if (repeat) appendTableLine(widths, aligns, separated, fields);
		else
		{
			if (separated)
			{
				switch (mPreferences.separator)
				{
					case 1: // linia
						appendHorizontalLine();
						break;
					case 2: // pusty wiersz
						appendLine();
						break;
				}
			}
		}
	}

	private void appendLine() throws IOException
	{
		mWriter.write(CR_LF);
		mChars = 0;
		if (mPreferences.pageHeight > 0)
		{
			mLines++;
			// The footer takes the last three lines of the page: with a height of 66 it follows
			// the 63rd counted line.
			if (mLines == (mPreferences.pageHeight - 3)) appendFooter();
		}
	}

	/** Dopisuje podany znak count razy. */
	private void appendChars(char ch, int count) throws IOException
	{
		// count must not be negative. The characters go through append, so they wrap and count
		// toward mChars.
		char[] buffer = new char[count];
		for (int i = 0; i < count; i++) buffer[i] = ch;
		append(new String(buffer));
	}

	private void appendHorizontalLine() throws IOException
	{
		appendHorizontalLine(mPreferences.pageWidth);
	}

	private void appendHorizontalLine(int width) throws IOException
	{
		appendChars('-', width);
		appendLine();
	}

	/**
	 * Sends the printer code configured for the command, if there is one, and updates mCharScale
	 * for commands that change character width. When no code is configured, nothing is sent and
	 * the scale stays as it was.
	 */
	private void appendStyle(PrinterCommand code) throws IOException
	{
		if (mPreferences.codes == null) return;
		byte[] buffer = (byte[]) mPreferences.codes.get(code);
		if (buffer == null || buffer.length == 0) return;
		mWriter.write(buffer);

		switch (code)
		{
			// kody które mogą wymagać zmiany skali
			case DOUBLE_WIDTH:
			{
				// PCL- and PJL-based models keep a scale of 1.0 for double width; other models
				// count each character as two columns.
				switch (mPreferences.model)
				{
					case PCL_BASED:
					case PJL_BASED:
						mCharScale = 1.0; // dla PCL i PJL skala się nie zmienia
						break;
					default:
						mCharScale = 2.0;
						break;
				}
				break;
			}

			case CONDENSED: mCharScale = 0.6; break;
			case END_DOUBLE_WIDTH:
			case END_CONDENSED: mCharScale = 1.0; break;
		}
	}

	/**
	 * Writes the page footer straight to the writer, bypassing append and appendLine, so its lines
	 * are not counted and cannot trigger another footer. It prints a blank line, a rule, and the
	 * job title with the right-aligned page number, followed by a form feed.
	 */
	private void appendFooter() throws IOException
	{
		if (mPreferences.pageHeight < 1) return;

		int restore = -1;
		mWriter.write(CR_LF);

		// When the footer falls inside a condensed table, condensed mode is left so the rule and
		// page number print at 80 columns, then it is restored.
		if (mPreferences.pageWidth == 132)
		{
			appendStyle(PrinterCommand.END_CONDENSED);
			mPreferences.pageWidth = 80;
			restore = 132;
		}

		for (int i = 0; i < mPreferences.pageWidth; i++) mWriter.write('-');
		mWriter.write(CR_LF);

		// Example on 40 columns with a 12-character title: the page number text is left-padded to
		// 28, so it ends at the right edge.
		int width = mPreferences.pageWidth;
		if (mJobTitle != null)
		{
			mWriter.write(mJobTitle);
			width -= mJobTitle.length();
		}

		// stopka ze stronicowaniem
		mWriter.write(StringUtils.padLeft(mResources.getString(R.string.print_page_no, mPages + 1), width));
		mWriter.write(FF);

		if (restore != -1)
		{
			mPreferences.pageWidth = restore;
			appendStyle(PrinterCommand.CONDENSED);
			// A condensed table measures its widths in 132 columns at scale 1, as printTableHeader
			// sets up, so the 0.6 set by CONDENSED is undone.
			mCharScale = 1.0;
		}
		mPages++;
		mLines = 0;
		mChars = 0;
	}

	/**
	 * Ends a job's last page.
	 */
	private void appendFinishing() throws IOException
	{
		if (mPreferences.pageHeight > 0) // strona o ustalonej stałej wysokości
		{
			// pomijane, gdy bieżąca strona jest pusta po wcześniej wydrukowanej stronie
			if (!(mChars == 0.0 && mLines == 0 && mPages > 0))
			{
				// dopełnienie liniami do końca strony
				int max = mPreferences.pageHeight - 3; // 3 linie rezerwowane dla stopki
				// Example: with a height of 66 and 20 lines used, 43 blank lines bring the count
				// to 63 before the footer.
				for (int i = mLines; i < max; i++)
					mWriter.write(CR_LF);

				// rysowanie końcowej stopki z numerem strony
				appendFooter();
			}
		}
		else if (mPreferences.finalFeeds > 0) // strona bez ustalonej wysokości
		{
			for (int i = 0; i < mPreferences.finalFeeds; i++)
				mWriter.write(CR_LF);
		}
	}

	/**
	 * Sums over the document's items in one query: total quantity, whole packages per item, and
	 * leftover quantity. Package size is towary.opak when positive, 1 / |opak| when negative and 1
	 * when zero; a quantity of 25 with opak 12 adds 2 packages and a leftover of 1. Returns zeros
	 * when no row comes back.
	 */
	private double[] getAmountTotalizers(final Document document)
	{
		String query = "SELECT total(pozycje.ilosc)" +
					", total(cast(pozycje.ilosc / (CASE WHEN towary.opak > 0.0 THEN towary.opak WHEN towary.opak < 0.0 THEN 1.0 / abs(towary.opak) ELSE 1.0 END) as int))" +
					", total(pozycje.Ilosc % (CASE WHEN towary.opak > 0.0 THEN towary.opak WHEN towary.opak < 0.0 THEN 1.0 / abs(towary.opak) ELSE 1.0 END))" +
					" FROM pozycje INNER JOIN towary ON pozycje.idtowaru = towary.id" +
					" WHERE pozycje.uiddokumentu = " + document.uid;
		Cursor cursor = null;
		double[] amounts;

		try
		{
			cursor = mDb.executeCursor(query);
			amounts = new double[3];

			if (cursor.moveToNext())
			{
				amounts[0] = cursor.getDouble(0);
				amounts[1] = cursor.getDouble(1);
				amounts[2] = cursor.getDouble(2);
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}

		return amounts;
	}

	/**
	 * Chooses the table's column widths from the document kind and the page width. The widths plus
	 * one separator between columns fill the page exactly: the 48-column cash layout is
	 * 6+6+10+11+11 = 44 plus 4 separators. pageWidth is 80 here even in condensed mode, so the
	 * 132-column layouts are inside case 80.
	 */
	private void setDocumentTableLayout(Document document)
	{
		// Cash documents use one row per settlement, so mWidths2 is not set.
		if (document.type.isCashType())
		{
			switch (mPreferences.pageWidth)
			{
				case 48:
					mWidths1 = new int[] { 6, 6, 10, 11, 11 };
					mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					break;
				case 50:
					mWidths1 = new int[] { 6, 6, 10, 12, 12 };
					mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					break;
				case 80:
					mWidths1 = new int[] { 4, 38, 4, 7, 12, 10 };
					mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					break;
				default:
					mWidths1 = new int[] { 4, 4, 8, 10, 10 };
					mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					break;
			}
		}
		else if (document.type.isQuantityBased())
		{
			switch (mPreferences.pageWidth)
			{
				// In condensed mode the name column is 107 wide, so 5+107+12+5 plus 3 separators
				// make 132; otherwise it is pageWidth - 25, which fills 80.
				case 80:
				{
					// LP Nazwa Ilość Jc.
					mWidths1 = new int[] { 5, mCondensed ? 107 : (mPreferences.pageWidth - 25), 12, 5 };
					mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT };
					break;
				}
				// Two printed rows of pageWidth each: number and name, then quantity and unit; on
				// 40 columns they are 5 + 34 and 34 + 5, each plus one separator.
				default:
				{
					// LP Nazwa
					// Ilość Jc.
					mWidths1 = new int[] { 5, mPreferences.pageWidth - 6 };
					mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.LEFT };
					mWidths2 = new int[] { mPreferences.pageWidth - 6, 5 };
					mAligns2 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT };
					break;
				}
			}
		}
		else
		{
			// dokument ze sprzedażą
			int cols = mPreferences.pageWidth;
			boolean prices = mPreferences.getPrintPriceAndDiscount();

			switch (cols)
			{
				case 48:
				{
					// With prices, the second row holds price, value, tax class, rate and the
					// other price; without prices, only tax class, rate and the other price.
					mWidths1 = new int[] { 10, 7, 14, 14 };
					mAligns1 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					if (prices)
					{
						mWidths2 = new int[] { 8, 9, 14, 5, 8 };
						mAligns2 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					}
					else
					{
						mWidths2 = new int[] { 26, 6, 14 };
						mAligns2 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					}
					break;
				}
				case 50:
				{
					mWidths1 = new int[] { 11, 7, 15, 14 };
					mAligns1 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					if (prices)
					{
						mWidths2 = new int[] { 8, 10, 15, 5, 8 };
						mAligns2 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					}
					else
					{
						mWidths2 = new int[] { 28, 6, 14 };
						mAligns2 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					}
					break;
				}
				case 80:
				{
					// Condensed layouts begin with the item number and name, because those are
					// printed inside the 132-column row rather than on their own line.
					if (mCondensed)
					{
						if (prices)
						{
							mWidths1 = new int[] { 3, 49, 8, 4, 8, 8, 8, 8, 14, 4, 8 };
							mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT,
								TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						}
						else
						{
							mWidths1 = new int[] { 3, 67, 8, 4, 8, 8, 14, 4, 8 };
							mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT,
								TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						}
					}
					else if (prices)
					{
						// Non-condensed 80-column rows leave the number and name to a separate
						// line printed before the row.
						mWidths1 = new int[] { 10, 4, 8, 8, 8, 8, 14, 4, 8 };
						mAligns1 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT,
							TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					}
					else
					{
						mWidths1 = new int[] { 10, 5, 11, 11, 21, 5, 11 };
						mAligns1 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT,
							TextAlign.RIGHT, TextAlign.RIGHT };
					}
					break;
				}
				default:
				{
					mWidths1 = new int[] { 9, 5, 10, 13 };
					mAligns1 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					if (prices)
					{
						mWidths2 = new int[] { 7, 7, 10, 5, 7 };
						mAligns2 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					}
					else
					{
						mWidths2 = new int[] { 19, 6, 13 };
						mAligns2 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
					}
					break;
				}
			}
		}
	}

	/**
	 * Prints a heading chosen by the document type, then the company's non-empty name and address
	 * lines, and for documents its bank, REGON and tax number. Reports, which pass no document,
	 * and warehouse documents also get the representative block. Nothing is printed when there is
	 * no company.
	 */
	private void printCompanyInfo(Document document, Company company) throws IOException
	{
		if (company == null) return;

		if (document != null)
		{
			switch (document.type)
			{
				case ZA:
				case FK:
				case PR:
				case DD:
				case DZ: append(mResources.getString(R.string.print_seller), null, PrinterCommand.DOUBLE_WIDTH); break;
				case KP:
				case KPS:
					append(mResources.getString(R.string.print_receiver), null, PrinterCommand.DOUBLE_WIDTH);
					break;
				case KW:
				case KWS:
					append(mResources.getString(R.string.print_payer), null, PrinterCommand.DOUBLE_WIDTH);
					break;
				default:
					append(mResources.getString(R.string.print_company), null, PrinterCommand.DOUBLE_WIDTH);
					break;
			}
		}
		else append(mResources.getString(R.string.print_company), null, PrinterCommand.DOUBLE_WIDTH);
		// The heading is printed without a line end, so this closes its line.
		appendLine();

		if (!TextUtils.isEmpty(company.name1)) append(company.name1 + CR_LF);
		if (!TextUtils.isEmpty(company.name2)) append(company.name2 + CR_LF);
		if (!TextUtils.isEmpty(company.address1)) append(company.address1 + CR_LF);
		if (!TextUtils.isEmpty(company.address2)) append(company.address2 + CR_LF);

		if (document != null)
		{
			if (!TextUtils.isEmpty(company.bank)) append(mResources.getString(R.string.print_bank, company.bank) + CR_LF);
			if (!TextUtils.isEmpty(company.regon)) append(mResources.getString(R.string.print_regon, company.regon) + CR_LF);

			if (!TextUtils.isEmpty(company.taxNumber))
			{
				append(mResources.getString(R.string.print_tax_number) + " ");
				append(company.taxNumber + CR_LF, null, PrinterCommand.DOUBLE_WIDTH);
			}
		}

		if (document == null || document.type.isWarehouseType())
		{
			// wydrukowanie informacji o sprzedającym (tj. przedstawicielu)
			appendLine();
			append(mResources.getString(R.string.print_representative), null, PrinterCommand.DOUBLE_WIDTH);

			// The seller id, when present, goes on the heading's line.
			if (!TextUtils.isEmpty(company.sellerId)) append("  " + company.sellerId + CR_LF);
			else append(CR_LF);
			if (!TextUtils.isEmpty(company.sellerFirstName)) append(company.sellerFirstName + CR_LF);
			if (!TextUtils.isEmpty(company.sellerLastName)) append(company.sellerLastName + CR_LF);
		}

		appendLine();
		appendLine();
	}

	private void printDocumentTitle(Document document) throws IOException
	{
		String title;

		switch (document.type)
		{
			case ZA: title = mResources.getString(R.string.print_title_ZA); break;
			case FK: title = mResources.getString(R.string.print_title_FK); break;
			case PR:
			{
				// When bit value 2 is set in the flags, PR prints an extra centred line and then
				// the PR3 title; otherwise it prints the PR1 title.
				if ((document.flags & 2) != 0)
				{
					title = mResources.getString(R.string.print_title_PR2);
					append(title + CR_LF, TextAlign.CENTER, PrinterCommand.DOUBLE_WIDTH);
					title = mResources.getString(R.string.print_title_PR3);
				}
				else title = mResources.getString(R.string.print_title_PR1);
				break;
			}
			case DD: title = mResources.getString(R.string.print_title_DD); break;
			case DZ: title = mResources.getString(R.string.print_title_DZ); break;
			case KP:
			case KPS: title = mResources.getString(R.string.print_title_KP); break;
			case KW:
			case KWS: title = mResources.getString(R.string.print_title_KW); break;
			case MP: title = mResources.getString(R.string.print_title_MP); break;
			case MW: title = mResources.getString(R.string.print_title_MW); break;
			case ZP: title = mResources.getString(R.string.print_title_ZP); break;
			case LI: title = mResources.getString(R.string.print_title_LI); break;
			case IN: title = mResources.getString(R.string.print_title_IN); break;
			case WG: title = mResources.getString(R.string.print_title_WG); break;
			// Types not listed print no title and no blank lines.
			default: return;
		}

		// Only widths 40, 48, 50 and 80 print the title; any other width prints just the two blank
		// lines below.
		switch (mPreferences.pageWidth)
		{
			case 40:
			case 48:
			case 50:
			{
				// nazwa dokumentu i ID w osobnych wierszach
				append(title + CR_LF, TextAlign.CENTER, PrinterCommand.DOUBLE_WIDTH);
				append(document.id + CR_LF, TextAlign.CENTER, PrinterCommand.DOUBLE_WIDTH);
				break;
			}
			case 80:
			{
				String line = title + " " + document.id;
				append(line + CR_LF, TextAlign.CENTER, PrinterCommand.DOUBLE_WIDTH);
				break;
			}
		}

		appendLine();
		appendLine();
	}

	/**
	 * Prints the counterparty block for the document type: a double-width heading and, when a
	 * client id column is configured, that client's value in brackets on the heading's line, then
	 * names, address and tax number.
	 */
	private void printPayerReciverData(Document document) throws IOException
	{
		String key = mProfile.getClientIdColumn();
		String data = "";

		switch (document.type)
		{
			case ZA:
			case FK:
			case PR:
			case DD:
			{
				Client buyer = null;
				Client issuer = mDb.getClient(document.entityId);

				// A payer different from the entity is printed first, as the buyer, and the entity
				// then follows under the receiver heading; otherwise only the entity is printed,
				// under the buyer heading.
				if (document.payerId != null && !TextUtils.equals(document.entityId, document.payerId))
					buyer = mDb.getClient(document.payerId);

				append(mResources.getString(R.string.print_buyer), null, PrinterCommand.DOUBLE_WIDTH);
				if (buyer != null)
				{
					String buyerData = "";

					if (!TextUtils.isEmpty(key)) append(mFormatter.format("  [%s]" + CR_LF, buyer.getValue(key)));
					else appendLine();

					append(buyer.name1 + CR_LF);
					if (!TextUtils.isEmpty(buyer.name2)) append(buyer.name2 + CR_LF);
					// The address line joins "zip city" and ", address"; with an empty city the
					// line starts with ", ".
					if (!TextUtils.isEmpty(buyer.city)) buyerData += mFormatter.format("%s %s", buyer.zipCode, buyer.city);
					if (!TextUtils.isEmpty(buyer.address)) buyerData = buyerData + ", " + buyer.address;
					if (!TextUtils.isEmpty(buyerData)) append(buyerData + CR_LF);
					if (!TextUtils.isEmpty(buyer.taxNumber))
					{
						append(mResources.getString(R.string.print_tax_number) + " ");
						append(buyer.taxNumber + CR_LF, null, PrinterCommand.DOUBLE_WIDTH);
					}

					appendLine();
					append(mResources.getString(R.string.print_receiver), null, PrinterCommand.DOUBLE_WIDTH);
				}

				if (!TextUtils.isEmpty(key)) append(mFormatter.format("  [%s]" + CR_LF, issuer.getValue(key)));
				else appendLine();

				append(issuer.name1 + CR_LF);
				if (!TextUtils.isEmpty(issuer.name2)) append(issuer.name2 + CR_LF);
				if (!TextUtils.isEmpty(issuer.city)) data += mFormatter.format("%s %s", issuer.zipCode, issuer.city);
				if (!TextUtils.isEmpty(issuer.address)) data = data + ", " + issuer.address;
				if (!TextUtils.isEmpty(data)) append(data + CR_LF);
				if (!TextUtils.isEmpty(issuer.taxNumber))
				{
					append(mResources.getString(R.string.print_tax_number) + " ");
					append(issuer.taxNumber + CR_LF, null, PrinterCommand.DOUBLE_WIDTH);
				}
				break;
			}
			case DZ:
			{
				Client entity = mDb.getClient(document.entityId);

				append(mResources.getString(R.string.print_returner), null, PrinterCommand.DOUBLE_WIDTH);
				if (!TextUtils.isEmpty(key)) append(mFormatter.format("  [%s]" + CR_LF, entity.getValue(key)));
				else appendLine();
				append(entity.name1 + CR_LF);
				if (!TextUtils.isEmpty(entity.name2)) append(entity.name2 + CR_LF);
				if (!TextUtils.isEmpty(entity.city)) data += mFormatter.format("%s %s", entity.zipCode, entity.city);
				if (!TextUtils.isEmpty(entity.address)) data = data + ", " + entity.address;
				if (!TextUtils.isEmpty(data)) append(data + CR_LF);
				if (!TextUtils.isEmpty(entity.taxNumber))
				{
					append(mResources.getString(R.string.print_tax_number) + " ");
					append(entity.taxNumber + CR_LF, null, PrinterCommand.DOUBLE_WIDTH);
				}
				break;
			}
			case KP:
			case KPS: // wpłacający
			{
				append(mResources.getString(R.string.print_payer), null, PrinterCommand.DOUBLE_WIDTH);

				if (!document.hasCustomClient())
				{
					Client client = mDb.getClient(document.entityId);

					if (!TextUtils.isEmpty(key)) append(mFormatter.format("  [%s]" + CR_LF, client.getValue(key)));
					else appendLine();

					append(client.name1 + CR_LF);
					if (!TextUtils.isEmpty(client.name2)) append(client.name2 + CR_LF);
					if (!TextUtils.isEmpty(client.city)) data += mFormatter.format("%s %s", client.zipCode, client.city);
					if (!TextUtils.isEmpty(client.address)) data = data + ", " + client.address;
					if (!TextUtils.isEmpty(data)) append(data + CR_LF);
					if (!TextUtils.isEmpty(client.taxNumber))
					{
						append(mResources.getString(R.string.print_tax_number) + " ");
						append(client.taxNumber + CR_LF, null, PrinterCommand.DOUBLE_WIDTH);
					}
				}
				else
				{
					// ID z dokumentu bez pierwszego i ostatniego znaku
					appendLine();
					// A custom client has no client record; the entity id itself is printed
					// without its first and last characters, so it needs at least two.
					data += document.entityId;
					data = data.substring(1, data.length() - 1);
					append(data + CR_LF);
				}
				break;
			}
			case KW:
			case KWS:
			case WG: // odbiorca
			{
				append(mResources.getString(R.string.print_receiver), null, PrinterCommand.DOUBLE_WIDTH);

				if (!document.hasCustomClient())
				{
					Client client = mDb.getClient(document.entityId);

					if (!TextUtils.isEmpty(key)) append(mFormatter.format("  [%s]" + CR_LF, client.getValue(key)));
					else appendLine();

					append(client.name1 + CR_LF);
					if (!TextUtils.isEmpty(client.name2)) append(client.name2 + CR_LF);
					if (!TextUtils.isEmpty(client.city)) data += mFormatter.format("%s %s", client.zipCode, client.city);
					if (!TextUtils.isEmpty(client.address)) data = data + ", " + client.address;
					if (!TextUtils.isEmpty(data)) append(data + CR_LF);
					if (!TextUtils.isEmpty(client.taxNumber))
					{
						append(mResources.getString(R.string.print_tax_number) + " ");
						append(client.taxNumber + CR_LF, null, PrinterCommand.DOUBLE_WIDTH);
					}
				}
				else
				{
					// ID z dokumentu bez pierwszego i ostatniego znaku
					appendLine();
					data += document.entityId;
					data = data.substring(1, data.length() - 1);
					append(data + CR_LF);
				}
				break;
			}
			case MP:
			case MW:
			case ZP:
			{
				DocumentEntity entity = mDb.getWarehouse(document.entityId);

				append(mResources.getString(R.string.print_warehouse), null, PrinterCommand.DOUBLE_WIDTH);
				append("  " + entity.id + CR_LF);
				append(entity.name1 + CR_LF);
				if (!TextUtils.isEmpty(entity.name2)) append(entity.name2 + CR_LF);
				break;
			}
			// LI and IN show the warehouse found through the configuration; when none matches,
			// only the trailing blank line is printed.
			case LI:
			case IN:
			{
				// magazyn domyślny z konfiguracji
				String id = mDb.executeString("SELECT magazyny.id FROM magazyny INNER JOIN konfig ON magazyny.skrot = konfig.magid");
				DocumentEntity entity = null;
				if (id != null) entity = mDb.getWarehouse(id);

				if (entity != null)
				{
					append(mResources.getString(R.string.print_warehouse), null, PrinterCommand.DOUBLE_WIDTH);
					append("  " + entity.id + CR_LF);
					append(entity.name1 + CR_LF);
					if (!TextUtils.isEmpty(entity.name2)) append(entity.name2 + CR_LF);
				}
				break;
			}
		}

		appendLine();
	}

	/**
	 * Prints the issue date and, for selling types, the payment, delivery or realization labels
	 * with their dates. Labels are padded to a shared width so that the values line up.
	 */
	private void printDocumentHeader(Document document) throws IOException
	{
		Resources res = mResources;
		String issued = res.getString(R.string.print_issue_date);

		if (document.type.isSellingType())
		{
			// dokumenty ze sprzedażą
			String paymentType = res.getString(R.string.print_payment_type);
			String paymentDate = res.getString(R.string.print_payment_date);
			String deliveryDate = null;
			String realizationType = null;
			String realizationDate = null;
			int maxLen = issued.length(); // długość najdłuższej etykiety

			switch (document.type)
			{
				case ZA:
					realizationType = res.getString(R.string.print_realization_type);
					realizationDate = res.getString(R.string.print_realization_date);
					maxLen = Math.max(maxLen, realizationType.length());
					maxLen = Math.max(maxLen, realizationDate.length());
					break;
				case FK:
				case PR:
					deliveryDate = res.getString(R.string.print_delivery_date);
					maxLen = Math.max(maxLen, deliveryDate.length());
					break;
			}
			maxLen = Math.max(maxLen, paymentType.length());
			maxLen = Math.max(maxLen, paymentDate.length());
			// Example: labels of 12, 15 and 10 characters give maxLen 15, so each label is padded
			// to 16 characters before its value.
			int max = maxLen + 1; // etykieta z jedną spacją przed wartością

			append(StringUtils.padRight(issued, max), null, PrinterCommand.BOLD);
			append(DateTime.format(document.created, "dd.MM.yyyy"));

			// Narrow pages put each label and value on its own line; widths other than these and
			// 80 print only the issue date.
			switch (mPreferences.pageWidth)
			{
				case 40:
				case 48:
				case 50:
				{
					appendLine();
					if (document.type == DocumentType.FK || document.type == DocumentType.PR)
					{
						append(StringUtils.padRight(deliveryDate, max), null, PrinterCommand.BOLD);
						append(DateTime.format(document.getRealizationDate(), "dd.MM.yyyy") + CR_LF);
					}
					append(StringUtils.padRight(paymentType, max), null, PrinterCommand.BOLD);
					append(document.paymentType.getName(res) + CR_LF);
					append(StringUtils.padRight(paymentDate, max), null, PrinterCommand.BOLD);
					append(DateTime.format(document.getPaymentDate(), "dd.MM.yyyy") + CR_LF);
					if (document.type == DocumentType.ZA)
					{
						append(StringUtils.padRight(realizationType, max), null, PrinterCommand.BOLD);
						if (document.realizationType != null) append(document.realizationType.getPrefix(res) + CR_LF);
						else appendLine();
						append(StringUtils.padRight(realizationDate, max), null, PrinterCommand.BOLD);
						append(DateTime.format(document.getRealizationDate(), "dd.MM.yyyy") + CR_LF);
					}
					break;
				}
				// Each of the two columns is a label of maxLen + 1 and a 10-character value, so
				// together they take 2 * maxLen + 22. padMax is the gap that fills the rest of 80;
				// with maxLen 15 it is 28. It must not be negative, because appendChars allocates
				// an array of that size.
				case 80:
				{
					// odstęp między dwiema kolumnami
					int padMax = mPreferences.pageWidth - (maxLen * 2 + 22);

					if (document.type == DocumentType.FK || document.type == DocumentType.PR)
					{
						// drukowanie daty dostawy
						appendChars(' ', padMax);
						append(StringUtils.padRight(deliveryDate, max), null, PrinterCommand.BOLD);
						append(DateTime.format(document.getRealizationDate(), "dd.MM.yyyy") + CR_LF);
					}
					else appendLine();

					append(StringUtils.padRight(paymentType, max), null, PrinterCommand.BOLD);
					// The payment type is padded to 10 so that the right-hand column starts at the
					// same place on every line.
					append(StringUtils.padRight(document.paymentType.getName(res), 10));
					appendChars(' ', padMax);
					append(StringUtils.padRight(paymentDate, max), null, PrinterCommand.BOLD);
					append(DateTime.format(document.getPaymentDate(), "dd.MM.yyyy") + CR_LF);
					if (document.type == DocumentType.ZA)
					{
						append(StringUtils.padRight(realizationType, max), null, PrinterCommand.BOLD);
						append(StringUtils.padRight(document.realizationType != null ? document.realizationType.getPrefix(res) : "", 10));
						appendChars(' ', padMax);

						append(StringUtils.padRight(realizationDate, max), null, PrinterCommand.BOLD);
						append(DateTime.format(document.getRealizationDate(), "dd.MM.yyyy") + CR_LF);
					}
					break;
				}
			}
		}
		else
		{
			// dokument bez sprzedaży
			append(issued, null, PrinterCommand.BOLD);
			append(" " + DateTime.format(document.created, "dd.MM.yyyy") + CR_LF);
		}

		appendLine();
	}

	/**
	 * Prints the bold table header with every label centred, using the same widths as the content
	 * rows.
	 */
	private void printTableHeader(Document document) throws IOException
	{
		// Condensed tables switch pageWidth to 132 for the whole table; printTableContent sets it
		// back to 80 at the end.
		if (!document.type.isCashType() && mCondensed)
		{
			// drukowanie tabel w trybie skondensowanym
			mPreferences.pageWidth = 132;
			appendStyle(PrinterCommand.CONDENSED);
			// The scale goes back to 1.0 after CONDENSED so that the 132-column widths are
			// measured in condensed characters.
			mCharScale = 1.0;
		}

		appendStyle(PrinterCommand.BOLD);
		appendHorizontalLine(mPreferences.pageWidth);
		TextAlign[] align = new TextAlign[mAligns1.length];
		TextAlign[] align2 = null;
		Arrays.fill(align, TextAlign.CENTER);

		if (mAligns2 != null)
		{
			align2 = new TextAlign[mAligns2.length];
			Arrays.fill(align2, TextAlign.CENTER);
		}

		if (document.type.isCashType())
		{
			switch (mPreferences.pageWidth)
			{
				case 40:
				case 48:
				case 50:
				{
					appendTableLine(mWidths1, align, new String[] { mResources.getString(R.string.print_column_no),
						mResources.getString(R.string.print_column_type), mResources.getString(R.string.print_column_number),
						mResources.getString(R.string.print_column_from_day), mResources.getString(R.string.print_column_sum) });
					break;
				}
				case 80:
				{
					appendTableLine(mWidths1, align, new String[] { mResources.getString(R.string.print_column_no),
						mResources.getString(R.string.print_column_doc_id), mResources.getString(R.string.print_column_type),
						mResources.getString(R.string.print_column_number),
						mResources.getString(R.string.print_column_from_day), mResources.getString(R.string.print_column_sum) });
					break;
				}
			}
		}
		else if (document.type.isQuantityBased())
		{
			String name;

			if (!TextUtils.isEmpty(mExtraColumn))
			{
				String columnName = getColumnName(mExtraColumn);
				if (mExtraAlignLeft) name = mFormatter.format("[%s] %s", columnName, mResources.getString(R.string.print_column_name));
				else name = mFormatter.format("%s [%s]", mResources.getString(R.string.print_column_name), columnName);
			}
			else name = mResources.getString(R.string.print_column_name);

			switch (mPreferences.pageWidth)
			{
				case 80:
				case 132:
				{
					appendTableLine(mWidths1, align, new String[] { mResources.getString(R.string.print_column_no), name,
						mResources.getString(R.string.print_column_amount), mResources.getString(R.string.print_column_unit) });
					break;
				}
				default:
				{
					appendTableLine(mWidths1, align, new String[] { mResources.getString(R.string.print_column_no), name });
					// druga tabela
					appendTableLine(mWidths2, align2, new String[] { mResources.getString(R.string.print_column_amount), mResources.getString(R.string.print_column_unit), null });
					break;
				}
			}
		}
		else
		{
			String name;

			if (!TextUtils.isEmpty(mExtraColumn))
			{
				String columnName = getColumnName(mExtraColumn);
				if (mExtraAlignLeft) name = mFormatter.format("[%s] %s", columnName, mResources.getString(R.string.print_column_name));
				else name = mFormatter.format("%s [%s]", mResources.getString(R.string.print_column_name), columnName);
			}
			else name = mResources.getString(R.string.print_column_name);

			if (!mCondensed)
			{
				// Non-condensed selling tables print the number and name on a line of their own; "
				// Lp |" takes 5 columns, so the name is centred in the remaining pageWidth - 5.
				append(" Lp |");
				append(alignText(name, TextAlign.CENTER, (int)((double)mPreferences.pageWidth - mChars)) + CR_LF);
			}

			boolean prices = mPreferences.getPrintPriceAndDiscount();

			switch (mPreferences.pageWidth)
			{
				case 40:
				case 48:
				case 50:
				{
					if (prices)
					{
						appendTableLine(mWidths1, align, new String[] { mResources.getString(R.string.print_column_amount), mResources.getString(R.string.print_column_unit),
							mResources.getString(R.string.print_column_price), mResources.getString(R.string.print_column_discount) });
						appendTableLine(mWidths2, align2,
							new String[] { mResources.getString(document.grossCalculation ? R.string.print_column_price_gross : R.string.print_column_price_net),
								mResources.getString(document.grossCalculation ? R.string.print_column_value_gross : R.string.print_column_value_net),
								mResources.getString(R.string.print_column_tax_class), mResources.getString(R.string.print_column_tax_rate),
								mResources.getString(document.grossCalculation ? R.string.print_column_price_net : R.string.print_column_price_gross) });
					}
					else
					{
						appendTableLine(mWidths1, align,
							new String[] { mResources.getString(R.string.print_column_amount), mResources.getString(R.string.print_column_unit),
								mResources.getString(document.grossCalculation ? R.string.print_column_price_gross : R.string.print_column_price_net),
								mResources.getString(document.grossCalculation ? R.string.print_column_value_gross : R.string.print_column_value_net) });
						appendTableLine(mWidths2, align2, new String[] { mResources.getString(R.string.print_column_tax_class),
							mResources.getString(R.string.print_column_tax_rate),
							mResources.getString(document.grossCalculation ? R.string.print_column_price_net : R.string.print_column_price_gross) });
					}
					break;
				}
				case 80:
				{
					if (prices)
					{
						appendTableLine(mWidths1, align,
							new String[] { mResources.getString(R.string.print_column_amount), mResources.getString(R.string.print_column_unit),
								mResources.getString(R.string.print_column_price), mResources.getString(R.string.print_column_discount),
								mResources.getString(document.grossCalculation ? R.string.print_column_price_gross : R.string.print_column_price_net),
								mResources.getString(document.grossCalculation ? R.string.print_column_value_gross : R.string.print_column_value_net),
								mResources.getString(R.string.print_column_tax_class), mResources.getString(R.string.print_column_tax_rate),
								mResources.getString(document.grossCalculation ? R.string.print_column_price_net : R.string.print_column_price_gross) });
					}
					else
					{
						appendTableLine(mWidths1, align, new String[] { mResources.getString(R.string.print_column_amount), mResources.getString(R.string.print_column_unit),
							mResources.getString(document.grossCalculation ? R.string.print_column_price_gross : R.string.print_column_price_net),
							mResources.getString(document.grossCalculation ? R.string.print_column_value_gross : R.string.print_column_value_net),
							mResources.getString(R.string.print_column_tax_class), mResources.getString(R.string.print_column_tax_rate),
							mResources.getString(document.grossCalculation ? R.string.print_column_price_net : R.string.print_column_price_gross) });
					}
					break;
				}
				// Reached only in condensed mode, where pageWidth was set to 132 above.
				case 132:
				{
					if (prices)
					{
						appendTableLine(mWidths1, align,
							new String[] { mResources.getString(R.string.print_column_no), name,
								mResources.getString(R.string.print_column_amount), mResources.getString(R.string.print_column_unit),
								mResources.getString(R.string.print_column_price), mResources.getString(R.string.print_column_discount),
								mResources.getString(document.grossCalculation ? R.string.print_column_price_gross : R.string.print_column_price_net),
								mResources.getString(document.grossCalculation ? R.string.print_column_value_gross : R.string.print_column_value_net),
								mResources.getString(R.string.print_column_tax_class), mResources.getString(R.string.print_column_tax_rate),
								mResources.getString(document.grossCalculation ? R.string.print_column_price_net : R.string.print_column_price_gross) });
					}
					else
					{
						appendTableLine(mWidths1, align,
							new String[] { mResources.getString(R.string.print_column_no), name,
								mResources.getString(R.string.print_column_amount), mResources.getString(R.string.print_column_unit),
								mResources.getString(document.grossCalculation ? R.string.print_column_price_gross : R.string.print_column_price_net),
								mResources.getString(document.grossCalculation ? R.string.print_column_value_gross : R.string.print_column_value_net),
								mResources.getString(R.string.print_column_tax_class), mResources.getString(R.string.print_column_tax_rate),
								mResources.getString(document.grossCalculation ? R.string.print_column_price_net : R.string.print_column_price_gross) });
					}
					break;
				}
			}
		}

		appendHorizontalLine(mPreferences.pageWidth);
		appendStyle(PrinterCommand.END_BOLD);
	}

	/**
	 * Prints one row group per settlement or item, with the configured separator after each group
	 * except the last (row != count). Items are sorted first when the profile names a sort column.
	 */
	private void printTableContent(Document document) throws IOException
	{
		Merchandise merchandise;

		if (document.type.isCashType())
		{
			ArrayList<Settlement> settlements = document.getSettlements();
			int count = settlements.size();
			int row = 1;

			switch (mPreferences.pageWidth)
			{
				case 40:
				case 48:
				case 50:
				{
					for (Settlement settlement : settlements)
					{
						// Narrow cash tables have no account id column, so the id gets a line of
						// its own above the row.
						append(settlement.accountId + CR_LF);
						// index | rodzaj | numer | data wystawienia | kwota
						String[] fields = new String[] { Integer.toString(row), settlement.accountType, Integer.toString(settlement.accountNumber),
							DateTime.format(settlement.accountIssueDate, "dd.MM.yyyy"), mFormatter.format(settlement.value) };
						appendTableLine(mWidths1, mAligns1, row != count, fields);
						row++;
					}
					break;
				}
				case 80:
				{
					// On 80 columns the account id is the second column of the row.
					for (Settlement settlement : settlements)
					{
						String[] fields = new String[] { Integer.toString(row), settlement.accountId, settlement.accountType,
							Integer.toString(settlement.accountNumber), DateTime.format(settlement.accountIssueDate, "dd.MM.yyyy"),
							mFormatter.format(settlement.value) };
						appendTableLine(mWidths1, mAligns1, row != count, fields);
						row++;
					}
					break;
				}
			}
		}
		else if (document.type.isQuantityBased())
		{
			ArrayList<Item> items = document.getItems();
			int count = 0;

			if (items != null)
			{
				String sort = mProfile.getItemSortColumn();
				if (!TextUtils.isEmpty(sort)) Collections.sort(items, new Item.Sorter(sort));
				count = items.size();
			}

			int row = 1;

			switch (mPreferences.pageWidth)
			{
				case 80:
				case 132:
				{
					for (Item item : items)
					{
						merchandise = mDb.getMerchandise(item.merchId);
						String merchName = merchandise.name;
						if (merchName == null) merchName = "";

						// dodawanie dodatkowej kolumny
						if (!TextUtils.isEmpty(mExtraColumn))
						{
							// The extra value comes from the item and, when the item has none,
							// from the merchandise.
							Object data = item.getValue(mExtraColumn);
							if (data == null) data = merchandise.getValue(mExtraColumn);

							if (data != null)
							{
								String text = data.toString();
								// Only the text after the first '\2' character is shown; a value
								// without it is shown whole.
								int colon = text.indexOf(2);
								if (colon != -1) // wartość po znaku '\2'
									text = text.substring(colon + 1);
								if (mExtraAlignLeft) merchName = mFormatter.format("[%s] %s", text, merchName);
								else merchName = mFormatter.format("%s [%s]", merchName, text);
							}
						}

						String[] fields = new String[] { Integer.toString(row), merchName,
							mFormatter.format(item.quantity, mIntegerAmounts ? 0 : AMOUNT_DECIMALS), merchandise.unit };
						appendTableLine(mWidths1, mAligns1, row != count, fields);
						row++;
					}
					break;
				}
				default:
				{
					for (Item item : items)
					{
						merchandise = mDb.getMerchandise(item.merchId);
						String merchName = merchandise.name;
						if (merchName == null) merchName = "";

						// dodawanie dodatkowej kolumny
						if (!TextUtils.isEmpty(mExtraColumn))
						{
							Object data = item.getValue(mExtraColumn);
							if (data == null) data = merchandise.getValue(mExtraColumn);

							if (data != null)
							{
								String text = data.toString();
								int colon = text.indexOf(2);
								if (colon != -1) // wartość po znaku '\2'
									text = text.substring(colon + 1);
								if (mExtraAlignLeft) merchName = mFormatter.format("[%s] %s", text, merchName);
								else merchName = mFormatter.format("%s [%s]", merchName, text);
							}
						}

						// Lp | Nazwa
						// Ilość | Jc.
						appendTableLine(mWidths1, mAligns1, new String[] { Integer.toString(row), merchName });
						// The separator follows only the second row of each item, so an item's two
						// rows stay together.
						appendTableLine(mWidths2, mAligns2, row != count, new String[] { mFormatter.format(item.quantity, mIntegerAmounts ? 0 : AMOUNT_DECIMALS), merchandise.unit });
						row++;
					}
					break;
				}
			}
		}
		else
		{ // dokument ze sprzedażą
			ArrayList<Item> items = document.getItems();
			int count = 0;

			if (items != null)
			{
				String sort = mProfile.getItemSortColumn();
				if (!TextUtils.isEmpty(sort)) Collections.sort(items, new Item.Sorter(sort));
				count = items.size();
			}

			int row = 1;
			boolean prices = mPreferences.getPrintPriceAndDiscount();
			double tax;

			switch (mPreferences.pageWidth)
			{
				case 40:
				case 48:
				case 50:
				{
					for (Item item : items)
					{
						merchandise = mDb.getMerchandise(item.merchId);
						String merchName = merchandise.name;
						if (merchName == null) merchName = "";

						// The "%-4d|" prefix is 5 columns wide, matching " Lp |" in the header.
						if (TextUtils.isEmpty(mExtraColumn)) append(mFormatter.format("%-4d|%s" + CR_LF, row, merchName));
						else
						{
							Object data = item.getValue(mExtraColumn);
							if (data == null) data = merchandise.getValue(mExtraColumn);
							if (data != null)
							{
								String text = data.toString();
								int colon = text.indexOf(2);
								if (colon != -1) // wartość po znaku '\2'
									text = text.substring(colon + 1);
								if (mExtraAlignLeft) append(mFormatter.format("%-4d|[%s] %s" + CR_LF, row, text, merchName));
								else append(mFormatter.format("%-4d|%s [%s]" + CR_LF, row, merchName, text));
							}
							else append(mFormatter.format("%-4d|%s" + CR_LF, row, merchName));
						}

						// Lp | Nazwa
						// Ilość | Jc. | Cena | Rabat
						// CNet | Netto | Sta | Vat | CBru
						if (prices)
						{
							// With gross calculation, the price column shows the base price
							// converted to gross at the item's tax rate. A negative tax rate
							// prints the tax-free label instead of a number.
							appendTableLine(mWidths1, mAligns1,
								new String[] { mFormatter.format(item.quantity, mIntegerAmounts ? 0 : AMOUNT_DECIMALS), merchandise.unit,
									mFormatter.format(document.grossCalculation ? Calculations.getGrossPrice(item.basePrice, item.taxRate).doubleValue() : item.basePrice),
									mFormatter.format(mRealDiscounts ? item.getRealDiscount() : item.discount) });
							appendTableLine(
								mWidths2,
								mAligns2,
								row != count,
								new String[] { mFormatter.format(document.grossCalculation ? item.grossPrice : item.netPrice),
									mFormatter.format(document.grossCalculation ? item.getGrossValue() : item.getNetValue()),
									merchandise.taxClass,
									(tax = item.taxRate) >= 0.0 ? mFormatter.format(tax, -1) : mResources.getString(R.string.print_column_tax_free),
									mFormatter.format(document.grossCalculation ? item.netPrice : item.grossPrice) });
						}
						else
						{
							appendTableLine(
								mWidths1,
								mAligns1,
								new String[] { mFormatter.format(item.quantity, mIntegerAmounts ? 0 : AMOUNT_DECIMALS), merchandise.unit,
									mFormatter.format(document.grossCalculation ? item.grossPrice : item.netPrice),
									mFormatter.format(document.grossCalculation ? item.getGrossValue() : item.getNetValue()) });
							appendTableLine(mWidths2, mAligns2, row != count,
								new String[] { merchandise.taxClass,
									(tax = item.taxRate) >= 0.0 ? mFormatter.format(tax, -1) : mResources.getString(R.string.print_column_tax_free),
									mFormatter.format(document.grossCalculation ? item.netPrice : item.grossPrice) });
						}
						row++;
					}
					break;
				}
				case 80:
				{
					for (Item item : items)
					{
						merchandise = mDb.getMerchandise(item.merchId);
						String merchName = merchandise.name;
						if (merchName == null) merchName = "";

						if (TextUtils.isEmpty(mExtraColumn)) append(mFormatter.format("%-4d|%s" + CR_LF, row, merchName));
						else
						{
							Object data = item.getValue(mExtraColumn);
							if (data == null) data = merchandise.getValue(mExtraColumn);
							if (data != null)
							{
								String text = data.toString();
								int colon = text.indexOf(2);
								if (colon != -1) // wartość po znaku '\2'
									text = text.substring(colon + 1);
								if (mExtraAlignLeft) append(mFormatter.format("%-4d|[%s] %s" + CR_LF, row, text, merchName));
								else append(mFormatter.format("%-4d|%s [%s]" + CR_LF, row, merchName, text));
							}
							else append(mFormatter.format("%-4d|%s" + CR_LF, row, merchName));
						}

						// Lp | Nazwa
						// Ilość | Jc. | Cena | Rabat | CNet | Netto | Sta | Vat | CBru
						if (prices)
						{
							appendTableLine(mWidths1, mAligns1, row != count,
								new String[] { mFormatter.format(item.quantity, mIntegerAmounts ? 0 : AMOUNT_DECIMALS), merchandise.unit,
									mFormatter.format(document.grossCalculation ? Calculations.getGrossPrice(item.basePrice, item.taxRate).doubleValue() : item.basePrice),
									mFormatter.format(mRealDiscounts ? item.getRealDiscount() : item.discount),
									mFormatter.format(document.grossCalculation ? item.grossPrice : item.netPrice),
									mFormatter.format(document.grossCalculation ? item.getGrossValue() : item.getNetValue()),
									merchandise.taxClass,
									(tax = item.taxRate) >= 0.0 ? mFormatter.format(tax, -1) : mResources.getString(R.string.print_column_tax_free),
									mFormatter.format(document.grossCalculation ? item.netPrice : item.grossPrice) });
						}
						else
						{
							appendTableLine(
								mWidths1,
								mAligns1,
								row != count,
								new String[] { mFormatter.format(item.quantity, mIntegerAmounts ? 0 : AMOUNT_DECIMALS), merchandise.unit,
									mFormatter.format(document.grossCalculation ? item.grossPrice : item.netPrice),
									mFormatter.format(document.grossCalculation ? item.getGrossValue() : item.getNetValue()),
									merchandise.taxClass,
									(tax = item.taxRate) >= 0.0 ? mFormatter.format(tax, -1) : mResources.getString(R.string.print_column_tax_free),
									mFormatter.format(document.grossCalculation ? item.netPrice : item.grossPrice) });
						}
						row++;
					}
					break;
				}
				case 132:
				{
					for (Item item : items)
					{
						merchandise = mDb.getMerchandise(item.merchId);
						String merchName = merchandise.name;
						if (merchName == null) merchName = "";

						// dodawanie dodatkowej kolumny
						if (!TextUtils.isEmpty(mExtraColumn))
						{
							Object data = item.getValue(mExtraColumn);
							if (data == null) data = merchandise.getValue(mExtraColumn);

							if (data != null)
							{
								String text = data.toString();
								int colon = text.indexOf(2);
								if (colon != -1) // wartość po znaku '\2'
									text = text.substring(colon + 1);
								if (mExtraAlignLeft) merchName = mFormatter.format("[%s] %s", text, merchName);
								else merchName = mFormatter.format("%s [%s]", merchName, text);
							}
						}

						// Lp | Nazwa | Ilość | Jc. | Cena | Rabat | CNet | Netto | Sta | Vat | CBru
						if (prices)
						{
							appendTableLine(mWidths1, mAligns1, row != count,
								new String[] { Integer.toString(row), merchName,
									mFormatter.format(item.quantity, mIntegerAmounts ? 0 : AMOUNT_DECIMALS), merchandise.unit,
									mFormatter.format(document.grossCalculation ? Calculations.getGrossPrice(item.basePrice, item.taxRate).doubleValue() : item.basePrice),
									mFormatter.format(mRealDiscounts ? item.getRealDiscount() : item.discount),
									mFormatter.format(document.grossCalculation ? item.grossPrice : item.netPrice),
									mFormatter.format(document.grossCalculation ? item.getGrossValue() : item.getNetValue()),
									merchandise.taxClass,
									(tax = item.taxRate) >= 0.0 ? mFormatter.format(tax, -1) : mResources.getString(R.string.print_column_tax_free),
									mFormatter.format(document.grossCalculation ? item.netPrice : item.grossPrice) });
						}
						else
						{
							appendTableLine(
								mWidths1,
								mAligns1,
								row != count,
								new String[] { Integer.toString(row), merchName,
									mFormatter.format(item.quantity, mIntegerAmounts ? 0 : AMOUNT_DECIMALS), merchandise.unit,
									mFormatter.format(document.grossCalculation ? item.grossPrice : item.netPrice),
									mFormatter.format(document.grossCalculation ? item.getGrossValue() : item.getNetValue()),
									merchandise.taxClass,
									(tax = item.taxRate) >= 0.0 ? mFormatter.format(tax, -1) : mResources.getString(R.string.print_column_tax_free),
									mFormatter.format(document.grossCalculation ? item.netPrice : item.grossPrice) });
						}
						row++;
					}
					break;
				}
			}
		}

		appendStyle(PrinterCommand.BOLD);
		appendHorizontalLine(mPreferences.pageWidth);
		appendStyle(PrinterCommand.END_BOLD);

		// The condensed table ends here: pageWidth returns to 80 and END_CONDENSED resets the
		// scale to 1.0 when the printer has that code.
		if (!document.type.isCashType() && mCondensed)
		{
			appendStyle(PrinterCommand.END_CONDENSED);
			mPreferences.pageWidth = 80;
		}

		appendLine();
	}

	/**
	 * Prints a 40-column tax summary for selling documents: one row per tax rate from the
	 * document's tax table, then a total row. Cash and quantity documents print nothing here.
	 */
	private void printTableValues(Document document) throws IOException
	{
		if (document.type.isCashType() || document.type.isQuantityBased()) return;
		appendStyle(PrinterCommand.BOLD);
		appendHorizontalLine(40);
		TextAlign[] aligns = new TextAlign[] { TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER };
		int[] widths = new int[] { 10, 9, 9, 9 };
		HashMap<Double, TaxTable.Entry> rates = document.getTaxTable(mProfile);
		// The rate header is blank when there is no tax table.
		appendTableLine(widths, aligns, rates != null ? mResources.getString(R.string.print_column_rate) : "", mResources.getString(R.string.print_column_net),
			mResources.getString(R.string.print_column_tax), mResources.getString(R.string.print_column_gross));
		appendHorizontalLine(40);
		appendStyle(PrinterCommand.END_BOLD);
		// After the header, every column except the first is right-aligned.
		for (int i = 1, length = aligns.length; i < length; i++)
			aligns[i] = TextAlign.RIGHT;

		if (rates != null)
		{
			TaxTable.Entry entry;
			// Rates print in HashMap iteration order, with a rule between rows but none after the
			// last.
			for (Iterator<Map.Entry<Double, TaxTable.Entry>> iterator = rates.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry<Double, TaxTable.Entry> current = iterator.next();
				Double rate = current.getKey();
				entry = current.getValue();
				appendTableLine(widths,
					aligns,
					new String[] { rate >= 0.0 ? mFormatter.format(rate, -1) : mResources.getString(R.string.print_column_tax_free), mFormatter.format(entry.net),
						mFormatter.format(entry.tax), mFormatter.format(entry.gross) });
				if (iterator.hasNext()) appendHorizontalLine(40);
			}
		}

		if (rates != null) // pogrubienie od linii przed podsumowaniem
		{
			appendStyle(PrinterCommand.BOLD);
			appendHorizontalLine(40);
		}

		// Totals print as absolute values, so negative document values show without a sign.
		appendTableLine(widths, aligns, new String[] { mResources.getString(R.string.print_column_total), mFormatter.format(Math.abs(document.netValue)),
			mFormatter.format(Math.abs(document.taxValue)), mFormatter.format(Math.abs(document.grossValue)) });

		// Without a tax table, bold starts only after the total row, so just the closing rule is
		// bold.
		if (rates == null) appendStyle(PrinterCommand.BOLD);
		appendHorizontalLine(40);
		appendStyle(PrinterCommand.END_BOLD);
		appendLine();
	}

	/**
	 * Prints the amount due, returned or paid in cash, in figures and in words, for sale, return
	 * and cash documents; other types print nothing.
	 */
	private void printPaymentInfo(Document document) throws IOException
	{
		// The amount in words uses the currency of the print locale.
		Currency currency = Currency.getInstance(getLocale());
		CurrencyRepresentation representation = new CurrencyRepresentation(mResources, currency);

		switch (document.type)
		{
			case FK:
			case PR:
			case DD:
			{
				append(mResources.getString(R.string.print_payment) + " ", null, PrinterCommand.BOLD);
				append(mFormatter.format(document.grossValue) + CR_LF, null, PrinterCommand.DOUBLE_WIDTH);
				append(mResources.getString(R.string.print_in_words) + " ", null, PrinterCommand.BOLD);
				append(representation.getInWords(document.grossValue));
				appendLine();

				if (document.isInstantlyPaid())
				{
					append(mResources.getString(R.string.print_cash_payment) + " ", null, PrinterCommand.BOLD);
					append(mFormatter.format(document.grossValue) + CR_LF);
					appendLine();
				}
				break;
			}
			case DZ:
			{
				append(mResources.getString(R.string.print_return) + " ", null, PrinterCommand.BOLD);
				append(mFormatter.format(document.grossValue) + CR_LF, null, PrinterCommand.DOUBLE_WIDTH);
				append(mResources.getString(R.string.print_in_words) + " ", null, PrinterCommand.BOLD);
				append(representation.getInWords(document.grossValue));
				appendLine();
				break;
			}
			case KP:
			case KPS:
			case KW:
			case KWS:
			{
				// Cash documents print the absolute cash value.
				final double value = Math.abs(document.cashValue);
				append(mResources.getString(R.string.print_in_cash) + " ", null, PrinterCommand.BOLD);
				append(mFormatter.format(value) + CR_LF, null, PrinterCommand.DOUBLE_WIDTH);
				append(mResources.getString(R.string.print_in_words) + " ", null, PrinterCommand.BOLD);
				append(representation.getInWords(value));
				appendLine();
				break;
			}
		}
	}

	/**
	 * Six blank lines leave room to sign. The line is divided into eighths: a one-eighth margin,
	 * then two halves of four eighths, each holding a dotted line two eighths long. On 40 columns
	 * that is 5 spaces, 10 dots, 10 spaces and 10 dots.
	 */
	private void printSignatures(Document document, Company company) throws IOException
	{
		appendLine();
		appendLine();
		appendLine();
		appendLine();
		appendLine();
		appendLine();

		// Integer division: widths that are not multiples of 8 leave the remainder unused on the
		// right.
		int cells = mPreferences.pageWidth / 8;
		appendChars(' ', cells);

		DocumentType type = document.type;

		// KW and KWS leave the issuer half blank; KP, KPS and warehouse types omit the receiver's
		// dotted line.
		if (type == DocumentType.KW || type == DocumentType.KWS)
		{
			appendChars(' ', cells * 4);
		}
		else
		{
			appendChars('.', cells * 2);
			appendChars(' ', cells * 2);
		}
		if (!(type == DocumentType.KP || type == DocumentType.KPS || type.isWarehouseType()))
			appendChars('.', cells * 2);
		appendLine();

		// Captions are centred in four-eighths widths starting at the left edge, so each one sits
		// under the middle of its dotted line.
		if (type == DocumentType.KW || type == DocumentType.KWS)
		{
			appendChars(' ', cells * 4);
		}
		else append(alignText(mResources.getString(R.string.print_issuer_signature), TextAlign.CENTER, cells * 4));

		if (!(type == DocumentType.KP || type == DocumentType.KPS || type.isWarehouseType()))
			append(alignText(mResources.getString(R.string.print_reciver_signature), TextAlign.CENTER, cells * 4));

		// The representative's name goes under the issuer caption in capitals; KW and KWS print no
		// name and leave the line open for the caller.
		if (!(type == DocumentType.KW || type == DocumentType.KWS))
		{
			appendLine();

			String name1 = "";
			String name2 = "";
			if (company.sellerFirstName != null) name1 = company.sellerFirstName.toUpperCase(Locale.getDefault());
			if (company.sellerLastName != null) name2 = company.sellerLastName.toUpperCase(Locale.getDefault());

			switch (mPreferences.pageWidth)
			{
				case 40:
				case 48:
				case 50:
				{
					append(alignText(name1, TextAlign.CENTER, cells * 4) + CR_LF);
					append(alignText(name2, TextAlign.CENTER, cells * 4) + CR_LF);
					break;
				}
				case 80:
				{
					append(alignText(name1 + " " + name2, TextAlign.CENTER, cells * 4) + CR_LF);
					break;
				}
			}
		}
	}

	/**
	 * mWidths1 is for summary rows (name, net, gross, cash) and mWidths2 for rows with a count.
	 * The first two columns of mWidths2 plus their separator equal the first column of mWidths1 (3
	 * + 7 + 1 = 11 at 48 columns), so the value columns line up.
	 */
	private void setReportTableLayout()
	{
		switch (mPreferences.pageWidth)
		{
			case 48:
			{
				// ilość netto brutto kasa
				mWidths1 = new int[] { 11, 11, 11, 12 };
				mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
				mWidths2 = new int[] { 3, 7, 11, 11, 12 };
				mAligns2 = new TextAlign[] { TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
				break;
			}
			case 50:
			{
				mWidths1 = new int[] { 11, 12, 12, 12 };
				mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
				mWidths2 = new int[] { 3, 7, 12, 12, 12 };
				mAligns2 = new TextAlign[] { TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
				break;
			}
			case 80:
			{
				mWidths1 = new int[] { 20, 19, 19, 19 };
				mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
				mWidths2 = new int[] { 3, 16, 19, 19, 19 };
				mAligns2 = new TextAlign[] { TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
				break;
			}
			default:
			{
				mWidths1 = new int[] { 10, 9, 9, 9 };
				mAligns1 = new TextAlign[] { TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
				mWidths2 = new int[] { 3, 6, 9, 9, 9 };
				mAligns2 = new TextAlign[] { TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
				break;
			}
		}
	}

	/**
	 * Each report step returns without printing once the thread has been interrupted.
	 */
	private void printReportTitle(Report report) throws IOException
	{
		if (mThread.isInterrupted()) return;
		append(mResources.getString(R.string.print_report_title) + CR_LF, TextAlign.CENTER, PrinterCommand.DOUBLE_WIDTH);
		append(DateTime.format(report.getStart(), "dd.MM.yyyy") + " - " + DateTime.format(report.getEnd(), "dd.MM.yyyy") + CR_LF,
			TextAlign.CENTER, PrinterCommand.DOUBLE_WIDTH);
		appendLine();
		appendLine();
	}

	/**
	 * Rows with a count use the five-column layout. Other rows are bold summaries framed by rules,
	 * except that type 10 gets no rule above it and type 13 none below it. A value that a row
	 * lacks prints as a blank column.
	 */
	private void printReportTable(Report report) throws IOException
	{
		if (mThread.isInterrupted()) return;

		appendStyle(PrinterCommand.BOLD);
		appendHorizontalLine();
		appendTableLine(
			mWidths1,
			new TextAlign[] { TextAlign.RIGHT, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER },
			new String[] { mResources.getString(R.string.print_column_count), mResources.getString(R.string.print_column_net),
				mResources.getString(R.string.print_column_gross), mResources.getString(R.string.print_column_cash) });
		appendHorizontalLine();
		appendStyle(PrinterCommand.END_BOLD);

		for (ReportItem item : report.getItems())
		{
			if (item.hasCount())
				appendTableLine(
					mWidths2,
					mAligns2,
					new String[] { item.getTypeName(mResources), Integer.toString(item.count),
						item.hasNetValue() ? mFormatter.format(item.net) : null, // net
						item.hasGrossValue() ? mFormatter.format(item.gross) : null, // gross
						item.hasCashValue() ? mFormatter.format(item.cash) : null }); // cash
			else
			{
				appendStyle(PrinterCommand.BOLD);

				if (item.type != 10) appendHorizontalLine();

				appendTableLine(mWidths1,
					mAligns1,
					new String[] { item.getTypeName(mResources), item.hasNetValue() ? mFormatter.format(item.net) : null,
						item.hasGrossValue() ? mFormatter.format(item.gross) : null, item.hasCashValue() ? mFormatter.format(item.cash) : null });

				if (item.type != 13) appendHorizontalLine();

				appendStyle(PrinterCommand.END_BOLD);
			}
		}

		appendStyle(PrinterCommand.BOLD);
		appendHorizontalLine();
		appendStyle(PrinterCommand.END_BOLD);
	}

	/**
	 * Report types fall into three groups by the values they show: 0, 1 and 4 show net, gross and
	 * cash; 2, 3, 5, 6, 11, 12 and 13 show net and gross; 7 to 10 show only cash. Page widths
	 * other than 40, 48, 50 and 80, and types not listed, leave the previous layout in place.
	 */
	private void setDetailedReportTableLayout(ReportItem item)
	{
		switch (item.type)
		{
			case 0:
			case 1:
			case 4:
				switch (mPreferences.pageWidth)
				{
					// On 40 columns the row is split in two: number and id, then creation date and
					// the three values.
					case 40:
						mWidths1 = new int[] { 5, 34 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.LEFT };
						mWidths2 = new int[] { 13, 8, 8, 8 };
						mAligns2 = new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
					case 48:
						mWidths1 = new int[] { 5, 15, 8, 8, 8 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
					case 50:
						mWidths1 = new int[] { 5, 17, 8, 8, 8 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
					case 80:
						mWidths1 = new int[] { 5, 28, 18, 8, 8, 8 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
				}
				break;
			case 2:
			case 3:
			case 5:
			case 6:
			case 11:
			case 12:
			case 13:
				switch (mPreferences.pageWidth)
				{
					case 40:
						mWidths1 = new int[] { 5, 16, 8, 8 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
					case 48:
						mWidths1 = new int[] { 5, 16, 12, 12 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
					case 50:
						mWidths1 = new int[] { 5, 18, 12, 12 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
					case 80:
						mWidths1 = new int[] { 5, 28, 19, 12, 12 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
				}
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				switch (mPreferences.pageWidth)
				{
					case 40:
						mWidths1 = new int[] { 5, 18, 15 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
					case 48:
						mWidths1 = new int[] { 5, 20, 12, 8 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
					case 50:
						mWidths1 = new int[] { 5, 22, 12, 8 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
					case 80:
						mWidths1 = new int[] { 5, 41, 19, 12 };
						mAligns1 = new TextAlign[] { TextAlign.CENTER, TextAlign.LEFT, TextAlign.RIGHT, TextAlign.RIGHT };
						break;
				}
				break;
		}
	}

	private void printDetailedReportTitle(ReportItem item) throws IOException
	{
		if (mThread.isInterrupted()) return;
		Report report = item.getReport();
		append(mResources.getString(R.string.print_detailed_report_title, item.getTypeName(mResources)) + CR_LF,
			TextAlign.CENTER, PrinterCommand.DOUBLE_WIDTH);
		append(DateTime.format(report.getStart(), "dd.MM.yyyy") + " - " + DateTime.format(report.getEnd(), "dd.MM.yyyy") + CR_LF,
			TextAlign.CENTER, PrinterCommand.DOUBLE_WIDTH);
		appendLine();
		appendLine();
	}

	private void printDetailedReportTableHeader(ReportItem item) throws IOException
	{
		if (mThread.isInterrupted()) return;

		appendStyle(PrinterCommand.BOLD);
		appendHorizontalLine(mPreferences.pageWidth);

		switch (item.type)
		{
			case 0:
			case 1:
			case 4:
			{
				switch (mPreferences.pageWidth)
				{
					case 40:
						appendTableLine(mWidths1, new TextAlign[] { TextAlign.CENTER, TextAlign.CENTER }, mResources.getString(R.string.print_column_no),
							mResources.getString(R.string.print_column_doc_id));
						appendTableLine(mWidths2, new TextAlign[] { TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER },
							mResources.getString(R.string.print_column_created), mResources.getString(R.string.print_column_net),
							mResources.getString(R.string.print_column_gross), mResources.getString(R.string.print_column_cash));
						break;
					case 48:
					case 50:
						// On these widths the document id label gets a line of its own above the
						// column labels.
						append(mResources.getString(R.string.print_column_doc_id) + CR_LF);
						appendTableLine(mWidths1, new TextAlign[] { TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER },
							mResources.getString(R.string.print_column_no), mResources.getString(R.string.print_column_created),
							mResources.getString(R.string.print_column_net), mResources.getString(R.string.print_column_gross),
							mResources.getString(R.string.print_column_cash));
						break;
					case 80:
						appendTableLine(mWidths1, new TextAlign[] { TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER },
							mResources.getString(R.string.print_column_no), mResources.getString(R.string.print_column_doc_id),
							mResources.getString(R.string.print_column_created), mResources.getString(R.string.print_column_net),
							mResources.getString(R.string.print_column_gross), mResources.getString(R.string.print_column_cash));
						break;
				}
				break;
			}
			case 2:
			case 3:
			case 5:
			case 6:
			case 11:
			case 12:
			case 13:
			{
				switch (mPreferences.pageWidth)
				{
					case 40:
					case 48:
					case 50:
						append(mResources.getString(R.string.print_column_doc_id) + CR_LF);
						appendTableLine(mWidths1, new TextAlign[] { TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER },
							mResources.getString(R.string.print_column_no), mResources.getString(R.string.print_column_created),
							mResources.getString(R.string.print_column_net), mResources.getString(R.string.print_column_gross));
						break;
					case 80:
						appendTableLine(mWidths1, new TextAlign[] { TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER },
							mResources.getString(R.string.print_column_no), mResources.getString(R.string.print_column_doc_id),
							mResources.getString(R.string.print_column_created), mResources.getString(R.string.print_column_net),
							mResources.getString(R.string.print_column_gross));
						break;
				}
				break;
			}
			case 7:
			case 8:
			case 9:
			case 10:
			{
				switch (mPreferences.pageWidth)
				{
					case 40:
						append(mResources.getString(R.string.print_column_doc_id) + CR_LF);
						appendTableLine(mWidths1, new TextAlign[] { TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER },
							mResources.getString(R.string.print_column_no), mResources.getString(R.string.print_column_created),
							mResources.getString(R.string.print_column_cash));
						break;
					case 48:
					case 50:
					case 80:
						appendTableLine(mWidths1, new TextAlign[] { TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER, TextAlign.CENTER },
							mResources.getString(R.string.print_column_no), mResources.getString(R.string.print_column_doc_id),
							mResources.getString(R.string.print_column_created), mResources.getString(R.string.print_column_cash));
						break;
				}
				break;
			}
		}

		appendHorizontalLine(mPreferences.pageWidth);
		appendStyle(PrinterCommand.END_BOLD);
	}

	/**
	 * Runs the item's query and prints one row group per result row. It reads the id from column
	 * 1, the creation date from 3, net from 4, gross from 5 and cash from 6; row numbers are the
	 * cursor position plus one.
	 */
	private void printDetailedReportTableContent(ReportItem item) throws IOException
	{
		if (mThread.isInterrupted()) return;

		Cursor cursor = null;

		try
		{
			cursor = mDb.executeCursor(item.getQuery());

			if (cursor.moveToFirst()) // has rows
			{
				// The loop stops early when the thread is interrupted; the summary below is still
				// printed.
				do
				{
					switch (item.type)
					{
						case 0:
						case 1:
						case 4:
						{
							switch (mPreferences.pageWidth)
							{
								case 40:
									appendTableLine(mWidths1, mAligns1,
										new String[] { Integer.toString(cursor.getPosition() + 1), // nr
											CursorUtils.getValueAsString(cursor, 1) }); // id
									appendTableLine(mWidths2, mAligns2, !cursor.isLast(),
										new String[] { CursorUtils.getValueAsString(cursor, 3), // created
											CursorUtils.getValueAsString(cursor, 4), // net
											CursorUtils.getValueAsString(cursor, 5), // gross
											CursorUtils.getValueAsString(cursor, 6) }); // cash
									break;
								case 48:
								case 50:
									append(CursorUtils.getValueAsString(cursor, 1) + CR_LF);
									appendTableLine(mWidths1, mAligns1, !cursor.isLast(),
										new String[] { Integer.toString(cursor.getPosition() + 1), // nr
											CursorUtils.getValueAsString(cursor, 3), // created
											CursorUtils.getValueAsString(cursor, 4), // net
											CursorUtils.getValueAsString(cursor, 5), // gross
											CursorUtils.getValueAsString(cursor, 6) }); // cash
									break;
								case 80:
									appendTableLine(mWidths1, mAligns1, !cursor.isLast(),
										new String[] { Integer.toString(cursor.getPosition() + 1), // nr
											CursorUtils.getValueAsString(cursor, 1), // id
											CursorUtils.getValueAsString(cursor, 3), // created
											CursorUtils.getValueAsString(cursor, 4), // net
											CursorUtils.getValueAsString(cursor, 5), // gross
											CursorUtils.getValueAsString(cursor, 6) }); // cash
									break;
							}
							break;
						}

						case 2:
						case 3:
						case 5:
						case 6:
						case 11:
						case 12:
						case 13:
						{
							switch (mPreferences.pageWidth)
							{
								case 40:
								case 48:
								case 50:
									append(CursorUtils.getValueAsString(cursor, 1) + CR_LF);
									appendTableLine(mWidths1, mAligns1, !cursor.isLast(),
										new String[] { Integer.toString(cursor.getPosition() + 1), // nr
											CursorUtils.getValueAsString(cursor, 3), // created
											CursorUtils.getValueAsString(cursor, 4), // net
											CursorUtils.getValueAsString(cursor, 5) }); // gross
									break;
								case 80:
									appendTableLine(mWidths1, mAligns1, !cursor.isLast(),
										new String[] { Integer.toString(cursor.getPosition() + 1), // nr
											CursorUtils.getValueAsString(cursor, 1), // id
											CursorUtils.getValueAsString(cursor, 3), // created
											CursorUtils.getValueAsString(cursor, 4), // net
											CursorUtils.getValueAsString(cursor, 5) }); // gross
									break;
							}
							break;
						}
						case 7:
						case 8:
						case 9:
						case 10:
						{
							switch (mPreferences.pageWidth)
							{
								case 40:
									append(CursorUtils.getValueAsString(cursor, 1) + CR_LF);
									appendTableLine(mWidths1, mAligns1, !cursor.isLast(),
										new String[] { Integer.toString(cursor.getPosition() + 1), // nr
											CursorUtils.getValueAsString(cursor, 3), // created
											CursorUtils.getValueAsString(cursor, 6) }); // cash
									break;
								case 48:
								case 50:
								case 80:
									appendTableLine(mWidths1, mAligns1, !cursor.isLast(),
										new String[] { Integer.toString(cursor.getPosition() + 1), // nr
											CursorUtils.getValueAsString(cursor, 1), // id
											CursorUtils.getValueAsString(cursor, 3), // created
											CursorUtils.getValueAsString(cursor, 6) }); // cash
									break;
							}
							break;
						}
					} // switch (item.type)
				}
				while (!mThread.isInterrupted() && cursor.moveToNext());
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}

		// wiersz podsumowania
		appendStyle(PrinterCommand.BOLD);
		// In the summary row, leading null fields print as blanks, so the total label falls under
		// the creation date column and the totals under their values.
		appendHorizontalLine(mPreferences.pageWidth);

		switch (item.type)
		{
			case 0:
			case 1:
			case 4:
			{
				switch (mPreferences.pageWidth)
				{
					case 40:
						appendTableLine(mWidths2,
							new TextAlign[] { TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT },
							new String[] { mResources.getString(R.string.print_column_total), mFormatter.format(item.net),
								mFormatter.format(item.gross), mFormatter.format(item.cash) });
						break;
					case 48:
					case 50:
						appendTableLine(
							mWidths1,
							new TextAlign[] { TextAlign.RIGHT, TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT },
							new String[] { null,
								mResources.getString(R.string.print_column_total),
								mFormatter.format(item.net),
								mFormatter.format(item.gross),
								mFormatter.format(item.cash) });
						break;
					case 80:
						appendTableLine(
							mWidths1,
							new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.RIGHT },
							new String[] { null,
								null,
								mResources.getString(R.string.print_column_total),
								mFormatter.format(item.net),
								mFormatter.format(item.gross),
								mFormatter.format(item.cash) });
						break;
				}
				break;
			}
			case 2:
			case 3:
			case 5:
			case 6:
			case 11:
			case 12:
			case 13:
			{
				switch (mPreferences.pageWidth)
				{
					case 40:
					case 48:
					case 50:
						appendTableLine(
							mWidths1,
							new TextAlign[] { TextAlign.RIGHT, TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT },
							new String[] { null,
								mResources.getString(R.string.print_column_total),
								mFormatter.format(item.net),
								mFormatter.format(item.gross) });
						break;
					case 80:
						appendTableLine(mWidths1,
							new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.CENTER, TextAlign.RIGHT, TextAlign.RIGHT },
							new String[] { null,
								null,
								mResources.getString(R.string.print_column_total),
								mFormatter.format(item.net),
								mFormatter.format(item.gross) });
						break;
				}
				break;
			}
			case 7:
			case 8:
			case 9:
			case 10:
			{
				switch (mPreferences.pageWidth)
				{
					case 40:
						appendTableLine(mWidths1,
							new TextAlign[] { TextAlign.RIGHT, TextAlign.CENTER, TextAlign.RIGHT },
							new String[] { null,
								mResources.getString(R.string.print_column_total),
								mFormatter.format(item.cash) });
						break;
					case 48:
					case 50:
					case 80:
						appendTableLine(mWidths1,
							new TextAlign[] { TextAlign.RIGHT, TextAlign.RIGHT, TextAlign.CENTER, TextAlign.RIGHT },
							new String[] { null,
								null,
								mResources.getString(R.string.print_column_total),
								mFormatter.format(item.cash) });
						break;
				}
				break;
			}
		}

		appendHorizontalLine(mPreferences.pageWidth);
		appendStyle(PrinterCommand.END_BOLD);
	}

	/**
	 * Alignment for alignText; passing null instead of a value leaves text unpadded.
	 */
	private enum TextAlign
	{
		/** Wyrównanie do lewej. */             LEFT,
		/** Wyrównanie do środka. */            CENTER,
		/** Wyrównanie do prawej. */            RIGHT,
	}


	/** Klasa rejestruje zdarzenia modułu radia Bluetooth. */
	private final class BluetoothReceiver extends BroadcastReceiver
	{

		/** Obiekt umożliwia filtrowanie interesujących transmisji dla obiektu odbiornika. */
		public final IntentFilter filter = new IntentFilter();

		/** Konstruktor obiektu PrintRunnable.BluetoothReceiver klasy. */
		public BluetoothReceiver()
		{
			// Only adapter state changes are received.
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		}

		/**
		 * Wakes the thread waiting in checkBluetoothState once the adapter settles on or off;
		 * intermediate turning states are ignored. A state missing from the intent reads as ERROR
		 * and is ignored too.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			switch (intent.getAction())
			{
				case BluetoothAdapter.ACTION_STATE_CHANGED:
				{
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
					if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON)
					{
						synchronized (mLock)
						{
							mLock.notify();
						}
					}
					break;
				}
			}
		}
	}
}
