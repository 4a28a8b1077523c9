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

/** Zarządzanie dostępem do bazy danych. */
public final class Database {
	// Created lazily when a named database is opened
	private DatabaseErrorHandler mErrorHandler;

	@TargetApi(16)
	protected void onConfigure(SQLiteDatabase db) {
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

	/**
	 * Called through the error handler when SQLite reports corruption. It logs the integrity and
	 * foreign key check results, closes the database, then moves the file aside so a later open
	 * starts with a fresh file.
	 */
	protected void onCorruption(SQLiteDatabase db) {
		// Path
		final String path = db.getPath();
		// Log
		LogFile.log("Database corrupted; Path = " + path);
		// Check database
		if (db.isOpen()) {
			// SQL
			Cursor c = null;
			final StringBuilder sb = new StringBuilder(60);
			try {
				// Row count
				int rowCount;
				// database integrity check
				c = executeCursor("pragma integrity_check");
				// Get message
				sb.append("Database integrity check:");
				sb.append('\n');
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
				c = executeCursor("PRAGMA foreign_key_check");
				// Get message
				sb.append("Database foreign key errors:");
				sb.append('\n');
				// Row count
				rowCount = 0;
				// Each foreign_key_check row holds the child table, its rowid, the referenced
				// table and the constraint index, in that order.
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
					// An empty foreign key check is logged as "none".
					sb.append("none");
				}
				// Log
				LogFile.log(sb.toString());
			} catch (SQLiteException e) {
				// Ignored; the database is handled below
			} finally {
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
				e.printStackTrace();
				LogFile.log(e);
			}
		}
	}

	private static Database sInstance;
	private SQLiteDatabase mDb;
	private String mName;

	private Database() {}

	public boolean isOpen() {
		return mDb != null && mDb.isOpen();
	}

	public boolean isDefault() {
		return "default.dat".equals(mName);
	}

	public boolean isAttached(String name) {
		return getAttachedDbs().contains(name);
	}

	public boolean hasTable(String name) {
		if (TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException("Table is null or empty");
		}
		// LIKE matches ASCII names case-insensitively and treats % and _ as wildcards. Any
		// sqlite_master entry counts, including views, indexes and triggers.
		return executeBoolean("SELECT 1 FROM sqlite_master WHERE name LIKE ? LIMIT 1", name);
	}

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

	public String getName() {
		// Returns null while no database is open, even if a name was set before.
		return mDb != null ? mName : null;
	}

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
				// table_info rows are cid, name, type, and so on. Column names are matched
				// case-insensitively, and null is returned when no column matches.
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
				// database_list rows are seq, name, file. The list includes "main" and also "temp"
				// when it exists.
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

	public ArrayList<String> getGroups(String table, String column, boolean sort) {
		if (TextUtils.isEmpty(table)) {
			throw new IllegalArgumentException("Table is null or empty");
		}
		if (TextUtils.isEmpty(column)) {
			throw new IllegalArgumentException("Column is null or empty");
		}
		// SQL
		Cursor c = null;
		// When sorting, DISTINCT is wrapped in a subquery so the ORDER BY applies to the aliased
		// column. LOCALIZED orders by the Android collation for the current locale.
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

	public boolean open(Context ctx) {
		return open(ctx, new Preferences(ctx).getLastDatabase());
	}

	@TargetApi(16)
	public boolean open(Context ctx, String database) {
		// Reopening the database that is already open is a no-op that returns true.
		if (isOpen() && TextUtils.equals(mName, database)) {
			return true;
		}
		final Context app = ctx.getApplicationContext();
		SQLiteDatabase newDb = null;
		boolean result = false;
		try {
			// A null name opens a private in-memory database with no file.
			if (database != null) {
				// The overload that takes an error handler exists only from API 11, so older
				// versions get the default corruption handling.
				if (Build.VERSION.SDK_INT >= 11) {
					if (mErrorHandler == null) {
						mErrorHandler = new DatabaseErrorHandler() {
							@Override
							public void onCorruption(SQLiteDatabase db) {
								Database.this.onCorruption(db);
							}
						};
					}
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
			e.printStackTrace();
			LogFile.log(e);
			return result;
		}
		// Configure new database
		onConfigure(newDb);
		// Clean up
		if (mDb != null) {
			// The old database is closed only after the new one is ready to replace it.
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
			mName = null;
			// Check delete
			if (fileToDelete.delete()) {
				LogFile.log("Removed corrupted database file: " + database);
			}
			// Rethrow exception
			throw e;
		}
		// Return
		return result;
	}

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

	public boolean checkSelection(String table, String selection) {
		if (TextUtils.isEmpty(table)) {
			throw new IllegalArgumentException("Table is null or empty");
		}
		if (TextUtils.isEmpty(selection)) {
			throw new IllegalArgumentException("Selection is null or empty");
		}
		Cursor c = null;
		try {
			// "1 = 0" returns no rows, so the query only compiles the expression against the
			// table. Any SQLite error means the selection is invalid.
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

	public void beginTransaction() {
		if (isOpen() == false) {
			throw new IllegalStateException("Database closed");
		}
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		if (isOpen() == false) {
			throw new IllegalStateException("Database closed");
		}
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		if (isOpen() == false) {
			throw new IllegalStateException("Database closed");
		}
		// A failure while ending the transaction is only printed and does not reach the caller.
		try {
			mDb.endTransaction();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses a temporary in-memory database, so this works whether or not an instance is open.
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
	 * The instance is created on the first call and reused afterwards.
	 */
	public static Database getSingleton() {
		if (sInstance == null) {
			sInstance = new Database();
		}
		return sInstance;
	}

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

	public int executeInt(CharSequence sql, Object... args) {
		return Convert.toInt32(executeString(sql, args));
	}

	public long executeLong(CharSequence sql, Object... args) {
		return Convert.toInt64(executeString(sql, args));
	}

	public double executeDouble(CharSequence sql, Object... args) {
		return Convert.toDouble(executeString(sql, args));
	}

	public boolean executeBoolean(CharSequence sql, Object... args) {
		// Any non-zero result counts as true.
		return executeInt(sql, args) != 0;
	}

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
					// Bind indices are 1-based, so the first argument goes to index 1.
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
	 * The caller owns the returned cursor and must close it.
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
	 * The caller owns the returned statement and must close it.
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

	public DocumentHistory getDocumentHistory(long rowId) {
		Cursor c = null;
		try {
			// History rows are looked up by _id rather than rowid.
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

	public DocumentType getDocumentType(long rowId) {
		Cursor c = null;
		try {
			c = executeCursor("SELECT typ FROM dokumenty WHERE rowid = " + rowId);
			// valueOf throws when the stored type does not match a DocumentType constant.
			return c.moveToNext() ? DocumentType.valueOf(c.getString(0)) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public Client getClient(String id) {
		// A null id is rejected before it is bound as a query argument.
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

}
