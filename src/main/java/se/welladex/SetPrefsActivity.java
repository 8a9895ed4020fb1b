/*
 * Settings screen that builds its preference list from the R.xml.preferences resource.
 */
package se.welladex;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class SetPrefsActivity extends SherlockPreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on the platform's PreferenceActivity, so its
	 * warning is silenced here.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cars, SSN and password are stored in the default preferences, which
		// WellaDexActivity reads and listens to.
		addPreferencesFromResource(R.xml.preferences);
	}
}
