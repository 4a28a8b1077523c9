package fiscal;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mayer.esale.R;

import data.Client;
import data.Database;
import data.Document;
import data.DocumentType;
import data.Item;
import data.TaxRates;

import helpers.Convert;
import helpers.DateTime;
import helpers.StringUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.Checksum;

final class FiscalPrinterPosnet extends FiscalPrinter {

	private final static class Crc16CCITT implements Checksum {
		
		public Crc16CCITT() {
		}
		
		@Override
		public long getValue() {
			return ((mHi << 8) | mLo) & 0xffff;
		}

		@Override
		public void reset() {
			mHi = mLo = mIndex = 0;
		}

		@Override
		public void update(byte[] buffer, int offset, int length) {
			for(int i = offset, count = offset + length; i < count; ++i) {
				mIndex = (mHi ^ buffer[i]) & 0xff;
				mHi = (mLo ^ mHiTab[mIndex]) & 0xff;
				mLo = mLoTab[mIndex];
			}
		}

		@Override
		public void update(int b) {
			mIndex = (mHi ^ (b & 0xff)) & 0xff;
			mHi = (mLo ^ mHiTab[mIndex]) & 0xff;
			mLo = mLoTab[mIndex];
		}
		
		private int mHi, mLo;
		private int mIndex;
		private short mHiTab[] = {
			0x0000, 0x0010, 0x0020, 0x0030, 0x0040, 0x0050, 0x0060, 0x0070,
			0x0081, 0x0091, 0x00A1, 0x00B1, 0x00C1, 0x00D1, 0x00E1, 0x00F1,
			0x0012, 0x0002, 0x0032, 0x0022, 0x0052, 0x0042, 0x0072, 0x0062,
			0x0093, 0x0083, 0x00B3, 0x00A3, 0x00D3, 0x00C3, 0x00F3, 0x00E3,
			0x0024, 0x0034, 0x0004, 0x0014, 0x0064, 0x0074, 0x0044, 0x0054,
			0x00A5, 0x00B5, 0x0085, 0x0095, 0x00E5, 0x00F5, 0x00C5, 0x00D5,
			0x0036, 0x0026, 0x0016, 0x0006, 0x0076, 0x0066, 0x0056, 0x0046,
			0x00B7, 0x00A7, 0x0097, 0x0087, 0x00F7, 0x00E7, 0x00D7, 0x00C7,
			0x0048, 0x0058, 0x0068, 0x0078, 0x0008, 0x0018, 0x0028, 0x0038,
			0x00C9, 0x00D9, 0x00E9, 0x00F9, 0x0089, 0x0099, 0x00A9, 0x00B9,
			0x005A, 0x004A, 0x007A, 0x006A, 0x001A, 0x000A, 0x003A, 0x002A,
			0x00DB, 0x00CB, 0x00FB, 0x00EB, 0x009B, 0x008B, 0x00BB, 0x00AB,
			0x006C, 0x007C, 0x004C, 0x005C, 0x002C, 0x003C, 0x000C, 0x001C,
			0x00ED, 0x00FD, 0x00CD, 0x00DD, 0x00AD, 0x00BD, 0x008D, 0x009D,
			0x007E, 0x006E, 0x005E, 0x004E, 0x003E, 0x002E, 0x001E, 0x000E,
			0x00FF, 0x00EF, 0x00DF, 0x00CF, 0x00BF, 0x00AF, 0x009F, 0x008F,
			0x0091, 0x0081, 0x00B1, 0x00A1, 0x00D1, 0x00C1, 0x00F1, 0x00E1,
			0x0010, 0x0000, 0x0030, 0x0020, 0x0050, 0x0040, 0x0070, 0x0060,
			0x0083, 0x0093, 0x00A3, 0x00B3, 0x00C3, 0x00D3, 0x00E3, 0x00F3,
			0x0002, 0x0012, 0x0022, 0x0032, 0x0042, 0x0052, 0x0062, 0x0072,
			0x00B5, 0x00A5, 0x0095, 0x0085, 0x00F5, 0x00E5, 0x00D5, 0x00C5,
			0x0034, 0x0024, 0x0014, 0x0004, 0x0074, 0x0064, 0x0054, 0x0044,
			0x00A7, 0x00B7, 0x0087, 0x0097, 0x00E7, 0x00F7, 0x00C7, 0x00D7,
			0x0026, 0x0036, 0x0006, 0x0016, 0x0066, 0x0076, 0x0046, 0x0056,
			0x00D9, 0x00C9, 0x00F9, 0x00E9, 0x0099, 0x0089, 0x00B9, 0x00A9,
			0x0058, 0x0048, 0x0078, 0x0068, 0x0018, 0x0008, 0x0038, 0x0028,
			0x00CB, 0x00DB, 0x00EB, 0x00FB, 0x008B, 0x009B, 0x00AB, 0x00BB,
			0x004A, 0x005A, 0x006A, 0x007A, 0x000A, 0x001A, 0x002A, 0x003A,
			0x00FD, 0x00ED, 0x00DD, 0x00CD, 0x00BD, 0x00AD, 0x009D, 0x008D,
			0x007C, 0x006C, 0x005C, 0x004C, 0x003C, 0x002C, 0x001C, 0x000C,
			0x00EF, 0x00FF, 0x00CF, 0x00DF, 0x00AF, 0x00BF, 0x008F, 0x009F,
			0x006E, 0x007E, 0x004E, 0x005E, 0x002E, 0x003E, 0x000E, 0x001E
		};
		private short mLoTab[] = {
			0x0000, 0x0021, 0x0042, 0x0063, 0x0084, 0x00A5, 0x00C6, 0x00E7,
			0x0008, 0x0029, 0x004A, 0x006B, 0x008C, 0x00AD, 0x00CE, 0x00EF,
			0x0031, 0x0010, 0x0073, 0x0052, 0x00B5, 0x0094, 0x00F7, 0x00D6,
			0x0039, 0x0018, 0x007B, 0x005A, 0x00BD, 0x009C, 0x00FF, 0x00DE,
			0x0062, 0x0043, 0x0020, 0x0001, 0x00E6, 0x00C7, 0x00A4, 0x0085,
			0x006A, 0x004B, 0x0028, 0x0009, 0x00EE, 0x00CF, 0x00AC, 0x008D,
			0x0053, 0x0072, 0x0011, 0x0030, 0x00D7, 0x00F6, 0x0095, 0x00B4,
			0x005B, 0x007A, 0x0019, 0x0038, 0x00DF, 0x00FE, 0x009D, 0x00BC,
			0x00C4, 0x00E5, 0x0086, 0x00A7, 0x0040, 0x0061, 0x0002, 0x0023,
			0x00CC, 0x00ED, 0x008E, 0x00AF, 0x0048, 0x0069, 0x000A, 0x002B,
			0x00F5, 0x00D4, 0x00B7, 0x0096, 0x0071, 0x0050, 0x0033, 0x0012,
			0x00FD, 0x00DC, 0x00BF, 0x009E, 0x0079, 0x0058, 0x003B, 0x001A,
			0x00A6, 0x0087, 0x00E4, 0x00C5, 0x0022, 0x0003, 0x0060, 0x0041,
			0x00AE, 0x008F, 0x00EC, 0x00CD, 0x002A, 0x000B, 0x0068, 0x0049,
			0x0097, 0x00B6, 0x00D5, 0x00F4, 0x0013, 0x0032, 0x0051, 0x0070,
			0x009F, 0x00BE, 0x00DD, 0x00FC, 0x001B, 0x003A, 0x0059, 0x0078,
			0x0088, 0x00A9, 0x00CA, 0x00EB, 0x000C, 0x002D, 0x004E, 0x006F,
			0x0080, 0x00A1, 0x00C2, 0x00E3, 0x0004, 0x0025, 0x0046, 0x0067,
			0x00B9, 0x0098, 0x00FB, 0x00DA, 0x003D, 0x001C, 0x007F, 0x005E,
			0x00B1, 0x0090, 0x00F3, 0x00D2, 0x0035, 0x0014, 0x0077, 0x0056,
			0x00EA, 0x00CB, 0x00A8, 0x0089, 0x006E, 0x004F, 0x002C, 0x000D,
			0x00E2, 0x00C3, 0x00A0, 0x0081, 0x0066, 0x0047, 0x0024, 0x0005,
			0x00DB, 0x00FA, 0x0099, 0x00B8, 0x005F, 0x007E, 0x001D, 0x003C,
			0x00D3, 0x00F2, 0x0091, 0x00B0, 0x0057, 0x0076, 0x0015, 0x0034,
			0x004C, 0x006D, 0x000E, 0x002F, 0x00C8, 0x00E9, 0x008A, 0x00AB,
			0x0044, 0x0065, 0x0006, 0x0027, 0x00C0, 0x00E1, 0x0082, 0x00A3,
			0x007D, 0x005C, 0x003F, 0x001E, 0x00F9, 0x00D8, 0x00BB, 0x009A,
			0x0075, 0x0054, 0x0037, 0x0016, 0x00F1, 0x00D0, 0x00B3, 0x0092,
			0x002E, 0x000F, 0x006C, 0x004D, 0x00AA, 0x008B, 0x00E8, 0x00C9,
			0x0026, 0x0007, 0x0064, 0x0045, 0x00A2, 0x0083, 0x00E0, 0x00C1,
			0x001F, 0x003E, 0x005D, 0x007C, 0x009B, 0x00BA, 0x00D9, 0x00F8,
			0x0017, 0x0036, 0x0055, 0x0074, 0x0093, 0x00B2, 0x00D1, 0x00F0
		};
	}
	
