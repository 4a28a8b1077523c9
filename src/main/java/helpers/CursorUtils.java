/*
 * Reads a cursor column's type and value in a way that also works below API level 11, where
 * Cursor.getType is unavailable. getValue and getValueAsString build on getType to return a Java
 * object or its string form.
 */
package helpers;

import android.annotation.TargetApi;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.os.Build;

public final class CursorUtils {
	@TargetApi(11)
	public static int getType(final Cursor cursor, final int column) {
		if (Build.VERSION.SDK_INT >= 11) {
			return cursor.getType(column);
		}

		// CursorPager forwards back to this method with its current page cursor.
		if (cursor instanceof CursorPager) {
			return ((CursorPager) cursor).getType(column);
		}

		// Below API 11 the type is read from the cursor's window at its current row. Without a
		// window, or for other cursor kinds, string is assumed.
		if (cursor instanceof CrossProcessCursor) {
			final CursorWindow window = ((CrossProcessCursor) cursor).getWindow();

			if (window == null) {
				return Cursor.FIELD_TYPE_STRING;
			}

			final int position = cursor.getPosition();

			if (window.isNull(position, column)) {
				return Cursor.FIELD_TYPE_NULL;
			}

			if (window.isLong(position, column)) {
				return Cursor.FIELD_TYPE_INTEGER;
			}

			if (window.isFloat(position, column)) {
				return Cursor.FIELD_TYPE_FLOAT;
			}

			if (window.isBlob(position, column)) {
				return Cursor.FIELD_TYPE_BLOB;
			}

			return Cursor.FIELD_TYPE_STRING;
		}

		return Cursor.FIELD_TYPE_STRING;
	}

	public static Object getValue(final Cursor cursor, final int column) {
		switch (CursorUtils.getType(cursor, column)) {
		case Cursor.FIELD_TYPE_STRING:
			return cursor.getString(column);

		case Cursor.FIELD_TYPE_INTEGER:
			return cursor.getLong(column);

		case Cursor.FIELD_TYPE_FLOAT:
			return cursor.getDouble(column);

		case Cursor.FIELD_TYPE_BLOB:
			return cursor.getBlob(column);
		}

		// FIELD_TYPE_NULL and any other type fall through to getString.
		return cursor.getString(column);
	}

	public static String getValueAsString(final Cursor cursor, final int column) {
		final Object value = CursorUtils.getValue(cursor, column);

		return (value != null) ? value.toString() : null;
	}
}
