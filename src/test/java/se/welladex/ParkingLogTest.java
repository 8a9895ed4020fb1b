/*
 * Robolectric tests of ParkingLogActivity. Rows are inserted through the content provider, then
 * the activity is opened and its list checked once the loader has delivered. awaitRows waits on
 * the action bar subtitle, "<count> <st string>", and checks that empty_list is visible only at
 * zero rows. Rows are built straight from the adapter with getView. Long presses and menu clicks
 * are driven through the shadows, and dialog items are chosen by index.
 */
package se.welladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import se.welladex.db.MyContentProvider;

@RunWith(RobolectricTestRunner.class)
public class ParkingLogTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private ParkingLogActivity activity;
	private ListView list;

	private Uri insert(String type, String zone, String date) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("zone", zone);
		// regnbr is null whenever zone is, like the end-parking rows the main screen logs.
		values.put("regnbr", zone == null ? null : "ABC123");
		values.put("message", type);
		values.put("date_created", date);
		return resolver.insert(MyContentProvider.CONTENT_URI_LOG, values);
	}

	private static String daysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -days);
		// Uses the activity's own format, so age-based deletes compare these dates the way the
		// activity does.
		return ParkingLogActivity.dateTimeFormat.format(cal.getTime());
	}

	private void open() {
		activity = Robolectric.buildActivity(ParkingLogActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.log_list);
	}

	/** Waits for the loader, which queries on its own thread and posts the rows to the main looper. */
	private void awaitRows(int rows) {
		BooleanSupplier loaded = () -> (rows + " " + activity.getString(R.string.st))
				.equals(String.valueOf(activity.getSupportActionBar().getSubtitle()));
		// Waits at most 10 s. Each round idles the main looper to run delivered results, then
		// sleeps 20 ms to give the loader's thread time.
		long deadline = SystemClock.uptimeMillis() + 10000;
		while (!loaded.getAsBoolean() && SystemClock.uptimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("expected " + rows + " rows", loaded.getAsBoolean());
		assertEquals(rows == 0 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.empty_list).getVisibility());
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private void longPress(int position) {
		// Calls the listener directly with the row view and the adapter's id, as a real long press
		// would.
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void logListsRowsNewestFirstAndGoesBack() {
		insert("P", "123", "2013-02-01 08:00:00");
		insert("A", null, "2013-02-02 09:30:00");
		open();
		// row(0) is the 02 Feb end row, so the list is newest first and shows dates as "dd MMM,
		// HH:mm".
		awaitRows(2);

		View end = row(0);
		assertEquals("Avsluta Parkering", text(end, R.id.log_type));
		assertEquals("02 Feb, 09:30", text(end, R.id.log_date));
		// End rows hide the zone and car fields, while start rows show them.
		assertEquals(View.GONE, end.findViewById(R.id.log_zone_title).getVisibility());
		assertEquals(View.GONE, end.findViewById(R.id.log_regnbr).getVisibility());
		View start = row(1);
		assertEquals("Starta Parkering", text(start, R.id.log_type));
		assertEquals("01 Feb, 08:00", text(start, R.id.log_date));
		assertEquals("123", text(start, R.id.log_zone));
		assertEquals(View.VISIBLE, start.findViewById(R.id.log_zone_title).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.log_regnbr_title).getVisibility());
		assertEquals("P", text(start, R.id.log_message));

		// The home item finishes the activity.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void longPressDeletesOlderRowsOrOnlyThatRow() {
		insert("P", "1", daysAgo(3));
		insert("P", "2", daysAgo(2));
		insert("P", "3", daysAgo(1));
		open();
		awaitRows(3);

		// Rows are zones 3, 2 and 1, newest first. Long-pressing zone 2 and choosing item 1
		// deletes only the older zone 1. Long-pressing zone 3 and choosing item 0 then deletes
		// just that row.
		longPress(1);
		choose(1);
		awaitRows(2);
		assertEquals("3", text(row(0), R.id.log_zone));
		assertEquals("2", text(row(1), R.id.log_zone));

		longPress(0);
		choose(0);
		awaitRows(1);
		assertEquals("2", text(row(0), R.id.log_zone));
	}

	@Test
	public void menuClearsRowsOlderThanTheCutoffOrAll() {
		insert("P", "old", daysAgo(40));
		insert("P", "new", daysAgo(20));
		open();
		awaitRows(2);

		// Item 1 removes rows older than a cutoff lying between 20 and 40 days, and item 0 removes
		// all rows.
		shadowOf(activity).clickMenuItem(R.id.menu_log_delete);
		choose(1);
		awaitRows(1);
		assertEquals("new", text(row(0), R.id.log_zone));

		shadowOf(activity).clickMenuItem(R.id.menu_log_delete);
		choose(0);
		awaitRows(0);
	}

	@Test
	public void providerInsertReturnsRowUriAndReloadsOpenList() {
		open();
		awaitRows(0);
		Uri row = insert("P", "1", "2013-01-01 10:00:00");
		awaitRows(1);
		// insert returns CONTENT_URI_LOG/<id>. The open list reloads through the provider's
		// notification, and that id matches the list item's id.
		assertEquals(MyContentProvider.CONTENT_URI_LOG, ContentUris.removeId(row));
		assertEquals(list.getItemIdAtPosition(0), ContentUris.parseId(row));
	}
}
