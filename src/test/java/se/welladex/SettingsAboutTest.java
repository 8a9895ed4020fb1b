/*
 * Robolectric tests that follow the main screen's menu to the settings, log and about screens. The
 * first test edits preferences through a real SetPrefsActivity and checks that the still-running
 * main activity reacts. A new car appears in its spinner at once, SSN checking can be turned off,
 * and a password set there is asked for before the start dialog. The second test checks which
 * activity each menu item and goInfo start, and that the about screen shows the version and
 * finishes on home.
 */
package se.welladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	@Test
	public void settingsFromMenuEditCarsAndPassword() {
		WellaDexActivity main = Robolectric.buildActivity(WellaDexActivity.class).setup().get();
		ShadowActivity shadowMain = shadowOf(main);
		assertTrue(shadowMain.clickMenuItem(R.id.settings));
		// getNextStartedActivity hands out started intents in order and removes each one, so each
		// later call sees only what followed.
		Intent intent = shadowMain.getNextStartedActivity();
		assertEquals(SetPrefsActivity.class.getName(), intent.getComponent().getClassName());
		SetPrefsActivity settings = Robolectric.buildActivity(SetPrefsActivity.class, intent).setup().get();

		((EditTextPreference) settings.findPreference("regNbrPref2")).setText("abc123");
		// Only slot 2 is set, yet the car is at position 0, and it appears without a relaunch
		// because the main activity listens to the preferences.
		assertEquals("ABC123", main.regnbrSpinner.getItemAtPosition(0).toString());
		assertNotNull(settings.findPreference("ssnPref"));
		((CheckBoxPreference) settings.findPreference("ssnEnabled")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("passwordEnabled")).setChecked(true);
		((EditTextPreference) settings.findPreference(main.getString(R.string.passwordPref))).setText("hemligt");

		main.zone.setText("123");
		main.startParkButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog password = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Ange lösenord", password.getTitle().toString());
		((TextView) password.getView()).setText("hemligt");
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Starta parkering", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aboutFromMenuAndInfoShowsVersionAndGoesBack() {
		WellaDexActivity main = Robolectric.buildActivity(WellaDexActivity.class).setup().get();
		ShadowActivity shadowMain = shadowOf(main);
		assertTrue(shadowMain.clickMenuItem(R.id.log));
		assertEquals(ParkingLogActivity.class.getName(), shadowMain.getNextStartedActivity().getComponent().getClassName());
		// goInfo does not use its view argument here, so null is enough to open the about screen.
		main.goInfo(null);
		assertEquals(AboutActivity.class.getName(), shadowMain.getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowMain.clickMenuItem(R.id.about));
		Intent intent = shadowMain.getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
	}
}
