package data;

public final class Database {

    /**
     * Builds the whole SQLite schema through one caller-supplied builder, which must not be null:
     * each block clears it, appends one CREATE statement and runs it. CREATE TABLE IF NOT EXISTS
     * leaves an existing table exactly as it is, so a column added here never reaches a table that
     * already exists.
     */
    private void createTables(StringBuilder sql) {
        // The tabs inside column definitions only align the text; SQLite reads them as ordinary
        // whitespace.
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS towary (");
        // An INTEGER PRIMARY KEY column is SQLite's alias for the rowid. The ON CONFLICT ROLLBACK
        // clause belongs to NOT NULL, not to PRIMARY KEY.
        sql.append("_id\t\t\t\t\tINTEGER PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, ");
        // The conflict clause binds only to NOT NULL. A duplicate Id therefore falls under
        // UNIQUE's default ABORT, which undoes just the failing statement, while a NULL Id rolls
        // back the whole transaction.
        sql.append("Id\t\t\t\t\tTEXT UNIQUE NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdO\t\t\t\t\tTEXT, ");
        sql.append("IdR\t\t\t\t\tTEXT, ");
        sql.append("Skrot\t\t\t\tTEXT, ");
        sql.append("Nazwa\t\t\t\tTEXT, ");
        sql.append("Producent\t\t\tTEXT, ");
        sql.append("SwwPkwiu\t\t\tTEXT, ");
        sql.append("Jm\t\t\t\t\tTEXT, ");
        sql.append("Grupa\t\t\t\tTEXT, ");
        sql.append("GrupaR\t\t\t\tTEXT, ");
        sql.append("Klasa\t\t\t\tTEXT, ");
        // With NOT NULL ON CONFLICT REPLACE, storing NULL, on insert or update, writes the default
        // instead of failing. For example, inserting VatStawka = NULL stores -1, and Cena = NULL
        // stores 0.
        sql.append("VatStawka\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT -1, ");
        sql.append("Cena\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Cena1\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Cena2\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Cena3\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("CenaM\t\t\t\tREAL, ");
        sql.append("CenaZ\t\t\t\tREAL, ");
        sql.append("CenaT\t\t\t\tREAL, ");
        sql.append("Opak\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("Stan\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("StanZ\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        // SQLite has no real boolean type; BOOLEAN gets NUMERIC affinity, so these flags hold 0 or
        // 1.
        sql.append("Promocja\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Blokada\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Barkod\t\t\t\tTEXT, ");
        sql.append("Info1\t\t\t\tTEXT, ");
        sql.append("Info2\t\t\t\tTEXT, ");
        sql.append("Info3\t\t\t\tTEXT, ");
        sql.append("Nowy\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("MarzaMin\t\t\tREAL, ");
        sql.append("RabatMax\t\t\tREAL, ");
        sql.append("Typ\t\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("IdCechy\t\t\t\tTEXT, ");
        sql.append("TypCechy\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("WymagalnoscCechy\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("WymaganeZezwolenia\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Cena4\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Cena5\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Cena6\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Cena7\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Cena8\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Cena9\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("CenaU\t\t\t\tREAL, ");
        sql.append("Link\t\t\t\tTEXT, ");
        // The last definition has no trailing comma, because the closing parenthesis follows
        // directly. Any column added after it needs a comma on this line.
        sql.append("StanP\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS klienci (");
        sql.append("_id\t\t\t\t\tINTEGER PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Id\t\t\t\t\tTEXT UNIQUE NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdO\t\t\t\t\tTEXT, ");
        sql.append("IdR\t\t\t\t\tTEXT, ");
        sql.append("IdPlatnika\t\t\tTEXT, ");
        sql.append("Skrot\t\t\t\tTEXT, ");
        sql.append("Nazwa1\t\t\t\tTEXT, ");
        sql.append("Nazwa2\t\t\t\tTEXT, ");
        sql.append("Adres\t\t\t\tTEXT, ");
        sql.append("Kod\t\t\t\t\tTEXT, ");
        sql.append("Miejscowosc\t\t\tTEXT, ");
        sql.append("Nip\t\t\t\t\tTEXT, ");
        sql.append("Email\t\t\t\tTEXT, ");
        sql.append("Grupa\t\t\t\tTEXT, ");
        sql.append("GrupaR\t\t\t\tTEXT, ");
        sql.append("Trasa\t\t\t\tTEXT, ");
        sql.append("Rabat\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("TypPlat\t\t\t\tTEXT NOT NULL ON CONFLICT REPLACE DEFAULT 'G', ");
        sql.append("DniPlat\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("NumerCeny\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Dlug\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        // A NULL here is stored as -1, as with Rola, DniPrzeterm and LimitPrzeterm below.
        sql.append("LimitDlugu\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT -1, ");
        sql.append("Ograniczenie\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Blokada\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Nowy\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Info1\t\t\t\tTEXT, ");
        sql.append("Info2\t\t\t\tTEXT, ");
        sql.append("Info3\t\t\t\tTEXT, ");
        sql.append("Info4\t\t\t\tTEXT, ");
        sql.append("Info5\t\t\t\tTEXT, ");
        sql.append("Telefon\t\t\t\tTEXT, ");
        sql.append("Rola\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT -1, ");
        sql.append("Zezwolenia\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("DniPrzeterm\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT -1, ");
        sql.append("LimitPrzeterm\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT -1, ");
        sql.append("Link\t\t\t\tTEXT");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS magazyny (");
        sql.append("_id\t\t\t\t\tINTEGER PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Id\t\t\t\t\tTEXT UNIQUE NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Skrot\t\t\t\tTEXT, ");
        sql.append("Nazwa1\t\t\t\tTEXT, ");
        sql.append("Nazwa2\t\t\t\tTEXT, ");
        sql.append("Adres\t\t\t\tTEXT, ");
        sql.append("Kod\t\t\t\t\tTEXT, ");
        sql.append("Miejscowosc\t\t\tTEXT, ");
        sql.append("Blokada\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS dokumenty (");
        sql.append("_id\t\t\t\t\tINTEGER PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, ");
        // Id is not unique on its own here; only the (Id, Typ, Numer) triple below is.
        sql.append("Id\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdKlienta\t\t\tTEXT, ");
        sql.append("IdAkwizytora\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Typ\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Numer\t\t\t\tINTEGER NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Flagi\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        // CURRENT_TIMESTAMP gives UTC text as "YYYY-MM-DD HH:MM:SS". An explicit NULL is also
        // replaced by the current time, because of REPLACE.
        sql.append("Utworzony\t\t\tTEXT NOT NULL ON CONFLICT REPLACE DEFAULT CURRENT_TIMESTAMP, ");
        sql.append("Zmodyfikowany\t\tTEXT, ");
        sql.append("TypPlat\t\t\t\tTEXT, ");
        sql.append("DniPlat\t\t\t\tINTEGER, ");
        sql.append("TypReal\t\t\t\tTEXT, ");
        sql.append("DniReal\t\t\t\tINTEGER, ");
        sql.append("NumerCeny\t\t\tINTEGER, ");
        sql.append("Rabat\t\t\t\tREAL, ");
        sql.append("Vat\t\t\t\t\tREAL, ");
        sql.append("Netto\t\t\t\tREAL, ");
        sql.append("Brutto\t\t\t\tREAL, ");
        sql.append("Marza\t\t\t\tREAL, ");
        sql.append("KodWiz\t\t\t\tTEXT, ");
        sql.append("Licznik\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("OdBrutta\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Komentarz\t\t\tTEXT, ");
        sql.append("Kasa\t\t\t\tREAL, ");
        sql.append("GpsSzerokosc\t\tREAL, ");
        sql.append("GpsDlugosc\t\t\tREAL, ");
        sql.append("GpsCzasUtc\t\t\tTEXT, ");
        sql.append("OIdPodmiotu\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Zatwierdzony\t\tTEXT, ");
        sql.append("IdPlatnika\t\t\tTEXT, ");
        sql.append("PodmiotWarHandl\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        // A second document with the same Id, Typ and Numer rolls back the enclosing transaction.
        // With no transaction open, ROLLBACK acts like ABORT.
        sql.append("UNIQUE\t\t\t\t(Id, Typ, Numer) ON CONFLICT ROLLBACK");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS pozycje (");
        // This table has no key of its own. Lines belong to a document only through UIdDokumentu,
        // which points at dokumenty._id.
        sql.append("UIdDokumentu\t\tINTEGER NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdDokumentu\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("TypDokumentu\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdTowaru\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("SkrotTowaru\t\t\tTEXT, ");
        sql.append("NazwaTowaru\t\t\tTEXT, ");
        sql.append("VatStawka\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT -1, ");
        sql.append("UpustN\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("UpustB\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Rabat\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        // Unlike the REPLACE columns, these NOT NULL columns have no default. A NULL quantity,
        // price or Opakowan rolls back the transaction instead of being filled in.
        sql.append("Ilosc\t\t\t\tREAL NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Cena\t\t\t\tREAL NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("CenaS\t\t\t\tREAL NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("CenaB\t\t\t\tREAL NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("CenaZ\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("NumerCeny\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Opis\t\t\t\tTEXT, ");
        sql.append("IdCechy\t\t\t\tTEXT, ");
        sql.append("WartoscCechy\t\tTEXT, ");
        sql.append("IdPromocji\t\t\tTEXT, ");
        sql.append("IdProgu\t\t\t\tTEXT, ");
        sql.append("Gratis\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("CenaP\t\t\t\tREAL, ");
        sql.append("Uzgodnienie\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Zmiana\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Opakowan\t\t\tINTEGER NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("GrupaTowaru\t\t\tTEXT, ");
        // The cascade removes or renumbers lines together with their document only while the
        // connection has SQLite foreign key enforcement on, which is off by default.
        sql.append("FOREIGN KEY\t\t\t(UIdDokumentu) REFERENCES dokumenty (_id) ON DELETE CASCADE ON UPDATE CASCADE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS rozliczenia (");
        sql.append("UIdDokumentu\t\tINTEGER NOT NULL ON CONFLICT ROLLBACK, ");
        // A NULL UIdRoz is stored as 0.
        sql.append("UIdRoz\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("IdDokumentu\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Typ\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdErp\t\t\t\tTEXT , ");
        sql.append("IdRoz\t\t\t\tTEXT, ");
        sql.append("TypRoz\t\t\t\tTEXT, ");
        sql.append("NumerRoz\t\t\tINTEGER, ");
        sql.append("DataWystRoz\t\t\tTEXT, ");
        sql.append("Kwota\t\t\t\tREAL NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("FOREIGN KEY\t\t\t(UIdDokumentu) REFERENCES dokumenty (_id) ON DELETE CASCADE ON UPDATE CASCADE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS rozrachunki (");
        sql.append("_id\t\t\t\t\tINTEGER PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdErp\t\t\t\tTEXT, ");
        sql.append("IdKlienta\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdDokumentu\t\t\tTEXT, ");
        sql.append("Typ\t\t\t\t\tTEXT, ");
        sql.append("Numer\t\t\t\tINTEGER, ");
        sql.append("DataWyst\t\t\tTEXT, ");
        sql.append("DataPlat\t\t\tTEXT, ");
        sql.append("DoZaplaty\t\t\tREAL NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("WartoscPocz\t\t\tREAL, ");
        sql.append("Nowy\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
        sql.append(")"); executeNonQuery(sql);
        // The four rabaty tables share one column layout and differ only in whether the client and
        // product side is an id or a group. None has a key or UNIQUE constraint, so identical rows
        // can coexist.
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS rabaty (");
        sql.append("IdRKlienta\t\t\tTEXT, ");
        sql.append("IdRTowaru\t\t\tTEXT, ");
        sql.append("Cena\t\t\t\tREAL, ");
        sql.append("Rabat\t\t\t\tREAL, ");
        sql.append("NumerCeny\t\t\tINTEGER, ");
        sql.append("Upust\t\t\t\tREAL, ");
        sql.append("Nowy\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Priorytet\t\t\tINTEGER, ");
        sql.append("TypLaczenia\t\t\tINTEGER, ");
        sql.append("Ostatni\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Id\t\t\t\t\tINTEGER");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS rabaty_gg (");
        sql.append("GrupaRKlienta\t\tTEXT, ");
        sql.append("GrupaRTowaru\t\tTEXT, ");
        sql.append("Cena\t\t\t\tREAL, ");
        sql.append("Rabat\t\t\t\tREAL, ");
        sql.append("NumerCeny\t\t\tINTEGER, ");
        sql.append("Upust\t\t\t\tREAL, ");
        sql.append("Nowy\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Priorytet\t\t\tINTEGER, ");
        sql.append("TypLaczenia\t\t\tINTEGER, ");
        sql.append("Ostatni\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Id\t\t\t\t\tINTEGER");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS rabaty_gk (");
        sql.append("GrupaRKlienta\t\tTEXT, ");
        sql.append("IdRTowaru\t\t\tTEXT, ");
        sql.append("Cena\t\t\t\tREAL, ");
        sql.append("Rabat\t\t\t\tREAL, ");
        sql.append("NumerCeny\t\t\tINTEGER, ");
        sql.append("Upust\t\t\t\tREAL, ");
        sql.append("Nowy\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Priorytet\t\t\tINTEGER, ");
        sql.append("TypLaczenia\t\t\tINTEGER, ");
        sql.append("Ostatni\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Id\t\t\t\t\tINTEGER");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS rabaty_gt (");
        sql.append("IdRKlienta\t\t\tTEXT, ");
        sql.append("GrupaRTowaru\t\tTEXT, ");
        sql.append("Cena\t\t\t\tREAL, ");
        sql.append("Rabat\t\t\t\tREAL, ");
        sql.append("NumerCeny\t\t\tINTEGER, ");
        sql.append("Upust\t\t\t\tREAL, ");
        sql.append("Nowy\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Priorytet\t\t\tINTEGER, ");
        sql.append("TypLaczenia\t\t\tINTEGER, ");
        sql.append("Ostatni\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Id\t\t\t\t\tINTEGER");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS promocje (");
        sql.append("Id\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Nazwa\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Typ\t\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("DataRozpoczecia\t\tTEXT, ");
        sql.append("DataZakonczenia\t\tTEXT, ");
        // A TEXT primary key is not a rowid alias. A duplicate Id falls under the default ABORT,
        // because ON CONFLICT ROLLBACK covers only the NOT NULL constraint.
        sql.append("PRIMARY KEY\t\t\t(Id)");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS promocje_progi (");
        sql.append("Id\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdPromocji\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Typ\t\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Wartosc\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("PRIMARY KEY\t\t\t(Id), ");
        sql.append("FOREIGN KEY\t\t\t(IdPromocji) REFERENCES promocje (Id) ON DELETE CASCADE ON UPDATE CASCADE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS promocje_podmioty (");
        sql.append("IdPromocji\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdPodmiotu\t\t\tTEXT, ");
        sql.append("TypPodmiotu\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("FOREIGN KEY\t\t\t(IdPromocji) REFERENCES promocje (Id) ON DELETE CASCADE ON UPDATE CASCADE, ");
        // ON CONFLICT IGNORE silently skips a duplicate row and keeps the first one. SQLite treats
        // NULLs as distinct in UNIQUE, so rows with a NULL IdPodmiotu never count as duplicates of
        // each other.
        sql.append("UNIQUE\t\t\t\t(IdPromocji, IdPodmiotu, TypPodmiotu) ON CONFLICT IGNORE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS promocje_warunki (");
        sql.append("IdPromocji\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdObiektu\t\t\tTEXT, ");
        sql.append("TypObiektu\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("Ilosc\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("FOREIGN KEY\t\t\t(IdPromocji) REFERENCES promocje (Id) ON DELETE CASCADE ON UPDATE CASCADE, ");
        sql.append("UNIQUE\t\t\t\t(IdPromocji, IdObiektu, TypObiektu) ON CONFLICT IGNORE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS promocje_efekty (");
        sql.append("IdPromocji\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdProgu\t\t\t\tTEXT, ");
        sql.append("IdObiektu\t\t\tTEXT, ");
        sql.append("TypObiektu\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("Ilosc\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Typ\t\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Wartosc\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("OdBrutto\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("FOREIGN KEY\t\t\t(IdPromocji) REFERENCES promocje (Id) ON DELETE CASCADE ON UPDATE CASCADE, ");
        // IdProgu may be NULL. A NULL child value is not checked against promocje_progi, so a rule
        // can exist without a threshold. NULLs also never match in the UNIQUE constraint below.
        sql.append("FOREIGN KEY\t\t\t(IdProgu) REFERENCES promocje_progi (Id) ON DELETE CASCADE ON UPDATE CASCADE, ");
        sql.append("UNIQUE\t\t\t\t(IdPromocji, IdProgu, IdObiektu, TypObiektu) ON CONFLICT IGNORE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS promocje_gratisy (");
        sql.append("IdPromocji\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdProgu\t\t\t\tTEXT, ");
        sql.append("IdObiektu\t\t\tTEXT, ");
        sql.append("TypObiektu\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("Ilosc\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Typ\t\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Wartosc\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("OdBrutto\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("FOREIGN KEY\t\t\t(IdPromocji) REFERENCES promocje (Id) ON DELETE CASCADE ON UPDATE CASCADE, ");
        sql.append("FOREIGN KEY\t\t\t(IdProgu) REFERENCES promocje_progi (Id) ON DELETE CASCADE ON UPDATE CASCADE, ");
        sql.append("UNIQUE\t\t\t\t(IdPromocji, IdProgu, IdObiektu, TypObiektu) ON CONFLICT IGNORE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS ceny (");
        sql.append("Id\t\t\t\t\tINTEGER PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Nazwa\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS cechy (");
        sql.append("Id\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Nazwa\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        // The pair must be unique, not Id alone: the same Id with a different Nazwa is accepted,
        // and an exact repeat is skipped.
        sql.append("UNIQUE\t\t\t\t(Id, Nazwa) ON CONFLICT IGNORE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS cechy_wartosci (");
        sql.append("IdCechy\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Wartosc\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        // A repeated (IdCechy, Wartosc) pair is dropped without error, so a value list can be
        // reloaded without duplicating entries.
        sql.append("UNIQUE\t\t\t\t(IdCechy, Wartosc) ON CONFLICT IGNORE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS stany (");
        // One row per product: a second row for the same IdTowaru aborts under UNIQUE's default,
        // and a NULL IdTowaru rolls back.
        sql.append("IdTowaru\t\t\tTEXT UNIQUE NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Ilosc\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Stan\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS ograniczenia (");
        sql.append("IdOKlienta\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdOTowaru\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        // The composite key allows one row per client/product pair. A repeated pair aborts the
        // statement, since this key has no conflict clause.
        sql.append("PRIMARY KEY\t\t\t(IdOKlienta, IdOTowaru)");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS kody_wizyt (");
        sql.append("Kod\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Opis\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK");
        // kody_wizyt and barkody have no key, so the same code or barcode pair can be stored more
        // than once.
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS zezwolenia (");
        sql.append("Id\t\t\t\t\tINTEGER NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Nazwa\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        // A second row with an existing Id is ignored, so the first Nazwa loaded for that Id
        // stays.
        sql.append("UNIQUE\t\t\t\t(Id) ON CONFLICT IGNORE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS barkody (");
        sql.append("Barkod\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Barkod1\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS historia (");
        sql.append("IdKlienta\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdTowaru\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Data\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Ilosc\t\t\t\tREAL NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Cena\t\t\t\tREAL NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("UIdDokumentu\t\tINTEGER, ");
        sql.append("IdDokumentu\t\t\tTEXT, ");
        // UIdDokumentu here has no foreign key, so deleting a document leaves its history rows in
        // place.
        sql.append("TypDokumentu\t\tTEXT");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS repozytorium (");
        sql.append("_id\t\t\t\t\tINTEGER PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Id\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdKlienta\t\t\tTEXT, ");
        sql.append("Typ\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Utworzony\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Zmodyfikowany\t\tTEXT, ");
        sql.append("Netto\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Brutto\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Kasa\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("SkrotKlienta\t\tTEXT, ");
        sql.append("Nazwa1Klienta\t\tTEXT, ");
        sql.append("Nazwa2Klienta\t\tTEXT");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS konfig (");
        sql.append("SprNazwa1\t\t\tTEXT, ");
        sql.append("SprNazwa2\t\t\tTEXT, ");
        sql.append("SprAdres1\t\t\tTEXT, ");
        sql.append("SprAdres2\t\t\tTEXT, ");
        sql.append("SprNip\t\t\t\tTEXT, ");
        sql.append("SprRegon\t\t\tTEXT, ");
        sql.append("SprBank\t\t\t\tTEXT, ");
        sql.append("OddId\t\t\t\tTEXT, ");
        sql.append("OddNazwa\t\t\tTEXT, ");
        sql.append("OddAdres\t\t\tTEXT, ");
        sql.append("AkwId\t\t\t\tTEXT, ");
        sql.append("AkwNazwisko\t\t\tTEXT, ");
        sql.append("AkwImie\t\t\t\tTEXT, ");
        sql.append("MagId\t\t\t\tTEXT, ");
        // A NULL Szablon is replaced by the pattern shown here, so readers of this column never
        // see NULL.
        sql.append("Szablon\t\t\t\tTEXT NOT NULL ON CONFLICT REPLACE DEFAULT '%T/%N/%r/%A', ");
        sql.append("StanyKontrola\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("StanyUjemne\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("StanyRezerwacja\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        // Each Nr column falls back to 1 on NULL. The matching Sr and Sz text columns have no
        // default and may stay NULL.
        sql.append("NrFK\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("NrDD\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("NrPR\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("NrZA\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("NrMP\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("NrMW\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("NrKP\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("NrKW\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("NrDZ\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("NrZP\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("NrWIZ\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("SrFK\t\t\t\tTEXT, ");
        sql.append("SrDD\t\t\t\tTEXT, ");
        sql.append("SrPR\t\t\t\tTEXT, ");
        sql.append("SrZA\t\t\t\tTEXT, ");
        sql.append("SrMP\t\t\t\tTEXT, ");
        sql.append("SrMW\t\t\t\tTEXT, ");
        sql.append("SrKP\t\t\t\tTEXT, ");
        sql.append("SrKW\t\t\t\tTEXT, ");
        sql.append("SrDZ\t\t\t\tTEXT, ");
        sql.append("SrZP\t\t\t\tTEXT, ");
        sql.append("SrWIZ\t\t\t\tTEXT, ");
        sql.append("SzFK\t\t\t\tTEXT, ");
        sql.append("SzDD\t\t\t\tTEXT, ");
        sql.append("SzPR\t\t\t\tTEXT, ");
        sql.append("SzZA\t\t\t\tTEXT, ");
        sql.append("SzMP\t\t\t\tTEXT, ");
        sql.append("SzMW\t\t\t\tTEXT, ");
        sql.append("SzKP\t\t\t\tTEXT, ");
        sql.append("SzKW\t\t\t\tTEXT, ");
        sql.append("SzDZ\t\t\t\tTEXT, ");
        sql.append("SzZP\t\t\t\tTEXT, ");
        sql.append("SzWIZ\t\t\t\tTEXT, ");
        sql.append("ePhone\t\t\t\tTEXT, ");
        sql.append("NrLI\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("NrIN\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("SrLI\t\t\t\tTEXT, ");
        sql.append("SrIN\t\t\t\tTEXT, ");
        sql.append("SzLI\t\t\t\tTEXT, ");
        sql.append("SzIN\t\t\t\tTEXT, ");
        sql.append("NrWG\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("SrWG\t\t\t\tTEXT, ");
        sql.append("SzWG\t\t\t\tTEXT");
        sql.append(")"); executeNonQuery(sql);

        // Tabela techniczna admin (klucz-wartość), tworzona od nowa
        executeNonQuery("DROP TABLE IF EXISTS admin");
        // The DROP just above runs first, so this CREATE always builds an empty admin table. That
        // is why the lock_type insert below cannot hit an existing Klucz, whose PRIMARY KEY would
        // otherwise abort it. Any other admin rows are lost on every run.
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS admin (");
        sql.append("Klucz\t\t\t\tTEXT PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Wartosc\t\t\t\tTEXT");
        sql.append(")"); executeNonQuery(sql);

        // Wpis lock_type w tabeli admin
        executeNonQuery("INSERT INTO admin VALUES (?, ?)",
                "lock_type", 5);

        // Major and Minor fall back to 1 and 0 when NULL is stored.
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS wersja (");
        sql.append("Major\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("Minor\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");
        sql.append(")"); executeNonQuery(sql);

        // DEFAULT VALUES inserts one row built purely from column defaults. In konfig that means
        // Szablon's pattern, all Nr counters at 1, the Stany flags at 0 and every other column
        // NULL; in wersja it means Major = 1 and Minor = 0. Both inserts rely on the tables
        // created above existing first.
        executeNonQuery("INSERT INTO konfig DEFAULT VALUES");
        executeNonQuery("INSERT INTO wersja DEFAULT VALUES");
    }

}
