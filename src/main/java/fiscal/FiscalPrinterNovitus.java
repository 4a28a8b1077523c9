package fiscal;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import data.Client;
import data.Database;
import data.Document;
import data.DocumentType;
import data.Item;
import data.TaxRates;

import helpers.DateTime;
import helpers.StringUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.Checksum;

final class FiscalPrinterNovitus extends FiscalPrinter
{
	private final byte[] COMMAND_START = {
		0x1B,
		'P'
	};

	private final byte[] COMMAND_END = {
		0x1B,
		'\\'
	};

	private int mCount;
	private CrcXor mChecksum;

	protected FiscalPrinterNovitus (Context context, FiscalPreferences preferences)
	{
		super (context, preferences);

		mChecksum = new CrcXor ();
	}

	public Date getDate () throws IOException
	{
		String response;
		String[] date;
		int year, month, day, hour, minute;
		Calendar calendar;

		mOut.write (new byte[] { 0x1B, 'P', '0', '#', 'c', 0x1B, '\\' });
		mOut.flush ();

		response = getResponse ();
		if (response == null) return null;

		response = response.substring (5, response.length () - 2);
		date = response.split (";", -1);
		if (date.length < 5) return null;

		year = Integer.parseInt (date[0]) + 2000;
		month = Integer.parseInt (date[1]) - 1;
		day = Integer.parseInt (date[2]);
		hour = Integer.parseInt (date[3]);
		minute = Integer.parseInt (date[4]);

		calendar = Calendar.getInstance ();
		calendar.set (year, month, day, hour, minute, 0);

		return calendar.getTime ();
	}

	public TaxRates getTaxRates () throws IOException
	{
		String response;
		double[] taxRates;
		String[] numbers;
		int length, start, end;
		double value;

		mOut.write (new byte[] { 0x1B, 'P', '0', '#', 's', 0x1B, '\\' });
		mOut.flush ();

		response = getResponse ();
		if (response == null) return null;

		start = response.indexOf ('/');
		end = response.lastIndexOf ('/');

		if (start == -1 || end == -1 || start == end) return null;

		// Get all the elements from first '/' to last '/'
		response = response.substring (start + 1, end);
		// Split the response by '/'
		numbers = response.split ("/", -1);
		length = (numbers.length - 2) / 2;
		if (length < 1) return null;

		taxRates = new double[length];

		for (int i = 0; i < length; i++)
		{
			value = Double.parseDouble (numbers[i]);
			if (value == 99.99D || value == 101D)
			{
				value = -2D;
			}
			else if (value == 98.99D || value == 100D)
			{
				value = -1D;
			}

			taxRates[i] = value;
		}

		return new TaxRates (taxRates);
	}

	public boolean inTransaction () throws IOException
	{
		return isConnected () && (getStatus ("inTransaction") & 0x02) == 0x02;
	}

	public boolean beginTransaction (Document document) throws IOException
	{
		Client client;
		byte[] packet;

		if (document == null) throw new IllegalArgumentException ("Document is null");
		if (document.type != DocumentType.PR && document.type != DocumentType.FK)
		{
			throw new IllegalArgumentException ("Transaction not supported for this document type");
		}

		mTaxRates = getTaxRates ();
		if (mTaxRates == null) return false;

		mDocument = document;
		mCount = 0;

		// Get client
		client = Database.getSingleton ().getClient (mDocument.entityId);

		// Create a begin transaction package
		switch (document.type)
		{
			case PR:
			{
				packet = getBytes ("%d;%d$h%s\r%s\r%s\r", 0, 03, normalizeText (client.name1, 40), normalizeText (client.address, 40), normalizeText (StringUtils.concatenate (client.city, " ", client.zipCode), 40));
				break;
			}
			case FK:
			{
				packet = getBytes ("%d;%d;%d;%d;%d;%d$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r", 01, 00, 00, 00, Math.max (Math.min (mPreferences.numberOfCopies, 9), 0), 01, normalizeText (document.id, 15), normalizeText (client.name1, 40), normalizeText (client.address, 40), normalizeText (StringUtils.concatenate (client.city, " ", client.zipCode), 40), normalizeText (client.taxNumber, 13), DateTime.format (mDocument.getPaymentDate (), "dd-MM-yyyy"), mDocument.paymentType.getName (mResources), "", "", "#" + mDocument.number);
				break;
			}
			default:
			{
				return false;
			}
		}

		mOut.write (COMMAND_START);
		mOut.write (packet);
		mOut.write (getChecksum (packet));
		mOut.write (COMMAND_END);
		mOut.flush ();

		return (getStatus ("beginTransaction") & 0x07) == 0x06;
	}

	public boolean endTransaction () throws IOException
	{
		byte[] packet;

		if (mDocument == null) return false;

		switch (mDocument.type)
		{
			case PR:
			case FK:
			{
				packet = getBytes ("%d$e%s\r%.2f/%.2f/%.2f/", 00, "", mDocument.cashValue, mDocument.grossValue, 0D);

				break;
			}
			default:
			{
				return false;
			}
		}

		mOut.write (COMMAND_START);
		mOut.write (packet);
		mOut.write (getChecksum (packet));
		mOut.write (COMMAND_END);
		mOut.flush ();

		mDocument = null;
		mCount = 0;

		return (getStatus ("endTransaction") & 0x07) == 0x05;
	}

