/*
 * Shows the about screen with the app's version name formatted into a string resource, and lets
 * the action bar's up arrow act as Back. Any exception while reading the package info leaves the
 * version text empty instead of ending the activity.
 */
package se.welladex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class AboutActivity extends SherlockActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.about);
    	
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
    	TextView aboutVersionView = (TextView)findViewById(R.id.about_version);
    	
    	try {
    		PackageManager manager = getPackageManager();
    	    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
    	    // The version resource is used as a format pattern, so it is expected to hold one
    	    // placeholder that receives versionName.
    	    String version = String.format(getString(R.string.version), info.versionName);
    		aboutVersionView.setText(version);
    	}
    	catch (Exception e) {
    		aboutVersionView.setText("");
    	}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
	    if (item.getItemId() == android.R.id.home) {
	    	onBackPressed();
	    	result = true;
	    } else {
	    	result = super.onOptionsItemSelected(item);
	    }
	    return result;  
	}
}
