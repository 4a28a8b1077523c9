/*
 * Holds the list-layout settings for one database table: the table name, six display columns, and
 * the order, group and seek columns, order direction and multiseek flag. The constructor fills
 * every setting from the static per-table default lookups. equals and hashCode cover the same
 * seven fields, so two layouts match only when every setting matches. getAdapterColumns turns the
 * display columns into a select list, while getMultiseekColumns and getVisibleColumns give a
 * table's searchable and selectable columns. Every lookup matches the table name
 * case-insensitively and returns null (or 0 for direction) for a table it does not list.
 */
package data;

import android.text.TextUtils;

import com.mayer.esale.R;

import java.util.Arrays;

public final class LayoutPreferences {

	/**
	 * Six view ids; every array returned by getDefaultColumns also has exactly six slots, with
	 * null marking an unused slot.
	 */
	public static final int[] FIELD_IDS = {R.id.txtField1, R.id.txtField2, R.id.txtField3, R.id.txtField4, R.id.txtField5, R.id.txtField6};
	
	public String table;
	/**
	 * May hold null entries (HISTORIA_DOKUMENTY, HISTORIA_POZYCJE, ROZLICZENIA defaults), and is
	 * itself null for a table getDefaultColumns does not list.
	 */
	public String[] columns;
	public String orderColumn;
	public String groupColumn;
	public String seekColumn;
	/**
	 * Defaults to 1 for DOKUMENTY and HISTORIA_DOKUMENTY and to 0 for every other table.
	 */
	public int orderDirection;
	public boolean multiseekEnabled;
	
	public LayoutPreferences(String table) {
		
		// Only a null name is rejected; an unlisted name is accepted and leaves columns,
		// seekColumn, groupColumn and orderColumn null.
		if(table == null)
			throw new IllegalArgumentException("Table is null");
		
		// Save properties
		this.table = table;
		
		// Assign default column names
		this.columns = getDefaultColumns(table);
		
		// Assign default properties
		this.seekColumn = getDefaultSeekColumn(table);
		this.groupColumn = getDefaultGroupColumn(table);
		this.orderColumn = getDefaultOrderColumn(table);
		this.orderDirection = getDefaultOrderDirection(table);
		this.multiseekEnabled = true;
	}

	@Override
	public int hashCode() {
		// Starts at 31, then for each field adds its hash and multiplies by 31, wrapping on int
		// overflow; null strings and a null columns array add 0, multiseekEnabled adds 1 or 0. It
		// uses the same fields as equals, so equal layouts always hash alike.
		int result = 31;
		result += Arrays.hashCode(this.columns);
		result *= 31;
		
		result += ((this.table == null) ? 0 : this.table.hashCode());
		result *= 31;
		
		result += ((this.orderColumn == null) ? 0 : this.orderColumn.hashCode());
		result *= 31;
		
		result += ((this.groupColumn == null) ? 0 : this.groupColumn.hashCode());
		result *= 31;
		
		result += ((this.seekColumn == null) ? 0 : this.seekColumn.hashCode());
		result *= 31;
		result += this.orderDirection;
		result *= 31;
		result += (this.multiseekEnabled ? 1 : 0);
		
		return result;
	}
	
	@Override
	public boolean equals(Object object) {
		
		if(this == object) {
			return true;
		}
		
		// The negated chain is true only when no field differs; Arrays.equals and TextUtils.equals
		// both count two nulls as equal, so unset columns compare cleanly.
		if(object instanceof LayoutPreferences) {
			final LayoutPreferences p = (LayoutPreferences)object;
			return !(!Arrays.equals(this.columns, p.columns) ||
				!TextUtils.equals(this.table, p.table) ||
				!TextUtils.equals(this.orderColumn, p.orderColumn) ||
				!TextUtils.equals(this.groupColumn, p.groupColumn) ||
				!TextUtils.equals(this.seekColumn, p.seekColumn) ||
				this.orderDirection != p.orderDirection ||
				this.multiseekEnabled != p.multiseekEnabled);
		}
		
		// null also ends here, because instanceof is false for null.
		return false;
	}
	
