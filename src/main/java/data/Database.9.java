package data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.io.FileFilter;

public final class Database {
    private SQLiteDatabase mDb;

    /**
     * Idempotent thanks to IF NOT EXISTS, so it can run on every open. Indexes declared with
     * COLLATE LOCALIZED only serve queries that compare or sort with that same collation.
     */
    private void createIndexes() {
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow0 ON towary (IdO)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow1 ON towary (Stan)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow2 ON towary (Skrot COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow3 ON towary (Nazwa COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow4 ON towary (Barkod)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow5 ON towary (Promocja)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow6 ON towary (Grupa COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow7 ON towary (Producent COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow8 ON towary (Typ)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow9 ON towary (Info1 COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow10 ON towary (Info2 COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS itow11 ON towary (Info3 COLLATE LOCALIZED)");

        executeNonQuery("CREATE INDEX IF NOT EXISTS ikli0 ON klienci (Grupa COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS ikli1 ON klienci (Skrot COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS ikli2 ON klienci (Nazwa1 COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS ikli3 ON klienci (Nazwa2 COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS ikli4 ON klienci (Miejscowosc COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS ikli5 ON klienci (Info1 COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS ikli6 ON klienci (Info2 COLLATE LOCALIZED)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS ikli7 ON klienci (Info3 COLLATE LOCALIZED)");

        executeNonQuery("CREATE INDEX IF NOT EXISTS idoc0 ON dokumenty (Id)");

        executeNonQuery("CREATE INDEX IF NOT EXISTS iroz0 ON rozrachunki (DataPlat COLLATE LOCALIZED)");
        // Composite index: SQLite can use it only for filters starting with IdKlienta, optionally
        // followed by DoZaplaty and then DataPlat.
        executeNonQuery("CREATE INDEX IF NOT EXISTS iroz1 ON rozrachunki (IdKlienta, DoZaplaty, DataPlat)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS iroz2 ON rozrachunki (IdKlienta, IdDokumentu, Typ, Numer, Nowy)");

        executeNonQuery("CREATE INDEX IF NOT EXISTS irab0 ON rabaty (IdRKlienta, IdRTowaru)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS irab1 ON rabaty_gg (GrupaRKlienta, GrupaRTowaru)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS irab2 ON rabaty_gk (GrupaRKlienta, IdRTowaru)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS irab3 ON rabaty_gt (IdRKlienta, GrupaRTowaru)");

        executeNonQuery("CREATE INDEX IF NOT EXISTS ihis0 ON historia (IdKlienta, IdTowaru, Data)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS ihis1 ON historia (Data, IdDokumentu, TypDokumentu, IdKlienta)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS ihis2 ON historia (TypDokumentu)");

        executeNonQuery("CREATE INDEX IF NOT EXISTS ibar0 ON barkody (Barkod, Barkod1)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS irep0 ON repozytorium (Id)");
        executeNonQuery("CREATE INDEX IF NOT EXISTS irep1 ON repozytorium (Typ, Utworzony)");
    }

    /**
     * Runs in one transaction, so if dropping or recreating fails, everything rolls back and the
     * previous views stay in place.
     */
    private void resetViews() {
        StringBuilder sql;

        beginTransaction();
        try {
            // Every existing view is dropped before recreation, so createViews never collides with
            // an existing definition.
            for (String view : getViews()) {
                executeNonQuery("DROP VIEW IF EXISTS " + view);
            }
            sql = new StringBuilder(600);

            createViews(sql);
            createTriggers(sql);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }


    /**
     * Packs the version as major * 1000 + minor * 10. For example, major 2 and minor 5 give 2050.
     * Returns 0 when the WERSJA table is missing or has no rows.
     */
    private int getVersion() {
        int version;
        Cursor c;

        version = 0;
        if (hasTable("WERSJA") == true) {
            c = null;
            try {
                c = executeCursor("SELECT major, minor FROM wersja");
                if (c.moveToNext() == true) {
                    version = c.getInt(0) * 1000;
                    version = version + c.getInt(1) * 10;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return version;
    }

    private void setVersion(int version) {
        int major;
        int minor;

        // Without the table this is a silent no-op, so a later getVersion still returns 0.
        if (hasTable("WERSJA") == false) {
            return;
        }

        // Reverses getVersion's packing. For example, 2050 gives major 2050 / 1000 = 2 and minor
        // 2050 % 100 / 10 = 5.
        major = version / 1000;
        minor = version % 100 / 10;
        // No WHERE clause, so every row of wersja gets the same values.
        executeNonQuery("UPDATE wersja SET major = ?, minor = ?", major, minor);
    }

    /**
     * Removes the database file along with SQLite's side files: rollback journal, WAL, shared
     * memory and any "-mj" master journals in the same directory. Returns true if at least one
     * deletion succeeded.
     */
    private boolean deleteDatabase(File databaseFile) {
        boolean result;
        File[] files;

        if (databaseFile == null) {
            throw (new IllegalArgumentException("File is null"));
        }

        result = false;
        result |= databaseFile.delete();
        result |= new File(databaseFile.getPath() + "-journal").delete();
        result |= new File(databaseFile.getPath() + "-shm").delete();
        result |= new File(databaseFile.getPath() + "-wal").delete();

        File walFile = databaseFile.getParentFile();
        if (walFile != null) {
            final String prefix = databaseFile.getName() + "-mj";
            files = walFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().startsWith(prefix);
                }
            });
            // listFiles returns null when the directory cannot be read. In that case the master
            // journals are left alone.
            if (files != null) {
                for (File file : files) {
                    result |= file.delete();
                }
            }
        }

        return result;
    }


    /**
     * This method will create a dynamic INSERT sql statement for the given table using question
     * mark placeholders for precalculated column count. If the value count is zero the method
     * will create a statement with no values but a DEFAULT keyword; a negative value count uses
     * all columns of the table.
     */
    private String createInsertSql(String tableName, int valueCount) {
        Cursor c;
        int columnCount;
        StringBuilder sql;

        c = null;
        try {
            // The query only reads the table's column count. The cursor is always closed, even if
            // reading fails.
            c = mDb.query(tableName, null, null, null, null, null, null);
            columnCount = c.getColumnCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        sql = new StringBuilder(60);
        sql.append("INSERT INTO ");
        sql.append(tableName);

        if (valueCount == 0) {
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append(" VALUES (");
            // A positive count caps the placeholders at the column count. With 5 columns, a count
            // of 3 gives "(?, ?, ?)" and a count of 8 gives five placeholders.
            if (valueCount > 0) {
                columnCount = Math.min(columnCount, valueCount);
            }

            for (int i = 0; i < columnCount; i++) {
                if (i != 0) {
                    sql.append(", ");
                }

                sql.append('?');
            }
            sql.append(')');
        }

        return sql.toString();
    }

    /**
     * This method will create a dynamic UPDATE sql statement for the given table. The caller
     * needs to provide WHERE condition with its arguments.
     */
    private String createUpdateSql(String tableName) {
        Cursor c;
        String[] columns;
        StringBuilder sql;

        c = null;
        try {
            // Only the column names are read, in table order. Bind arguments must follow that
            // order, with the caller's WHERE arguments after them.
            c = mDb.query(tableName, null, null, null, null, null, null);
            columns = c.getColumnNames();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        sql = new StringBuilder(60);
        sql.append("UPDATE ");
        sql.append(tableName);
        sql.append(" SET ");

        // Every column is assigned, so callers must supply a value for each one. Without an
        // appended WHERE, the statement updates all rows.
        for (int i = 0; i < columns.length; i++) {
            if (i != 0) {
                sql.append(", ");
            }

            sql.append(columns[i]);
            sql.append(" = ?");
        }

        return sql.toString();
    }
}
