/*
 * Robolectric tests of the main WellaDexActivity screen: the car spinner, the setup warnings at
 * start, the checks and password step before a parking SMS is sent, and the log row each SMS
 * leaves. Each test writes settings into the default shared preferences, and the chosen car into
 * the private PREFS_NAME file, before calling launch, because the activity reads them when it is
 * created. Dialogs are found through ShadowAlertDialog after the main looper is idled. SMS are
 * found through ShadowSmsManager, whose last-sent record is cleared before each test, so
 * assertNull(sent()) means nothing was sent in that test.
 */
package se.welladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import se.welladex.db.MyContentProvider;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Before
	public void noSmsSentYet() {
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/** Starts the app as the launcher does, from the manifest's launcher entry. */
	private WellaDexActivity launch() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(WellaDexActivity.class, intent).setup().get();
		// Fails if the manifest's launcher entry names another activity, so every test also checks
		// which screen starts the app.
		assertEquals(intent.getComponent().getClassName(), activity.getClass().getName());
		return (WellaDexActivity) activity;
	}

	/**
	 * Returns the spinner's items as strings, in adapter order.
	 */
	private static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add(spinner.getItemAtPosition(i).toString());
		}
		return items;
	}

	@Test
	public void mainScreenListsUppercasedCarsOrPlaceholder() {
		// With no car set, the spinner holds only the no_value placeholder.
		assertEquals(Arrays.asList(context.getString(R.string.no_value)), items(launch().regnbrSpinner));

		// Slot 2 is left unset. The expected list shows that empty car slots are skipped and that
		// values are upper-cased.
		prefs.edit().putString("regNbrPref1", "abc123").putString("regNbrPref3", "xyz789").commit();
		assertEquals(Arrays.asList("ABC123", "XYZ789"), items(launch().regnbrSpinner));
	}

	private static AlertDialog dialog() {
		// Idling first lets a dialog posted by the last click be shown. The result is null when no
		// dialog has been shown since the last reset.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void click(AlertDialog dialog) {
		// Idling after the click runs what the button starts, such as the next dialog or the SMS,
		// before the test goes on.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowSmsManager.TextSmsParams sent() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private void assertSetupDialog(String expected) {
		// The reset keeps a dialog from an earlier launch from being taken for this one, so an
		// expected null means no dialog at all.
		ShadowAlertDialog.reset();
		launch();
		AlertDialog dialog = dialog();
		assertEquals(expected, dialog == null ? null : message(dialog));
	}

	@Test
	public void setupCheckWarnsOnceForWhatIsMissing() {
		// The steps trace the check. No SSN and no car gives the combined warning. An SSN alone
		// gives the car warning. A car with a space-only SSN gives the SSN warning, so blank
		// counts as missing. With ssnEnabled false, no dialog appears, and a real SSN also gives
		// none.
		assertSetupDialog(context.getString(R.string.warning_dialog_car_ssn_missing));
		prefs.edit().putString("ssnPref", "191212121212").commit();
		assertSetupDialog(context.getString(R.string.warning_dialog_car_missing));
		prefs.edit().putString("regNbrPref1", "abc123").putString("ssnPref", " ").commit();
		context.getSharedPreferences(WellaDexActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("defaultCar", "ABC123").commit();
		assertSetupDialog(context.getString(R.string.warning_dialog_ssn_missing));
		prefs.edit().putBoolean("ssnEnabled", false).commit();
		assertSetupDialog(null);
		prefs.edit().putBoolean("ssnEnabled", true).putString("ssnPref", "191212121212").commit();
		assertSetupDialog(null);
	}

	@Test
	public void startParkingChecksSsnCarAndZoneInOrder() {
		WellaDexActivity activity = launch();
		// With the zone empty, each click shows the first check that fails, in the order SSN, car,
		// zone, and nothing is sent.
		activity.zone.setText("");
		activity.startParkButton.performClick();
		assertEquals(context.getString(R.string.warning_dialog_ssn), message(dialog()));
		prefs.edit().putString("ssnPref", "191212121212").commit();
		activity.startParkButton.performClick();
		assertEquals(context.getString(R.string.warning_dialog_car), message(dialog()));
		prefs.edit().putString("regNbrPref1", "abc123").commit();
		activity.startParkButton.performClick();
		assertEquals(context.getString(R.string.warning_dialog_zone), message(dialog()));
		assertNull(sent());
	}

	@Test
	public void startParkingAsksPasswordThenSendsAndLogs() {
		prefs.edit().putString("regNbrPref1", "abc123").putString("ssnPref", "191212121212")
				.putBoolean("passwordEnabled", true).putString(context.getString(R.string.passwordPref), "hemligt").commit();
		WellaDexActivity activity = launch();
		activity.zone.setText("123");

		activity.startParkButton.performClick();
		AlertDialog password = dialog();
		((EditText) shadowOf(password).getView()).setText("fel");
		click(password);
		// A wrong password shows an error dialog and stops before the confirm step, so no SMS goes
		// out.
		assertEquals("Fel lösenord", message(dialog()));
		assertNull(sent());

		activity.startParkButton.performClick();
		password = dialog();
		((EditText) shadowOf(password).getView()).setText("hemligt");
		click(password);
		AlertDialog confirm = dialog();
		assertEquals("Starta parkering", shadowOf(confirm).getTitle().toString());
		// The message is zone, upper-cased car and SSN, separated by spaces, and the confirm
		// dialog quotes it.
		assertTrue(message(confirm).contains("\"123 ABC123 191212121212\""));
		click(confirm);

		// After confirming, the SMS goes to the fixed number. One log row of type P then holds the
		// zone, the car, the full text and a "yyyy-MM-dd HH:mm:ss" timestamp.
		assertEquals("0700-404040", sent().getDestinationAddress());
		assertEquals("123 ABC123 191212121212", sent().getText());
		assertEquals("SMS skickat", ShadowToast.getTextOfLatestToast());
		try (Cursor c = context.getContentResolver().query(MyContentProvider.CONTENT_URI_LOG, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getCount());
			assertEquals("P", c.getString(c.getColumnIndex("type")));
			assertEquals("123", c.getString(c.getColumnIndex("zone")));
			assertEquals("ABC123", c.getString(c.getColumnIndex("regnbr")));
			assertEquals("123 ABC123 191212121212", c.getString(c.getColumnIndex("message")));
			assertTrue(c.getString(c.getColumnIndex("date_created")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
	}

	@Test
	public void endParkingAsksPasswordThenSendsAvslutaAndLogs() {
		// No car, SSN or zone is set, so ending a parking does not check them.
		prefs.edit().putBoolean("passwordEnabled", true).putString(context.getString(R.string.passwordPref), "hemligt").commit();
		WellaDexActivity activity = launch();
		activity.endParkButton.performClick();
		AlertDialog password = dialog();
		((EditText) shadowOf(password).getView()).setText("hemligt");
		click(password);
		AlertDialog confirm = dialog();
		assertEquals("Avsluta parkering", shadowOf(confirm).getTitle().toString());
		click(confirm);

		assertEquals("Avsluta", sent().getText());
		try (Cursor c = context.getContentResolver().query(MyContentProvider.CONTENT_URI_LOG, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("A", c.getString(c.getColumnIndex("type")));
			// An end row (type A) stores no zone or car.
			assertNull(c.getString(c.getColumnIndex("zone")));
			assertNull(c.getString(c.getColumnIndex("regnbr")));
		}
	}

	@Test
	public void chosenCarIsRememberedAtNextStart() {
		prefs.edit().putString("regNbrPref1", "abc123").putString("regNbrPref2", "def456").commit();
		WellaDexActivity activity = launch();
		activity.regnbrSpinner.setSelection(1);
		// Idling lets the spinner's selection callback run, and that callback stores the car as
		// defaultCar.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DEF456", context.getSharedPreferences(WellaDexActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("defaultCar", null));

		// A preference change makes the open activity reload its spinner. The checks show that the
		// chosen car survives both that reload and a new launch.
		prefs.edit().putBoolean("ssnEnabled", false).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DEF456", activity.regnbrSpinner.getSelectedItem().toString());
		assertEquals("DEF456", launch().regnbrSpinner.getSelectedItem().toString());
	}
}