	protected FiscalPrinterPosnet(Context context, FiscalPreferences preferences) {
		super(context, preferences);
		
		mChecksum = new Crc16CCITT();
	}

	/**
	 * Pobiera czas z drukarki fiskalnej.
	 * @throws IOException 
	 */
	@Override
	public Date getDate() throws IOException {
		byte[] bytes = getBytes("rtcget\t");
		
		mOut.write(0x02);
		mOut.write(bytes);
		mOut.write(getChecksum(bytes));
		mOut.write(0x03);
		mOut.flush();

		final String response = getResponse();
		if(response == null || response.startsWith("\u0002ERR"))
			return null;

		final String[] fields = response.split("\t", -1);
		if(fields.length != 3)
			return null;
		
		final String value = fields[1].substring(2);
		final ParsePosition position = new ParsePosition(0);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd;HH:mm", Locale.US);
		dateFormat.setLenient(false);
		
		Date date = dateFormat.parse(value, position);
		if(position.getIndex() <= 0)
			return null;

		return date;
	}

	/**
	 * Pobiera stawki VAT z drukarki fiskalnej.
	 * @return TaxRates
	 * @throws IOException 
	 */
	public TaxRates getTaxRates() throws IOException {
		byte[] bytes = getBytes("vatget\t");
		
		mOut.write(0x02);
		mOut.write(bytes);
		mOut.write(getChecksum(bytes));
		mOut.write(0x03);
		mOut.flush();

		final String response = getResponse();
		if(response == null || response.startsWith("\u0002ERR"))
			return null;

		final String[] fields = response.replace(',', '.').split("\t", -1);
		
		double[] taxRates = new double[7];
		for(int i = 1; i < 8; ++i) {
			double value = Double.parseDouble(fields[i].substring(2));
			
			if(value == 101) value = -2.0;
			else if(value == 100) value = -1.0;
			
			taxRates[i - 1] = value;
		}

		return new TaxRates(taxRates);
	}