	public boolean cancelTransaction () throws IOException
	{
		// Interrupt
		mOut.write ('\u0018');
		mOut.flush ();

		mOut.write (new byte[] { 0x1B, 'P', '0', '$', 'e', 0x1B, '\\' });
		mOut.flush ();

		mDocument = null;

		return (getStatus ("cancelTransaction") & 0x06) == 0x04;
	}

	public boolean addItem (Item item) throws IOException
	{
		String field;
		byte[] packet;

		field = "Skrot".equalsIgnoreCase (mNameField) ? item.merchAbbrev : "Nazwa".equalsIgnoreCase (mNameField) ? item.merchName : item.merchId;
		packet = getBytes ("%d;%d$l%s\r%.3f%s\r%s/%.2f/%.2f/%s\r", ++mCount, 1, normalizeText (field, 40), item.quantity, "", mTaxRates.getSymbol (item.taxRate), item.grossPrice, item.getGrossValue (), normalizeText (item.description, 160));

		mOut.write (COMMAND_START);
		mOut.write (packet);
		mOut.write (getChecksum (packet));
		mOut.write (COMMAND_END);
		mOut.flush ();

		return (getStatus ("addItem") & 0x07) == 0x06;
	}

	public boolean addCash (double amount) throws IOException
	{
		byte[] packet;

		packet = getBytes ("#%c%.2f/", amount > 0D ? 'i' : 'd', Math.abs (amount));

		mOut.write (COMMAND_START);
		mOut.write (packet);
		mOut.write (getChecksum (packet));
		mOut.write (COMMAND_END);
		mOut.flush ();

		return (getStatus ("addCash") & 0x04) == 0x04;
	}

	public boolean periodicalReport (Date start, Date end) throws IOException
	{
		Calendar calendar1, calendar2;
		byte[] packet;

		calendar1 = Calendar.getInstance ();
		calendar1.setTime (start);

		if (start.equals (end) && DateUtils.isToday (start.getTime ()))
		{
			packet = getBytes ("%d;%d;%d#r", calendar1.get (Calendar.YEAR) - 2000, calendar1.get (Calendar.MONTH) + 1, calendar1.get (Calendar.DAY_OF_MONTH));
		}
		else
		{
			calendar2 = Calendar.getInstance ();
			calendar2.setTime (end);

			packet = getBytes ("%d;%d;%d;%d;%d;%d;%d#o", calendar1.get (Calendar.YEAR) - 2000, calendar1.get (Calendar.MONTH) + 1, calendar1.get (Calendar.DAY_OF_MONTH), calendar2.get (Calendar.YEAR) - 2000, calendar2.get (Calendar.MONTH) + 1, calendar2.get (Calendar.DAY_OF_MONTH), 1);
		}

		mOut.write (COMMAND_START);
		mOut.write (packet);
		mOut.write (getChecksum (packet));
		mOut.write (COMMAND_END);
		mOut.flush ();

		return (getStatus ("periodicalReport") & 0x04) == 0x04;
	}

	private int getStatus (String event) throws IOException
	{
		int status, deviceStatus;

		if (Log.isLoggable (TAG, Log.DEBUG)) Log.d (TAG, "event: " + event);
		while (true)
		{
			deviceStatus = getDeviceStatus ();
			if (deviceStatus == -1) return 0;

			if ((deviceStatus & 0x07) != 0x04)
			{
				if (Log.isLoggable (TAG, Log.DEBUG)) Log.d (TAG, "deviceStatus: " + Integer.toBinaryString (deviceStatus));

				SystemClock.sleep (300L);

				continue;
			}

			mOut.write ('\u0005');
			mOut.flush ();

			status = read ();
			if (status == -1) continue;

			if (Log.isLoggable (TAG, Log.DEBUG)) Log.d (TAG, "status: " + Integer.toBinaryString (status));

			return status;
		}
	}

	private int getDeviceStatus () throws IOException
	{
		mOut.write ('\u0010');
		mOut.flush ();

		return read ();
	}

	private String getResponse () throws IOException
	{
		StringBuilder response;
		String packet;
		int c, pc, start, end;

		response = new StringBuilder (300);
		pc = -1;

		while (true)
		{
			if ((c = read ()) == -1) break;

			response.append ((char) c);

			// ESC followed by '\' ends the response
			if (pc == 0x1B && c == '\\') break;
			pc = c;
		}

		start = response.indexOf ("\u001BP", 0);
		end = response.indexOf ("\u001B\\", start);
		if (start == -1 || end == -1) return null;
		packet = response.substring (start, end + 1);

		return packet;
	}

	private byte[] getChecksum (byte[] packet) throws IOException
	{
		mChecksum.reset ();
		mChecksum.update (packet, 0, packet.length);

		return mFormatter.format ("%02X", mChecksum.getValue ()).getBytes ("US-ASCII");
	}

	private final static class CrcXor implements Checksum
	{
		private int mValue;

		public CrcXor ()
		{
			mValue = 0xFF;
		}

		public long getValue ()
		{
			return mValue & 0xFF;
		}

		public void reset ()
		{
			mValue = 0xFF;
		}

		public void update (byte[] b, int offset, int length)
		{
			for (int i = offset, l = offset + length; i < l; i++)
			{
				mValue = (mValue ^ b[i]) & 0xFF;
			}
		}

		public void update (int b)
		{
			mValue = (mValue ^ (b & 0xFF)) & 0xFF;
		}
	}
}
