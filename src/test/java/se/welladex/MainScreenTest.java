package se.welladex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/** Starts the app as the launcher does, from the manifest's launcher entry. */
	private WellaDexActivity launch() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(WellaDexActivity.class, intent).setup().get();
		assertEquals(intent.getComponent().getClassName(), activity.getClass().getName());
		return (WellaDexActivity) activity;
	}

	private static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add(spinner.getItemAtPosition(i).toString());
		}
		return items;
	}

	@Test
	public void job1_mainScreenListsUppercasedCarsOrPlaceholder() {
		assertEquals(Arrays.asList(context.getString(R.string.no_value)), items(launch().regnbrSpinner));

		prefs.edit().putString("regNbrPref1", "abc123").putString("regNbrPref3", "xyz789").commit();
		assertEquals(Arrays.asList("ABC123", "XYZ789"), items(launch().regnbrSpinner));
	}
}
