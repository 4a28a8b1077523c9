package fiscal;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;

import data.Database;
import data.Document;
import data.Item;
import data.Settlement;

import helpers.LogFile;
import helpers.Preferences;
import helpers.Profile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

public class FiscalPrinterTask extends AsyncTask<Document, Void, Boolean> {

	public FiscalPrinterTask(Context context, FiscalPreferences preferences) {
		if(preferences == null) {
			// Read preferences
			preferences = new Preferences(context).getFiscalPreferences();
		}
		// Open database
		mDb = Database.getSingleton();
		mDb.open(context);
		// Read profile
		mProfile = new Profile(context);
		mResources = context.getResources();
		
		// May be null, in which case doInBackground returns false.
		mFiscalizer = FiscalPrinterFactory.create(context, preferences);
	}
	
	@Override
	protected final Boolean doInBackground(Document... documents) {
		FiscalPrinter fiscalizer;
		boolean result;
		
		fiscalizer = mFiscalizer;
		result = false;
		
		// Sprawdza czy drukarka fiskalna jest podłączona
		if(fiscalizer != null && fiscalizer.connect()) {
			try {
				// An empty list only tests the connection; the finally block still disconnects.
				if(documents == null || documents.length == 0)
					return true;
				
				// Próba anulowania ewentualnej nieudanej transakcji
				fiscalizer.cancelTransaction();
				
				// Pobiera datę z drukarki
				Date date = fiscalizer.getDate();
				// Without the printer's date the documents cannot be checked for renumbering, so
				// nothing is printed.
				if(date == null)
					return false;
				
				// Drukuje wszystkie dokumenty z listy
				for(Document document : documents) {
					
					// Wykonuje sprawdzenie czy trzeba zmienić numery dokumentów
					checkDate(document, date);

					// Drukuje dokument zależnie od jego typu
					switch(document.type) {
					case PR: // paragon
					case FK: // faktura

						// Rozpoczyna transakcję
						if(!fiscalizer.beginTransaction(document))
							return false;

						// Pobiera pozycje dokumentu
						ArrayList<Item> items = document.getItems();
						
						// Sortuje pozycje według zadanej kolumny
						if (items != null) {
							String sortColumn = mProfile.getItemSortColumn();
							if (!TextUtils.isEmpty(sortColumn)) {
								Collections.sort(items, new Item.Sorter(sortColumn));
							}

							// Kolejno drukuje pozycje
							for(Item item : items)
								if(!fiscalizer.addItem(item)) {
									// Cancels so the printer is not left in the middle of a receipt.
									fiscalizer.cancelTransaction();
									return false;
								}
						}
						
						// Kończy transakcję
						if(!fiscalizer.endTransaction()) {
							fiscalizer.cancelTransaction();
							return false;
						}
						
						// Ustawia flagę drukowania
						document.flags |= 2;
						
						break;
					
					case KP: // KP/KPS - Dokument wpłaty
					case KPS:
						if(!fiscalizer.addCash(document.cashValue))
							return false;
						document.flags |= 2;
						break;
						
					case KW: // KW/KWS - Dokument wypłaty
					case KWS:
						if(!fiscalizer.addCash(-document.cashValue))
							return false;
						document.flags |= 2;
						break;

					default:
						break;
					}
				}
				result = true;
				
			} catch(IOException ex) {
				ex.printStackTrace();
				LogFile.log(ex);
				// Best-effort cleanup; a second IOException is ignored and the result stays false.
				try {
					if(fiscalizer.inTransaction())
						fiscalizer.cancelTransaction();
				} catch(IOException ex1) {}
			} finally {
				fiscalizer.disconnect();
			}
		}
		return result;
	}

	/**
	 * Sprawdza czy zmieniła się data dokumentu i w razie potrzeby nadaje mu nowy numer.
	 * @param document
	 * @param date
	 */
	private void checkDate(Document document, Date date) {
		// Whole days since the epoch, counted in the local time zone.
		long documentDate = localDay(document.created);
		long printDate = localDay(date);
		if(documentDate == printDate)
			return;
		
		// Nadaje dokumentowi numer według daty z drukarki
		String oldDocumentId = document.id;
		
		// Set before fetchDocumentId so the new number is built from the printer's date.
		document.created = date;
		mDb.fetchDocumentId(document, mProfile, mResources, false);

		// Child rows are only rewritten when the number actually changed.
		if(!oldDocumentId.equals(document.id)) {
			// Musi zmienić numer dokumentu w pozycjach dokumentu
			if(document.type.isCashType()) {
				for(Settlement settlement : document.getSettlements())
					settlement.documentId = document.id;
			} else {
				for(Item item : document.getItems())
					item.documentId = document.id;
			}
		}
	}

	private static long localDay(Date date) {
		long time = date.getTime();
		return (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS;
	}

	private Database mDb;
	private Profile mProfile;
	private Resources mResources;
	private FiscalPrinter mFiscalizer;
}