	/**
	 * Sprawdza czy istnieje otwarta transakcja.
	 * @throws IOException 
	 */
	@Override
	public boolean inTransaction() throws IOException {
		if(!isConnected())
			return false;
		
		// strns<TAB>
		byte[] bytes = getBytes("strns\t");
		
		mOut.write(0x02);
		mOut.write(bytes);
		mOut.write(getChecksum(bytes));
		mOut.write(0x03);
		mOut.flush();

		String response = getResponse();
		if(response == null || response.startsWith("\u0002ERR"))
			return false;

		String[] fields = response.split("\t", -1);
		return Integer.parseInt(fields[1].substring(2)) == 1;
	}
	
	/**
	 * Rozpoczyna nową transakcję.
	 * @throws IOException 
	 */
	@Override
	public boolean beginTransaction(final Document document) throws IOException {
		if(document == null)
			throw new IllegalArgumentException("Document is null");

		if(document.type != DocumentType.PR && document.type != DocumentType.FK)
			throw new IllegalArgumentException("Transaction not supported for this document type");
		
		mTaxRates = getTaxRates();
		if(mTaxRates == null)
			return false;
			
		mDocument = document;
		
		byte[] bytes;
		switch(mDocument.type) {
		case PR:
			// trinit<TAB>bm<0/1><TAB>
			bytes = getBytes("trinit\tbm%d\t", 0);
			break;
			
		case FK:
			// trfvinit<TAB>nb<numer><TAB>ni<NIP><TAB>na<nabywca><TAB>pd<termin_płatności><TAB>pt<forma_płatności><TAB>sc<kupujący><TAB>ss<sprzedający><TAB>cc<ilość_kopii><TAB>ps<1><TAB>
			Client client = Database.getSingleton().getClient(document.entityId);

			bytes = getBytes("trfvinit\tnb%s\tni%s\tna%s\tpd%s\tpt%s\tsc%s\tss%s\tcc%d\tps%d\t",
					normalizeText(mDocument.id, 15),
					normalizeText(client.taxNumber, 20),
					normalizeText(StringUtils.concatenate(client.name1, "\n", client.address, "\n", client.city, " ", client.zipCode)),
					DateTime.format(mDocument.getPaymentDate(), "yyyy-MM-dd"),
					mDocument.paymentType.getName(mResources),
					mResources.getText(R.string.print_buyer),
					mResources.getText(R.string.print_seller),
					Math.max(Math.min(mPreferences.numberOfCopies, 9), 0),
					1);
			break;

		default:
			return false;
		}
		
		mOut.write(0x02);
		mOut.write(bytes);
		mOut.write(getChecksum(bytes));
		mOut.write(0x03);
		mOut.flush();

		boolean result = getStatus() == 0;
		
		// Dla faktur drukuje komentarz w liniach po 40 znaków
		// trfvcomment<TAB>nc<linia1><LF><linia2>...<TAB>
		if(result && mDocument.type == DocumentType.FK) {
			final String comment = normalizeText(document.tag, 240);
			if(!TextUtils.isEmpty(comment)) {
				String text = StringUtils.join(StringUtils.splitByLength(comment, 40), "\n");

				bytes = getBytes("trfvcomment\tnc%s\t", text);
				
				mOut.write(0x02);
				mOut.write(bytes);
				mOut.write(getChecksum(bytes));
				mOut.write(0x03);
				mOut.flush();
				result = getStatus() == 0;
			}
		}
		
		return result;
	}
	