	public String getAdapterColumns() {
		// "_id" always leads the list; for columns {"Nazwa1", "Skrot"} the result is "_id, Nazwa1,
		// Skrot".
		final StringBuilder result = new StringBuilder("_id");
		
		result.append(", ").append(TextUtils.join(", ", this.columns));
		
		return result.toString();
	}
	
	public String[] getMultiseekColumns() {
		// Each call builds a fresh array, so a caller may change it; POZYCJE, ROZLICZENIA,
		// REPOZYTORIUM and unlisted tables reach the null at the end.
		if("DOKUMENTY".equalsIgnoreCase(this.table)) {
			return new String [] {
					"Id",
					"Utworzony",
					"Nazwa1Klienta",
					"SkrotKlienta"
				};
		} else if("ROZRACHUNKI".equalsIgnoreCase(this.table)) {
			return new String [] {
				"IdDokumentu",
				"NazwaKlienta",
				"SkrotKlienta",
				"DataWyst"
			}; 
		} else if("KLIENCI".equalsIgnoreCase(this.table)) {
			return new String [] {
				"Nazwa1",
				"Nazwa2",
				"Skrot",
				"Nip"
			}; 
		} else if("MAGAZYNY".equalsIgnoreCase(this.table)) {
			return new String [] {
				"Nazwa1",
				"Nazwa2",
				"Skrot"
				}; 
		} else if("TOWARY".equalsIgnoreCase(this.table)) {
			return new String [] {
				"Nazwa",
				"Skrot",
				"Barkod"
				}; 
		} else if("HISTORIA_DOKUMENTY".equalsIgnoreCase(this.table)) {
			return new String [] {
				"Nazwa1Klienta",
				"Nazwa2Klienta",
				"SkrotKlienta",
				"IdDokumentu"
				}; 
		} else if("HISTORIA_POZYCJE".equalsIgnoreCase(this.table)) {
			return new String [] {
				"NazwaTowaru",
				"SkrotTowaru"
				}; 
		}
		
		return null;
	}

	// ----------------------------------------------------------------------
	
	public static int getDefaultOrderDirection(String table) {
		// A null table gives 0, since equalsIgnoreCase(null) returns false.
		int result = 0;
		
		if("DOKUMENTY".equalsIgnoreCase(table) ||
			"HISTORIA_DOKUMENTY".equalsIgnoreCase(table)) {
			result = 1;
		}
		
		return result;
	}
	
	public static String getDefaultSeekColumn(String table) {
		// POZYCJE, ROZLICZENIA and REPOZYTORIUM have no seek column and get null.
		if("DOKUMENTY".equalsIgnoreCase(table)) {
			return "Id";
		} else if("KLIENCI".equalsIgnoreCase(table)) {
			return "Nazwa1";
		} else if("MAGAZYNY".equalsIgnoreCase(table)) {
			return "Nazwa1";
		} else if("TOWARY".equalsIgnoreCase(table)) {
			return "Nazwa";
		} else if("ROZRACHUNKI".equalsIgnoreCase(table)) {
			return "IdDokumentu";
		} else if("HISTORIA_DOKUMENTY".equalsIgnoreCase(table)) {
			return "IdDokumentu";
		} else if("HISTORIA_POZYCJE".equalsIgnoreCase(table)) {
			return "NazwaTowaru";
		}
		
		return null;
	}
	
	/**
	 * Same table set as the seek defaults; POZYCJE, ROZLICZENIA and REPOZYTORIUM get null.
	 */
	public static String getDefaultGroupColumn(String table) {
		if("DOKUMENTY".equalsIgnoreCase(table)) {
			return "Typ";
		} else if("KLIENCI".equalsIgnoreCase(table)) {
			return "Miejscowosc";
		} else if("MAGAZYNY".equalsIgnoreCase(table)) {
			return "Miejscowosc";
		} else if("TOWARY".equalsIgnoreCase(table)) {
			return "Grupa";
		} else if("ROZRACHUNKI".equalsIgnoreCase(table)) {
			return "Typ";
		} else if("HISTORIA_DOKUMENTY".equalsIgnoreCase(table)) {
			return "Data";
		} else if("HISTORIA_POZYCJE".equalsIgnoreCase(table)) {
			return "Grupa";
		}
		
		return null;
	}
	
