package data;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import helpers.LogFile;

public final class Database {

    /**
     * Brings the stored schema up to version 3090, one step at a time, inside a single
     * transaction. A stored version above 3090 skips the loop: nothing is changed and nothing is
     * logged. Each step must set currentVersion to another case label or to 3090, or the next pass
     * lands in default and throws.
     */
    private void checkAndUpdateTables() {
        int oldVersion;
        oldVersion = getVersion();
        // All steps share this transaction, so a failure in any statement leaves every earlier
        // step and version write uncommitted.
        beginTransaction();
        int currentVersion = oldVersion;
        try {
            // Each step migrates the schema by one version until the current one (3090) is reached
            while (currentVersion < 3090) {
                switch (currentVersion) {
                    case 0:
                        StringBuilder sb = new StringBuilder(600);
                        createTables(sb);
                        createViews(sb);
                        createTriggers(sb);
                        createIndexes();

                        // A new database gets the full current schema from the create methods and
                        // skips every migration. Those methods must therefore build exactly what
                        // the steps below produce, and this target must move together with the
                        // loop bound.
                        currentVersion = 3090;
                        break;

                    // These three versions share one upgrade, so each of them lands directly on
                    // 2000.
                    case 1000:
                    case 1010:
                    case 1020:
                        // SQLite only allows ADD COLUMN with NOT NULL when a non-null default is
                        // given; existing rows take that default. ON CONFLICT REPLACE makes a
                        // later NULL insert store the default instead of failing. ADD COLUMN fails
                        // if the column already exists, which rolls back the whole migration, so a
                        // step must never run twice on the same database.
                        executeNonQuery("ALTER TABLE towary ADD COLUMN Nowy BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN MarzaMin REAL");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN RabatMax REAL");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN Typ INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN IdCechy TEXT");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN TypCechy INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN WymagalnoscCechy INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");

                        executeNonQuery("ALTER TABLE pozycje ADD COLUMN IdCechy TEXT");
                        executeNonQuery("ALTER TABLE pozycje ADD COLUMN WartoscCechy TEXT");

                        executeNonQuery("ALTER TABLE rabaty ADD COLUMN Nowy BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE rabaty_gk ADD COLUMN Nowy BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE rabaty_gt ADD COLUMN Nowy BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE rabaty_gg ADD COLUMN Nowy BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");

                        executeNonQuery("CREATE TABLE IF NOT EXISTS ceny (" +
                                "Id INTEGER PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, " +
                                "Nazwa TEXT NOT NULL ON CONFLICT ROLLBACK" +
                                ")");
                        executeNonQuery("CREATE TABLE IF NOT EXISTS cechy (" +
                                "Id TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                "Nazwa TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                "UNIQUE (Id, Nazwa) ON CONFLICT IGNORE" +
                                ")");
                        executeNonQuery("CREATE TABLE IF NOT EXISTS cechy_wartosci (" +
                                "IdCechy TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                "Wartosc TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                "UNIQUE (IdCechy, Wartosc) ON CONFLICT IGNORE" +
                                ")");

                        currentVersion = 2000;
                        break;

                    case 2000:
                        executeNonQuery("ALTER TABLE magazyny ADD COLUMN Adres TEXT");
                        executeNonQuery("ALTER TABLE magazyny ADD COLUMN Kod TEXT");
                        executeNonQuery("ALTER TABLE magazyny ADD COLUMN Miejscowosc TEXT");
                        executeNonQuery("ALTER TABLE magazyny ADD COLUMN Blokada BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");

                        executeNonQuery("ALTER TABLE konfig ADD COLUMN NrLI INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1");
                        executeNonQuery("ALTER TABLE konfig ADD COLUMN NrIN INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1");

                        executeNonQuery("ALTER TABLE konfig ADD COLUMN SrLI TEXT");
                        executeNonQuery("ALTER TABLE konfig ADD COLUMN SrIN TEXT");

                        executeNonQuery("ALTER TABLE konfig ADD COLUMN SzLI TEXT");
                        executeNonQuery("ALTER TABLE konfig ADD COLUMN SzIN TEXT");

                        executeNonQuery("ALTER TABLE dokumenty ADD COLUMN OIdPodmiotu INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        // Fills the new column for existing rows: document types MP, MW, ZP, LI
                        // and IN get 2 and every other type gets 1. Rows added later rely on the
                        // column default of 0 unless the inserting code sets it.
                        executeNonQuery(
                                "UPDATE dokumenty" +
                                " SET OIdPodmiotu =" +
                                " (CASE WHEN dokumenty.Typ IN ('MP','MW','ZP','LI','IN') THEN 2 ELSE 1 END)");

                        currentVersion = 2010;
                        break;

                    case 2010:
                        executeNonQuery("CREATE TABLE IF NOT EXISTS promocje (" +
                                        "Id TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                        "Nazwa TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                        "Typ INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "DataRozpoczecia TEXT, " +
                                        "DataZakonczenia TEXT, " +
                                        "PRIMARY KEY (Id)" +
                                        ")"
                        );
                        executeNonQuery("CREATE TABLE IF NOT EXISTS promocje_progi (" +
                                        "Id TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                        "IdPromocji TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                        "Typ INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "Wartosc REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "PRIMARY KEY (Id), " +
                                        "FOREIGN KEY (IdPromocji) REFERENCES promocje (Id) ON DELETE CASCADE ON UPDATE CASCADE" +
                                        ")"
                        );
                        executeNonQuery("CREATE TABLE IF NOT EXISTS promocje_podmioty (" +
                                        "IdPromocji TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                        "IdPodmiotu TEXT, " +
                                        "TypPodmiotu INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, " +
                                        "FOREIGN KEY (IdPromocji) REFERENCES promocje (Id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                                        "UNIQUE (IdPromocji, IdPodmiotu, TypPodmiotu) ON CONFLICT IGNORE" +
                                        ")"
                        );
                        executeNonQuery("CREATE TABLE IF NOT EXISTS promocje_warunki (" +
                                        "IdPromocji TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                        "IdObiektu TEXT, " +
                                        "TypObiektu INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, " +
                                        "Ilosc REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "FOREIGN KEY (IdPromocji) REFERENCES promocje (Id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                                        "UNIQUE (IdPromocji, IdObiektu, TypObiektu) ON CONFLICT IGNORE" +
                                        ")"
                        );
                        executeNonQuery("CREATE TABLE IF NOT EXISTS promocje_efekty (" +
                                        "IdPromocji TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                        "IdProgu TEXT, " +
                                        "IdObiektu TEXT, " +
                                        "TypObiektu INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, " +
                                        "Ilosc REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "Typ INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "Wartosc REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "OdBrutto BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "FOREIGN KEY (IdPromocji) REFERENCES promocje (Id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                                        "FOREIGN KEY (IdProgu) REFERENCES promocje_progi (Id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                                        "UNIQUE (IdPromocji, IdProgu, IdObiektu, TypObiektu) ON CONFLICT IGNORE" +
                                        ")"
                        );
                        executeNonQuery("CREATE TABLE IF NOT EXISTS promocje_gratisy (" +
                                        "IdPromocji TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                        "IdProgu TEXT, " +
                                        "IdObiektu TEXT, " +
                                        "TypObiektu INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, " +
                                        "Ilosc REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "Typ INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "Wartosc REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "OdBrutto BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
                                        "FOREIGN KEY (IdPromocji) REFERENCES promocje (Id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                                        "FOREIGN KEY (IdProgu) REFERENCES promocje_progi (Id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                                        "UNIQUE (IdPromocji, IdProgu, IdObiektu, TypObiektu) ON CONFLICT IGNORE" +
                                        ")"
                        );
                        executeNonQuery("ALTER TABLE pozycje ADD COLUMN IdPromocji TEXT");
                        executeNonQuery("ALTER TABLE pozycje ADD COLUMN IdProgu TEXT");
                        executeNonQuery("ALTER TABLE pozycje ADD COLUMN Gratis BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE pozycje ADD COLUMN CenaP REAL");
                        executeNonQuery("ALTER TABLE pozycje ADD COLUMN Uzgodnienie INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");

                        currentVersion = 2020;
                        break;

                    case 2020:
                        // Each index is dropped first because CREATE INDEX IF NOT EXISTS would
                        // otherwise keep an older definition under the same name. iroz2 is dropped
                        // and not recreated.
                        executeNonQuery("DROP INDEX IF EXISTS iroz1");
                        executeNonQuery("DROP INDEX IF EXISTS iroz2");
                        executeNonQuery("DROP INDEX IF EXISTS ibar0");
                        executeNonQuery("CREATE INDEX IF NOT EXISTS iroz1 ON rozrachunki (IdKlienta, DoZaplaty, DataPlat)");
                        executeNonQuery("CREATE INDEX IF NOT EXISTS ibar0 ON barkody (Barkod, Barkod1)");
                        executeNonQuery("ALTER TABLE klienci ADD COLUMN Telefon TEXT");

                        currentVersion = 2030;
                        break;

                    case 2030:
                        executeNonQuery("ALTER TABLE rabaty ADD COLUMN Priorytet INTEGER");
                        executeNonQuery("ALTER TABLE rabaty ADD COLUMN TypLaczenia INTEGER");
                        executeNonQuery("ALTER TABLE rabaty ADD COLUMN Ostatni BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE rabaty ADD COLUMN Id INTEGER");
                        executeNonQuery("ALTER TABLE rabaty_gg ADD COLUMN Priorytet INTEGER");
                        executeNonQuery("ALTER TABLE rabaty_gg ADD COLUMN TypLaczenia INTEGER");
                        executeNonQuery("ALTER TABLE rabaty_gg ADD COLUMN Ostatni BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE rabaty_gg ADD COLUMN Id INTEGER");
                        executeNonQuery("ALTER TABLE rabaty_gk ADD COLUMN Priorytet INTEGER");
                        executeNonQuery("ALTER TABLE rabaty_gk ADD COLUMN TypLaczenia INTEGER");
                        executeNonQuery("ALTER TABLE rabaty_gk ADD COLUMN Ostatni BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE rabaty_gk ADD COLUMN Id INTEGER");
                        executeNonQuery("ALTER TABLE rabaty_gt ADD COLUMN Priorytet INTEGER");
                        executeNonQuery("ALTER TABLE rabaty_gt ADD COLUMN TypLaczenia INTEGER");
                        executeNonQuery("ALTER TABLE rabaty_gt ADD COLUMN Ostatni BOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE rabaty_gt ADD COLUMN Id INTEGER");

                        currentVersion = 2040;
                        break;

                    case 2040:
                        executeNonQuery("DROP VIEW IF EXISTS rozliczenia_ext");

                        currentVersion = 2050;
                        break;

                    case 2050:
                        executeNonQuery("CREATE TABLE IF NOT EXISTS admin (" +
                                        "Klucz TEXT PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, " +
                                        "Wartosc TEXT" +
                                        ")"
                        );
                        executeNonQuery("ALTER TABLE dokumenty ADD COLUMN Zatwierdzony TEXT");

                        currentVersion = 2060;
                        break;

                    case 2060:
                        executeNonQuery("ALTER TABLE konfig ADD COLUMN NrWG INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1");

                        executeNonQuery("ALTER TABLE konfig ADD COLUMN SrWG TEXT");
                        executeNonQuery("ALTER TABLE konfig ADD COLUMN SzWG TEXT");

                        executeNonQuery("ALTER TABLE dokumenty ADD COLUMN IdPlatnika TEXT");
                        // Relies on the OIdPodmiotu backfill from the 2000 step, so it must stay
                        // after that step. Only rows with OIdPodmiotu = 1 are touched. A document
                        // with no matching klienci row gets NULL.
                        executeNonQuery("UPDATE dokumenty SET IdPlatnika = (SELECT IdPlatnika FROM klienci WHERE Id = dokumenty.IdKlienta) WHERE OIdPodmiotu = 1");

                        currentVersion = 2070;
                        break;

                    case 2070:
                        executeNonQuery("ALTER TABLE dokumenty ADD COLUMN PodmiotWarHandl INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");

                        currentVersion = 2080;
                        break;

                    case 2080:
                        executeNonQuery("CREATE TABLE IF NOT EXISTS zezwolenia (" +
                                        "Id INTEGER NOT NULL ON CONFLICT ROLLBACK, " +
                                        "Nazwa TEXT NOT NULL ON CONFLICT ROLLBACK, " +
                                        "UNIQUE (Id) ON CONFLICT IGNORE" +
                                        ")"
                        );
                        executeNonQuery("ALTER TABLE towary ADD COLUMN WymaganeZezwolenia INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");

                        executeNonQuery("ALTER TABLE towary ADD COLUMN Cena4 REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN Cena5 REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN Cena6 REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN Cena7 REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN Cena8 REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN Cena9 REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE towary ADD COLUMN CenaU REAL");

                        executeNonQuery("ALTER TABLE klienci ADD COLUMN Rola INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT -1");
                        executeNonQuery("ALTER TABLE klienci ADD COLUMN Zezwolenia INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");

                        executeNonQuery("ALTER TABLE klienci ADD COLUMN DniPrzeterm INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT -1");
                        executeNonQuery("ALTER TABLE klienci ADD COLUMN LimitPrzeterm REAL NOT NULL ON CONFLICT REPLACE DEFAULT -1");

                        currentVersion = 3000;
                        break;

                    case 3000:
                        executeNonQuery("ALTER TABLE towary ADD COLUMN Link TEXT");
                        executeNonQuery("ALTER TABLE klienci ADD COLUMN Link TEXT");

                        currentVersion = 3010;
                        break;

                    case 3010:
                        executeNonQuery("DROP VIEW IF EXISTS konfig_ext");

                        currentVersion = 3020;
                        break;

                    case 3020:
                        executeNonQuery("ALTER TABLE repozytorium ADD COLUMN SkrotKlienta TEXT");
                        executeNonQuery("ALTER TABLE repozytorium ADD COLUMN Nazwa1Klienta TEXT");
                        executeNonQuery("ALTER TABLE repozytorium ADD COLUMN Nazwa2Klienta TEXT");
                        executeNonQuery("ALTER TABLE historia ADD COLUMN UIdDokumentu INTEGER");

                        currentVersion = 3030;
                        break;

                    case 3030:
                    case 3040:
                        // Both versions share this step. It stores the magnitude of the amounts,
                        // so -12.5 becomes 12.5. Running it again changes nothing.
                        executeNonQuery("UPDATE dokumenty SET netto = abs(netto), vat = abs(vat), brutto = abs(brutto), kasa = abs(kasa)");
                        executeNonQuery("UPDATE repozytorium SET netto = abs(netto), brutto = abs(brutto), kasa = abs(kasa)");

                        currentVersion = 3050;
                        break;

                    case 3050:
                        executeNonQuery("ALTER TABLE historia ADD COLUMN IdDokumentu TEXT");
                        executeNonQuery("ALTER TABLE historia ADD COLUMN TypDokumentu TEXT");

                        // The drop and recreate make sure the index uses the TypDokumentu column
                        // added just above.
                        executeNonQuery("DROP INDEX IF EXISTS ihis2");
                        executeNonQuery("CREATE INDEX IF NOT EXISTS ihis2 ON historia (TypDokumentu)");

                        currentVersion = 3060;
                        break;

                    case 3060:
                        executeNonQuery("DROP INDEX IF EXISTS ihis1");
                        // This index covers IdDokumentu and TypDokumentu, which the 3050 step
                        // adds, so it must run after that step.
                        executeNonQuery("CREATE INDEX IF NOT EXISTS ihis1 ON historia (Data, IdDokumentu, TypDokumentu, IdKlienta)");

                        currentVersion = 3070;
                        break;

                    case 3070:
                        executeNonQuery("ALTER TABLE pozycje ADD COLUMN Zmiana INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE pozycje ADD COLUMN Opakowan INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");
                        executeNonQuery("ALTER TABLE pozycje ADD COLUMN GrupaTowaru TEXT");

                        currentVersion = 3080;
                        break;

                    case 3080:
                        executeNonQuery("ALTER TABLE towary ADD COLUMN StanP REAL NOT NULL ON CONFLICT REPLACE DEFAULT 0");

                        currentVersion = 3090;
                        break;

                    default:
                        // Only a version with no case label gets here, such as 500 or 2005, and
                        // always on the first pass, because every step moves to a labelled
                        // version. That is why oldVersion is the right value to report.
                        throw new SQLiteDatabaseCorruptException("Unknown database version: " + oldVersion);
                }

                // The version is written after each step so the next pass picks the following
                // case. The write sits inside the same transaction as the step.
                setVersion(currentVersion);
            }
            // Reached only when every step completed. Without this call, endTransaction discards
            // all the changes.
            setTransactionSuccessful();
        } finally {
            // Runs on both success and exception: it commits if the transaction was marked
            // successful and rolls back otherwise. The exception still propagates, so the logging
            // below is skipped on failure.
            endTransaction();
        }

        // A new database already got its views from createViews in case 0, so resetViews runs only
        // after an upgrade, and only outside the transaction.
        if (oldVersion == 0)
            LogFile.log("Database created; Version = " + currentVersion);
        else if (currentVersion > oldVersion) {
            resetViews();
            LogFile.log("Database updated; From = " + oldVersion + ", To = " + currentVersion);
        }
    }
}