	/**
	 * Kończy obecną transakcję.
	 * @throws IOException 
	 */
	@Override
	public boolean endTransaction() throws IOException {
		if(mDocument == null)
			return false;
	
		byte[] bytes;
		switch(mDocument.type) {
		case PR:
		case FK:
			// trend<TAB>to<wartość_brutto><TAB>
			int totalValue = getIntegerValue(mDocument.grossValue);
			bytes = getBytes("trend\tto%d\t", totalValue);
			mOut.write(0x02);
			mOut.write(bytes);
			mOut.write(getChecksum(bytes));
			mOut.write(0x03);
			mOut.flush();
			mDocument = null;
			return getStatus() == 0;

		default:
			return false;
		}
	}

	/**
	 * Anuluje obecną transakcję.
	 * @throws IOException 
	 */
	@Override
	public boolean cancelTransaction() throws IOException {
		// trcancel<TAB>
		final byte[] bytes = getBytes("trcancel\t");
		mOut.write(0x02);
		mOut.write(bytes);
		mOut.write(getChecksum(bytes));
		mOut.write(0x03);
		mOut.flush();
		mDocument = null;
		return getStatus() == 0;
	}

	/**
	 * Dodaje pozycję do obecnej transakcji.
	 * @throws IOException 
	 */
	@Override
	public boolean addItem(Item item) throws IOException {
		
		final String itemName = 
				"Skrot".equalsIgnoreCase(mNameField) ? item.merchAbbrev :
				"Nazwa".equalsIgnoreCase(mNameField) ? item.merchName :
				item.merchId;
		
		// trline<TAB>na<nazwa><TAB>vt<stawka_VAT><TAB>pr<cena><TAB>wa<wartość><TAB>il<ilość><TAB>op<opis><TAB>
		byte[] bytes = getBytes("trline\tna%s\tvt%d\tpr%d\twa%d\til%.3f\top%s\t",
				normalizeText(itemName, 40),
				mTaxRates.findValueOrThrow(item.taxRate),
				getIntegerValue(item.grossPrice),
				getIntegerValue(item.getGrossValue()),
				item.quantity,
				normalizeText(item.description, 35)
				);

		mOut.write(0x02);
		mOut.write(bytes);
		mOut.write(getChecksum(bytes));
		mOut.write(0x03);
		mOut.flush();

		return getStatus() == 0;
	}
	