	public static String getDefaultOrderColumn(String table) {
		// Only three tables have a default order column; all others return null.
		if("DOKUMENTY".equalsIgnoreCase(table)) {
			return "Utworzony";
		} else if("ROZRACHUNKI".equalsIgnoreCase(table)) {
			return "DataPlat";
		} else if("HISTORIA_DOKUMENTY".equalsIgnoreCase(table)) {
			return "Data";
		}
		
		return null;
	}
	
	/**
	 * Each branch returns exactly six slots in display order. The REPOZYTORIUM entry
	 * "date(Utworzony)" is an SQL expression rather than a bare column name, and getAdapterColumns
	 * passes it into the select list unchanged.
	 */
	public static String[] getDefaultColumns(String table) {
		// Get default columns
		if("DOKUMENTY".equalsIgnoreCase(table)) {
			return new String [] {
					"Nazwa1Klienta",
					"Id",
					"Utworzony",
					"Netto",
					"Brutto",
					"Kasa"
				};
		} else if("KLIENCI".equalsIgnoreCase(table)) {
			return new String [] {
				"Nazwa1",
				"Skrot",
				"Nip",
				"Rabat",
				"TypPlat",
				"DniPlat"
			}; 
		} else if("MAGAZYNY".equalsIgnoreCase(table)) {
			return new String [] {
				"Nazwa1",
				"Skrot",
				"Nazwa2",
				"Adres",
				"Kod",
				"Miejscowosc"
				}; 
		} else if("TOWARY".equalsIgnoreCase(table)) {
			return new String [] {
				"Nazwa",
				"Skrot",
				"Grupa",
				"Stan",
				"VatStawka",
				"Cena"
				}; 
		} else if("ROZRACHUNKI".equalsIgnoreCase(table)) {
			return new String [] {
				"NazwaKlienta",
				"IdDokumentu",
				"DataPlat",
				"Typ",
				"WartoscPocz",
				"DoZaplaty"
				}; 
		} else if("HISTORIA_DOKUMENTY".equalsIgnoreCase(table)) {
			return new String [] {
				"Nazwa1Klienta",
				"IdDokumentu",
				"SkrotKlienta",
				"TypDokumentu",
				"Data",
				null
				}; 
		} else if("HISTORIA_POZYCJE".equalsIgnoreCase(table)) {
			return new String [] {
				"NazwaTowaru",
				null,
				null,
				"SkrotTowaru",
				"Ilosc",
				"Cena"
				}; 
		} else if("POZYCJE".equalsIgnoreCase(table)) {
			return new String [] {
				"NazwaTowaru",
				"SkrotTowaru",
				"Opis",
				"Ilosc",
				"CenaS",
				"CenaB"
				}; 
		} else if("ROZLICZENIA".equalsIgnoreCase(table)) {
			return new String [] {
				"IdRoz",
				"Kwota",
				null,
				null,
				null,
				null
				}; 
		} else if("REPOZYTORIUM".equalsIgnoreCase(table)) {
			return new String [] {
					"Id",
					"IdKlienta",
					"date(Utworzony)",
					"Netto",
					"Brutto",
					"Kasa"
				};
		}
		
		return null;
	}
	
