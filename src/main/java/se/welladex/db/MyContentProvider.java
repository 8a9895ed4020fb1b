/*
 * Serves the LogDb table of the MyDatabaseHelper database to the activities. Queries always read
 * that table with the caller's projection, filter and order. Inserts and deletes write to it and
 * then notify CONTENT_URI_LOG, and query registers every cursor on that URI, so open lists reload
 * after each change. onCreate must run before any other call, because it is the only place the
 * helper is created.
 */
package se.welladex.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Gives the parking log of LogDb to the activities. CONTENT_URI_LOG is the whole log,
 * CONTENT_URI_LOG/<id> one row of it.
 */
public class MyContentProvider extends ContentProvider {

	/**
	 * The resolver routes to this provider only if this string matches the provider's authority in
	 * the manifest.
	 */
	public static final String AUTHORITY = "se.welladex.db.MyContentProvider";
	public static final Uri CONTENT_URI_LOG = Uri.parse("content://" + AUTHORITY + "/" + LogDb.SQLITE_TABLE);

	private static final int LOG_ID = 1;
	/**
	 * Only table/<number> is registered, so the whole-log URI and any non-numeric last segment
	 * match NO_MATCH and are treated as the whole table.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, LogDb.SQLITE_TABLE + "/#", LOG_ID);
	}

	private MyDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new MyDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri argument is not read, so a row URI still queries by the caller's selection
		// alone.
		Cursor cursor = dbHelper.getReadableDatabase().query(LogDb.SQLITE_TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Open lists reload when insert or delete notifies this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_LOG);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dbHelper.getWritableDatabase().insert(LogDb.SQLITE_TABLE, null, values);
		getContext().getContentResolver().notifyChange(CONTENT_URI_LOG, null);
		// Builds the row URI from the new row id: id 7 gives CONTENT_URI_LOG/7, which the tests
		// read back with ContentUris.parseId.
		return ContentUris.withAppendedId(CONTENT_URI_LOG, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// For CONTENT_URI_LOG/5 the caller's selection is replaced by "COLUMN_ID = ?" with
		// argument "5". Any other URI keeps the caller's selection, and a null selection deletes
		// every row.
		if (sUriMatcher.match(uri) == LOG_ID) {
			selection = LogDb.COLUMN_ID + " = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		int count = dbHelper.getWritableDatabase().delete(LogDb.SQLITE_TABLE, selection, selectionArgs);
		// The change is notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(CONTENT_URI_LOG, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
