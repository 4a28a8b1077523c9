/*
 * Keeps one shared SQLite connection for the app and wraps every read and write the rest of the
 * program makes on it. open() swaps in a named file or an in-memory database, applies connection
 * settings, and runs checkAndUpdateTables; that step builds tables, export views, INSTEAD OF
 * triggers and indexes on a new file, or migrates an older file step by step using the version
 * stored in wersja. Generic execute helpers refuse to run without an open database, and the model
 * loaders, report, discount and promotion queries and document numbering are built on them.
 * setDocument and deleteDocument each change a document together with stock, accounts, debt,
 * history and counters inside one transaction. exportTable writes tab-separated Windows-1250 text
 * and importTable reads it back, both through the _ext views, and a corruption callback logs
 * diagnostics and moves the damaged file aside.
 */
package data;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.text.TextUtils;

import helpers.Convert;
import helpers.LogFile;
import helpers.Preferences;
import java.io.File;
import java.util.ArrayList;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.SystemClock;
import charset.Charsets;
import com.mayer.esale.R;
import helpers.CursorUtils;
import helpers.DateTime;
import helpers.Profile;
import helpers.ProgressCallback;
import helpers.SQLiteBinder;
import io.DataTokenIterator;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Zarządzanie dostępem do bazy danych. */
public final class Database {
	// Created lazily when a named database is opened
	private DatabaseErrorHandler mErrorHandler;

	/**
	 * Applies per-connection settings right after open() gets a new handle, before the schema
	 * check runs: write-ahead logging from API 11, foreign-key enforcement, and a journal size
	 * limit of zero. Foreign keys have to be switched on for every connection. Without them the ON
	 * DELETE CASCADE rules on pozycje and rozliczenia would not fire when deleteDocument removes a
	 * dokumenty row.
	 */
	@TargetApi(16)
	protected void onConfigure(SQLiteDatabase db) {
		// enableWriteAheadLogging exists only from API 11, so older devices keep SQLite's default
		// rollback journal.
		if (Build.VERSION.SDK_INT >= 11) {
			db.enableWriteAheadLogging();
		}
		if (Build.VERSION.SDK_INT >= 16) {
			db.setForeignKeyConstraintsEnabled(true);
		} else {
			db.execSQL("PRAGMA foreign_keys = 1");
		}
		DatabaseUtils.longForQuery(db, "PRAGMA journal_size_limit = 0", null);
	}

	protected void onCorruption(SQLiteDatabase db) {
		// Path
		final String path = db.getPath();
		// Log
		LogFile.log("Database corrupted; Path = " + path);
		// Check database
		if (db.isOpen()) {
			// SQL
			Cursor c = null;
			// One builder collects both reports, so the integrity and foreign-key results end up
			// in a single log entry; 60 is only the starting capacity.
			final StringBuilder sb = new StringBuilder(60);
			try {
				// Row count
				int rowCount;
				// database integrity check
				c = db.rawQuery("pragma integrity_check", null);
				// Get message
				sb.append("Database integrity check:");
				sb.append('\n');
				// Rows are joined with line feeds and no trailing separator. Three rows a, b and c
				// give a, line feed, b, line feed, c.
				while (c.moveToNext()) {
					// Not first row
					if (c.isFirst() == false) {
						// Add line feed
						sb.append('\n');
					}
					// Append error
					sb.append(c.getString(0));
				}
				// Close cursor
				c.close();
				// foreign key check
				c = db.rawQuery("PRAGMA foreign_key_check", null);
				// Get message
				sb.append("Database foreign key errors:");
				sb.append('\n');
				// Row count
				rowCount = 0;
				// Each foreign_key_check row holds the child table, the offending rowid, the
				// referenced table and the index of the failing constraint, read here as strings
				// from columns 0 to 3. rowCount records whether any row came back.
				while (c.moveToNext()) {
					// Not first row
					if (c.isFirst() == false) {
						// Add line feed
						sb.append('\n');
					}
					// Increase rows
					rowCount++;
					// table
					sb.append("table: ");
					sb.append(c.getString(0));
					// rowid
					sb.append(", rowid: ");
					sb.append(c.getString(1));
					// parent
					sb.append(", referenced table: ");
					sb.append(c.getString(2));
					// fkid
					sb.append(", constant index: ");
					sb.append(c.getString(3));
				}
				// Row count
				if (rowCount == 0) {
					// When there are no violations, the section still ends with an explicit word,
					// so the log shows a result for the foreign-key part as well.
					sb.append("none");
				}
				// Log
				LogFile.log(sb.toString());
			} catch (SQLiteException e) {
				// Ignored; the database is handled below
			} finally {
				// c is whichever cursor was opened last. On the normal path the integrity cursor
				// is already closed, so this closes the foreign-key cursor; if the first loop
				// threw, it closes the first cursor instead.
				if (c != null) {
					c.close();
				}
			}
			// Close
			try {
				// Close
				db.close();
			} catch (SQLiteException e) {
				// Ignored
			}
		}
		// Check path
		if (TextUtils.isEmpty(path) == false && ":memory:".equalsIgnoreCase(path) == false) {
			// Only file-backed databases are moved or deleted. An empty path, or the :memory: path
			// of the in-memory database made by open(ctx, null), skips this step.
			try {
				// Current file
				final File file = new File(path);
				// Corrupted file
				final File cfile = new File(path + "-corrupted");
				// First delete old one
				cfile.delete();
				// Rename file to corrupted
				if (file.renameTo(cfile) == false) {
					// Delete file
					if (deleteDatabase(file)) {
						LogFile.log("Removed corrupted database file: " + path);
					} else {
						LogFile.log("Unhandled corrupted database file: " + path);
					}
				} else {
					LogFile.log("Renamed corrupted database file: " + path);
				}
			} catch (Exception e) {
				// Errors from the rename or delete are printed and logged but not rethrown, so
				// they do not propagate out of the corruption handler.
				e.printStackTrace();
				LogFile.log(e);
			}
		}
	}

	/**
	 * Created on the first getSingleton() call and reused afterwards; every caller shares the one
	 * mDb below.
	 */
	private static Database sInstance;
	/**
	 * The current connection. It is null before the first successful open(), after close(), and
	 * after a failed schema update in open(). Most public helpers check isOpen() and throw
	 * IllegalStateException when there is no connection.
	 */
	private SQLiteDatabase mDb;
	/**
	 * The name passed to open(), or null for the in-memory database and after close(). open()
	 * compares against it to avoid reopening the database that is already open.
	 */
	private String mName;

	/**
	 * Private, so instances come only from getSingleton().
	 */
	private Database() {}

	/**
	 * Also false when the handle object exists but SQLite has already closed it, as onCorruption
	 * does.
	 */
	public boolean isOpen() {
		return mDb != null && mDb.isOpen();
	}

	/**
	 * Compares the stored name, so it is false while nothing is open, because close() clears
	 * mName.
	 */
	public boolean isDefault() {
		return "default.dat".equals(mName);
	}

	public boolean isAttached(String name) {
		return getAttachedDbs().contains(name);
	}

	/**
	 * Looks the name up in sqlite_master with LIKE, which ignores ASCII case, so
	 * hasTable("WERSJA") finds wersja. Any schema object with that name counts, including views,
	 * indexes and triggers, and % or _ in the name act as wildcards. executeBoolean turns the
	 * selected constant 1 into true.
	 */
	public boolean hasTable(String name) {
		if (TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException("Table is null or empty");
		}
		return executeBoolean("SELECT 1 FROM sqlite_master WHERE name LIKE ? LIMIT 1", name);
	}

