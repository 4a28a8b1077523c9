/*
 * Presents a query's results as one cursor but loads them in pages of PAGE_SIZE rows through LIMIT
 * and OFFSET, keeping up to CASH_COUNT page cursors open. onMove maps a position to its page,
 * reuses a cached page cursor or runs a new page query, and stores the active one in mCursor.
 * Every value getter delegates to mCursor after checkPosition. The row count comes from a separate
 * count query, run lazily and cached until requery or close.
 */
package helpers;

import android.database.AbstractCursor;
import android.database.Cursor;

import data.Database;

public final class CursorPager extends AbstractCursor {
	private static final int CASH_COUNT = 5;
	private static final int PAGE_SIZE = 100;

	private Cursor[] mCursors;
	private String[] mColumns;
	private Database mDb;
	private Cursor mCursor;
	private int mCount;
	/**
	 * Start row of the page held in the same slot of mCursors, or -1 when that slot is free.
	 */
	private int[] mOffsets;
	private String mQuery;
	private String mCountQuery;

	/**
	 * Creates a new cursor with paging. The database must not be closed during
	 * the cursor usage.
	 * 
	 * @param db
	 *            The database.
	 * @param query
	 *            The query string to execute.
	 * @param countQuery
	 *            The query string to calculate rows count.
	 */

	public CursorPager(final Database db, final String query, final String countQuery) {
		if (db == null) {
			throw new IllegalArgumentException("Database is null");
		}

		if (!db.isOpen()) {
			throw new IllegalArgumentException("Database is closed");
		}

		if (query == null) {
			throw new IllegalArgumentException("Query is null");
		}

		if (countQuery == null) {
			throw new IllegalArgumentException("CountQuery is null");
		}

		mDb = db;
		mQuery = query;
		mCountQuery = countQuery;
		// Runs the full query once just to read its column names, then closes that cursor.
		mColumns = this.getColumns(mQuery);
		mCount = -1;
		mCursors = new Cursor[CursorPager.CASH_COUNT];
		mOffsets = new int[CursorPager.CASH_COUNT];

		for (int i = 0; i < CursorPager.CASH_COUNT; i++) {
			mOffsets[i] = -1;
		}
	}

	@Override
	public int getCount() {
		if (mCount < 0) {
			// Cached in mCount; requery and close reset it to -1 so the next call runs the count
			// query again.
			mCount = mDb.executeInt(mCountQuery);
		}

		return mCount;
	}

	@Override
	public int getType(final int column) {
		this.checkPosition();

		return CursorUtils.getType(mCursor, column);
	}

	@Override
	public String[] getColumnNames() {
		return mColumns;
	}

	public String getQuery() {
		return mQuery;
	}

	@Override
	public String getString(final int column) {
		this.checkPosition();

		return mCursor.getString(column);
	}

	@Override
	public short getShort(final int column) {
		this.checkPosition();

		return mCursor.getShort(column);
	}

	@Override
	public int getInt(final int column) {
		this.checkPosition();

		return mCursor.getInt(column);
	}

	@Override
	public long getLong(final int column) {
		this.checkPosition();

		return mCursor.getLong(column);
	}

	@Override
	public float getFloat(final int column) {
		this.checkPosition();

		return mCursor.getFloat(column);
	}

	@Override
	public double getDouble(final int column) {
		this.checkPosition();

		return mCursor.getDouble(column);
	}

	@Override
	public byte[] getBlob(final int column) {
		this.checkPosition();

		return mCursor.getBlob(column);
	}

	@Override
	public boolean isNull(final int column) {
		this.checkPosition();

		return mCursor.isNull(column);
	}

	@Override
	public boolean requery() {
		if (this.isClosed()) {
			return false;
		}

		if (!mDb.isOpen()) {
			return false;
		}

		// Closes all page cursors and resets position, count and current page so the next move
		// loads fresh pages.
		this.clearCachedCursors();

		// Reset data.

		mPos = -1;
		mCount = -1;
		mCursor = null;

		return super.requery();
	}

	@Override
	public void deactivate() {
		// Page cursors are closed but the cached count is kept.
		this.clearCachedCursors();

		super.deactivate();
	}

	@Override
	public void close() {
		this.clearCachedCursors();

		// Reset data.

		mPos = -1;
		mCount = -1;
		mCursor = null;

		super.close();
	}

	@Override
	public boolean onMove(final int oldPos, final int newPos) {
		// Calculate offset.

		final int offset = (newPos / CursorPager.PAGE_SIZE) * CursorPager.PAGE_SIZE;

		// Try to find existing cursor.

		for (int i = 0; i < CursorPager.CASH_COUNT; i++) {
			// The page start is newPos rounded down to a multiple of PAGE_SIZE: row 257 is at
			// offset 200, as row 57 of that page.
			if (mOffsets[i] == offset) {
				final Cursor cursor = mCursors[i];

				if (cursor.moveToPosition(newPos % CursorPager.PAGE_SIZE)) {
					mCursor = cursor;

					return true;
				} else {
					return false;
				}
			}
		}

		// Clear cursors if we moved far from existing cursors.

		if (Math.abs(newPos - oldPos) > CursorPager.PAGE_SIZE) {
			// A jump of more than one page, such as from row 50 to row 320, drops every cached
			// page first.
			this.clearCachedCursors();
		}

		// Try to find first empty cursor.

		final Cursor cursor = mDb.executeCursor(mQuery + " LIMIT " + CursorPager.PAGE_SIZE
				+ " OFFSET " + offset);
		final int oldOffset = (oldPos / CursorPager.PAGE_SIZE) * CursorPager.PAGE_SIZE;

		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;

		// The first free slot takes the new page. While scanning, min and max track the lowest and
		// highest cached offsets for eviction.
		for (int i = 0; i < CursorPager.CASH_COUNT; i++) {
			if (mOffsets[i] == -1) {
				if (cursor.moveToPosition(newPos % CursorPager.PAGE_SIZE)) {
					mCursors[i] = cursor;
					mOffsets[i] = offset;
					mCursor = cursor;

					return true;
				} else {
					cursor.close();
					return false;
				}
			}

			max = Math.max(max, mOffsets[i]);
			min = Math.min(min, mOffsets[i]);
		}

		// Remove first or last cursor.

		for (int i = 0; i < CursorPager.CASH_COUNT; i++) {
			// With the cache full, moving forward evicts the lowest page and moving backward
			// evicts the highest, so the cached pages follow the direction of travel.
			if ((offset > oldOffset && mOffsets[i] == min)
					|| (offset < oldOffset && mOffsets[i] == max)) {
				if (cursor.moveToPosition(newPos % CursorPager.PAGE_SIZE)) {
					mCursors[i].close();
					mCursors[i] = cursor;
					mOffsets[i] = offset;
					mCursor = cursor;

					return true;
				} else {
					cursor.close();
					return false;
				}
			}
		}

		return false;
	}

	private String[] getColumns(final String query) {
		Cursor cursor = null;

		try {
			cursor = mDb.executeCursor(query);

			return cursor.getColumnNames();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Closes each cached page cursor and marks its slot free with offset -1.
	 */
	private void clearCachedCursors() {
		for (int i = 0; i < CASH_COUNT; ++i) {
			if (mCursors[i] != null) {
				mCursors[i].close();
				mCursors[i] = null;
				mOffsets[i] = -1;
			}
		}
	}
}
