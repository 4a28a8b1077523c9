package devices;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stands in for the device's media store (authority "media"), which the merchandise details screen
 * asks to delete a photo by its file path ("_data = ?"). As on a device, deleting the entry deletes
 * the file. Only delete is asked for; the rest is what a provider must have.
 */
public final class MediaStoreStandIn extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!(MediaStore.MediaColumns.DATA + " = ?").equals(selection)) {
			throw new IllegalArgumentException("Unsupported selection: " + selection);
		}
		return new File(selectionArgs[0]).delete() ? 1 : 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