	/**
	 * Unlike the defaults, these lists vary in length and hold no nulls; REPOZYTORIUM has default
	 * columns but no entry here, so it gets null.
	 */
	public static String[] getVisibleColumns(String table) {

		if("DOKUMENTY".equalsIgnoreCase(table)) {
			return new String [] {
					"Id",
					"SkrotKlienta",
					"Nazwa1Klienta",
					"Nazwa2Klienta",
					"IdPlatnika",
					"Typ",
					"Numer",
					"Utworzony",
					"Zmodyfikowany",
					"Zatwierdzony",
					"TypPlat",
					"DniPlat",
					"TypReal",
					"DniReal",
					"NumerCeny",
					"Rabat",
					"Netto",
					"Vat",
					"Brutto",
					"Kasa",
					"Marza",
					"Komentarz",
					"KodWiz",
					"Licznik",
					"OdBrutta"

				};
		} else if("KLIENCI".equalsIgnoreCase(table)) {
			return new String [] {
					"Id",
					"Skrot",
					"Nazwa1",
					"Nazwa2",
					"Adres",
					"Kod",
					"Miejscowosc",
					"Nip",
					"Telefon",
					"Email",
					"Link",
					"Grupa",
					"Trasa",
					"Rola",
					"IdR",
					"GrupaR",
					"Rabat",
					"TypPlat",
					"DniPlat",
					"NumerCeny",
					"Dlug",
					"LimitDlugu",
					"DniPrzeterm",
					"LimitPrzeterm",
					"Zezwolenia",
					"Info1",
					"Info2",
					"Info3",
					"Nowy",
					"Blokada",
					"Ograniczenie",
					"LiczbaNal",
					"LiczbaNalPoTerm",
					"SumaNal",
					"SumaNalPoTerm",
					"LiczbaZob",
					"LiczbaZobPoTerm",
					"SumaZob",
					"SumaZobPoTerm",
					"SaldoRoz",
					"SaldoRozPoTerm"
				};
		} else if("MAGAZYNY".equalsIgnoreCase(table)) {
			return new String [] {
					"Id",
					"Skrot",
					"Nazwa1",
					"Nazwa2",
					"Adres",
					"Kod",
					"Miejscowosc",
					"Blokada"
				};
		} else if("TOWARY".equalsIgnoreCase(table)) {
			return new String [] {
					"Id",
					"Skrot",
					"Nazwa",
					"Producent",
					"Typ",
					"Grupa",
					"Klasa",
					"Stan",
					"StanP",
					"StanZ",
					"Jm",
					"Opak",
					"VatStawka",
					"SwwPkwiu",
					"Cena",
					"Cena1",
					"Cena2",
					"Cena3",
					"Cena4",
					"Cena5",
					"Cena6",
					"Cena7",
					"Cena8",
					"Cena9",
					"CenaM",
					"CenaZ",
					"CenaT",
					"CenaU",
					"IdR",
					"GrupaR",
					"RabatMax",
					"MarzaMin",
					"Barkod",
					"Link",
					"WymaganeZezwolenia",
					"Info1",
					"Info2",
					"Info3",
					"Nowy",
					"Blokada",
					"Promocja"
					};
		} else if("ROZRACHUNKI".equalsIgnoreCase(table)) {
			return new String [] {
					"IdDokumentu",
					"Typ",
					"Numer",
					"IdKlienta",
					"SkrotKlienta",
					"NazwaKlienta",
					"DataWyst",
					"DataPlat",
					"DniPoTerminie",
					"DoZaplaty",
					"WartoscPocz"
				};
		} else if("HISTORIA_DOKUMENTY".equalsIgnoreCase(table)) {
			return new String [] {
					"IdDokumentu",
					"TypDokumentu",
					"IdKlienta",
					"SkrotKlienta",
					"Nazwa1Klienta",
					"Nazwa2Klienta",
					"Data"
				};
		} else if("HISTORIA_POZYCJE".equalsIgnoreCase(table)) {
			return new String [] {
					"IdDokumentu",
					"TypDokumentu",
					"IdTowaru",
					"SkrotTowaru",
					"NazwaTowaru",
					"Grupa",
					"Jm",
					"Ilosc",
					"Cena",
					"Data"
				};
		} else if("POZYCJE".equalsIgnoreCase(table)) {
			return new String [] {
					"IdTowaru",
					"SkrotTowaru",
					"NazwaTowaru",
					"GrupaTowaru",
					"Ilosc",
					"Zwroty",
					"Opakowan",
					"NumerCeny",
					"Cena",
					"CenaS",
					"CenaB",
					"CenaZ",
					"Rabat",
					"UpustN",
					"UpustB",
					"WartoscN",
					"WartoscB",
					"VatStawka",
					"Opis",
					"WartoscCechy",
					"Uzgodnienie",
					"Zmiana"
				};
		} else if("ROZLICZENIA".equalsIgnoreCase(table)) {
			return new String [] {
					"IdRoz",
					"TypRoz",
					"NumerRoz",
					"DataWystRoz",
					"Kwota"
				};
		}
		
		return null;
	}
}