	/**
	 * Runs an unfiltered query only to read the column count from the cursor metadata; the cursor
	 * is closed without stepping through its rows. importTable uses this count to drop fields
	 * beyond the view's width. Like createInsertSql, it works on mDb directly rather than through
	 * the isOpen() check of the execute helpers.
	 */
	public int getColumnCount(String name) {
		Cursor c = null;
		try {
			// Open cursor
			c = mDb.query(name, null, null, null, null, null, null);
			// Column count
			return c.getColumnCount();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns null while nothing has been opened or after close().
	 */
	public String getName() {
		return mDb != null ? mName : null;
	}

	/**
	 * For the in-memory database, the path SQLite reports is :memory:.
	 */
	public String getPath() {
		return mDb != null ? mDb.getPath() : null;
	}

	public String getColumnType(String table, String column) {
		if (TextUtils.isEmpty(table)) {
			throw new IllegalArgumentException("Table is null or empty");
		}
		if (TextUtils.isEmpty(column)) {
			return null;
		}
		// SQL
		Cursor c = null;
		final String sql = String.format("PRAGMA table_info(%s)", table);
		try {
			// Open cursor
			c = executeCursor(sql);
			// Loop thru
			while (c.moveToNext()) {
				if (column.equalsIgnoreCase(c.getString(1))) {
					return c.getString(2);
				}
			}
			// Not found
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Lists every view of the main schema. resetViews drops each name returned here before
	 * building the views again.
	 */
	public ArrayList<String> getViews() {
		Cursor c = null;
		try {
			// SQL
			c = executeCursor("SELECT name FROM sqlite_master WHERE type = 'view'");
			// Views
			ArrayList<String> views = new ArrayList<>(c.getCount());
			while (c.moveToNext()) {
				views.add(c.getString(0));
			}
			// Return
			return views;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public ArrayList<String> getAttachedDbs() {
		Cursor c = null;
		try {
			// SQL
			c = executeCursor("PRAGMA database_list");
			// Databases
			ArrayList<String> dbs = new ArrayList<>(c.getCount());
			while (c.moveToNext()) {
				dbs.add(c.getString(1));
			}
			// Return
			return dbs;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns the distinct values of one column, including null. With sort, the DISTINCT runs in a
	 * subquery so the outer query can order by the alias using the LOCALIZED collation Android
	 * provides for locale-aware text order. For column grupa and table towary it builds SELECT
	 * grupa FROM (SELECT DISTINCT grupa AS grupa FROM towary) ORDER BY 1 COLLATE LOCALIZED.
	 * Without sort, rows come in whatever order SQLite produces them.
	 */
	public ArrayList<String> getGroups(String table, String column, boolean sort) {
		if (TextUtils.isEmpty(table)) {
			throw new IllegalArgumentException("Table is null or empty");
		}
		if (TextUtils.isEmpty(column)) {
			throw new IllegalArgumentException("Column is null or empty");
		}
		// SQL
		Cursor c = null;
		final String sql = sort
				? String.format("SELECT grupa FROM (SELECT DISTINCT %1$s AS grupa FROM %2$s) ORDER BY 1 COLLATE LOCALIZED", column, table)
				: String.format("SELECT DISTINCT %1$s FROM %2$s", column, table);
		try {
			// Open cursor
			c = executeCursor(sql);
			// Groups
			ArrayList<String> groups = new ArrayList<>(c.getCount());
			while (c.moveToNext()) {
				groups.add(c.getString(0));
			}
			// Return
			return groups;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Opens the database whose name Preferences holds as the last one used. A null name leads
	 * open() to create an in-memory database.
	 */
	public boolean open(Context ctx) {
		return open(ctx, new Preferences(ctx).getLastDatabase());
	}

	/**
	 * Switches the singleton to the named database file, or to a fresh in-memory database when
	 * database is null. The new handle is opened and configured before the old one is closed. An
	 * SQLiteException while opening therefore leaves the previous database in place and returns
	 * false. Once swapped in, checkAndUpdateTables creates or migrates the schema. If that throws,
	 * the new handle is closed, its file deleted, both fields cleared, and the exception rethrown.
	 */
	@TargetApi(16)
	public boolean open(Context ctx, String database) {
		// TextUtils.equals treats two nulls as equal, so asking for the in-memory database while
		// one is open also returns true without replacing it.
		if (isOpen() && TextUtils.equals(mName, database)) {
			return true;
		}
		final Context app = ctx.getApplicationContext();
		SQLiteDatabase newDb = null;
		boolean result = false;
		try {
			if (database != null) {
				if (Build.VERSION.SDK_INT >= 11) {
					// The handler is created once and reused on later opens; all it does is
					// forward corruption reports to this instance's onCorruption.
					if (mErrorHandler == null) {
						mErrorHandler = new DatabaseErrorHandler() {
							@Override
							public void onCorruption(SQLiteDatabase db) {
								Database.this.onCorruption(db);
							}
						};
					}
					// The overload that takes a DatabaseErrorHandler needs API 11. Older devices
					// use the overload without one, so onCorruption is never reached there.
					newDb = app.openOrCreateDatabase(database, Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null, mErrorHandler);
				} else {
					newDb = app.openOrCreateDatabase(database, Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
				}
			} else {
				//noinspection ConstantConditions
				newDb = SQLiteDatabase.create(null);
			}
			result = newDb != null;
			if (result == false) {
				return result;
			}
		} catch (SQLiteException e) {
			// The failure is logged and false is returned; mDb and mName still describe whatever
			// database was open before.
			e.printStackTrace();
			LogFile.log(e);
			return result;
		}
		// Configure new database
		onConfigure(newDb);
		// Clean up
		if (mDb != null) {
			// releaseMemory asks SQLite to free what memory it can, then the previous connection
			// is closed; only one connection is kept at a time.
			SQLiteDatabase.releaseMemory();
			mDb.close();
		}
		// Save name
		mName = database;
		// Set new database
		mDb = newDb;
		// Database exception
		try {
			// Check and update database tables
			checkAndUpdateTables();
		} catch (SQLiteException e) {
			// Log
			LogFile.log(e);
			// Get corrupted file
			final File fileToDelete = new File(mDb.getPath());
			// Close database
			mDb.close();
			// Clean up
			mDb = null;
			// With both fields cleared the singleton counts as closed, so the execute helpers
			// throw until open() succeeds again.
			mName = null;
			// Check delete
			if (fileToDelete.delete()) {
				// Reached only when the file was actually removed. The next open() of this name
				// then starts from an empty file at version 0 and builds the whole schema; the
				// exception is rethrown either way.
				LogFile.log("Removed corrupted database file: " + database);
			}
			// Rethrow exception
			throw e;
		}
		// Return
		return result;
	}

	/**
	 * Attaches another database file under alias and reports whether the alias is listed
	 * afterwards. If the alias is already present, the method returns true without checking which
	 * file it points to. The path is quoted with sqlEscapeString, so quotes inside it cannot end
	 * the literal; the alias goes into the statement as given. Once attached, queries such as the
	 * one in hasUnsentDocuments can address alias.dokumenty.
	 */
	public boolean attach(String database, String alias) {
		if (TextUtils.isEmpty(database)) {
			throw new IllegalArgumentException("Path is null or empty");
		}
		if (TextUtils.isEmpty(alias)) {
			throw new IllegalArgumentException("Alias is null or empty");
		}
		// Check attached database
		if (isAttached(alias)) {
			return true;
		}
		// SQL
		SQLiteStatement sql = null;
		// The compiled statement is closed in finally whether or not ATTACH succeeds; SQLite
		// errors still reach the caller.
		try {
			// SQL
			sql = mDb.compileStatement("ATTACH DATABASE " + DatabaseUtils.sqlEscapeString(database) + " AS " + alias);
			// Execute SQL
			sql.execute();
		} finally {
			if (sql != null) {
				sql.close();
			}
		}
		// Check attached database
		return isAttached(alias);
	}

	public boolean detach(String alias) {
		if (TextUtils.isEmpty(alias)) {
			throw new IllegalArgumentException("Alias is null or empty");
		}
		// Check attached database
		if (isAttached(alias) == false) {
			return true;
		}
		// SQL
		SQLiteStatement sql = null;
		try {
			// SQL
			sql = mDb.compileStatement("DETACH DATABASE " + alias);
			// Execute SQL
			sql.execute();
		} finally {
			if (sql != null) {
				sql.close();
			}
		}
		// Check attached database
		return isAttached(alias) == false;
	}

	/**
	 * Tests whether selection is a valid result expression for table by compiling SELECT selection
	 * FROM table WHERE 1 = 0. Creating the cursor prepares the statement, so an unknown column or
	 * a syntax error raises SQLiteException there and the method returns false. The false WHERE
	 * means no row is ever produced. A selection naming a column that table lacks returns false,
	 * while nazwa || skrot on towary returns true.
	 */
	public boolean checkSelection(String table, String selection) {
		if (TextUtils.isEmpty(table)) {
			throw new IllegalArgumentException("Table is null or empty");
		}
		if (TextUtils.isEmpty(selection)) {
			throw new IllegalArgumentException("Selection is null or empty");
		}
		Cursor c = null;
		try {
			c = mDb.query(table, new String[] { selection }, "1 = 0", null, null, null, null);
			return true;
		} catch (SQLiteException e) {
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Does nothing when no database is open. Otherwise it frees SQLite caches, closes the handle
	 * and clears both fields, after which getName() and getPath() return null.
	 */
	public void close() {
		// Check open
		if (isOpen() == false) {
			return;
		}
		// Clean up
		SQLiteDatabase.releaseMemory();
		// Close database
		mDb.close();
		// Clean up
		mDb = null;
		mName = null;
	}

	/**
	 * The transaction wrappers refuse to run without an open database, rather than letting mDb
	 * fail later. SQLiteDatabase supports nested transactions, so setDocument and deleteDocument
	 * can also run inside a caller's transaction.
	 */
	public void beginTransaction() {
		if (isOpen() == false) {
			throw new IllegalStateException("Database closed");
		}
		mDb.beginTransaction();
	}

	/**
	 * Marks the current transaction for commit. SQLiteDatabase rejects further statements in that
	 * transaction until endTransaction is called.
	 */
	public void setTransactionSuccessful() {
		if (isOpen() == false) {
			throw new IllegalStateException("Database closed");
		}
		mDb.setTransactionSuccessful();
	}

	/**
	 * Commits if setTransactionSuccessful was called since the matching begin; otherwise it rolls
	 * back.
	 */
	public void endTransaction() {
		if (isOpen() == false) {
			throw new IllegalStateException("Database closed");
		}
		// A failure while ending the transaction is printed and then passed on to the caller.
		try {
			mDb.endTransaction();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Static and independent of the singleton. A throwaway in-memory database reports the SQLite
	 * library version, so this works even when no database is open; both the cursor and the
	 * database are closed in finally.
	 */
	public static String getSQLiteVersion() {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = SQLiteDatabase.create(null);
			c = db.rawQuery("SELECT sqlite_version()", null);
			if (c.moveToNext()) {
				return c.getString(0);
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Creates the instance on first use and returns the same object on every later call.
	 */
	public static Database getSingleton() {
		if (sInstance == null) {
			sInstance = new Database();
		}
		return sInstance;
	}

	/**
	 * Runs a statement that returns no rows, binding args to its ? placeholders in order; it
	 * serves DDL, updates and deletes throughout this class. Taking a CharSequence lets callers
	 * pass a StringBuilder directly.
	 */
	public void executeNonQuery(CharSequence sql, Object... args) {
		// Check open
		if (isOpen() == false) {
			throw new IllegalStateException("Database closed");
		}
		// Check instruction
		if (TextUtils.isEmpty(sql)) {
			throw new IllegalArgumentException("Sql is null or empty");
		}
		// Execute instruction
		mDb.execSQL(sql.toString(), args);
	}

	/**
	 * executeInt, executeLong and executeDouble all run executeString and parse its text with
	 * Convert. They therefore share its rules: first column of the first row, and null text when
	 * there is no row or the value is NULL.
	 */
	public int executeInt(CharSequence sql, Object... args) {
		return Convert.toInt32(executeString(sql, args));
	}

	public long executeLong(CharSequence sql, Object... args) {
		return Convert.toInt64(executeString(sql, args));
	}

	public double executeDouble(CharSequence sql, Object... args) {
		return Convert.toDouble(executeString(sql, args));
	}

	/**
	 * True for any non-zero integer result. The existence checks in this class select the constant
	 * 1, so any matching row gives true.
	 */
	public boolean executeBoolean(CharSequence sql, Object... args) {
		return executeInt(sql, args) != 0;
	}

	/**
	 * Compiles sql, binds every argument, and returns the first column of the first row as text.
	 * The SQLiteDoneException thrown when the query yields no row is turned into null.
	 * DatabaseUtils.bindObjectToProgram picks the bind call from the Java type, so
	 * executeString("SELECT ? + 1", 2) binds a long and returns 3. The statement is closed in
	 * finally even when binding fails.
	 */
	public String executeString(CharSequence sql, Object... args) {
		if (isOpen() == false) {
			throw new IllegalStateException("Database closed");
		}
		if (TextUtils.isEmpty(sql)) {
			throw new IllegalArgumentException("Sql is null or empty");
		}
		SQLiteStatement statement = null;
		try {
			statement = mDb.compileStatement(sql.toString());
			if (args != null) {
				int i = 0;
				for (Object arg : args) {
					// Pre-increment makes the first argument index 1, since SQLite bind indexes
					// start at 1.
					DatabaseUtils.bindObjectToProgram(statement, ++i, arg);
				}
			}
			// Return
			return statement.simpleQueryForString();
		} catch (SQLiteDoneException e) {
			return null;
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	/**
	 * Returns an open cursor that the caller must close; every caller in this class does so in
	 * finally. Only string arguments are accepted here, unlike executeString, which binds any
	 * object.
	 */
	public Cursor executeCursor(CharSequence sql, String... args) {
		if (isOpen() == false) {
			throw new IllegalStateException("Database closed");
		}
		if (TextUtils.isEmpty(sql)) {
			throw new IllegalArgumentException("Sql is null or empty");
		}
		// Return
		return mDb.rawQuery(sql.toString(), args);
	}

	/**
	 * The compiled statement belongs to the caller, who must close it; setClient, setDocument and
	 * importTable each do so in finally.
	 */
	public SQLiteStatement prepareStatement(CharSequence sql) {
		if (isOpen() == false) {
			throw new IllegalStateException("Database closed");
		}
		if (TextUtils.isEmpty(sql)) {
			throw new IllegalArgumentException("Sql is null or empty");
		}
		// Return
		return mDb.compileStatement(sql.toString());
	}

	/**
	 * Reads the first konfig row using the column list Company supplies; returns null when konfig
	 * is empty.
	 */
	public Company getCompany() {
		Cursor c = null;
		try {
			c = executeCursor(String.format("SELECT %1$s FROM konfig", Company.getSqlFields()));
			return c.moveToNext() ? new Company(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * The row lookups below share one shape. They select by rowid or id (numbers concatenated into
	 * the SQL, strings bound as parameters), build the model from the first row, return null when
	 * no row matches, and close the cursor in finally.
	 */
	public Client getClient(long rowId) {
		Cursor c = null;
		try {
			c = executeCursor("SELECT * FROM klienci WHERE rowid = " + rowId);
			return c.moveToNext() ? new Client(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public Warehouse getWarehouse(long rowId) {
		Cursor c = null;
		try {
			c = executeCursor("SELECT * FROM magazyny WHERE rowid = " + rowId);
			return c.moveToNext() ? new Warehouse(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public Account getAccount(long rowId) {
		Cursor c = null;
		try {
			c = executeCursor("SELECT * FROM rozrachunki WHERE rowid = " + rowId);
			return c.moveToNext() ? new Account(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public Document getDocument(long rowId) {
		Cursor c = null;
		try {
			c = executeCursor("SELECT * FROM dokumenty WHERE rowid = " + rowId);
			return c.moveToNext() ? new Document(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * historia_dokumenty_list exposes historia.rowid as _id, so rowId here is the rowid of the
	 * history row that represents one document group.
	 */
	public DocumentHistory getDocumentHistory(long rowId) {
		Cursor c = null;
		try {
			c = executeCursor("SELECT * FROM historia_dokumenty_list WHERE _id = " + rowId);
			return c.moveToNext() ? new DocumentHistory(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public Merchandise getMerchandise(long rowId) {
		Cursor c = null;
		try {
			c = executeCursor("SELECT * FROM towary WHERE rowid = " + rowId);
			return c.moveToNext() ? new Merchandise(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * DocumentType.valueOf throws IllegalArgumentException when the stored typ text is not the
	 * name of an enum constant; a missing row returns null.
	 */
	public DocumentType getDocumentType(long rowId) {
		Cursor c = null;
		try {
			c = executeCursor("SELECT typ FROM dokumenty WHERE rowid = " + rowId);
			return c.moveToNext() ? DocumentType.valueOf(c.getString(0)) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * String ids are bound as parameters, and a null id is rejected before any query with a named
	 * message.
	 */
	public Client getClient(String id) {
		if (id == null) {
			throw new IllegalArgumentException("Id is null");
		}
		Cursor c = null;
		try {
			c = executeCursor("SELECT * FROM klienci WHERE id = ?", id);
			return c.moveToNext() ? new Client(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public Warehouse getWarehouse(String id) {
		if (id == null) {
			throw new IllegalArgumentException("Id is null");
		}
		Cursor c = null;
		try {
			c = executeCursor("SELECT * FROM magazyny WHERE id = ?", id);
			return c.moveToNext() ? new Warehouse(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public Merchandise getMerchandise(String id) {
		if (id == null) {
			throw new IllegalArgumentException("Id is null");
		}
		Cursor c = null;
		try {
			c = executeCursor("SELECT * FROM towary WHERE id = ?", id);
			return c.moveToNext() ? new Merchandise(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}


    /**
     * Builds a report for a period from repozytorium in one query made of fourteen UNION ALL arms.
     * Each arm yields one row: a fixed key from 0 to 13 in the first column, then count, net,
     * gross and cash, with NULL where a figure does not apply. An aggregate without GROUP BY
     * always returns one row, and total() gives 0.0 rather than NULL over no rows. Every key
     * therefore appears even when no document matches, and the report always has fourteen items.
     */
    public Report getReport(Date from, Date to) {

        // Bounds are compared as text. The lower bound is the bare day in yyyy-MM-dd form, which
        // sorts before any time on that day. The upper bound pattern carries 23:59:59 after the
        // day, so a stored timestamp such as CURRENT_TIMESTAMP text on the last day still falls
        // inside BETWEEN.
        String fromDb = DateTime.format(from, "yyyy-MM-dd");
        String toDb = DateTime.format(to, "yyyy-MM-dd 23:59:59");
        Cursor cursor = null;

        try {
            // Numbered parameters ?1 and ?2 let every arm reuse the same two values, so only
            // fromDb and toDb are bound. Rows 4 and 6 sum sales with DZ amounts negated, row 6
            // also including ZA. Row 9 nets KP and KPS against KW and KWS. Row 10 does the same
            // over documents with non-zero kasa, FK and PR included. Row 13 nets MP against MW.
            // Example: FK netto 100 and DZ netto 30 give row 4 netto 70.
            cursor = executeCursor(
                "SELECT 0, count(*), round(total(netto), 2), round(total(brutto), 2), round(total(kasa), 2)" +
                " FROM repozytorium WHERE typ = 'FK' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 1, count(*), round(total(netto), 2), round(total(brutto), 2), round(total(kasa), 2)" +
                " FROM repozytorium WHERE typ = 'PR' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 2, count(*), round(total(netto), 2), round(total(brutto), 2), NULL" +
                " FROM repozytorium WHERE typ = 'DD' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 3, count(*), round(total(netto), 2), round(total(brutto), 2), NULL" +
                " FROM repozytorium WHERE typ = 'DZ' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 4, NULL, round(total(CASE typ WHEN 'DZ' THEN -netto ELSE netto END), 2)," +
                " round(total(CASE typ WHEN 'DZ' THEN -brutto ELSE brutto END), 2)," +
                " round(total(CASE typ WHEN 'DZ' THEN -kasa ELSE kasa END), 2)" +
                " FROM repozytorium WHERE typ IN ('FK','PR','DD','DZ') AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 5, count(*), round(total(netto), 2), round(total(brutto), 2), NULL" +
                " FROM repozytorium WHERE typ = 'ZA' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 6, NULL, round(total(CASE typ WHEN 'DZ' THEN -netto ELSE netto END), 2)," +
                " round(total(CASE typ WHEN 'DZ' THEN -brutto ELSE brutto END), 2), NULL" +
                " FROM repozytorium WHERE typ IN ('FK','PR','DD','DZ','ZA') AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 7, count(*), NULL, NULL, round(total(kasa), 2)" +
                " FROM repozytorium WHERE typ IN ('KP','KPS') AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 8, count(*), NULL, NULL, round(total(kasa), 2)" +
                " FROM repozytorium WHERE typ IN ('KW','KWS') AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 9, NULL, NULL, NULL, round(total(CASE typ WHEN 'KW' THEN -kasa WHEN 'KWS' THEN -kasa ELSE kasa END), 2)" +
                " FROM repozytorium WHERE typ IN ('KP','KPS','KW','KWS') AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 10, NULL, NULL, NULL, round(total(CASE typ WHEN 'KW' THEN -kasa WHEN 'KWS' THEN -kasa ELSE kasa END), 2)" +
                " FROM repozytorium WHERE typ IN ('FK','PR','KP','KPS','KW','KWS') AND kasa != 0 AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 11, count(*), round(total(netto), 2), round(total(brutto), 2), NULL" +
                " FROM repozytorium WHERE typ = 'MP' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 12, count(*), round(total(netto), 2), round(total(brutto), 2), NULL" +
                " FROM repozytorium WHERE typ = 'MW' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 13, NULL, round(total(CASE typ WHEN 'MW' THEN -netto ELSE netto END), 2)," +
                " round(total(CASE typ WHEN 'MW' THEN -brutto ELSE brutto END), 2), NULL" +
                " FROM repozytorium WHERE typ IN ('MP','MW') AND utworzony BETWEEN ?1 AND ?2",
                fromDb, toDb);

            // Each cursor row becomes one ReportItem that holds a reference to this report; items
            // are added in the order the arms are listed.
            Report report = new Report(from, to);
            ArrayList<ReportItem> items = report.getItems();
            while (cursor.moveToNext()) {
                items.add(new ReportItem(report, cursor));
            }
            return report;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects every discount rule that can apply to a client and merchandise pair from the four
     * rule tables, in one UNION ALL query. In each arm, a key column matches either the object's
     * value or NULL, so NULL works as a wildcard; when the object has no value for that key, only
     * NULL rows match. The four tables share one eleven-column layout, so SELECT * lines up across
     * the arms. A literal tag in the last column tells which table each row came from.
     */
    public ArrayList<Discount> getDiscounts(Client client, Merchandise merchandise, boolean sort) {
        if (client == null) throw new IllegalArgumentException("Client is null");
        if (merchandise == null) throw new IllegalArgumentException("Merchandise is null");
        Cursor cursor = null;
        // Pobierz obiekty rabatów ze wszystkich tabel rabatów, typ rabatu w ostatniej kolumnie
        StringBuilder sql = new StringBuilder(600);
        // Values go into args in the same order as their placeholders appear in the SQL, at most
        // two per arm. Example: a client with a discountId but no group, and merchandise with
        // both, gives client id and merchandise id, then merchandise group, then merchandise id,
        // then client id and merchandise group: six values.
        ArrayList<String> args = new ArrayList<>(8);
        boolean clientHasId = client.discountId != null;
        boolean clientHasGroup = client.discountGroup != null;
        boolean merchandiseHasId = merchandise.discountId != null;
        boolean merchandiseHasGroup = merchandise.discountGroup != null;
        if (clientHasId && merchandiseHasId) {
            sql.append("SELECT *, 'KT' FROM rabaty WHERE (idrklienta = ? OR idrklienta IS NULL) AND (idrtowaru = ? OR idrtowaru IS NULL)");
            args.add(client.discountId);
            args.add(merchandise.discountId);
        } else if (clientHasId) {
            sql.append("SELECT *, 'KT' FROM rabaty WHERE (idrklienta = ? OR idrklienta IS NULL) AND (idrtowaru IS NULL)");
            args.add(client.discountId);
        } else if (merchandiseHasId) {
            sql.append("SELECT *, 'KT' FROM rabaty WHERE (idrklienta IS NULL) AND (idrtowaru = ? OR idrtowaru IS NULL)");
            args.add(merchandise.discountId);
        } else {
            sql.append("SELECT *, 'KT' FROM rabaty WHERE (idrklienta IS NULL) AND (idrtowaru IS NULL)");
        }
        sql.append(" UNION ALL ");
        if (clientHasGroup && merchandiseHasGroup) {
            sql.append("SELECT *, 'GKGT' FROM rabaty_gg WHERE (gruparklienta = ? OR gruparklienta IS NULL) AND (grupartowaru = ? OR grupartowaru IS NULL)");
            args.add(client.discountGroup);
            args.add(merchandise.discountGroup);
        } else if (clientHasGroup) {
            sql.append("SELECT *, 'GKGT' FROM rabaty_gg WHERE (gruparklienta = ? OR gruparklienta IS NULL) AND (grupartowaru IS NULL)");
            args.add(client.discountGroup);
        } else if (merchandiseHasGroup) {
            sql.append("SELECT *, 'GKGT' FROM rabaty_gg WHERE (gruparklienta IS NULL) AND (grupartowaru = ? OR grupartowaru IS NULL)");
            args.add(merchandise.discountGroup);
        } else {
            sql.append("SELECT *, 'GKGT' FROM rabaty_gg WHERE (gruparklienta IS NULL) AND (grupartowaru IS NULL)");
        }
        sql.append(" UNION ALL ");
        if (clientHasGroup && merchandiseHasId) {
            sql.append("SELECT *, 'GKT' FROM rabaty_gk WHERE (gruparklienta = ? OR gruparklienta IS NULL) AND (idrtowaru = ? OR idrtowaru IS NULL)");
            args.add(client.discountGroup);
            args.add(merchandise.discountId);
        } else if (clientHasGroup) {
            sql.append("SELECT *, 'GKT' FROM rabaty_gk WHERE (gruparklienta = ? OR gruparklienta IS NULL) AND (idrtowaru IS NULL)");
            args.add(client.discountGroup);
        } else if (merchandiseHasId) {
            sql.append("SELECT *, 'GKT' FROM rabaty_gk WHERE (gruparklienta IS NULL) AND (idrtowaru = ? OR idrtowaru IS NULL)");
            args.add(merchandise.discountId);
        } else {
            sql.append("SELECT *, 'GKT' FROM rabaty_gk WHERE (gruparklienta IS NULL) AND (idrtowaru IS NULL)");
        }
        sql.append(" UNION ALL ");
        if (clientHasId && merchandiseHasGroup) {
            sql.append("SELECT *, 'KGT' FROM rabaty_gt WHERE (idrklienta = ? OR idrklienta IS NULL) AND (grupartowaru = ? OR grupartowaru IS NULL)");
            args.add(client.discountId);
            args.add(merchandise.discountGroup);
        } else if (clientHasId) {
            sql.append("SELECT *, 'KGT' FROM rabaty_gt WHERE (idrklienta = ? OR idrklienta IS NULL) AND (grupartowaru IS NULL)");
            args.add(client.discountId);
        } else if (merchandiseHasGroup) {
            sql.append("SELECT *, 'KGT' FROM rabaty_gt WHERE (idrklienta IS NULL) AND (grupartowaru = ? OR grupartowaru IS NULL)");
            args.add(merchandise.discountGroup);
        } else {
            sql.append("SELECT *, 'KGT' FROM rabaty_gt WHERE (idrklienta IS NULL) AND (grupartowaru IS NULL)");
        }

        try {
            // The arguments are handed over as a String[] because executeCursor binds strings
            // only.
            cursor = executeCursor(sql, args.toArray(new String[args.size()]));
            ArrayList<Discount> list = new ArrayList<>(cursor.getCount());
            int columnCount = cursor.getColumnCount();
            // The appended tag is always the last column, however many columns SELECT * returns,
            // so it is read by position.
            int columnType = columnCount - 1;
            while (cursor.moveToNext()) {
                list.add(new Discount(cursor, DiscountType.DiscountBaseType.valueOf(cursor.getString(columnType))));
            }
            if (sort) {
                // With sort, the list runs in reverse of Discount's natural ordering, so whatever
                // its compareTo ranks highest comes first.
                Collections.sort(list, Collections.reverseOrder());
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the item lines of one past document from historia, joined with towary for the unit.
     * The day and the client are bound parameters. The optional document id and type are inserted
     * as escaped literals, which does not shift the two ? positions. terminalMode caps each
     * quantity at current stock with min() and drops goods with no stock. Rows with towary.blokada
     * set are always dropped. Unless ungrouped is set, rows are grouped by item, and SQLite takes
     * the other selected columns from one row of each group.
     */
    public ArrayList<ItemHistory> getItemHistory(DocumentHistory document, boolean terminalMode, boolean ungrouped) {
        if (TextUtils.isEmpty(document.clientId))
            throw new IllegalArgumentException("ClientId is null or empty");
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder(120);

        try {
            sql.append("SELECT historia.iddokumentu, ")
               .append("historia.typdokumentu, ")
               .append("historia.idtowaru, ")
               .append("towary.jm, ")
               // W trybie terminala nie pozwalaj z historii zamawiać
               // ilości przekraczających dostępny zapas w magazynie
               .append("round(")
               .append(terminalMode ? "min(historia.ilosc, towary.stan)" : "historia.ilosc")
               .append(", 3), ")
               .append("round(historia.cena, 2), ")
               .append("historia.data ")
               .append("FROM historia ")
               .append("INNER JOIN towary ON historia.idtowaru = towary.id ")
               .append("WHERE historia.data = ?");

            if (!TextUtils.isEmpty(document.documentId)) {
                sql.append(" AND historia.iddokumentu = ");
                DatabaseUtils.appendEscapedSQLString(sql, document.documentId);
            }

            if (!TextUtils.isEmpty(document.documentType)) {
                sql.append(" AND historia.typdokumentu = ");
                DatabaseUtils.appendEscapedSQLString(sql, document.documentType);
            }

            sql.append(" AND historia.idklienta = ?")
               .append(" AND historia.ilosc > 0");

            if (terminalMode) {
                sql.append(" AND towary.stan > 0");
            }

            sql.append(" AND towary.blokada = 0");

            if (!ungrouped) {
                sql.append(" GROUP BY historia.idtowaru");
            }

            sql.append(" ORDER BY historia.data DESC, historia.rowid DESC");

            // Bind order follows placeholder order: historia.data first, historia.idklienta
            // second.
            cursor = executeCursor(sql, document.date, document.clientId);

            ArrayList<ItemHistory> results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                results.add(new ItemHistory(cursor));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every history line of one item for one client, newest first by data and then by
     * rowid. Rows with non-positive quantity or with towary.blokada set are left out. Unlike the
     * document variant, this query neither groups rows nor caps quantities at stock.
     */
    public ArrayList<ItemHistory> getItemHistory(String clientId, String merchandiseId) {
        if (TextUtils.isEmpty(clientId))
            throw new IllegalArgumentException("ClientId is null or empty");
        if (TextUtils.isEmpty(merchandiseId))
            throw new IllegalArgumentException("MerchandiseId is null or empty");
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder(120);

        try {
            sql.append("SELECT historia.iddokumentu, ")
               .append("historia.typdokumentu, ")
               .append("historia.idtowaru, ")
               .append("towary.jm, ")
               .append("round(historia.ilosc, 3), ")
               .append("round(historia.cena, 2), ")
               .append("historia.data ")
               .append("FROM historia ")
               .append("INNER JOIN towary ON historia.idtowaru = towary.id ")
               .append("WHERE historia.idklienta = ?")
               .append(" AND historia.idtowaru = ?")
               .append(" AND historia.ilosc > 0")
               .append(" AND towary.blokada = 0")
               .append(" ORDER BY historia.data DESC, historia.rowid DESC");

            cursor = executeCursor(sql, clientId, merchandiseId);

            ArrayList<ItemHistory> results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                results.add(new ItemHistory(cursor));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the towary ids allowed for a client that has the limited flag and a non-empty
     * limitId. Otherwise it returns null, which callers can tell apart from the empty list
     * returned when the limit has no rows. ograniczenia refers to goods by towary.ido, so the join
     * translates those to towary.id.
     */
    public ArrayList<String> getLimitedMerchandiseList(Client client) {
        if (client == null) throw new IllegalArgumentException("Client is null");
        if (client.limited && !TextUtils.isEmpty(client.limitId)) {
            Cursor cursor = null;
            try {
                cursor = executeCursor("SELECT towary.id FROM ograniczenia " +
                                    "INNER JOIN towary ON ograniczenia.idotowaru = towary.ido " +
                                    "WHERE ograniczenia.idoklienta = ?", client.limitId);
                ArrayList<String> results = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    results.add(cursor.getString(0));
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the merchandise has no featureId; otherwise returns every value stored for
     * that feature, in table order.
     */
    public ArrayList<String> getFeatureValues(Merchandise merchandise) {
        if (merchandise == null) throw new IllegalArgumentException("Merchanise is null");
        if (merchandise.featureId == null) return null;
        Cursor cursor = null;
        try {
            cursor = executeCursor("SELECT wartosc FROM cechy_wartosci WHERE idcechy = ?", merchandise.featureId);
            ArrayList<String> results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                results.add(cursor.getString(0));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the list of selectable prices: named entries with ids 0 to 9 from ceny, sorted by id,
     * or ten default names from resources when ceny has none of those ids.
     */
    public ArrayList<Price> getPrices(Resources resources, int mode) {
        Cursor cursor = null;
        try {
            cursor = executeCursor("SELECT id, nazwa FROM ceny WHERE id BETWEEN 0 AND 9 ORDER BY id");
            ArrayList<Price> prices = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                prices.add(new Price(cursor));
            }
            // Domyślne nazwy cen, gdy tabela cen jest pusta
            if (prices.isEmpty()) {
                for (int i = 0; i <= 9; i++) {
                    // Each default name is the price_name string formatted with its index.
                    prices.add(new Price(resources.getString(R.string.price_name, i), i));
                }
            }
            // mode is a bit set. Bit value 2 adds the minimum price with id -2, and bit value 1
            // adds the purchase price with id -1, each inserted at the front. The minimum price
            // goes in first, so mode 3 yields purchase, minimum, then ids 0 to 9.
            if ((mode & 2) == 2) {
                prices.add(0, new Price(resources.getString(R.string.min_price_name), -2));
            }
            if ((mode & 1) == 1) {
                prices.add(0, new Price(resources.getString(R.string.purchase_price_name), -1));
            }
            return prices;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every visit code with its description, in table order.
     */
    public ArrayList<Visit> getVisitCodes() {
        Cursor cursor = null;
        try {
            cursor = executeCursor("SELECT kod, opis FROM kody_wizyt");
            ArrayList<Visit> results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                results.add(new Visit(cursor));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the promotions valid on the document's creation day for the client, then fills each
     * one with its rules. ifnull replaces a NULL start or end with the day itself, so an open end
     * never excludes the promotion; this needs three copies of the day. The LEFT JOIN keeps
     * promotions that have no subject rows, and their NULL idpodmiotu lets them apply to every
     * client. Otherwise a subject row must match the client id with type 1, or the client group
     * with type 0.
     */
    public ArrayList<Promotion> getPromotions(Document document, Client client) {
        if (document == null) throw new IllegalArgumentException("Document is null");
        if (client == null) throw new IllegalArgumentException("Client is null");
        Cursor cursor = null;
        String date = DateTime.format(document.created, "yyyy-MM-dd");
        ArrayList<String> args = new ArrayList<>(5);
        args.add(date);
        args.add(date);
        args.add(date);
        StringBuilder sql = new StringBuilder(120);

        sql.append("SELECT promocje_list.* FROM promocje_list ")
           .append("LEFT JOIN promocje_podmioty ON promocje_list.id = promocje_podmioty.idpromocji ")
           .append("WHERE ")
           .append("(? BETWEEN ifnull(datarozpoczecia, ?) AND ifnull(datazakonczenia, ?)) AND ")
           .append("(promocje_podmioty.idpodmiotu IS NULL");

        if (client.id != null) {
            sql.append(" OR (promocje_podmioty.idpodmiotu = ? AND promocje_podmioty.typpodmiotu = 1)");
            args.add(client.id);
        }
        if (client.group != null) {
            sql.append(" OR (promocje_podmioty.idpodmiotu = ? AND promocje_podmioty.typpodmiotu = 0)");
            args.add(client.group);
        }

        // Closes the parenthesised OR list opened after AND, so the subject test stays grouped
        // apart from the date test.
        sql.append(')');

        ArrayList<Promotion> promotions;
        try {
            cursor = executeCursor(sql, args.toArray(new String[args.size()]));
            promotions = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                promotions.add(new Promotion(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Detail queries run only after the list cursor is closed. Type 1 entries are linked to
        // other entries of the list through findDependants and get their conditions, effects and
        // freebies. Type 0 entries get only effects and freebies, and entries of any other type
        // stay as read.
        for (Promotion promotion : promotions) {
            if (promotion.type == 1) {
                promotion.findDependants(promotions);
                promotion.setConditions(getPromotionConditions(promotion));
                promotion.setEffects(getPromotionEffects(promotion));
                promotion.setFreebies(getPromotionFreebies(promotion));
            } else if (promotion.type == 0) {
                promotion.setEffects(getPromotionEffects(promotion));
                promotion.setFreebies(getPromotionFreebies(promotion));
            }
        }
        return promotions;
    }

    /**
     * Loads the conditions of one promotion and labels each object through the obiekty view. That
     * view lists towary rows with OId 1 and goods groups with OId 0, so matching typobiektu to OId
     * picks the right kind; an object with no match keeps NULL labels.
     */
    public ArrayList<PromotionCondition> getPromotionConditions(Promotion promotion) {
        Cursor cursor = null;
        try {
            cursor = executeCursor("SELECT promocje_warunki.idpromocji, " +
                                "promocje_warunki.idobiektu, " +
                                "promocje_warunki.typobiektu, " +
                                "obiekty.skrot, " +
                                "obiekty.nazwa " +
                                "FROM promocje_warunki " +
                                "LEFT JOIN obiekty ON (promocje_warunki.idobiektu = obiekty.id AND promocje_warunki.typobiektu = obiekty.oid) " +
                                "WHERE idpromocji = ?", promotion.id);
            ArrayList<PromotionCondition> conditions = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                conditions.add(new PromotionCondition(cursor));
            }
            return conditions;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


	/**
	 * Get list of effects assigned to promotion.
	 *
	 * @param promotion Promotion.
	 * @return Collection of promotion effects.
	 */
	public ArrayList<PromotionEffect> getPromotionEffects(Promotion promotion) {
		// Both queries return the same ten columns, which each PromotionEffect is built from. They
		// differ only in which threshold rows they accept.
		final String sqlPromo = "SELECT promocje_efekty.idpromocji, promocje_efekty.idprogu, promocje_efekty.idobiektu, promocje_efekty.typobiektu, obiekty.skrot, obiekty.nazwa, promocje_efekty.typ, promocje_efekty.ilosc, promocje_efekty.wartosc, promocje_efekty.odbrutto FROM promocje_efekty LEFT JOIN obiekty ON (promocje_efekty.idobiektu = obiekty.id AND promocje_efekty.typobiektu = obiekty.oid) WHERE idpromocji = ? AND idprogu IS NULL";
		final String sqlThreshold = "SELECT promocje_efekty.idpromocji, promocje_efekty.idprogu, promocje_efekty.idobiektu, promocje_efekty.typobiektu, obiekty.skrot, obiekty.nazwa, promocje_efekty.typ, promocje_efekty.ilosc, promocje_efekty.wartosc, promocje_efekty.odbrutto FROM promocje_efekty LEFT JOIN obiekty ON (promocje_efekty.idobiektu = obiekty.id AND promocje_efekty.typobiektu = obiekty.oid) WHERE idpromocji = ? AND idprogu = ?";
		String sql;
		String[] params;
		Cursor c = null;
		ArrayList<PromotionEffect> r;

		// Type 0 promotions read effects tied to no threshold (idprogu IS NULL). Every other type
		// binds promotion.thresholdId as well, so each threshold row of a promotion gets only its
		// own effects.
		if (promotion.type == 0) {
			sql = sqlPromo;
			params = new String[] { promotion.id };
		} else {
			sql = sqlThreshold;
			params = new String[] { promotion.id, promotion.thresholdId} ;
		}

		try {
			c = executeCursor(sql, params);
			r = new ArrayList<PromotionEffect>(c.getCount());
			while (c.moveToNext())
				r.add(new PromotionEffect(c));
		} finally {
			if (c != null) c.close();
		}
		return r;
	}

	/**
	 * Get list of freebies assigned to promotion.
	 *
	 * @param promotion Promotion.
	 * @return Collection of promotion effects.
	 */
	public ArrayList<PromotionEffect> getPromotionFreebies(Promotion promotion) {
		// Same selection rules as getPromotionEffects, applied to promocje_gratisy. Its columns
		// match promocje_efekty, so the rows are read into the same PromotionEffect type.
		final String sqlPromo = "SELECT promocje_gratisy.idpromocji, promocje_gratisy.idprogu, promocje_gratisy.idobiektu, promocje_gratisy.typobiektu, obiekty.skrot, obiekty.nazwa, promocje_gratisy.typ, promocje_gratisy.ilosc, promocje_gratisy.wartosc, promocje_gratisy.odbrutto FROM promocje_gratisy LEFT JOIN obiekty ON (promocje_gratisy.idobiektu = obiekty.id AND promocje_gratisy.typobiektu = obiekty.oid) WHERE idpromocji = ? AND idprogu IS NULL";
		final String sqlThreshold = "SELECT promocje_gratisy.idpromocji, promocje_gratisy.idprogu, promocje_gratisy.idobiektu, promocje_gratisy.typobiektu, obiekty.skrot, obiekty.nazwa, promocje_gratisy.typ, promocje_gratisy.ilosc, promocje_gratisy.wartosc, promocje_gratisy.odbrutto FROM promocje_gratisy LEFT JOIN obiekty ON (promocje_gratisy.idobiektu = obiekty.id AND promocje_gratisy.typobiektu = obiekty.oid) WHERE idpromocji = ? AND idprogu = ?";
		String sql;
		String[] params;
		Cursor c = null;
		ArrayList<PromotionEffect> r;

		if (promotion.type == 0) {
			sql = sqlPromo;
			params = new String[] { promotion.id };
		} else {
			sql = sqlThreshold;
			params = new String[] { promotion.id, promotion.thresholdId} ;
		}

		try {
			c = executeCursor(sql, params);
			r = new ArrayList<PromotionEffect>(c.getCount());
			while (c.moveToNext())
				r.add(new PromotionEffect(c));
		} finally {
			if (c != null) c.close();
		}
		return r;
	}

	/**
	 * Get set of monthly numbered types.
	 *
	 * @return Set of monthly numbered types.
	 */
	public Set<DocumentType> getMonthlyNumberedDocumentTypes() {
		// Collects the document types whose effective numbering template contains %X. Each sz
		// column holds a per-type template, and a NULL one falls back to the konfig template.
		// Returns null when konfig has no row.
		Cursor cursor = null;
		String template = executeString("SELECT szablon FROM konfig");
		// Same default template as fetchDocumentId and the szablon column default.
		if (TextUtils.isEmpty(template)) template = "%T/%N/%r/%A";
		Set<DocumentType> monthlyNumbered = null;

		try {
			cursor = executeCursor("SELECT szza, szfk, szpr, szdd, szdz, szkp, szkw, szmp, szmw, szzp, szin, szli, szwg, szwiz FROM konfig");
			if (!cursor.moveToNext()) return monthlyNumbered;
			monthlyNumbered = new HashSet<DocumentType>(14);

			for (int i = 0, count = cursor.getColumnCount(); i < count; ++i) {
				String value = cursor.getString(i);
				if (value == null) value = template;
				// The type comes from the column name. Dropping the two-letter sz prefix and
				// upper-casing gives FK from szfk and WIZ from szwiz, whatever case SQLite reports
				// the name in.
				if (value.contains("%X")) {
					monthlyNumbered.add(DocumentType.valueOf(cursor
							.getColumnName(i).substring(2).toUpperCase(Locale.US)));
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return monthlyNumbered;
	}

	/**
	 * Fetch document items from database.
	 *
	 * @param document Document containing valid UID.
	 */
	public void fetchItems(Document document) {
		// Replaces the document's item list with its pozycje rows; clearing first means a second
		// call reloads the list instead of appending to it. document.uid must already hold the
		// dokumenty rowid, as setDocument sets it.
		if (document == null) throw new IllegalArgumentException("Document is null");
		ArrayList<Item> items = document.getItems();
		Cursor cursor = null;

		items.clear();
		try {
			cursor = executeCursor("SELECT * FROM pozycje WHERE uiddokumentu = " + document.uid);
			while (cursor.moveToNext()) items.add(new Item(cursor));
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * fetch document settlements from database.
	 *
	 * @param document Document containing valid UID.
	 */
	public void fetchSettlements(Document document) {
		// Same pattern as fetchItems, for rozliczenia rows; deleteDocument relies on it to know
		// which accounts to restore.
		if (document == null) throw new IllegalArgumentException("Document is null");
		ArrayList<Settlement> settlements = document.getSettlements();
		Cursor cursor = null;

		settlements.clear();
		try {
			cursor = executeCursor("SELECT * FROM rozliczenia WHERE uiddokumentu = " + document.uid);
			while (cursor.moveToNext()) settlements.add(new Settlement(cursor));
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Generate and set number and ID of document based on report scheme.
	 *
	 * @param document Document.
	 * @param config Application configuration.
	 * @param resources Resources.
	 */
	public void fetchDocumentId(Document document, Profile config, Resources resources) {
		// Convenience overload that always takes the number from the konfig counter.
		fetchDocumentId(document, config, resources, true);
	}

	/**
	 * Generate and set number and ID of document based on report scheme.
	 *
	 * @param document Document.
	 * @param config Application configuration.
	 * @param resources Resources.
	 * @param fetchNumber Set to true to fetch number from db.
	 */
	public void fetchDocumentId(Document document, Profile config, Resources resources, boolean fetchNumber) {
		// Fills document.id, sellerId and number from the konfig row and a template. The template
		// is the per-type sz column when it is non-empty, else szablon, else %T/%N/%r/%A. Each
		// code, with or without one trailing width digit, is replaced. With a width, numbers are
		// zero-padded, and text is right-aligned in spaces or cut. Example: %N4 with number 7
		// gives 0007; %A3 gives a space then AB for salesman AB, and ABC for ABCDE. Codes whose
		// value is null become empty, and the konfig counter is not advanced here.
		if (document == null) throw new IllegalArgumentException("Document is null");
		DocumentType type = document.type;
		if (type == null) throw new IllegalArgumentException("Document has no type");
		if (resources == null) throw new IllegalArgumentException("Resources is null");
		DocumentType baseType = type.getBaseType();
		int number;
		String series, template, replacement;
		String salesman, department, warehouse;
		Cursor cursor = null;

		try {
			// Column names are built from the base type's string form, for example nrFK, srFK and
			// szFK for FK, so every subtype reads the columns of its base type.
			cursor = executeCursor("SELECT oddid, akwid, magid, szablon, nr" + baseType + ", sr" + baseType +
					", sz" + baseType + " FROM konfig");
			// Throws when konfig is empty.
			if (!cursor.moveToFirst()) throw new IllegalStateException("No data in konfig table");
			department = cursor.getString(0);
			salesman = cursor.getString(1);
			warehouse = cursor.getString(2);
			template = cursor.getString(3);
			// With fetchNumber, the number is the larger of the profile's minimum and the stored
			// counter: a minimum of 100 and a counter of 42 give 100. Without it, the document
			// keeps its existing number and only the text is rebuilt.
			number = fetchNumber ? Math.max(config.getDocumentMinNumber(baseType), cursor.getInt(4)) :
					document.number;
			series = cursor.getString(5);
			replacement = cursor.getString(6);
		} finally {
			if (cursor != null) cursor.close();
		}

		if (TextUtils.isEmpty(template)) template = "%T/%N/%r/%A";
		String output = !TextUtils.isEmpty(replacement) ? replacement : template;
		// Recognised codes are A, M, N, O, S, T, X, d, m, n and r, each with an optional width
		// digit, plus D without one. Any other % sequence stays in the output unchanged.
		Matcher matcher = Pattern.compile("%[AMNOSTXdmnr][0-9]?|%[D]").matcher(output);
		StringBuffer sb = new StringBuffer(60);

		while (matcher.find()) {
			String group = matcher.group();
			// Optional digit after the code gives the field width
			int substringLength = group.length() > 2 ? Character.digit(group.charAt(2), 10) : 0;
			String value = null;

			switch (group.charAt(1)) {
				case 'A':
					if (salesman != null) {
						if (substringLength > 0) {
							value = salesman.length() > substringLength ?
									salesman.substring(0, substringLength) : String.format("%" +
									substringLength + "s", salesman);
						} else value = salesman;
					}
					break;
				case 'M':
					if (warehouse != null) {
						if (substringLength > 0) {
							value = warehouse.length() > substringLength ?
									warehouse.substring(0, substringLength) : String.format("%" +
									substringLength + "s", warehouse);
						} else value = warehouse;
					}
					break;
				case 'O':
					if (department != null) {
						if (substringLength > 0) {
							value = department.length() > substringLength ?
									department.substring(0, substringLength) : String.format("%" +
									substringLength + "s", department);
						} else value = department;
					}
					break;
				// A width of 2 gives the two-digit year; any other width, or none, gives four
				// digits.
				case 'r':
					value = substringLength == 2 ? DateTime.format(document.created, "yy") :
							DateTime.format(document.created, "yyyy");
					break;
				// With a width, the month comes from Calendar, whose MONTH is zero-based and needs
				// +1; %m3 in the ninth month gives 009. Without a width, the two-digit MM form is
				// used.
				case 'm':
					if (document.created != null) {
						if (substringLength > 0) {
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(document.created);
							value = String.format("%0" + substringLength + "d", calendar.get(
									Calendar.MONTH) + 1);
						} else value = DateTime.format(document.created, "MM");
					}
					break;
				// Works like %m for the day of the month: %d1 on the fifth gives 5, while plain %d
				// gives 05.
				case 'd':
					if (document.created != null) {
						if (substringLength > 0) {
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(document.created);
							value = String.format("%0" + substringLength + "d", calendar
									.get(Calendar.DAY_OF_MONTH));
						} else value = DateTime.format(document.created, "dd");
					}
					break;
				// %N and %X format the same number; %N5 with 42 gives 00042. A number longer than
				// the width is printed in full rather than cut.
				case 'N':
				case 'X':
					if (substringLength > 0) value = String.format("%0" + substringLength + "d", number);
					else value = Integer.toString(number);
					break;
				case 'S':
					if (series != null) {
						if (substringLength > 0) {
							value = series.length() > substringLength ?
									series.substring(0, substringLength) : String.format("%" +
									substringLength + "s", series);
						} else value = series;
					}
					break;
				// The prefix text comes from the base type and resources, then gets the same
				// cut-or-pad width handling as the other text codes.
				case 'T':
					if (baseType != null) {
						value = baseType.getPrefix(resources);
						if (substringLength > 0) {
							value = value.length() > substringLength ?
									value.substring(0, substringLength) : String.format("%" +
									substringLength + "s", value);
						}
					}
					break;
				// Day of the year, zero-padded to the width: %n3 on the 45th day of the year gives
				// 045.
				case 'n':
					if (document.created != null) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(document.created);
						int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
						value = substringLength > 0 ? String.format("%0" +
								substringLength + "d", dayOfYear) : Integer.toString(dayOfYear);
					}
					break;
				// The full day in yyyy.MM.dd form; no width applies.
				case 'D':
					value = DateTime.format(document.created, "yyyy.MM.dd");
					break;
				default:
					break;
			}

			// quoteReplacement stops $ and backslash in values from being read as group
			// references. A null value removes the code from the output.
			matcher.appendReplacement(sb, value != null ? Matcher.quoteReplacement(value) : "");
		}
		// Copies the text after the last code, such as a trailing separator, into the result.
		matcher.appendTail(sb);

		document.id = sb.toString();
		document.sellerId = salesman;
		document.number = number;
	}

	/**
	 * Save client to database.
	 *
	 * @param client Client.
	 */
	public long setClient(Client client) {
		// Writes a client row. A non-zero uid updates the row with that rowid; zero inserts a new
		// one. Client supplies both the column list and the binding order, so its SQL fields and
		// bindParams must stay in step. Returns the uid for updates, or the rowid from
		// executeInsert, which Android reports as -1 when an insert fails. client.uid itself is
		// not changed here.
		if (client == null) throw new IllegalArgumentException("Client is null");
		SQLiteStatement stmt = null;
		String sql;

		if (client.uid != 0) 
			sql = String.format("UPDATE klienci SET %s WHERE rowid = " + client.uid,
					Client.getSqlUpdateFields());
		else sql = String.format("INSERT INTO klienci (%s) VALUES (%s)",
				Client.getSqlFields(), Client.getSqlParams());

		try {
			stmt = prepareStatement(sql);
			client.bindParams(new SQLiteBinder(stmt));
			if (client.uid != 0) {
				stmt.execute();
				return client.uid;
			}
			return stmt.executeInsert();
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	/**
	 * Save document to database.
	 *
	 * @param document Document.
	 * @param app Application configuration.
	 */
	public long setDocument(Document document, Profile app) {
		// Saves a new document and applies all its side effects in one transaction: the dokumenty
		// row, the item rows and stock changes, an account and the payer's debt, settlements with
		// their account and debt changes, the number counter, the history and repository copies,
		// and the admin last_document entry. Any exception skips setTransactionSuccessful, so
		// endTransaction rolls back every table. Values already written into the in-memory
		// objects, such as uid and documentUid, stay set. One SQLiteBinder is pointed at each
		// statement in turn.
		if (document == null) throw new IllegalArgumentException("Document is null");
		if (document.type == null) throw new IllegalArgumentException("Document has no type");
		SQLiteStatement stmt = null;
		String sql;
		SQLiteBinder binder = new SQLiteBinder();

		beginTransaction();
		try {
			sql = String.format("INSERT INTO dokumenty (%s) VALUES (%s)",
					Document.getSqlFields(document.type), Document.getSqlParams(document.type));
			try {
				stmt = prepareStatement(sql);
				binder.setStatement(stmt);
				document.bindParams(binder);
				// The new rowid becomes document.uid and is then copied into every item and
				// settlement as their link to this row.
				document.uid = stmt.executeInsert();
			} finally {
				if (stmt != null) stmt.close();
			}

			// Items are written only for value types that have items; stock changes additionally
			// require isChangingAmounts for the given profile.
			if (document.type.isValueType() && document.hasItems()) {
				sql = String.format("INSERT INTO pozycje (%s) VALUES (%s)",
						Item.getSqlFields(), Item.getSqlParams());
				ArrayList<Item> items = document.getItems();

				try {
					stmt = prepareStatement(sql);
					binder.setStatement(stmt);
					for (Item item : items) {
						item.documentUid = document.uid;
						item.bindParams(binder);
						stmt.execute();
					}
				} finally {
					if (stmt != null) stmt.close();
				}

				if (document.type.isChangingAmounts(app)) {
					// UPDATE expressions read the row's old values. For IN, stock is set to the
					// counted quantity and stanz moves by the difference: stan 15, stanz 10 and
					// quantity 12 give stan 12 and stanz 7. Other types add the signed quantity to
					// both columns, and rows whose towary typ is 1 are never changed.
					sql = document.type == DocumentType.IN ?
							"UPDATE towary SET stan = ?, stanz = stanz + ? - stan WHERE id = ? AND typ != 1" :
							"UPDATE towary SET stan = stan + ?, stanz = stanz + ? WHERE id = ? AND typ != 1";

					try {
						stmt = prepareStatement(sql);
						binder.setStatement(stmt);

						switch (document.type) {
							case ZA:
							case FK:
							case PR:
							case DD:
							case MW:
							case LI:
								// Types in this group subtract: an item of 5 on an FK turns stan
								// 20 into 15 and stanz 8 into 3.
								for (Item item : items) {
									binder.bind(1, -item.quantity);
									binder.bind(2, -item.quantity);
									binder.bind(3, item.merchId);
									stmt.execute();
								}
								break;
							case DZ:
							case MP:
							case IN:
								// DZ, MP and IN bind a positive quantity; for IN that value is the
								// new absolute stock used by the first statement form.
								for (Item item : items) {
									binder.bind(1, item.quantity);
									binder.bind(2, item.quantity);
									binder.bind(3, item.merchId);
									stmt.execute();
								}
								break;
							default:
								break;
						}
					} finally {
						if (stmt != null) stmt.close();
					}
				}
			}

			// A payable document that is not paid at once opens an account. It also raises the
			// dlug of the payer, or of the entity when no payer is set, by the gross value rounded
			// to two places.
			if (document.type.isPayableType() && !document.isInstantlyPaid()) {
				sql = String.format("INSERT INTO rozrachunki (%s) VALUES (%s)",
						Account.getSqlFields(), Account.getSqlParams());

				try {
					stmt = prepareStatement(sql);
					binder.setStatement(stmt);
					Account account = new Account(document);
					account.bindParams(binder);
					// The inserted rowid is narrowed to int to fit Account.uid.
					account.uid = (int)stmt.executeInsert();
				} finally {
					if (stmt != null) stmt.close();
				}

				executeNonQuery("UPDATE klienci SET dlug = round(dlug + ?, 2) WHERE id = ?",
						document.grossValue, document.payerId != null ? document.payerId : document.entityId);
			}

			// Cash documents with settlements store one rozliczenia row per settlement, linked to
			// the document by uid.
			if (document.type.isCashType() && document.hasSettlements()) {
				sql = String.format("INSERT INTO rozliczenia (%s) VALUES (%s)",
						Settlement.getSqlFields(), Settlement.getSqlParams());
				ArrayList<Settlement> settlements = document.getSettlements();

				try {
					stmt = prepareStatement(sql);
					binder.setStatement(stmt);
					for (Settlement settlement : settlements) {
						settlement.documentUid = document.uid;
						settlement.bindParams(binder);
						stmt.execute();
					}
				} finally {
					if (stmt != null) stmt.close();
				}

				// KP lowers each settled account's dozaplaty by the settlement value, and KW
				// raises it: an account with 250 left and a KP settlement of 100 ends at 150.
				if (document.type == DocumentType.KP || document.type == DocumentType.KW) {
					try {
						sql = "UPDATE rozrachunki SET dozaplaty = round(dozaplaty + ?, 2) WHERE _id = ?";
						stmt = prepareStatement(sql);
						binder.setStatement(stmt);

						if (document.type == DocumentType.KP) {
							for (Settlement settlement : settlements) {
								binder.bind(1, -settlement.value);
								binder.bind(2, settlement.accountUid);
								stmt.execute();
							}
						} else {
							for (Settlement settlement : settlements) {
								binder.bind(1, settlement.value);
								binder.bind(2, settlement.accountUid);
								stmt.execute();
							}
						}
					} finally {
						if (stmt != null) stmt.close();
					}
				}

				// KP, and KPS without a custom client, lower the entity's dlug by cashValue. KW,
				// and KWS without a custom client, raise it. deleteDocument applies the opposite
				// signs.
				if (document.type == DocumentType.KP || (document.type == DocumentType.KPS &&
						!document.hasCustomClient())) {
					executeNonQuery("UPDATE klienci SET dlug = round(dlug - ?, 2) WHERE id = ?",
							document.cashValue, document.entityId);
				}  else if (document.type == DocumentType.KW ||
						(document.type == DocumentType.KWS && !document.hasCustomClient())) {
					executeNonQuery("UPDATE klienci SET dlug = round(dlug + ?, 2) WHERE id = ?",
							document.cashValue, document.entityId);
				}
			}

			// Only new documents (modified is null) advance the counter, to number + 1: saving FK
			// number 41 sets nrFK to 42. KPS and KWS use the KP and KW counters, as
			// resetDocumentNumbers also does. Locale.US keeps the formatted digits ASCII.
			if (document.modified == null) {
				DocumentType childType = document.type;
				switch (childType) {
					case KPS:
						childType = DocumentType.KP;
						break;
					case KWS:
						childType = DocumentType.KW;
						break;
					default:
						break;
				}

				executeNonQuery(String.format(Locale.US, "UPDATE konfig "
						+ "SET nr%s = %d", childType, document.number + 1));
			}

			if (document.type.hasHistory()) {
				// Copies the document's pozycje rows into historia by position: the bound entity
				// id, idtowaru, the bound timestamp, ilosc, cenas, then the three document links,
				// matching historia's column order. deleteDocument later finds these rows by the
				// same timestamp text.
				executeNonQuery("INSERT INTO historia SELECT ?, idtowaru, ?, ilosc, cenas, "
						+ "uiddokumentu, iddokumentu, typdokumentu FROM pozycje WHERE uiddokumentu = ?",
						document.entityId, DateTime.format(document.created, "yyyy-MM-dd HH:mm:ss"),
						document.uid);
			}

			if (document.type.hasRepository()) {
				// Copies the document's summary row from dokumenty_list into repozytorium. The
				// leading null lets SQLite assign _id, and the twelve selected values follow
				// repozytorium's column order.
				executeNonQuery("INSERT INTO repozytorium SELECT null, id, idklienta, typ, "
						+ "utworzony, zmodyfikowany, netto, brutto, kasa, skrotklienta, nazwa1klienta, "
						+ "nazwa2klienta FROM dokumenty_list WHERE _id = ?", document.uid);
			}

			if (document.modified == null) {
				// REPLACE overwrites the single last_document entry, because Klucz is the primary
				// key of admin.
				executeNonQuery("REPLACE INTO admin VALUES (?, ?)", "last_document",
						DateTime.format(document.created, "yyyy-MM-dd HH:mm:ss"));
			}

			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
		return document.uid;
	}


    /**
     * Loads a text file into table through its <table>_ext view. The file is read as Windows-1250
     * and split by DataTokenIterator: 0 delivers a field, -2 ends a row together with its last
     * field, and -1 ends the data. Fields are bound by position. Empty fields stay unbound and so
     * insert NULL, and fields beyond the view's column count are dropped. Returns true at end of
     * data, and false on interruption or on any error, which is logged with the count of rows
     * already inserted. No transaction is opened here.
     */
    public boolean importTable(String table, String inputPath, ProgressCallback callback) {
        // Reset progress information
        if (callback != null) {
            callback.onProgressChanged(0);
        }

        // Table to import
        final String tableExt = table + "_ext";

        // Create statement
        final boolean isKonfigTable = "KONFIG".equalsIgnoreCase(table);
        // INSERT INTO the view fires its INSTEAD OF INSERT trigger, which writes to the base
        // table. konfig_ext has an INSTEAD OF UPDATE trigger instead, so konfig gets a SET list
        // with no WHERE that updates every konfig row, of which createTables creates one. A value
        // count of -1 produces one placeholder per view column.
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

        // Counts executed rows; the error log entry reports this count.
        int position = 0;

        try {
            long lastUpdate = 0;
            long current;
            int progress;
            // Bind indexes start at 1 and go back to 1 after each row.
            int columnIndex = 1;
            int token;

            // Open streams
            statement = prepareStatement(sql);

            fileInputStream = new FileInputStream(inputPath);
            fileChannel = fileInputStream.getChannel();

            // The reader wraps the same stream whose channel supplies the progress position.
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, Charsets.forName("Windows-1250")));
            final DataTokenIterator iterator = new DataTokenIterator(bufferedReader);

            // Fetch all rows
            while (true) {
                token = iterator.next();
                // End of data
                if (token == -1) {
                    return true;
                }

                // Interruption is checked between tokens; returning false leaves the rows executed
                // so far in place.
                if (currentThread.isInterrupted()) {
                    return false;
                }

                if (token == -2) {
                    // End of row: bind the last column and insert the row
                    if (columnIndex <= correctCount && iterator.token.length() > 0) {
                        statement.bindString(columnIndex, iterator.token);
                    }
                    statement.execute();
                    // clearBindings resets every placeholder to NULL, so fields that are missing
                    // or empty in the next row do not inherit values from this one.
                    statement.clearBindings();
                    position++;

                    if (callback != null) {
                        current = SystemClock.uptimeMillis();
                        // Progress is reported at most every 250 ms, as the share of the file the
                        // channel has consumed. The reader buffers ahead, so this can run slightly
                        // ahead of the inserted rows. Example: position 512000 of 1024000 bytes
                        // gives 50.
                        if (current - lastUpdate > 250L) {
                            lastUpdate = current;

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
            // The wrapping exception names the table and the row count, so the log shows where the
            // file stopped.
            final Exception importException = new Exception("Import of " + table + " failed at position: " + position, e);
            LogFile.log(importException);
            importException.printStackTrace();
            return false;
        } finally {
            // Each resource is closed separately with close errors ignored, so one failure does
            // not leave the others open.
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

    /**
     * Writes one table to a text file through its _ext view: Windows-1250, tab-separated, with
     * CRLF between rows and none after the last. For dokumenty, the view is dokumenty_ext when the
     * profile's settlement limit is exactly 1 (one row per settlement), and dokumenty2_ext
     * otherwise (settlement columns empty). For klienci, only rows with nowy = 1 are exported.
     * NULL values become empty fields. An empty result returns true without creating the file;
     * interruption or an error returns false.
     */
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
            // No rows means no file is opened, so any existing file at outputPath is left
            // untouched.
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
                        // CursorUtils.getValueAsString formats the value as text; NULL fields stay
                        // empty between their tabs.
                        bufferedWriter.append(CursorUtils.getValueAsString(cursor, i));
                    }
                }
                // Separator
                if (!cursor.isLast()) {
                    // isLast keeps a separator from following the final row, so the file ends with
                    // the last value.
                    bufferedWriter.append("\r\n");
                }

                // Callback
                if (callback != null) {
                    current = SystemClock.uptimeMillis();
                    if (current - lastUpdate > 250L) {
                        lastUpdate = current;
                        // Percentage of rows written: after row 100 of 400, (99 + 1) * 100 / 400 =
                        // 25. Updates come at most every 250 ms.
                        callback.onProgressChanged((cursor.getPosition() + 1) * 100 / count);
                    }
                }
            }

            return true;
        } catch (Exception e) {
            // cursor.getPosition() is the row being written when the failure happened, or -1 when
            // the query itself failed.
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

    /**
     * Deletes the klienci row with that rowid and reports whether any row was removed. It uses mDb
     * directly and changes no other table.
     */
    public boolean deleteClient(long id) {
        return mDb.delete("KLIENCI", "rowid = " + id, null) > 0;
    }

    /**
     * Removes a document and undoes what setDocument applied, all in one transaction: repository
     * and history rows, account balances and debt changes from settlements, the document's own
     * account with the payer's debt, and stock changes. A missing document returns false inside
     * the try, so endTransaction rolls back. Deleting the dokumenty row also removes its pozycje
     * and rozliczenia rows through ON DELETE CASCADE, because onConfigure enables foreign keys.
     * The number counter in konfig is not lowered.
     */
    public boolean deleteDocument(long id, Profile profile) {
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
                // Items and settlements are loaded before any deletion, because the reversals
                // below need their quantities and values.
                fetchItems(document);
            }
            // Settlements
            if (document.type.isCashType()) {
                fetchSettlements(document);
            }
            // Repository
            if (document.type.hasRepository()) {
                // bindObjectToProgram binds objects other than numbers and byte arrays as their
                // toString() text, so document.type is compared as text.
                executeNonQuery(
                        "DELETE FROM repozytorium WHERE id = ? AND typ = ?",
                        document.id,
                        document.type);
            }
            // History
            if (document.type.hasHistory()) {
                // History rows are matched on the same timestamp text setDocument wrote, plus the
                // document id, type and client.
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
                        // Opposite signs to setDocument: KP adds the settled value back to
                        // dozaplaty and KW takes it away, so an account lowered from 250 to 150 by
                        // a KP of 100 returns to 250.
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
                    // Debt changes also mirror setDocument: the cash value that KP or KPS took off
                    // is added back, and the amount that KW or KWS added is taken off.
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
                // The account was written for the payer when one is set and for the entity
                // otherwise, so the same choice finds it here.
                final String payerId;
                if (document.payerId != null) {
                    payerId = document.payerId;
                } else {
                    payerId = document.entityId;
                }

                // Only account rows with nowy non-zero are deleted, matched by payer, document id,
                // type and number; index iroz2 covers these columns.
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
                // IN documents are skipped: their save set stan as an absolute value and kept no
                // earlier figure to return to.
                if (document.type != DocumentType.IN) {
                    SQLiteStatement magazyn = null;
                    try {
                        magazyn = prepareStatement("UPDATE towary SET stan = stan + ?, stanz = stanz + ? WHERE id = ? AND typ != 1");
                        final ArrayList<Item> items;

                        switch (document.type) {
                            // => +xx
                            case ZA:
                            case FK:
                            case PR:
                            case DD:
                            case MW:
                            case LI: {
                                // Outgoing types add their quantity back: an FK item of 5 turns
                                // stan 15 into 20 and stanz 3 into 8.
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
                                // DZ and MP take their quantity off again; any other type matches
                                // no case and leaves stock unchanged.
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
            // By this point the dokumenty row is gone, and the cascade has removed its items and
            // settlements with it.
            setTransactionSuccessful();
            return true;
        } finally {
            endTransaction();
        }
    }

    /**
     * Sets the chosen counters in konfig back to 1. A null set resets all fourteen counters, and
     * an empty set does nothing. KPS and KWS are replaced by KP and KW in the caller's own set,
     * since those types share the KP and KW counters. Example: {FK, KPS} becomes {FK, KP} and runs
     * UPDATE konfig SET nrFK = 1, nrKP = 1, in the set's iteration order.
     */
    public void resetDocumentNumbers(Set<DocumentType> types) {
        if (types != null) {
            if (types.isEmpty()) {
                return;
            }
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

    /**
     * Returns false for a null id without querying; otherwise true when at least one rozrachunki
     * row belongs to the client.
     */
    public boolean hasAccounts(String clientId) {
        if (clientId == null) {
            return false;
        }
        // Returns true if any row was found
        return executeBoolean("SELECT 1 FROM rozrachunki WHERE idklienta = ? LIMIT 1", clientId);
    }

    /**
     * Same check against historia_dokumenty_list. That view inner-joins klienci, so history for a
     * client missing from klienci does not count.
     */
    public boolean hasHistory(String clientId) {
        if (clientId == null) {
            return false;
        }
        // Returns true if any row was found
        return executeBoolean("SELECT 1 FROM historia_dokumenty_list WHERE idklienta = ? LIMIT 1", clientId);
    }

    /**
     * An existence check using the same date and subject rules as getPromotions, stopping at the
     * first match. Parameters are kept as Objects because executeString binds any type.
     */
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

        b.append("SELECT 1 FROM promocje_list");
        b.append(" LEFT JOIN promocje_podmioty");
        b.append(" ON promocje_list.id = promocje_podmioty.idpromocji WHERE (? BETWEEN ifnull(datarozpoczecia, ?) AND ifnull(datazakonczenia, ?)) AND (promocje_podmioty.idpodmiotu IS NULL");
        if (client.id != null) {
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

    /**
     * Checks for documents whose flagi share no bit with 5: flagi 2 counts (2 & 5 = 0), flagi 4
     * does not (4 & 5 = 4). An empty dbPath checks the main database. Otherwise dbPath is used as
     * the schema name of an attached database, and the query runs only when that schema's
     * sqlite_master has an entry named dokumenty.
     */
    public boolean hasUnsentDocuments(String dbPath) {
        // Main database
        if (TextUtils.isEmpty(dbPath)) {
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


    /**
     * Brings the schema up to version 3090 inside one transaction. Version 0 (no wersja table)
     * creates all tables, views, triggers and indexes and jumps straight to 3090. Known older
     * versions move forward one migration at a time, each step followed by setVersion. Any failure
     * rolls back every step. An unrecognised version throws SQLiteDatabaseCorruptException, which
     * open() catches as an SQLiteException and handles by deleting the file. After an upgrade,
     * resetViews rebuilds the views and triggers in a separate transaction.
     */
    private void checkAndUpdateTables() {
        int oldVersion;
        oldVersion = getVersion();
        beginTransaction();
        int currentVersion = oldVersion;
        try {
            // Each step migrates the schema by one version until the current one (3090) is reached
            while (currentVersion < 3090) {
                switch (currentVersion) {
                    // A fresh file. wersja starts with its default row until setVersion writes
                    // 3090 at the end of this pass.
                    case 0:
                        StringBuilder sb = new StringBuilder(600);
                        createTables(sb);
                        createViews(sb);
                        createTriggers(sb);
                        createIndexes();

                        currentVersion = 3090;
                        break;

                    // Versions 1000, 1010 and 1020 share one step that adds the columns and tables
                    // those schemas lack, then continue at 2000.
                    case 1000:
                    case 1010:
                    case 1020:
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
                        // Existing documents get OIdPodmiotu 2 when their type is MP, MW, ZP, LI
                        // or IN, and 1 otherwise. The views join dokumenty to podmioty on this
                        // value to find the entity in magazyny or klienci.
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
                        // The view is only dropped here; after any upgrade, resetViews recreates
                        // every view once the loop ends.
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
                        // Fills in the payer from the client row, only for documents whose entity
                        // is a client (OIdPodmiotu 1).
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
                        // Dropped for the same reason as rozliczenia_ext above; resetViews builds
                        // it again.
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
                        // Makes stored amounts non-negative; getReport then applies signs by
                        // document type.
                        executeNonQuery("UPDATE dokumenty SET netto = abs(netto), vat = abs(vat), brutto = abs(brutto), kasa = abs(kasa)");
                        executeNonQuery("UPDATE repozytorium SET netto = abs(netto), brutto = abs(brutto), kasa = abs(kasa)");

                        currentVersion = 3050;
                        break;

                    case 3050:
                        executeNonQuery("ALTER TABLE historia ADD COLUMN IdDokumentu TEXT");
                        executeNonQuery("ALTER TABLE historia ADD COLUMN TypDokumentu TEXT");

                        executeNonQuery("DROP INDEX IF EXISTS ihis2");
                        executeNonQuery("CREATE INDEX IF NOT EXISTS ihis2 ON historia (TypDokumentu)");

                        currentVersion = 3060;
                        break;

                    case 3060:
                        executeNonQuery("DROP INDEX IF EXISTS ihis1");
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
                        // The message names the version read at the start, not the step that was
                        // reached.
                        throw new SQLiteDatabaseCorruptException("Unknown database version: " + oldVersion);
                }

                // Each completed step is recorded, but only the final commit makes the recorded
                // version persistent.
                setVersion(currentVersion);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }

        // A fresh database is only logged. An upgraded one has its views and triggers dropped and
        // recreated so they match the new columns.
        if (oldVersion == 0)
            LogFile.log("Database created; Version = " + currentVersion);
        else if (currentVersion > oldVersion) {
            resetViews();
            LogFile.log("Database updated; From = " + oldVersion + ", To = " + currentVersion);
        }
    }


    /**
     * Creates every base table of the current schema with IF NOT EXISTS, reusing one builder per
     * statement. Column order matters: the _ext triggers, setDocument's history and repository
     * copies, and the UNION ALL in getDiscounts all rely on positional layouts. NOT NULL columns
     * with ON CONFLICT REPLACE take their default when NULL is inserted, while ON CONFLICT
     * ROLLBACK aborts the whole transaction. The method ends by recreating admin with its
     * lock_type entry, creating wersja, and inserting one default row into konfig and into wersja.
     */
    private void createTables(StringBuilder sql) {
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS towary (");
        // INTEGER PRIMARY KEY makes _id the rowid alias, so the NULL the triggers insert there
        // gets the next id. The tabs only align the text.
        sql.append("_id\t\t\t\t\tINTEGER PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, ");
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
        // A repeated (Id, Typ, Numer) triggers ROLLBACK, which aborts the whole transaction in
        // setDocument, not just the single insert.
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS dokumenty (");
        sql.append("_id\t\t\t\t\tINTEGER PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Id\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdKlienta\t\t\tTEXT, ");
        sql.append("IdAkwizytora\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Typ\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Numer\t\t\t\tINTEGER NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Flagi\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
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
        sql.append("UNIQUE\t\t\t\t(Id, Typ, Numer) ON CONFLICT ROLLBACK");
        sql.append(")"); executeNonQuery(sql);
        // pozycje and rozliczenia reference dokumenty._id with ON DELETE CASCADE; this is what
        // removes them in deleteDocument while foreign keys are enabled.
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS pozycje (");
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
        sql.append("FOREIGN KEY\t\t\t(UIdDokumentu) REFERENCES dokumenty (_id) ON DELETE CASCADE ON UPDATE CASCADE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS rozliczenia (");
        sql.append("UIdDokumentu\t\tINTEGER NOT NULL ON CONFLICT ROLLBACK, ");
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
        // The four rule tables share one eleven-column shape with the two key columns first.
        // getDiscounts unions them with SELECT *, so their layouts must stay aligned.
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
        sql.append("UNIQUE\t\t\t\t(Id, Nazwa) ON CONFLICT IGNORE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS cechy_wartosci (");
        sql.append("IdCechy\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Wartosc\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("UNIQUE\t\t\t\t(IdCechy, Wartosc) ON CONFLICT IGNORE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS stany (");
        sql.append("IdTowaru\t\t\tTEXT UNIQUE NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Ilosc\t\t\t\tREAL NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("Stan\t\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS ograniczenia (");
        sql.append("IdOKlienta\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdOTowaru\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("PRIMARY KEY\t\t\t(IdOKlienta, IdOTowaru)");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS kody_wizyt (");
        sql.append("Kod\t\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Opis\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS zezwolenia (");
        sql.append("Id\t\t\t\t\tINTEGER NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Nazwa\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("UNIQUE\t\t\t\t(Id) ON CONFLICT IGNORE");
        sql.append(")"); executeNonQuery(sql);
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS barkody (");
        sql.append("Barkod\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Barkod1\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK");
        sql.append(")"); executeNonQuery(sql);
        // Column order must match the INSERT SELECT in setDocument and the thistoria_ext trigger,
        // because both insert by position.
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS historia (");
        sql.append("IdKlienta\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("IdTowaru\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Data\t\t\t\tTEXT NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Ilosc\t\t\t\tREAL NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Cena\t\t\t\tREAL NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("UIdDokumentu\t\tINTEGER, ");
        sql.append("IdDokumentu\t\t\tTEXT, ");
        sql.append("TypDokumentu\t\tTEXT");
        sql.append(")"); executeNonQuery(sql);
        // The layout matches the twelve values setDocument copies from dokumenty_list, with _id
        // first.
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
        // A single row of settings. Each document type has a counter (Nr), series (Sr) and
        // template (Sz) column that fetchDocumentId selects by name; counters default to 1.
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
        sql.append("Szablon\t\t\t\tTEXT NOT NULL ON CONFLICT REPLACE DEFAULT '%T/%N/%r/%A', ");
        sql.append("StanyKontrola\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("StanyUjemne\t\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
        sql.append("StanyRezerwacja\t\tBOOLEAN NOT NULL ON CONFLICT REPLACE DEFAULT 0, ");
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
        // admin is dropped first, so a fresh schema starts with only the entry added below.
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS admin (");
        sql.append("Klucz\t\t\t\tTEXT PRIMARY KEY NOT NULL ON CONFLICT ROLLBACK, ");
        sql.append("Wartosc\t\t\t\tTEXT");
        sql.append(")"); executeNonQuery(sql);

        // Wpis lock_type w tabeli admin
        executeNonQuery("INSERT INTO admin VALUES (?, ?)",
                "lock_type", 5);

        // wersja holds a single row; getVersion reads major and minor from it, and setVersion
        // updates it without a WHERE clause.
        sql.setLength(0); sql.append("CREATE TABLE IF NOT EXISTS wersja (");
        sql.append("Major\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 1, ");
        sql.append("Minor\t\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0");
        sql.append(")"); executeNonQuery(sql);

        // The default konfig row is the one fetchDocumentId requires and the konfig_ext update
        // trigger changes.
        executeNonQuery("INSERT INTO konfig DEFAULT VALUES");
        executeNonQuery("INSERT INTO wersja DEFAULT VALUES");
    }


	/**
	 * Builds the SQL views of the database, using a shared StringBuilder and executeNonQuery.
	 */
	private void createViews(StringBuilder buffer) {
        buffer.setLength(0);
        // podmioty unites klienci (OId 1) and magazyny (OId 2) under shared column names, so a
        // document can name either kind of entity through IdKlienta and OIdPodmiotu.
        buffer.append("CREATE VIEW IF NOT EXISTS podmioty AS SELECT ");
        buffer.append("1 AS OId, ");
        buffer.append("Id AS Id, ");
        buffer.append("IdPlatnika AS IdPlatnika, ");
        buffer.append("Skrot AS Skrot, ");
        buffer.append("Nazwa1 AS Nazwa1, ");
        buffer.append("Nazwa2 AS Nazwa2 ");
        buffer.append("FROM klienci ");
        buffer.append("UNION ALL SELECT ");
        buffer.append("2 AS OId, ");
        buffer.append("Id AS Id, ");
        buffer.append("NULL AS IdPlatnika, ");
        buffer.append("Skrot AS Skrot, ");
        buffer.append("Nazwa1 AS Nazwa1, ");
        buffer.append("Nazwa2 AS Nazwa2 ");
        buffer.append("FROM magazyny");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // obiekty lists each towary row with OId 1, and for every towary row that has a group, an
        // entry with OId 0 whose id, short name and name are the group text. UNION ALL keeps one
        // such group entry per towary row.
        buffer.append("CREATE VIEW IF NOT EXISTS obiekty AS SELECT ");
        buffer.append("1 AS OId, ");
        buffer.append("Id AS Id, ");
        buffer.append("Skrot AS Skrot, ");
        buffer.append("Nazwa AS Nazwa ");
        buffer.append("FROM towary ");
        buffer.append("UNION ALL SELECT ");
        buffer.append("0 AS OId, ");
        buffer.append("Grupa AS Id, ");
        buffer.append("Grupa AS Skrot, ");
        buffer.append("Grupa AS Nazwa ");
        buffer.append("FROM towary WHERE Grupa IS NOT NULL");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // The _ext views define the column layout of the exchange files: importTable inserts into
        // them by position, and exportTable selects from them. Columns given as NULL only keep
        // that layout; the import triggers do not read them.
        buffer.append("CREATE VIEW IF NOT EXISTS towary_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Skrot, ");
        buffer.append("Nazwa, ");
        buffer.append("SwwPkwiu, ");
        // Stored negative VAT, including the column default of -1, is exported as NULL.
        buffer.append("CASE WHEN VatStawka < 0.0 THEN NULL ELSE VatStawka END AS VatStawka, ");
        buffer.append("NULL AS VatGrupa, ");
        buffer.append("Jm, ");
        buffer.append("Cena, ");
        buffer.append("CenaM, ");
        buffer.append("Stan, ");
        buffer.append("CenaZ, ");
        buffer.append("Opak, ");
        buffer.append("Grupa, ");
        buffer.append("Info1, ");
        buffer.append("Info2, ");
        buffer.append("Info3, ");
        buffer.append("Cena1, ");
        buffer.append("Cena2, ");
        buffer.append("Cena3, ");
        buffer.append("GrupaR, ");
        buffer.append("CenaT, ");
        buffer.append("Barkod, ");
        buffer.append("StanP, ");
        buffer.append("StanZ, ");
        buffer.append("Promocja, ");
        buffer.append("Producent, ");
        buffer.append("Blokada, ");
        buffer.append("IdO, ");
        buffer.append("IdR, ");
        buffer.append("Klasa, ");
        buffer.append("Typ, ");
        buffer.append("MarzaMin, ");
        buffer.append("RabatMax, ");
        buffer.append("WymagalnoscCechy, ");
        buffer.append("TypCechy, ");
        buffer.append("IdCechy, ");
        buffer.append("WymaganeZezwolenia, ");
        buffer.append("Cena4, ");
        buffer.append("Cena5, ");
        buffer.append("Cena6, ");
        buffer.append("Cena7, ");
        buffer.append("Cena8, ");
        buffer.append("Cena9, ");
        buffer.append("CenaU, ");
        buffer.append("Link, ");
        buffer.append("NULL AS Nowy, ");
        buffer.append("NULL AS Ilosc, ");
        buffer.append("NULL AS Rabat, ");
        buffer.append("NULL AS CenaS, ");
        buffer.append("NULL AS Opis, ");
        buffer.append("NULL AS UpustN, ");
        buffer.append("NULL AS UpustB, ");
        buffer.append("NULL AS CenaB ");
        buffer.append("FROM towary");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS klienci_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Nazwa1, ");
        buffer.append("Nazwa2, ");
        buffer.append("Kod, ");
        buffer.append("Miejscowosc, ");
        buffer.append("Adres, ");
        buffer.append("Nip, ");
        buffer.append("IdPlatnika, ");
        buffer.append("Rabat, ");
        buffer.append("TypPlat, ");
        buffer.append("DniPlat, ");
        buffer.append("Dlug, ");
        buffer.append("Info1, ");
        buffer.append("Info2, ");
        buffer.append("Info3, ");
        buffer.append("Telefon, ");
        buffer.append("Email, ");
        buffer.append("NumerCeny, ");
        buffer.append("GrupaR, ");
        buffer.append("Ograniczenie, ");
        // A negative LimitDlugu, including the default of -1, is exported as NULL.
        buffer.append("CASE WHEN LimitDlugu >= 0 THEN LimitDlugu ELSE NULL END AS LimitDlugu, ");
        buffer.append("NULL AS Obrot, ");
        buffer.append("NULL AS Target, ");
        buffer.append("Skrot, ");
        buffer.append("Grupa, ");
        buffer.append("Blokada, ");
        buffer.append("IdO, ");
        buffer.append("IdR, ");
        buffer.append("Trasa, ");
        buffer.append("Rola, ");
        buffer.append("Zezwolenia, ");
        buffer.append("DniPrzeterm, ");
        buffer.append("LimitPrzeterm, ");
        buffer.append("Link, ");
        buffer.append("Nowy ");
        buffer.append("FROM klienci");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS magazyny_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Skrot, ");
        buffer.append("Nazwa1, ");
        buffer.append("Nazwa2, ");
        buffer.append("Kod, ");
        buffer.append("Miejscowosc, ");
        buffer.append("Adres, ");
        buffer.append("Blokada ");
        buffer.append("FROM magazyny");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // Export view of documents. KPS and KWS appear as KP and KW. The short name comes from
        // podmioty, matched by id and kind, and when no entity matches the name falls back to
        // IdKlienta trimmed of a fixed character. Brutto falls back to Kasa. The LEFT JOIN to
        // rozliczenia gives one row per settlement, or one row with NULL settlement columns. Only
        // rows with (Flagi & 13) = 0 are included, ordered by creation time.
        buffer.append("CREATE VIEW IF NOT EXISTS dokumenty_ext AS SELECT ");
        buffer.append("dokumenty.Id AS Id, ");
        buffer.append("CASE dokumenty.Typ WHEN 'KPS' THEN 'KP' WHEN 'KWS' THEN 'KW' ELSE dokumenty.Typ END AS Typ, ");
        buffer.append("dokumenty.Numer AS Numer, ");
        buffer.append("dokumenty.IdPlatnika AS IdPlatnika, ");
        buffer.append("dokumenty.IdKlienta AS IdKlienta, ");
        buffer.append("podmioty.Skrot AS SkrotKlienta, ");
        buffer.append("ifnull(podmioty.Nazwa1, trim(dokumenty.IdKlienta, '\u00ff')) AS NazwaKlienta, ");
        buffer.append("dokumenty.IdAkwizytora AS IdAkwizytora, ");
        buffer.append("strftime('%Y.%m.%d', dokumenty.Utworzony) AS DataWyst, ");
        buffer.append("dokumenty.TypPlat AS TypPlat, ");
        buffer.append("dokumenty.DniPlat AS DniPlat, ");
        buffer.append("dokumenty.TypReal AS TypReal, ");
        buffer.append("dokumenty.DniReal AS DniReal, ");
        buffer.append("dokumenty.Rabat AS Rabat, ");
        buffer.append("dokumenty.Netto AS Netto, ");
        buffer.append("dokumenty.Vat AS Vat, ");
        buffer.append("ifnull(dokumenty.Brutto, dokumenty.Kasa) AS Brutto, ");
        buffer.append("NULL as RabatNetto, ");
        buffer.append("NULL as RabatBrutto, ");
        buffer.append("rozliczenia.IdErp AS UIdRoz, ");
        buffer.append("rozliczenia.IdRoz AS IdRoz, ");
        buffer.append("rozliczenia.TypRoz AS TypRoz, ");
        buffer.append("rozliczenia.NumerRoz AS NumerRoz, ");
        // PR documents with the 2 bit set in Flagi export KodWiz as F; all other documents keep
        // their stored code.
        buffer.append("CASE WHEN dokumenty.Typ == 'PR' AND dokumenty.Flagi & 2 THEN 'F' ELSE dokumenty.KodWiz END AS KodWiz, ");
        buffer.append("dokumenty.Licznik AS Licznik, ");
        buffer.append("dokumenty.Komentarz AS Komentarz, ");
        buffer.append("strftime('%Y.%m.%d %H:%M:%S', dokumenty.Utworzony) AS CzasStart, ");
        buffer.append("strftime('%Y.%m.%d %H:%M:%S', dokumenty.Zatwierdzony) AS CzasStop, ");
        buffer.append("dokumenty.Marza AS Marza, ");
        buffer.append("dokumenty.OdBrutta AS OdBrutta, ");
        buffer.append("dokumenty.GpsSzerokosc AS GpsSzerokosc, ");
        buffer.append("dokumenty.GpsDlugosc AS GpsDlugosc, ");
        buffer.append("strftime('%Y.%m.%d', dokumenty.GpsCzasUTC) AS GpsData, ");
        buffer.append("time(dokumenty.GpsCzasUTC) AS GpsCzas ");
        buffer.append("FROM dokumenty ");
        buffer.append("LEFT JOIN podmioty ON (dokumenty.IdKlienta = podmioty.Id) AND (dokumenty.OIdPodmiotu = podmioty.OId) ");
        buffer.append("LEFT JOIN rozliczenia ON dokumenty._id = rozliczenia.UIdDokumentu ");
        buffer.append("WHERE (Flagi & 13) = 0 ");
        buffer.append("ORDER BY dokumenty.Utworzony");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // Same columns as dokumenty_ext but without the rozliczenia join, so each document appears
        // once and its settlement columns are NULL.
        buffer.append("CREATE VIEW IF NOT EXISTS dokumenty2_ext AS SELECT ");
        buffer.append("dokumenty.Id AS Id, ");
        buffer.append("CASE dokumenty.Typ WHEN 'KPS' THEN 'KP' WHEN 'KWS' THEN 'KW' ELSE dokumenty.Typ END AS Typ, ");
        buffer.append("dokumenty.Numer AS Numer, ");
        buffer.append("dokumenty.IdPlatnika AS IdPlatnika, ");
        buffer.append("dokumenty.IdKlienta AS IdKlienta, ");
        buffer.append("podmioty.Skrot AS SkrotKlienta, ");
        buffer.append("ifnull(podmioty.Nazwa1, trim(dokumenty.IdKlienta, '\u00ff')) AS NazwaKlienta, ");
        buffer.append("dokumenty.IdAkwizytora AS IdAkwizytora, ");
        buffer.append("strftime('%Y.%m.%d', dokumenty.Utworzony) AS DataWyst, ");
        buffer.append("dokumenty.TypPlat AS TypPlat, ");
        buffer.append("dokumenty.DniPlat AS DniPlat, ");
        buffer.append("dokumenty.TypReal AS TypReal, ");
        buffer.append("dokumenty.DniReal AS DniReal, ");
        buffer.append("dokumenty.Rabat AS Rabat, ");
        buffer.append("dokumenty.Netto AS Netto, ");
        buffer.append("dokumenty.Vat AS Vat, ");
        buffer.append("ifnull(dokumenty.Brutto, dokumenty.Kasa) AS Brutto, ");
        buffer.append("NULL AS RabatNetto, ");
        buffer.append("NULL AS RabatBrutto, ");
        buffer.append("NULL AS UIdRoz, ");
        buffer.append("NULL AS IdRoz, ");
        buffer.append("NULL AS TypRoz, ");
        buffer.append("NULL AS NumerRoz, ");
        buffer.append("CASE WHEN dokumenty.Typ == 'PR' AND dokumenty.Flagi & 2 THEN 'F' ELSE dokumenty.KodWiz END AS KodWiz, ");
        buffer.append("dokumenty.Licznik AS Licznik, ");
        buffer.append("dokumenty.Komentarz AS Komentarz, ");
        buffer.append("strftime('%Y.%m.%d %H:%M:%S', dokumenty.Utworzony) AS CzasStart, ");
        buffer.append("strftime('%Y.%m.%d %H:%M:%S', dokumenty.Zatwierdzony) AS CzasStop, ");
        buffer.append("dokumenty.Marza AS Marza, ");
        buffer.append("dokumenty.OdBrutta AS OdBrutta, ");
        buffer.append("dokumenty.GpsSzerokosc AS GpsSzerokosc, ");
        buffer.append("dokumenty.GpsDlugosc AS GpsDlugosc, ");
        buffer.append("strftime('%Y.%m.%d', dokumenty.GpsCzasUTC) AS GpsData, ");
        buffer.append("time(dokumenty.GpsCzasUTC) AS GpsCzas ");
        buffer.append("FROM dokumenty ");
        buffer.append("LEFT JOIN podmioty ON (dokumenty.IdKlienta = podmioty.Id) AND (dokumenty.OIdPodmiotu = podmioty.OId) ");
        buffer.append("WHERE (Flagi & 13) = 0 ");
        buffer.append("ORDER BY dokumenty.Utworzony");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // Items are filtered through their document. An item with no matching document has NULL
        // Flagi, the test is not true, and the row is left out.
        buffer.append("CREATE VIEW IF NOT EXISTS pozycje_ext AS SELECT ");
        buffer.append("pozycje.IdDokumentu AS IdDokumentu, ");
        buffer.append("pozycje.TypDokumentu AS TypDokumentu, ");
        buffer.append("pozycje.IdTowaru AS IdTowaru, ");
        buffer.append("towary.Skrot AS SkrotTowaru, ");
        buffer.append("towary.Nazwa AS NazwaTowaru, ");
        buffer.append("CASE WHEN pozycje.VatStawka < 0.0 THEN NULL ELSE pozycje.VatStawka END AS VatStawka, ");
        buffer.append("pozycje.NumerCeny AS NumerCeny, ");
        buffer.append("pozycje.Cena AS Cena, ");
        buffer.append("pozycje.UpustN AS UpustN, ");
        buffer.append("pozycje.UpustB AS UpustB, ");
        buffer.append("pozycje.Ilosc AS Ilosc, ");
        buffer.append("pozycje.Rabat AS Rabat, ");
        buffer.append("pozycje.CenaS AS CenaS, ");
        buffer.append("pozycje.Opis AS Opis, ");
        buffer.append("pozycje.CenaB AS CenaB, ");
        buffer.append("pozycje.IdCechy AS CechaLista, ");
        buffer.append("pozycje.WartoscCechy AS CechaWart, ");
        buffer.append("pozycje.IdPromocji AS PakId, ");
        buffer.append("pozycje.IdProgu AS PakProgId, ");
        buffer.append("pozycje.Gratis AS PakGratis, ");
        buffer.append("pozycje.Uzgodnienie AS Uzgodn, ");
        buffer.append("pozycje.Zmiana AS Zmiana ");
        buffer.append("FROM pozycje ");
        buffer.append("LEFT JOIN towary ON pozycje.IdTowaru = towary.Id ");
        buffer.append("LEFT JOIN dokumenty ON (pozycje.IdDokumentu = dokumenty.Id) AND (pozycje.TypDokumentu = dokumenty.Typ) ");
        buffer.append("WHERE (dokumenty.Flagi & 13) = 0");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // Accounts with the client's names from klienci; Zaplacono and Kwota are NULL placeholders
        // of the exchange layout.
        buffer.append("CREATE VIEW IF NOT EXISTS rozrachunki_ext AS SELECT ");
        buffer.append("rozrachunki.IdErp AS IdErp, ");
        buffer.append("rozrachunki.IdDokumentu AS IdDokumentu, ");
        buffer.append("rozrachunki.Typ AS Typ, ");
        buffer.append("rozrachunki.Numer AS Numer, ");
        buffer.append("rozrachunki.IdKlienta AS IdKlienta, ");
        buffer.append("klienci.Skrot AS SkrotKlienta, ");
        buffer.append("klienci.Nazwa1 AS NazwaKlienta, ");
        buffer.append("strftime('%Y.%m.%d', rozrachunki.DataWyst) AS DataWyst, ");
        buffer.append("strftime('%Y.%m.%d', rozrachunki.DataPlat) AS DataPlat, ");
        buffer.append("rozrachunki.DoZaplaty AS DoZaplaty, ");
        buffer.append("rozrachunki.WartoscPocz AS WartoscPocz, ");
        buffer.append("rozrachunki.Nowy AS Nowy, ");
        buffer.append("NULL AS Zaplacono, ");
        buffer.append("NULL AS Kwota ");
        buffer.append("FROM rozrachunki ");
        buffer.append("LEFT JOIN klienci ON rozrachunki.IdKlienta = klienci.Id");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // Settlements of documents that pass the same Flagi test as dokumenty_ext, with KPS and
        // KWS renamed, and their issue day in dotted form.
        buffer.append("CREATE VIEW IF NOT EXISTS rozliczenia_ext AS SELECT ");
        buffer.append("rozliczenia.IdDokumentu AS IdDokumentu, ");
        buffer.append("CASE rozliczenia.Typ WHEN 'KPS' THEN 'KP' WHEN 'KWS' THEN 'KW' ELSE rozliczenia.Typ END AS Typ, ");
        buffer.append("rozliczenia.IdErp AS IdErp, ");
        buffer.append("rozliczenia.IdRoz AS IdRoz, ");
        buffer.append("rozliczenia.TypRoz AS TypRoz, ");
        buffer.append("rozliczenia.NumerRoz AS NumerRoz, ");
        buffer.append("strftime('%Y.%m.%d', rozliczenia.DataWystRoz) AS DataWystRoz, ");
        buffer.append("rozliczenia.Kwota AS Kwota ");
        buffer.append("FROM rozliczenia ");
        buffer.append("LEFT JOIN dokumenty ON (rozliczenia.IdDokumentu = dokumenty.Id) AND (rozliczenia.Typ = dokumenty.Typ) ");
        buffer.append("WHERE (dokumenty.Flagi & 13) = 0");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // Exchange layout of the rule tables. IdKliTow is a NULL placeholder, and the import
        // trigger writes Nowy as 0.
        buffer.append("CREATE VIEW IF NOT EXISTS rabaty_ext AS SELECT ");
        buffer.append("IdRKlienta, ");
        buffer.append("IdRTowaru, ");
        buffer.append("Cena, ");
        buffer.append("Upust, ");
        buffer.append("Rabat, ");
        buffer.append("NumerCeny, ");
        buffer.append("Ostatni, ");
        buffer.append("TypLaczenia, ");
        buffer.append("Priorytet, ");
        buffer.append("Id, ");
        buffer.append("NULL AS IdKliTow ");
        buffer.append("FROM rabaty");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS rabaty_gg_ext AS SELECT ");
        buffer.append("GrupaRKlienta, ");
        buffer.append("GrupaRTowaru, ");
        buffer.append("Cena, ");
        buffer.append("Upust, ");
        buffer.append("Rabat, ");
        buffer.append("NumerCeny, ");
        buffer.append("Ostatni, ");
        buffer.append("TypLaczenia, ");
        buffer.append("Priorytet, ");
        buffer.append("Id, ");
        buffer.append("NULL AS IdKliTow ");
        buffer.append("FROM rabaty_gg");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS rabaty_gk_ext AS SELECT ");
        buffer.append("GrupaRKlienta, ");
        buffer.append("IdRTowaru, ");
        buffer.append("Cena, ");
        buffer.append("Upust, ");
        buffer.append("Rabat, ");
        buffer.append("NumerCeny, ");
        buffer.append("Ostatni, ");
        buffer.append("TypLaczenia, ");
        buffer.append("Priorytet, ");
        buffer.append("Id, ");
        buffer.append("NULL AS IdKliTow ");
        buffer.append("FROM rabaty_gk");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS rabaty_gt_ext AS SELECT ");
        buffer.append("IdRKlienta, ");
        buffer.append("GrupaRTowaru, ");
        buffer.append("Cena, ");
        buffer.append("Upust, ");
        buffer.append("Rabat, ");
        buffer.append("NumerCeny, ");
        buffer.append("Ostatni, ");
        buffer.append("TypLaczenia, ");
        buffer.append("Priorytet, ");
        buffer.append("Id, ");
        buffer.append("NULL AS IdKliTow ");
        buffer.append("FROM rabaty_gt");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // Start and end days are exported in yyyy.MM.dd form; the import trigger turns the dots
        // back into dashes.
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Nazwa, ");
        buffer.append("Typ, ");
        buffer.append("strftime('%Y.%m.%d', DataRozpoczecia) AS DataRozpoczecia, ");
        buffer.append("strftime('%Y.%m.%d', DataZakonczenia) AS DataZakonczenia ");
        buffer.append("FROM promocje");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_progi_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("IdPromocji, ");
        buffer.append("Typ, ");
        buffer.append("Wartosc ");
        buffer.append("FROM promocje_progi");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_podmioty_ext AS SELECT ");
        buffer.append("IdPromocji, ");
        buffer.append("IdPodmiotu, ");
        buffer.append("TypPodmiotu ");
        buffer.append("FROM promocje_podmioty");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_warunki_ext AS SELECT ");
        buffer.append("IdPromocji, ");
        buffer.append("IdObiektu, ");
        buffer.append("TypObiektu, ");
        buffer.append("Ilosc ");
        buffer.append("FROM promocje_warunki");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_efekty_ext AS SELECT ");
        buffer.append("IdPromocji, ");
        buffer.append("IdProgu, ");
        buffer.append("IdObiektu, ");
        buffer.append("TypObiektu, ");
        buffer.append("Ilosc, ");
        buffer.append("Typ, ");
        buffer.append("Wartosc, ");
        buffer.append("OdBrutto ");
        buffer.append("FROM promocje_efekty");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_gratisy_ext AS SELECT ");
        buffer.append("IdPromocji, ");
        buffer.append("IdProgu, ");
        buffer.append("IdObiektu, ");
        buffer.append("TypObiektu, ");
        buffer.append("Ilosc, ");
        buffer.append("Typ, ");
        buffer.append("Wartosc, ");
        buffer.append("OdBrutto ");
        buffer.append("FROM promocje_gratisy");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS ceny_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Nazwa ");
        buffer.append("FROM ceny");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS cechy_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Nazwa ");
        buffer.append("FROM cechy");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS cechy_wartosci_ext AS SELECT ");
        buffer.append("IdCechy, ");
        buffer.append("Wartosc ");
        buffer.append("FROM cechy_wartosci");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS stany_ext AS SELECT ");
        buffer.append("IdTowaru, ");
        buffer.append("Ilosc, ");
        buffer.append("Stan ");
        buffer.append("FROM stany");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS ograniczenia_ext AS SELECT ");
        buffer.append("IdOKlienta, ");
        buffer.append("IdOTowaru ");
        buffer.append("FROM ograniczenia");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS kody_wizyt_ext AS SELECT ");
        buffer.append("Kod, ");
        buffer.append("Opis ");
        buffer.append("FROM kody_wizyt");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS zezwolenia_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Nazwa ");
        buffer.append("FROM zezwolenia");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS barkody_ext AS SELECT ");
        buffer.append("Barkod, ");
        buffer.append("Barkod1 ");
        buffer.append("FROM barkody");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // History in dotted date form. UIdDokumentu is not exported, and IdKliTow is a NULL
        // placeholder.
        buffer.append("CREATE VIEW IF NOT EXISTS historia_ext AS SELECT ");
        buffer.append("IdKlienta, ");
        buffer.append("IdTowaru, ");
        buffer.append("strftime('%Y.%m.%d', Data) AS Data, ");
        buffer.append("Ilosc, ");
        buffer.append("Cena, ");
        buffer.append("NULL AS IdKliTow, ");
        buffer.append("IdDokumentu, ");
        buffer.append("TypDokumentu ");
        buffer.append("FROM historia");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // Export layout of the settings row, with many NULL placeholder columns, and with the
        // Stany flags blanked.
        buffer.append("CREATE VIEW IF NOT EXISTS konfig_ext AS SELECT ");
        buffer.append("SprNazwa1, ");
        buffer.append("SprNazwa2, ");
        buffer.append("SprAdres1, ");
        buffer.append("SprAdres2, ");
        buffer.append("SprNip, ");
        buffer.append("SprRegon, ");
        buffer.append("SprBank, ");
        buffer.append("OddId, ");
        buffer.append("OddNazwa, ");
        buffer.append("OddAdres, ");
        buffer.append("AkwId, ");
        buffer.append("AkwNazwisko, ");
        buffer.append("AkwImie, ");
        buffer.append("MagId, ");
        buffer.append("Szablon, ");
        buffer.append("NULL AS StanyKontrola, ");
        buffer.append("NULL AS StanyUjemne, ");
        buffer.append("NrFK, ");
        buffer.append("NrDD, ");
        buffer.append("NrPR, ");
        buffer.append("NrZA, ");
        buffer.append("NrMP, ");
        buffer.append("NrMW, ");
        buffer.append("NrKP, ");
        buffer.append("NrKW, ");
        buffer.append("NrDZ, ");
        buffer.append("NrZP, ");
        buffer.append("NULL AS ZmienNum, ");
        buffer.append("SrFK, ");
        buffer.append("SrDD, ");
        buffer.append("SrPR, ");
        buffer.append("SrZA, ");
        buffer.append("SrMP, ");
        buffer.append("SrMW, ");
        buffer.append("SrKP, ");
        buffer.append("SrKW, ");
        buffer.append("SrDZ, ");
        buffer.append("SrZP, ");
        buffer.append("SzFK, ");
        buffer.append("SzDD, ");
        buffer.append("SzPR, ");
        buffer.append("SzZA, ");
        buffer.append("SzMP, ");
        buffer.append("SzMW, ");
        buffer.append("SzKP, ");
        buffer.append("SzKW, ");
        buffer.append("SzDZ, ");
        buffer.append("SzZP, ");
        buffer.append("NULL AS ClickInterval, ");
        buffer.append("NULL AS EnterInterval, ");
        buffer.append("NULL AS mPort, ");
        buffer.append("NULL AS mHandshaking, ");
        buffer.append("NULL AS mSettings, ");
        buffer.append("NULL AS sPort, ");
        buffer.append("NULL AS sHandshaking, ");
        buffer.append("NULL AS sSettings, ");
        buffer.append("NULL AS pPort, ");
        buffer.append("NULL AS pHandshaking, ");
        buffer.append("NULL AS pSettings, ");
        // ePhone is AkwId (or empty text) followed by the local time as yyyyMMddHHmmss without its
        // first two characters, which leaves twelve digits running from the two-digit year to the
        // seconds.
        buffer.append("ifnull(AkwId, '') || substr(strftime('%Y%m%d%H%M%S', 'now', 'localtime'), 3) AS ePhone, ");
        buffer.append("NrLI, ");
        buffer.append("NrIN, ");
        buffer.append("SrLI, ");
        buffer.append("SrIN, ");
        buffer.append("SzLI, ");
        buffer.append("SzIN, ");
        buffer.append("NrWG, ");
        buffer.append("SrWG, ");
        buffer.append("SzWG, ");
        buffer.append("NrWIZ, ");
        buffer.append("SrWIZ, ");
        buffer.append("SzWIZ ");
        buffer.append("FROM konfig");
        executeNonQuery(buffer);

        // The _list views serve reads inside the app; these two simply expose their tables.
        executeNonQuery("CREATE VIEW IF NOT EXISTS towary_list AS SELECT * FROM towary");
        executeNonQuery("CREATE VIEW IF NOT EXISTS magazyny_list AS SELECT * FROM magazyny");

        buffer.setLength(0);
        // All document columns plus the entity's short name and both names, with the same fallback
        // name as dokumenty_ext; setDocument copies from this view into repozytorium.
        buffer.append("CREATE VIEW IF NOT EXISTS dokumenty_list AS SELECT ");
        buffer.append("dokumenty.*, ");
        buffer.append("podmioty.Skrot AS SkrotKlienta, ");
        buffer.append("ifnull(podmioty.Nazwa1, trim(dokumenty.IdKlienta, '\u00ff')) AS Nazwa1Klienta, ");
        buffer.append("podmioty.Nazwa2 AS Nazwa2Klienta ");
        buffer.append("FROM dokumenty ");
        buffer.append("LEFT JOIN podmioty ON (dokumenty.IdKlienta = podmioty.Id) AND (dokumenty.OIdPodmiotu = podmioty.OId)");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // Adds per-client account figures: counts and sums of positive dozaplaty (Nal) and of
        // negative dozaplaty (Zob, summed as absolute values). Each is also given restricted to
        // accounts whose payment day is before today; a NULL payment day counts as today and is
        // never overdue. SaldoRoz is the plain signed total.
        buffer.append("CREATE VIEW IF NOT EXISTS klienci_list AS SELECT ");
        buffer.append("klienci.*, ");
        buffer.append("(SELECT count(*) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty > 0) AS LiczbaNal, ");
        buffer.append("(SELECT count(*) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty > 0 AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE) AS LiczbaNalPoTerm, ");
        buffer.append("(SELECT count(*) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty < 0) AS LiczbaZob, ");
        buffer.append("(SELECT count(*) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty < 0 AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE) AS LiczbaZobPoTerm, ");
        buffer.append("(SELECT total(DoZaplaty) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty > 0) AS SumaNal, ");
        buffer.append("(SELECT total(DoZaplaty) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty > 0 AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE) AS SumaNalPoTerm, ");
        buffer.append("(SELECT abs(total(DoZaplaty)) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty < 0) AS SumaZob, ");
        buffer.append("(SELECT abs(total(DoZaplaty)) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty < 0 AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE) AS SumaZobPoTerm, ");
        buffer.append("(SELECT total(DoZaplaty) FROM rozrachunki WHERE idklienta = klienci.id) AS SaldoRoz, ");
        buffer.append("(SELECT total(DoZaplaty) FROM rozrachunki WHERE idklienta = klienci.id AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE) AS SaldoRozPoTerm ");
        buffer.append("FROM klienci ");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // DniPoTerminie counts whole days since the payment day, clipped at 0: ten days overdue
        // gives 10, and a future or missing day gives 0.
        buffer.append("CREATE VIEW IF NOT EXISTS rozrachunki_list AS SELECT ");
        buffer.append("rozrachunki.*, ");
        buffer.append("klienci.Skrot AS SkrotKlienta, ");
        buffer.append("klienci.Nazwa1 as NazwaKlienta, ");
        buffer.append("CAST(max(0, julianday(CURRENT_DATE) - julianday(ifnull(rozrachunki.DataPlat, CURRENT_DATE))) AS INTEGER) AS DniPoTerminie ");
        buffer.append("FROM rozrachunki ");
        buffer.append("LEFT JOIN klienci ON rozrachunki.IdKlienta = klienci.Id");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // One row per threshold of each promotion; a promotion without thresholds still appears
        // once, with NULL threshold columns.
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_list AS SELECT ");
        buffer.append("promocje.*, ");
        buffer.append("promocje_progi.Id AS IdProgu, ");
        buffer.append("promocje_progi.Typ AS TypProgu, ");
        buffer.append("promocje_progi.Wartosc AS WartoscProgu ");
        buffer.append("FROM promocje ");
        buffer.append("LEFT JOIN promocje_progi ON promocje.Id = promocje_progi.IdPromocji");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // One row per (Data, IdDokumentu, TypDokumentu, IdKlienta) group, the shape of one saved
        // document. _id is the rowid of one row of the group, and getDocumentHistory queries by
        // it.
        buffer.append("CREATE VIEW IF NOT EXISTS historia_dokumenty_list AS SELECT ");
        buffer.append("historia.rowid AS _id, ");
        buffer.append("historia.IdDokumentu, ");
        buffer.append("historia.TypDokumentu, ");
        buffer.append("historia.IdKlienta, ");
        buffer.append("klienci.Skrot AS SkrotKlienta, ");
        buffer.append("klienci.Nazwa1 AS Nazwa1Klienta, ");
        buffer.append("klienci.Nazwa2 AS Nazwa2Klienta, ");
        buffer.append("historia.Data ");
        buffer.append("FROM historia ");
        buffer.append("INNER JOIN klienci ON historia.IdKlienta = klienci.Id ");
        buffer.append("GROUP BY historia.Data, historia.IdDokumentu, historia.TypDokumentu, historia.IdKlienta");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // One row per history line, with goods names, group and unit from towary; lines whose item
        // is missing from towary drop out through the inner join.
        buffer.append("CREATE VIEW IF NOT EXISTS historia_pozycje_list AS SELECT ");
        buffer.append("historia.rowid AS _id, ");
        buffer.append("historia.IdDokumentu, ");
        buffer.append("historia.TypDokumentu, ");
        buffer.append("historia.IdKlienta, ");
        buffer.append("historia.IdTowaru, ");
        buffer.append("towary.Skrot AS SkrotTowaru, ");
        buffer.append("towary.Nazwa AS NazwaTowaru, ");
        buffer.append("towary.Grupa AS Grupa, ");
        buffer.append("towary.Jm AS Jm, ");
        buffer.append("historia.Ilosc, ");
        buffer.append("historia.Cena, ");
        buffer.append("historia.Data ");
        buffer.append("FROM historia ");
        buffer.append("INNER JOIN towary ON historia.IdTowaru = towary.Id");
        executeNonQuery(buffer);
    }


    /** <code>TRIGGER</code> definitions. */
    private void createTriggers(final StringBuilder sb) {
        /* database triggers */
        sb.setLength(0);
        // Each INSTEAD OF INSERT trigger turns a row inserted into an _ext view into an insert on
        // its base table, with values in the table's column order. NULL in the first position lets
        // SQLite assign _id. Flag columns become 1 only for the text true, in any letter case, and
        // 0 for anything else. Nowy is written as 0 for towary, rozrachunki and the rule tables.
        sb.append("CREATE TRIGGER IF NOT EXISTS ttowary_ext INSTEAD OF INSERT ON towary_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO towary VALUES (");
        sb.append("NULL, ");
        sb.append("NEW.Id, ");
        sb.append("NEW.IdO, ");
        sb.append("NEW.IdR, ");
        sb.append("NEW.Skrot, ");
        sb.append("NEW.Nazwa, ");
        sb.append("NEW.Producent, ");
        sb.append("NEW.SwwPkwiu, ");
        sb.append("NEW.Jm, ");
        sb.append("NEW.Grupa, ");
        sb.append("NEW.GrupaR, ");
        sb.append("NEW.Klasa, ");
        sb.append("NEW.VatStawka, ");
        sb.append("NEW.Cena, ");
        sb.append("NEW.Cena1, ");
        sb.append("NEW.Cena2, ");
        sb.append("NEW.Cena3, ");
        sb.append("NEW.CenaM, ");
        sb.append("NEW.CenaZ, ");
        sb.append("NEW.CenaT, ");
        sb.append("NEW.Opak, ");
        sb.append("NEW.Stan, ");
        sb.append("NEW.StanZ, ");
        // lower() makes the match case-insensitive: True and TRUE give 1, while 1, yes or NULL
        // give 0.
        sb.append("CASE lower(NEW.Promocja) WHEN 'true' THEN 1 ELSE 0 END, ");
        sb.append("CASE lower(NEW.Blokada) WHEN 'true' THEN 1 ELSE 0 END, ");
        sb.append("NEW.Barkod, ");
        sb.append("NEW.Info1, ");
        sb.append("NEW.Info2, ");
        sb.append("NEW.Info3, ");
        sb.append("0, ");
        sb.append("NEW.MarzaMin, ");
        sb.append("NEW.RabatMax, ");
        sb.append("NEW.Typ, ");
        sb.append("NEW.IdCechy, ");
        sb.append("NEW.TypCechy, ");
        sb.append("NEW.WymagalnoscCechy, ");
        sb.append("NEW.WymaganeZezwolenia, ");
        sb.append("NEW.Cena4, ");
        sb.append("NEW.Cena5, ");
        sb.append("NEW.Cena6, ");
        sb.append("NEW.Cena7, ");
        sb.append("NEW.Cena8, ");
        sb.append("NEW.Cena9, ");
        sb.append("NEW.CenaU, ");
        sb.append("NEW.Link, ");
        sb.append("NEW.StanP");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        // Unlike the other tables, klienci keeps the imported Nowy flag; Info4 and Info5 are
        // filled with NULL.
        sb.append("CREATE TRIGGER IF NOT EXISTS tklienci_ext INSTEAD OF INSERT ON klienci_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO klienci VALUES (");
        sb.append("NULL, ");
        sb.append("NEW.Id, ");
        sb.append("NEW.IdO, ");
        sb.append("NEW.IdR, ");
        sb.append("NEW.IdPlatnika, ");
        sb.append("NEW.Skrot, ");
        sb.append("NEW.Nazwa1, ");
        sb.append("NEW.Nazwa2, ");
        sb.append("NEW.Adres, ");
        sb.append("NEW.Kod, ");
        sb.append("NEW.Miejscowosc, ");
        sb.append("NEW.Nip, ");
        sb.append("NEW.Email, ");
        sb.append("NEW.Grupa, ");
        sb.append("NEW.GrupaR, ");
        sb.append("NEW.Trasa, ");
        sb.append("NEW.Rabat, ");
        sb.append("NEW.TypPlat, ");
        sb.append("NEW.DniPlat, ");
        sb.append("NEW.NumerCeny, ");
        sb.append("NEW.Dlug, ");
        sb.append("NEW.LimitDlugu, ");
        sb.append("CASE lower(NEW.Ograniczenie) WHEN 'true' THEN 1 ELSE 0 END, ");
        sb.append("CASE lower(NEW.Blokada) WHEN 'true' THEN 1 ELSE 0 END, ");
        sb.append("CASE lower(NEW.Nowy) WHEN 'true' THEN 1 ELSE 0 END, ");
        sb.append("NEW.Info1, ");
        sb.append("NEW.Info2, ");
        sb.append("NEW.Info3, ");
        sb.append("NULL, ");
        sb.append("NULL, ");
        sb.append("NEW.Telefon, ");
        sb.append("NEW.Rola, ");
        sb.append("NEW.Zezwolenia, ");
        sb.append("NEW.DniPrzeterm, ");
        sb.append("NEW.LimitPrzeterm, ");
        sb.append("NEW.Link");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tmagazyny_ext INSTEAD OF INSERT ON magazyny_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO magazyny VALUES (");
        sb.append("NULL, ");
        sb.append("NEW.Id, ");
        sb.append("NEW.Skrot, ");
        sb.append("NEW.Nazwa1, ");
        sb.append("NEW.Nazwa2, ");
        sb.append("NEW.Adres, ");
        sb.append("NEW.Kod, ");
        sb.append("NEW.Miejscowosc, ");
        sb.append("CASE lower(NEW.Blokada) WHEN 'true' THEN 1 ELSE 0 END");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        // Dates arrive in dotted yyyy.MM.dd form and are stored with dashes, the form that
        // SQLite's date functions in the _list views accept.
        sb.append("CREATE TRIGGER IF NOT EXISTS trozrachunki_ext INSTEAD OF INSERT ON rozrachunki_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO rozrachunki VALUES (");
        sb.append("NULL, ");
        sb.append("NEW.IdErp, ");
        sb.append("NEW.IdKlienta, ");
        sb.append("NEW.IdDokumentu, ");
        sb.append("NEW.Typ, ");
        sb.append("NEW.Numer, ");
        sb.append("replace(NEW.DataWyst, '.', '-'), ");
        sb.append("replace(NEW.DataPlat, '.', '-'), ");
        sb.append("NEW.DoZaplaty, ");
        sb.append("NEW.WartoscPocz, ");
        sb.append("0");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS trabaty_ext INSTEAD OF INSERT ON rabaty_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO rabaty VALUES (");
        sb.append("NEW.IdRKlienta, ");
        sb.append("NEW.IdRTowaru, ");
        sb.append("NEW.Cena, ");
        sb.append("NEW.Rabat, ");
        sb.append("NEW.NumerCeny, ");
        sb.append("NEW.Upust, ");
        sb.append("0, ");
        sb.append("NEW.Priorytet, ");
        sb.append("NEW.TypLaczenia, ");
        sb.append("CASE lower(NEW.Ostatni) WHEN 'true' THEN 1 ELSE 0 END, ");
        sb.append("NEW.Id");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS trabaty_gg_ext INSTEAD OF INSERT ON rabaty_gg_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO rabaty_gg VALUES (");
        sb.append("NEW.GrupaRKlienta, ");
        sb.append("NEW.GrupaRTowaru, ");
        sb.append("NEW.Cena, ");
        sb.append("NEW.Rabat, ");
        sb.append("NEW.NumerCeny, ");
        sb.append("NEW.Upust, ");
        sb.append("0, ");
        sb.append("NEW.Priorytet, ");
        sb.append("NEW.TypLaczenia, ");
        sb.append("CASE lower(NEW.Ostatni) WHEN 'true' THEN 1 ELSE 0 END, ");
        sb.append("NEW.Id");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS trabaty_gk_ext INSTEAD OF INSERT ON rabaty_gk_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO rabaty_gk VALUES (");
        sb.append("NEW.GrupaRKlienta, ");
        sb.append("NEW.IdRTowaru, ");
        sb.append("NEW.Cena, ");
        sb.append("NEW.Rabat, ");
        sb.append("NEW.NumerCeny, ");
        sb.append("NEW.Upust, ");
        sb.append("0, ");
        sb.append("NEW.Priorytet, ");
        sb.append("NEW.TypLaczenia, ");
        sb.append("CASE lower(NEW.Ostatni) WHEN 'true' THEN 1 ELSE 0 END, ");
        sb.append("NEW.Id");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS trabaty_gt_ext INSTEAD OF INSERT ON rabaty_gt_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO rabaty_gt VALUES (");
        sb.append("NEW.IdRKlienta, ");
        sb.append("NEW.GrupaRTowaru, ");
        sb.append("NEW.Cena, ");
        sb.append("NEW.Rabat, ");
        sb.append("NEW.NumerCeny, ");
        sb.append("NEW.Upust, ");
        sb.append("0, ");
        sb.append("NEW.Priorytet, ");
        sb.append("NEW.TypLaczenia, ");
        sb.append("CASE lower(NEW.Ostatni) WHEN 'true' THEN 1 ELSE 0 END, ");
        sb.append("NEW.Id");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        // Both promotion days get the same dot-to-dash conversion, so ifnull and BETWEEN in
        // getPromotions compare them with yyyy-MM-dd text.
        sb.append("CREATE TRIGGER IF NOT EXISTS tpromocje_ext INSTEAD OF INSERT ON promocje_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO promocje VALUES (");
        sb.append("NEW.Id, ");
        sb.append("NEW.Nazwa, ");
        sb.append("NEW.Typ, ");
        sb.append("replace(NEW.DataRozpoczecia, '.', '-'), ");
        sb.append("replace(NEW.DataZakonczenia, '.', '-')");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tpromocje_progi_ext INSTEAD OF INSERT ON promocje_progi_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO promocje_progi VALUES (");
        sb.append("NEW.Id, ");
        sb.append("NEW.IdPromocji, ");
        sb.append("NEW.Typ, ");
        sb.append("NEW.Wartosc");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tpromocje_podmioty_ext INSTEAD OF INSERT ON promocje_podmioty_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO promocje_podmioty VALUES (");
        sb.append("NEW.IdPromocji, ");
        sb.append("NEW.IdPodmiotu, ");
        sb.append("NEW.TypPodmiotu");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tpromocje_warunki_ext INSTEAD OF INSERT ON promocje_warunki_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO promocje_warunki VALUES (");
        sb.append("NEW.IdPromocji, ");
        sb.append("NEW.IdObiektu, ");
        sb.append("NEW.TypObiektu, ");
        sb.append("NEW.Ilosc");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tpromocje_efekty_ext INSTEAD OF INSERT ON promocje_efekty_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO promocje_efekty VALUES (");
        sb.append("NEW.IdPromocji, ");
        sb.append("NEW.IdProgu, ");
        sb.append("NEW.IdObiektu, ");
        sb.append("NEW.TypObiektu, ");
        sb.append("NEW.Ilosc, ");
        sb.append("NEW.Typ, ");
        sb.append("NEW.Wartosc, ");
        sb.append("CASE lower(NEW.OdBrutto) WHEN 'true' THEN 1 ELSE 0 END");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tpromocje_gratisy_ext INSTEAD OF INSERT ON promocje_gratisy_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO promocje_gratisy VALUES (");
        sb.append("NEW.IdPromocji, ");
        sb.append("NEW.IdProgu, ");
        sb.append("NEW.IdObiektu, ");
        sb.append("NEW.TypObiektu, ");
        sb.append("NEW.Ilosc, ");
        sb.append("NEW.Typ, ");
        sb.append("NEW.Wartosc, ");
        sb.append("CASE lower(NEW.OdBrutto) WHEN 'true' THEN 1 ELSE 0 END");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tceny_ext INSTEAD OF INSERT ON ceny_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO ceny VALUES (");
        sb.append("NEW.Id, ");
        sb.append("NEW.Nazwa");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tcechy_ext INSTEAD OF INSERT ON cechy_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO cechy VALUES (");
        sb.append("NEW.Id, ");
        sb.append("NEW.Nazwa");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tcechy_wartosci_ext INSTEAD OF INSERT ON cechy_wartosci_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO cechy_wartosci VALUES (");
        sb.append("NEW.IdCechy, ");
        sb.append("NEW.Wartosc");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tstany_ext INSTEAD OF INSERT ON stany_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO stany VALUES (");
        sb.append("NEW.IdTowaru, ");
        sb.append("NEW.Ilosc, ");
        sb.append("CASE lower(NEW.Stan) WHEN 'true' THEN 1 ELSE 0 END");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tograniczenia_ext INSTEAD OF INSERT ON ograniczenia_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO ograniczenia VALUES (");
        sb.append("NEW.IdOKlienta, ");
        sb.append("NEW.IdOTowaru");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tkody_wizyt_ext INSTEAD OF INSERT ON kody_wizyt_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO kody_wizyt VALUES (");
        sb.append("NEW.Kod, ");
        sb.append("NEW.Opis");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tzezwolenia_ext INSTEAD OF INSERT ON zezwolenia_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO zezwolenia VALUES (");
        sb.append("NEW.Id, ");
        sb.append("NEW.Nazwa");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        sb.append("CREATE TRIGGER IF NOT EXISTS tbarkody_ext INSTEAD OF INSERT ON barkody_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO barkody VALUES (");
        sb.append("NEW.Barkod, ");
        sb.append("NEW.Barkod1");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        // UIdDokumentu is left NULL for imported history; dots in the date become dashes.
        sb.append("CREATE TRIGGER IF NOT EXISTS thistoria_ext INSTEAD OF INSERT ON historia_ext ");
        sb.append("BEGIN ");
        sb.append("INSERT INTO historia VALUES (");
        sb.append("NEW.IdKlienta, ");
        sb.append("NEW.IdTowaru, ");
        sb.append("replace(NEW.Data, '.', '-'), ");
        sb.append("NEW.Ilosc, ");
        sb.append("NEW.Cena, ");
        sb.append("NULL, ");
        sb.append("NEW.IdDokumentu, ");
        sb.append("NEW.TypDokumentu");
        sb.append("); ");
        sb.append("END");
        this.executeNonQuery(sb);
        sb.setLength(0);
        // The only UPDATE trigger, and importTable's UPDATE of konfig_ext lands here. Names,
        // series and templates take the imported values, and the Stany flags are forced to 0.
        // Every counter keeps the larger of its old and new value: a stored NrFK of 42 stays 42
        // when 10 arrives, and becomes 50 when 50 arrives.
        sb.append("CREATE TRIGGER IF NOT EXISTS tkonfig_ext INSTEAD OF UPDATE ON konfig_ext ");
        sb.append("BEGIN ");
        sb.append("UPDATE konfig SET ");
        sb.append("SprNazwa1 = NEW.SprNazwa1, ");
        sb.append("SprNazwa2 = NEW.SprNazwa2, ");
        sb.append("SprAdres1 = NEW.SprAdres1, ");
        sb.append("SprAdres2 = NEW.SprAdres2, ");
        sb.append("SprNip = NEW.SprNip, ");
        sb.append("SprRegon = NEW.SprRegon, ");
        sb.append("SprBank = NEW.SprBank, ");
        sb.append("OddId = NEW.OddId, ");
        sb.append("OddNazwa = NEW.OddNazwa, ");
        sb.append("OddAdres = NEW.OddAdres, ");
        sb.append("AkwId = NEW.AkwId, ");
        sb.append("AkwNazwisko = NEW.AkwNazwisko, ");
        sb.append("AkwImie = NEW.AkwImie, ");
        sb.append("MagId = NEW.MagId, ");
        sb.append("Szablon = NEW.Szablon, ");
        sb.append("StanyKontrola = 0, ");
        sb.append("StanyUjemne = 0, ");
        sb.append("StanyRezerwacja = 0, ");
        /* document counters never go back: keep the larger of the old and new value */
        sb.append("NrFK = max(OLD.NrFK, NEW.NrFK), ");
        sb.append("NrDD = max(OLD.NrDD, NEW.NrDD), ");
        sb.append("NrPR = max(OLD.NrPR, NEW.NrPR), ");
        sb.append("NrZA = max(OLD.NrZA, NEW.NrZA), ");
        sb.append("NrMP = max(OLD.NrMP, NEW.NrMP), ");
        sb.append("NrMW = max(OLD.NrMW, NEW.NrMW), ");
        sb.append("NrKP = max(OLD.NrKP, NEW.NrKP), ");
        sb.append("NrKW = max(OLD.NrKW, NEW.NrKW), ");
        sb.append("NrDZ = max(OLD.NrDZ, NEW.NrDZ), ");
        sb.append("NrZP = max(OLD.NrZP, NEW.NrZP), ");
        sb.append("NrWIZ = max(OLD.NrWIZ, NEW.NrWIZ), ");
        sb.append("SrFK = NEW.SrFK, ");
        sb.append("SrDD = NEW.SrDD, ");
        sb.append("SrPR = NEW.SrPR, ");
        sb.append("SrZA = NEW.SrZA, ");
        sb.append("SrMP = NEW.SrMP, ");
        sb.append("SrMW = NEW.SrMW, ");
        sb.append("SrKP = NEW.SrKP, ");
        sb.append("SrKW = NEW.SrKW, ");
        sb.append("SrDZ = NEW.SrDZ, ");
        sb.append("SrZP = NEW.SrZP, ");
        sb.append("SrWIZ = NEW.SrWIZ, ");
        sb.append("SzFK = NEW.SzFK, ");
        sb.append("SzDD = NEW.SzDD, ");
        sb.append("SzPR = NEW.SzPR, ");
        sb.append("SzZA = NEW.SzZA, ");
        sb.append("SzMP = NEW.SzMP, ");
        sb.append("SzMW = NEW.SzMW, ");
        sb.append("SzKP = NEW.SzKP, ");
        sb.append("SzKW = NEW.SzKW, ");
        sb.append("SzDZ = NEW.SzDZ, ");
        sb.append("SzZP = NEW.SzZP, ");
        sb.append("SzWIZ = NEW.SzWIZ, ");
        sb.append("ePhone = NEW.ePhone, ");
        sb.append("NrLI = max(OLD.NrLI, NEW.NrLI), ");
        sb.append("NrIN = max(OLD.NrIN, NEW.NrIN), ");
        sb.append("SrLI = NEW.SrLI, ");
        sb.append("SrIN = NEW.SrIN, ");
        sb.append("SzLI = NEW.SzLI, ");
        sb.append("SzIN = NEW.SzIN, ");
        sb.append("NrWG = max(OLD.NrWG, NEW.NrWG), ");
        sb.append("SrWG = NEW.SrWG, ");
        sb.append("SzWG = NEW.SzWG ");
        sb.append("; ");
        sb.append("END");
        this.executeNonQuery(sb);
    }


    /**
     * Indexes for common lookups. The LOCALIZED ones match ORDER BY ... COLLATE LOCALIZED sorting
     * such as in getGroups. iroz2 covers the account delete in deleteDocument, ihis1 covers the
     * history delete and the historia_dokumenty_list grouping, and irep1 covers getReport's typ
     * and utworzony filters. Migrations drop and recreate some of these by name.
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
     * Drops every view listed in sqlite_master, then recreates views and triggers in a transaction
     * of its own. Dropping a view also drops the INSTEAD OF triggers defined on it, which is why
     * createTriggers runs again.
     */
    private void resetViews() {
        StringBuilder sql;

        beginTransaction();
        try {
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
     * Encodes wersja as major * 1000 + minor * 10: major 3 and minor 9 give 3090, and major 2 and
     * minor 1 give 2010. A missing or empty wersja table gives 0, which makes checkAndUpdateTables
     * build the full schema.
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

    /**
     * Inverse of getVersion: 3090 splits into major 3 and minor 90 / 10 = 9, and 2050 into 2 and
     * 5. Nothing is written when wersja does not exist.
     */
    private void setVersion(int version) {
        int major;
        int minor;

        if (hasTable("WERSJA") == false) {
            return;
        }

        major = version / 1000;
        minor = version % 100 / 10;
        executeNonQuery("UPDATE wersja SET major = ?, minor = ?", major, minor);
    }

    /**
     * Deletes the database file and the companion files SQLite can leave beside it: -journal,
     * -shm, -wal, and any file in the same directory whose name starts with the database name plus
     * -mj. Returns true if at least one deletion succeeded, so true does not mean every file is
     * gone.
     */
    private boolean deleteDatabase(File databaseFile) {
        boolean result;
        File[] files;

        if (databaseFile == null) {
            throw (new IllegalArgumentException("File is null"));
        }

        result = false;
        // |= keeps the result true once any deletion succeeds, while the remaining deletions are
        // still attempted.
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
            // The query is made only to read the column count from its metadata; the cursor is
            // closed without reading any rows.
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
            // A positive count caps the placeholders at the column count: a 40-column view gets
            // ten ? with valueCount 10 and forty with -1.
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
            // Column names come from the view's cursor metadata, so the SET list follows the
            // view's column order, the same order importTable binds fields in. With no WHERE
            // clause, the statement applies to every row of the target.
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