	/**
	 * Dodaje wpłatę/wypłatę do obecnej transakcji.
	 * @throws IOException 
	 */
	@Override
	public boolean addCash(double cash) throws IOException {
		// cash<TAB>kw<kwota><TAB>wp<0/1><TAB>
		byte[] bytes = getBytes("cash\tkw%d\twp%d\t", getIntegerValue(Math.abs(cash)), (cash > 0.0 ? 1 : 0));
		mOut.write(0x02);
		mOut.write(bytes);
		mOut.write(getChecksum(bytes));
		mOut.write(0x03);
		mOut.flush();
		return getStatus() == 0;
	}

	/**
	 * Drukuje raport okresowy.
	 * @throws IOException 
	 */
	@Override
	public boolean periodicalReport(Date dateFrom, Date dateTo) throws IOException {
		byte[] bytes;
		if(dateFrom.equals(dateTo) && DateUtils.isToday(dateFrom.getTime()))
			// dailyrep<TAB>da<data><TAB>
			bytes = getBytes("dailyrep\tda%s\t", DateTime.format(dateFrom, "yyyy-MM-dd"));
		else
			// periodicrepbydates<TAB>fd<data_rozp><TAB>td<data_zak><TAB>su<rodzaj_raport><TAB>
			bytes = getBytes("periodicrepbydates\tfd%s\ttd%s\tsu%d\t",
					DateTime.format(dateFrom, "yyyy-MM-dd"),
					DateTime.format(dateTo, "yyyy-MM-dd"),
					0);
		
		mOut.write(0x02);
		mOut.write(bytes);
		mOut.write(getChecksum(bytes));
		mOut.write(0x03);
		mOut.flush();
		
		return getStatus() == 0;
	}

	/**
	 * Pobiera status ostatniej komendy.
	 * @return int
	 * @throws IOException 
	 */
	private int getStatus() throws IOException {
		
		final String response = getResponse();
		if(response == null)
			return -1;

		int pos = response.indexOf('?');
		int end = response.indexOf('\t', pos);
		if(pos == -1 || end == -1)
			return 0;

		return Convert.toInt32(response.substring(pos + 1, end), -1);
	}

	/**
	 * Konwertuje wartość double do postaci liczby całkowitej oraz przenosi
	 * przecinek dziesiętny. Przykłady: 1.00 -> 100; 0.02 -> 2; 12.340 -> 1234;
	 * @param value Float
	 * @return int
	 */
	private int getIntegerValue(double value) {
		return getIntegerValue(value, 2);
	}

	/**
	 * Konwertuje wartość double do postaci liczby całkowitej oraz przenosi
	 * przecinek dziesiętny. Przykłady: 1.00 -> 100; 0.02 -> 2; 12.340 -> 1234;
	 * @param value Float
	 * @return int
	 */
	private int getIntegerValue(double value, int requiredPrecision) {

		if (requiredPrecision < 0)
			throw new IllegalArgumentException("RequiredPrecision should be greater then or equal to zero");

		final String source = BigDecimal.valueOf(value).setScale(requiredPrecision, RoundingMode.HALF_UP).toPlainString();

		// The rounded text has exactly requiredPrecision decimals, so dropping the dot moves it.
		return Integer.parseInt(source.replace(".", ""), 10);
	}

	/**
	 * Obsługuje odpowiedzi z drukarki fiskalnej dla systemu Posnet
	 * @return String
	 * @throws IOException 
	 */
	private String getResponse() throws IOException {
		StringBuilder buffer = new StringBuilder(300);

		int next;
		for (;;) {
			next = read();
			if (next == -1)
				break;

			buffer.append((char) next);
			if (next == 0x03)
				break;
		}

		int pos = buffer.indexOf("\u0002", 0);
		int end = buffer.indexOf("\u0003", pos);
		if (pos == -1 || end == -1)
			return null;

		return buffer.substring(pos, end + 1);
	}

    /**
     * Zwraca sumę kontrolną dla podanej tablicy bajtów.
     * @param bytes
	 * @throws IOException  
     */
	private byte[] getChecksum(byte[] bytes) throws IOException {
		mChecksum.reset();
		mChecksum.update(bytes, 0, bytes.length);
		long value = mChecksum.getValue();
		return mFormatter.format("#%04X", value).getBytes("US-ASCII");
	}
	
	private Crc16CCITT mChecksum;
}
