/*
 * Opens the "welladexDB" SQLite database at version 1, handing table creation to LogDb, which
 * creates the parking_log table, and upgrades to LogDb, which only logs a warning and leaves the
 * schema unchanged.
 */
package se.welladex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "welladexDB";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Kept so onCreate can pass it on to LogDb.onCreate.
	 */
	private Context mContext;

	MyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogDb.onCreate(db, mContext);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogDb.onUpgrade(db, oldVersion, newVersion);
	}

}
