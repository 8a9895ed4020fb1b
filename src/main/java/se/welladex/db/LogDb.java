package se.welladex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Schema and type codes for the parking log; MyDatabaseHelper calls both hooks.
 */
public class LogDb {

	/**
	 * Log type A = Parking stopped.
	 */
	public static final String LOG_TYPE_STOP_PARKING = "A";

	/**
	 * Log type P = Parking started.
	 */
	public static final String LOG_TYPE_START_PARKING = "P";

	/**
	 * id, integer, primary key
	 */
	public static final String COLUMN_ID = BaseColumns._ID;

	/**
	 * type, text, not null, log type
	 */
	public static final String COLUMN_TYPE = "type";

	/**
	 * zone, text, parking zone
	 */
	public static final String COLUMN_ZONE = "zone";

	/**
	 * regnbr, text, license plate number
	 */
	public static final String COLUMN_REGNBR = "regnbr";

	/**
	 * date_created, datetime, not null, timestamp
	 */
	public static final String COLUMN_DATE_CREATED = "date_created";

	/**
	 * message, text
	 */
	public static final String COLUMN_MESSAGE = "message";

	public static final String SQLITE_TABLE = "parking_log";

	/**
	 * Matches SQLite's text datetime layout; ENGLISH keeps digits ASCII under any device locale.
	 * The instance is shared and static, so it is not for concurrent threads.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.ENGLISH);

	/**
	 * "if not exists" lets this run against an existing table without error.
	 */
	private static final String DATABASE_CREATE = "create table if not exists "
			+ SQLITE_TABLE + " (" + COLUMN_ID + " integer primary key, "
			+ COLUMN_TYPE + " text not null, " + COLUMN_ZONE + " text,"
			+ COLUMN_REGNBR + " text," + COLUMN_DATE_CREATED
			+ " datetime not null," + COLUMN_MESSAGE + " text);";

	public static void onCreate(SQLiteDatabase database, Context context) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Only logs; the existing table and its rows are kept unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w(MyDatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion);
	}

}
