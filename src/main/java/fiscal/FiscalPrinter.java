/*
 * Abstract base for fiscal printer drivers that owns the connection and the text encoding. The
 * constructor builds three things: an encoder for the configured charset that drops unencodable
 * input, a control-character stripper, and a single-thread executor used for timed reads. connect
 * opens either a TCP socket or a Bluetooth RFCOMM socket and stores its streams in mIn and mOut.
 * Subclasses write commands built with getBytes to mOut and read replies byte by byte through
 * read, so connect must succeed before any abstract operation is called.
 */
package fiscal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.Resources;

import bluetooth.BluetoothUtils;

import charset.Charsets;

import data.Document;
import data.Item;
import data.TaxRates;

import helpers.LogFile;
import helpers.Profile;
import helpers.StringFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FiscalPrinter
{
	protected static final String TAG = FiscalPrinter.class.getSimpleName();

	protected OutputStream mOut;
	protected InputStream mIn;

	protected FiscalPreferences mPreferences;
	protected Document mDocument;
	protected TaxRates mTaxRates;
	protected Resources mResources;

	protected StringFormatter mFormatter;
	protected String mNameField;

	/**
	 * One matcher is reused by every normalizeText call via reset, so those calls must not overlap
	 * across threads.
	 */
	private Matcher mNormalizer;
	/**
	 * CharsetEncoder is stateful and reused by each getBytes call.
	 */
	private CharsetEncoder mEncoder;
	private Socket mNetworkSocket;
	private BluetoothSocket mBluetoothSocket;
	private BluetoothAdapter mBluetooth;
	/**
	 * Runs ReadTask on one background thread so a waiting read can be abandoned after a timeout.
	 */
	private ExecutorService mExecutor;

	protected FiscalPrinter (Context context, FiscalPreferences preferences)
	{
		Profile profile;

		mPreferences = preferences;

		mResources = context.getResources ();
		mFormatter = new StringFormatter ();
		profile = new Profile (context);
		mNameField = profile.getFiscalNameColumn ();

		mExecutor = Executors.newSingleThreadExecutor ();
		mBluetooth = BluetoothAdapter.getDefaultAdapter ();
		// \p{Cntrl} matches ASCII control characters (0x00–0x1F and 0x7F), so CR, LF and ESC in
		// user text are removed from fields.
		mNormalizer = Pattern.compile ("\\p{Cntrl}").matcher ("");

		mEncoder = Charsets.forName (preferences.charset).newEncoder ();
		// Characters the charset cannot represent are dropped instead of raising an error; for
		// example, an emoji simply vanishes from the encoded bytes.
		mEncoder.onMalformedInput (CodingErrorAction.IGNORE);
		mEncoder.onUnmappableCharacter (CodingErrorAction.IGNORE);
	}

	/**
	 * This only checks that both stream references are set, not whether the link is still alive.
	 */
	public final boolean isConnected ()
	{
		return mOut != null && mIn != null;
	}

	public final boolean connect ()
	{
		FiscalPreferences preferences;
		int intface;
		InetSocketAddress remote;
		BluetoothDevice device;

		// Releases any previous socket and streams, so calling connect again replaces the old
		// link.
		disconnect ();

		preferences = mPreferences;
		intface = preferences.intface;
		// 1 - network, 2 - bluetooth
		if (intface == 1)
		{
			try
			{
				remote = new InetSocketAddress (preferences.networkAddress, preferences.networkPort);
				mNetworkSocket = new Socket ();
				// Disables Nagle buffering so short command packets go out immediately.
				mNetworkSocket.setTcpNoDelay (true);
				// Gives up after 60 seconds with an IOException, which is caught below.
				mNetworkSocket.connect (remote, 60 * 1000);
				mIn = mNetworkSocket.getInputStream ();
				mOut = mNetworkSocket.getOutputStream ();
				
				return mNetworkSocket.isConnected ();
			}
			catch (IOException ex)
			{
				LogFile.log (ex);
				ex.printStackTrace ();
				// Clears any partly opened socket or streams so isConnected reports false.
				disconnect ();
			}
		}
		else if (intface == 2)
		{
			if (!BluetoothUtils.enable (mBluetooth, true)) return false;

			// An ongoing device discovery slows down RFCOMM connections, so it is stopped first.
			mBluetooth.cancelDiscovery ();
			device = mBluetooth.getRemoteDevice (mPreferences.address);

			try
			{
				// A channel above 0 connects to that RFCOMM channel directly; 0 or less looks up
				// SERIAL_PORT_UUID instead. For example, secure=true with channel 0 uses
				// createRfcommSocketToServiceRecord.
				if (mPreferences.secure)
				{
					if (mPreferences.channel > 0)
					{
						mBluetoothSocket = BluetoothUtils.createRfcommSocket (device, mPreferences.channel);
					}
					else
					{
						mBluetoothSocket = device.createRfcommSocketToServiceRecord (BluetoothUtils.SERIAL_PORT_UUID);
					}
				}
				else
				{
					if (mPreferences.channel > 0)
					{
						mBluetoothSocket = BluetoothUtils.createInsecureRfcommSocket (device, mPreferences.channel);
					}
					else
					{
						mBluetoothSocket = BluetoothUtils.createInsecureRfcommSocketToServiceRecord (device, BluetoothUtils.SERIAL_PORT_UUID);
					}
				}
				// If the helper returns null, execution falls through to return false.
				if (mBluetoothSocket != null)
				{
					// Blocks until the link is up or throws IOException.
					mBluetoothSocket.connect ();

					mIn = mBluetoothSocket.getInputStream ();
					mOut = mBluetoothSocket.getOutputStream ();

					return true;
				}
			}
			catch (IOException ex)
			{
				LogFile.log (ex);
				ex.printStackTrace ();
				disconnect ();
			}
		}

		return false;
	}

	/**
	 * Each resource is closed on its own, and close errors are ignored. The field is nulled in
	 * finally, so it is cleared even when close fails. When nothing is open the method does
	 * nothing.
	 */
	public final void disconnect ()
	{
		if (mIn != null)
		{
			try
			{
				mIn.close ();
			}
			catch (IOException ex)
			{

			}
			finally
			{
				mIn = null;
			}
		}
		if (mOut != null)
		{
			try
			{
				mOut.close ();
			}
			catch (IOException ex)
			{

			}
			finally
			{
				mOut = null;
			}
		}
		if (mNetworkSocket != null)
		{
			try
			{
				mNetworkSocket.close ();
			}
			catch (IOException ex)
			{

			}
			finally
			{
				mNetworkSocket = null;
			}
		}
		if (mBluetoothSocket != null)
		{
			try
			{
				mBluetoothSocket.close ();
			}
			catch (IOException ex)
			{

			}
			finally
			{
				mBluetoothSocket = null;
			}
		}
	}

	public abstract Date getDate () throws IOException;
	public abstract boolean inTransaction () throws IOException;
	public abstract boolean beginTransaction (Document document) throws IOException;
	public abstract boolean endTransaction () throws IOException;
	public abstract boolean cancelTransaction () throws IOException;
	public abstract boolean addItem (Item item) throws IOException;
	public abstract boolean addCash (double amount) throws IOException;
	public abstract boolean periodicalReport (Date start, Date end) throws IOException;

	/**
	 * Formats with StringFormatter, then encodes with the configured charset.
	 */
	protected final byte[] getBytes (String format, Object... args) throws IOException
	{
		ByteBuffer buffer;
		byte[] bytes;

		buffer = mEncoder.encode (CharBuffer.wrap (mFormatter.format (format, args)));
		// Copy only the encoded bytes, the backing array may be larger
		bytes = new byte[buffer.remaining ()];
		buffer.get (bytes);

		return bytes;
	}

	/**
	 * Returns the next byte (0–255), or -1 on a 30-second timeout or a non-I/O failure. If bytes
	 * are already available it reads them directly. Otherwise it waits for the executor thread to
	 * read.
	 */
	protected final int read () throws IOException
	{
		Future<Integer> future;

		if (!isConnected ()) throw new IOException ("Not connected");
		if (mIn.available () > 0) return mIn.read ();

		future = null;
		try
		{
			future = mExecutor.submit (new ReadTask (mIn));

			return future.get (30 * 1000L, TimeUnit.MILLISECONDS);
		}
		catch (TimeoutException ex)
		{
			// cancel(true) interrupts the worker. ReadTask checks that flag and returns, which
			// frees the single thread for the next read.
			future.cancel (true);
		}
		catch (ExecutionException ex)
		{
			Throwable e;

			e = ex.getCause ();
			if (e instanceof IOException)
			{
				// Stream errors reach the caller. Other causes are printed, and the method then
				// returns -1.
				throw (IOException) e;
			}
			else
			{
				e.printStackTrace ();
			}
		}
		catch (Exception ex)
		{
			// Covers the calling thread being interrupted while it waits on the future, among
			// other failures.
			ex.printStackTrace ();
		}

		return -1;
	}

	protected final String normalizeText (CharSequence text)
	{
		return normalizeText (text, -1);
	}

	/**
	 * A length of -1 means no limit. For example, "AB\nCD" with length 3 becomes "ABCD" and then
	 * "ABC".
	 */
	protected final String normalizeText (CharSequence text, int length)
	{
		if (text == null || length == 0) return "";

		text = mNormalizer.reset (text).replaceAll ("");

		return length > -1 && text.length () > length ? text.subSequence (0, length).toString () : text.toString ();
	}

	/**
	 * Polls available() until data arrives, then reads once, so the read itself never waits.
	 */
	private final static class ReadTask implements Callable<Integer>
	{
		private InputStream mInput;

		public ReadTask (InputStream input)
		{
			if (input == null) throw new IllegalArgumentException ("Input is null");

			mInput = input;
		}

		@Override
		public Integer call () throws IOException
		{
			Thread t;

			t = Thread.currentThread ();
			// The loop exits only when data arrives or the thread is interrupted by read's
			// cancel(true).
			while (mInput.available () == 0)
			{
				if (t.isInterrupted ()) return -1;
			}

			return mInput.read ();
		}
	}
}
