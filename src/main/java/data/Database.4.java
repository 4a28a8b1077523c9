package data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.SystemClock;
import android.text.TextUtils;

import charset.Charsets;
import helpers.CursorUtils;
import helpers.DateTime;
import helpers.LogFile;
import helpers.Profile;
import helpers.ProgressCallback;

import io.DataTokenIterator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class Database {
    private SQLiteDatabase mDb;

    public boolean importTable(String table, String inputPath, ProgressCallback callback) {
        // Reset progress information
        if (callback != null) {
            callback.onProgressChanged(0);
        }

        // Table to import
        final String tableExt = table + "_ext";

        // Create statement
        final boolean isKonfigTable = "KONFIG".equalsIgnoreCase(table);
        // KONFIG rows update existing data instead of being inserted.
        final String sql = isKonfigTable
                ? createUpdateSql(tableExt)
                : createInsertSql(tableExt, -1);

        // Columns beyond this count are skipped
        final int correctCount = getColumnCount(tableExt);

        // Used for the break mechanism
        final Thread currentThread = Thread.currentThread();

        // Prepare variables
        FileInputStream fileInputStream = null;
        FileChannel fileChannel = null;
        BufferedReader bufferedReader = null;

        SQLiteStatement statement = null;

        int position = 0;

        try {
            long lastUpdate = 0;
            long current;
            int progress;
            int columnIndex = 1;
            int token;

            // Open streams
            statement = prepareStatement(sql);

            fileInputStream = new FileInputStream(inputPath);
            fileChannel = fileInputStream.getChannel();

            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, Charsets.forName("Windows-1250")));
            final DataTokenIterator iterator = new DataTokenIterator(bufferedReader);

            // Fetch all rows
            while (true) {
                token = iterator.next();
                // End of data
                if (token == -1) {
                    return true;
                }

                // The interrupt is checked once per token. Rows already executed stay in the table
                // when this returns false.
                if (currentThread.isInterrupted()) {
                    return false;
                }

                // Tokens are -1 at end of data, -2 at end of row and 0 for a column value. The
                // row's last value arrives with the -2 token, so it is bound here before
                // executing.
                if (token == -2) {
                    // End of row: bind the last column and insert the row
                    if (columnIndex <= correctCount && iterator.token.length() > 0) {
                        statement.bindString(columnIndex, iterator.token);
                    }
                    statement.execute();
                    // Clearing after every row keeps values from a longer row from leaking into a
                    // shorter one.
                    statement.clearBindings();
                    position++;

                    if (callback != null) {
                        current = SystemClock.uptimeMillis();
                        // Progress callbacks are throttled to one per 250 ms.
                        if (current - lastUpdate > 250L) {
                            lastUpdate = current;

                            // Position is in bytes read from the file, and the reader buffers
                            // ahead, so progress can run ahead of the rows actually inserted. For
                            // example, 512000 of 2048000 bytes gives 25.
                            progress = (int) (fileChannel.position() * 100 / fileChannel.size());
                            callback.onProgressChanged(progress);
                        }
                    }

                    columnIndex = 1;
                } else if (token == 0 && columnIndex <= correctCount) {
                    if (iterator.token.length() > 0) {
                        statement.bindString(columnIndex, iterator.token);
                    }

                    columnIndex++;
                }
            }
        } catch (Exception e) {
            // Position is the number of rows executed before the failure, not a byte offset.
            final Exception importException = new Exception("Import of " + table + " failed at position: " + position, e);
            LogFile.log(importException);
            importException.printStackTrace();
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    public boolean exportTable(String table, String outputPath, Profile profile, ProgressCallback callback) {
        // Prepare variables
        BufferedWriter bufferedWriter = null;
        Cursor cursor = null;

        try {
            final Thread currentThread = Thread.currentThread();

            // Documents table is a special case
            if ("DOKUMENTY".equalsIgnoreCase(table)) {
                // Depending on the profile's settlement limit
                if (profile.getMaxSettlements() != 1) {
                    cursor = executeCursor("SELECT * FROM dokumenty2_ext");
                } else {
                    cursor = executeCursor("SELECT * FROM dokumenty_ext");
                }
            } else if ("KLIENCI".equalsIgnoreCase(table)) {
                // Only new clients
                cursor = executeCursor("SELECT * FROM klienci_ext WHERE nowy = 1");
            } else {
                // Query the table
                cursor = executeCursor("SELECT * FROM " + table + "_ext");
            }

            // Nothing to export
            final int count = cursor.getCount();
            // An empty result returns before the output file is opened, so any existing file at
            // outputPath is left as it was.
            if (count == 0) {
                return true;
            }

            long lastUpdate = 0;
            long current;

            final int columnCount = cursor.getColumnCount();

            // Open stream
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), Charsets.forName("Windows-1250")), 8192);

            while (cursor.moveToNext()) {
                // Break mechanism
                if (currentThread.isInterrupted()) {
                    // An interrupt leaves a partially written file behind.
                    return false;
                }

                // Fetch columns
                for (int i = 0; i < columnCount; i++) {
                    // Separator
                    if (i != 0) {
                        bufferedWriter.append('\t');
                    }
                    // Value
                    if (!cursor.isNull(i)) {
                        // NULL is written as an empty field, so it reads back the same as an empty
                        // string.
                        bufferedWriter.append(CursorUtils.getValueAsString(cursor, i));
                    }
                }
                // Separator
                if (!cursor.isLast()) {
                    bufferedWriter.append("\r\n");
                }

                // Callback
                if (callback != null) {
                    current = SystemClock.uptimeMillis();
                    if (current - lastUpdate > 250L) {
                        lastUpdate = current;
                        // Progress counts finished rows. For example, cursor position 49 of 200
                        // rows gives 50 * 100 / 200 = 25.
                        callback.onProgressChanged((cursor.getPosition() + 1) * 100 / count);
                    }
                }
            }

            return true;
        } catch (Exception e) {
            final Exception exportException = new Exception("Export of " + table + " failed at position: " + (cursor != null ? cursor.getPosition() : -1), e);
            LogFile.log(exportException);
            exportException.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    public boolean deleteClient(long id) {
        // Returns true only when at least one row was deleted.
        return mDb.delete("KLIENCI", "rowid = " + id, null) > 0;
    }

    public boolean deleteDocument(long id, Profile profile) {
        // Every change below happens in one transaction. Returning without
        // setTransactionSuccessful rolls all of them back.
        beginTransaction();

        try {
            // Load document
            final Document document = getDocument(id);
            if (document == null) {
                // Rollback
                return false;
            }

            // Items
            if (document.type.isValueType()) {
                // Items and settlements are loaded before any deletes, because the later reversal
                // steps need them.
                fetchItems(document);
            }
            // Settlements
            if (document.type.isCashType()) {
                fetchSettlements(document);
            }
            // Repository
            if (document.type.hasRepository()) {
                executeNonQuery(
                        "DELETE FROM repozytorium WHERE id = ? AND typ = ?",
                        document.id,
                        document.type);
            }
            // History
            if (document.type.hasHistory()) {
                executeNonQuery(
                        "DELETE FROM historia WHERE data = ? AND iddokumentu = ? AND typdokumentu = ? AND idklienta = ?",
                        DateTime.format(document.created, "yyyy-MM-dd HH:mm:ss"),
                        document.id,
                        document.type,
                        document.entityId);
            }

            // Settlements - undo their effect on accounts and on the client's debt
            if (document.type.isCashType() && document.hasSettlements()) {
                // Restore the remaining amounts of the settled accounts
                if (document.type == DocumentType.KP
                        || document.type == DocumentType.KW) {
                    SQLiteStatement rozrachunki = null;
                    try {
                        rozrachunki = prepareStatement("UPDATE rozrachunki SET dozaplaty = round(dozaplaty + ?, 2) WHERE _id = ?");
                        rozrachunki.clearBindings();

                        final ArrayList<Settlement> settlements = document.getSettlements();
                        // Perform differently depending on DocumentType
                        if (document.type == DocumentType.KP) {
                            for (Settlement settlement : settlements) {
                                rozrachunki.bindDouble(1, settlement.value);
                                rozrachunki.bindLong(2, settlement.accountUid);
                                rozrachunki.execute();
                            }
                        } else {
                            for (Settlement settlement : settlements) {
                                rozrachunki.bindDouble(1, -settlement.value);
                                rozrachunki.bindLong(2, settlement.accountUid);
                                rozrachunki.execute();
                            }
                        }
                    } finally {
                        if (rozrachunki != null) {
                            rozrachunki.close();
                        }
                    }
                }

                // Cash receipt => +xx
                if (document.type == DocumentType.KP
                        || (document.type == DocumentType.KPS && !document.hasCustomClient())) {
                    executeNonQuery("UPDATE klienci SET dlug = round(dlug + ?, 2) WHERE id = ?", document.cashValue, document.entityId);
                }
                // Cash payment => -xx
                else if (document.type == DocumentType.KW
                        || (document.type == DocumentType.KWS && !document.hasCustomClient())) {
                    executeNonQuery("UPDATE klienci SET dlug = round(dlug - ?, 2) WHERE id = ?", document.cashValue, document.entityId);
                }
            }

            // Remove the document's account and reduce the payer's debt
            if (document.type.isPayableType() && !document.isInstantlyPaid()) {
                final String payerId;
                // The account belongs to the payer when one is set, and otherwise to the
                // document's entity. The debt is reduced for that same id.
                if (document.payerId != null) {
                    payerId = document.payerId;
                } else {
                    payerId = document.entityId;
                }

                // Only accounts with nowy != 0 are removed.
                executeNonQuery(
                        "DELETE FROM rozrachunki WHERE idklienta = ? AND iddokumentu = ? AND typ = ? AND numer = ? AND nowy != 0",
                        payerId,
                        document.id,
                        document.type,
                        document.number);

                executeNonQuery("UPDATE klienci SET dlug = round(dlug - ?, 2) WHERE id = ?",
                        document.grossValue, payerId);
            }

            // Update storage
            if (document.type.isValueType() && document.hasItems() && document.type.isChangingAmounts(profile)) {
                // IN documents never touch stock here.
                if (document.type != DocumentType.IN) {
                    SQLiteStatement magazyn = null;
                    try {
                        // Rows with typ = 1 are excluded from stock changes.
                        magazyn = prepareStatement("UPDATE towary SET stan = stan + ?, stanz = stanz + ? WHERE id = ? AND typ != 1");
                        final ArrayList<Item> items;

                        // Document types not listed in this switch leave stock unchanged.
                        switch (document.type) {
                            // => +xx
                            case ZA:
                            case FK:
                            case PR:
                            case DD:
                            case MW:
                            case LI: {
                                magazyn.clearBindings();
                                items = document.getItems();
                                for (Item item : items) {
                                    magazyn.bindDouble(1, item.quantity);
                                    magazyn.bindDouble(2, item.quantity);
                                    magazyn.bindString(3, item.merchId);
                                    magazyn.execute();
                                }
                            }
                            break;

                            // => -xx
                            case DZ:
                            case MP: {
                                magazyn.clearBindings();
                                items = document.getItems();
                                for (Item item : items) {
                                    magazyn.bindDouble(1, -item.quantity);
                                    magazyn.bindDouble(2, -item.quantity);
                                    magazyn.bindString(3, item.merchId);
                                    magazyn.execute();
                                }
                            }
                            break;
                        }
                    } finally {
                        if (magazyn != null) {
                            magazyn.close();
                        }
                    }
                }
            }

            // Remove document
            executeNonQuery("DELETE FROM dokumenty WHERE _id = ?", id);
            setTransactionSuccessful();
            return true;
        } finally {
            endTransaction();
        }
    }

    public void resetDocumentNumbers(Set<DocumentType> types) {
        if (types != null) {
            // An empty set returns early, because an UPDATE with no assignments would be invalid
            // SQL.
            if (types.isEmpty()) {
                return;
            }
            // The caller's set is modified: KPS and KWS are replaced by KP and KW, which share
            // their counters.
            if (types.remove(DocumentType.KPS)) {
                types.add(DocumentType.KP);
            }
            if (types.remove(DocumentType.KWS)) {
                types.add(DocumentType.KW);
            }
            final StringBuilder b = new StringBuilder(60);
            b.append("UPDATE konfig SET ");
            final Iterator<DocumentType> iterator = types.iterator();
            while (iterator.hasNext()) {
                // The column name comes from the enum's string form, for example KP gives nrKP.
                // SQLite column names ignore case, so it matches nrkp.
                b.append("nr").append(iterator.next()).append(" = 1");
                if (iterator.hasNext()) {
                    b.append(", ");
                }
            }
            executeNonQuery(b);
        } else {
            executeNonQuery(
                    "UPDATE konfig SET nrza = 1, nrfk = 1, nrpr = 1, nrdd = 1, nrdz = 1, nrmp = 1, nrmw = 1, nrzp = 1, nrli = 1, nrin = 1, nrkp = 1, nrkw = 1, nrwg = 1, nrwiz = 1");
        }
    }

    public boolean hasAccounts(String clientId) {
        if (clientId == null) {
            return false;
        }
        // Returns true if any row was found
        return executeBoolean("SELECT 1 FROM rozrachunki WHERE idklienta = ? LIMIT 1", clientId);
    }

    public boolean hasHistory(String clientId) {
        if (clientId == null) {
            return false;
        }
        // Returns true if any row was found
        return executeBoolean("SELECT 1 FROM historia_dokumenty_list WHERE idklienta = ? LIMIT 1", clientId);
    }

    public boolean hasPromotions(Document document, Client client) {
        // Nullchecks
        if (client == null) {
            return false;
        }

        final String date = DateTime.format(document.created, "yyyy-MM-dd");

        final ArrayList<Object> parameters = new ArrayList<>(5);
        parameters.add(date);
        parameters.add(date);
        parameters.add(date);

        final StringBuilder b = new StringBuilder(120);

        // The LEFT JOIN with IS NULL matches promotions that have no subjects assigned.
        b.append("SELECT 1 FROM promocje_list");
        b.append(" LEFT JOIN promocje_podmioty");
        // A promotion matches when the date lies between its start and end. A missing bound falls
        // back to the date itself, so open-ended promotions match. yyyy-MM-dd strings compare in
        // date order.
        b.append(" ON promocje_list.id = promocje_podmioty.idpromocji WHERE (? BETWEEN ifnull(datarozpoczecia, ?) AND ifnull(datazakonczenia, ?)) AND (promocje_podmioty.idpodmiotu IS NULL");
        if (client.id != null) {
            // Type 1 is matched against the client's id, and type 0 against its group. Parameters
            // must stay in placeholder order: three dates, then id, then group.
            b.append(" OR (promocje_podmioty.idpodmiotu = ? AND promocje_podmioty.typpodmiotu = 1)");
            parameters.add(client.id);
        }
        if (client.group != null) {
            b.append(" OR (promocje_podmioty.idpodmiotu = ? AND promocje_podmioty.typpodmiotu = 0)");
            parameters.add(client.group);
        }
        b.append(") LIMIT 1");

        // Returns true if any row was found
        return executeBoolean(b, parameters.toArray());
    }

    public boolean hasUnsentDocuments(String dbPath) {
        // Main database
        if (TextUtils.isEmpty(dbPath)) {
            // A document counts as unsent when none of the bits in mask 5 are set in flagi.
            return executeBoolean(
                    "SELECT 1 FROM dokumenty WHERE (flagi & ?) = 0 LIMIT 1",
                    5);
        }

        // Attached database, if it has a documents table
        if (executeBoolean("SELECT 1 FROM " + dbPath + ".sqlite_master WHERE name LIKE 'dokumenty' LIMIT 1")) {
            return executeBoolean(
                    "SELECT 1 FROM " +
                            dbPath +
                            ".dokumenty WHERE (flagi & ?) = 0 LIMIT 1",
                    5);
        }

        return false;
    }
}
