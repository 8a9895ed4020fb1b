/*
 * Lets the user start or end a parking session by sending a text message from the phone, after
 * checking that a registration number, a personal-number setting and a zone are filled in.
 * Registration numbers, the personal number and the password flag come from the default shared
 * preferences, while the last chosen car is kept in a separate private preferences file. Start and
 * end both pass through an optional password prompt, then a confirmation dialog whose positive
 * button sends the SMS and records a row through the content provider's log URI. The spinner is
 * rebuilt whenever the default preferences change, through a listener registered in
 * fillregNbrSpinner and removed in onDestroy.
 */
package se.welladex;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import se.welladex.db.MyContentProvider;

/**
 * Implements the preference change listener itself so the car spinner can be refilled after the
 * settings screen edits the registration numbers.
 */
public class WellaDexActivity extends SherlockActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	/**
	 * Name of the private preferences file that holds only the default car; it is a different file
	 * from the default shared preferences, so writing it does not reach onSharedPreferenceChanged.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String SHARED_PREF_DEFAULT_CAR = "defaultCar";
	/**
	 * Read once in onCreate to preselect the spinner; later selections are written straight to
	 * preferences, not to this field.
	 */
	private String defaultCar;
	/**
	 * Recipient of every SMS sent by sendSMS, for both the start message and the end message.
	 */
	private static final String phoneNumber = "0700-404040";
	Button startParkButton, endParkButton;
	EditText zone;
	Spinner regnbrSpinner;
	/**
	 * dateTimeFormat stamps log rows as year-month-day and 24-hour hours:minutes:seconds, and the
	 * English locale keeps the digits and separators the same whatever the device language.
	 */
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
	/**
	 * Holds the uppercased registration numbers, or only the no_value placeholder when none are
	 * set.
	 */
	ArrayAdapter<CharSequence> regnbrAdapter;
	TextView parkingInfo;
	private AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
	    // Look up the AdView as a resource and load a request.
	    mAdView = (AdView) this.findViewById(R.id.ad);
	    // Requests coming from the emulator are marked as test ad requests.
	    AdRequest adRequest = new AdRequest.Builder()
	            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	            .build();
	    mAdView.loadAd(adRequest);
	    
		// With readAgain false, the XML defaults are written only the first time, so later user
		// edits are not overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		SharedPreferences settings = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		// Empty string when nothing has been saved yet.
		defaultCar = settings.getString(SHARED_PREF_DEFAULT_CAR, "");
		

		zone = (EditText) this.findViewById(R.id.zone);
		startParkButton = (Button) this.findViewById(R.id.startParkButton);
		endParkButton = (Button) this.findViewById(R.id.endParkButton);
		regnbrSpinner = (Spinner) findViewById(R.id.regnbrSpinner);

		regnbrAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		regnbrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The adapter must be filled before it is attached and before getPosition looks up the
		// saved car.
		fillregNbrSpinner();
		regnbrSpinner.setAdapter(regnbrAdapter);
		regnbrSpinner.setSelection(regnbrAdapter.getPosition(defaultCar));
		regnbrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				//set default car
				SharedPreferences settings = getSharedPreferences(
						PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Each selection, including the one made by setSelection in onCreate, is saved as
				// the new default car; commit writes synchronously.
				editor.putString(SHARED_PREF_DEFAULT_CAR, regnbrSpinner.getSelectedItem().toString());
				editor.commit();	        	
			}


			@Override
			public void onNothingSelected(AdapterView<?> parentView) {		        	
			}   
		});
		// Runs last because it reads the spinner selection set above.
		checkIfPreferencesIsSetup();
	}

	/**
	 * Shows at most one setup warning, chosen in order: car and personal number both missing, then
	 * only the car, then only the personal number. For example, with no registration numbers,
	 * ssnEnabled left at its default true and ssnPref blank, the first, combined message is shown.
	 * Nothing is shown when all are set.
	 */
	public void checkIfPreferencesIsSetup(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String message = "";
		// A car counts as missing when the adapter is empty, nothing is selected, or the selection
		// is the no_value placeholder that fillregNbrSpinner adds when all three preferences are
		// blank.
		if((regnbrAdapter.isEmpty() || regnbrSpinner.getSelectedItem() == null || 
			regnbrSpinner.getSelectedItem().toString().equals(getString(R.string.no_value))) 
				&& prefs.getBoolean("ssnEnabled", true) && prefs.getString("ssnPref","").trim().equals("")){
			message = getString(R.string.warning_dialog_car_ssn_missing);
		}
		else if(regnbrAdapter.isEmpty() || regnbrSpinner.getSelectedItem() == null ||
				regnbrSpinner.getSelectedItem().toString().equals(getString(R.string.no_value))){
			message = getString(R.string.warning_dialog_car_missing);
		}
		else if(prefs.getBoolean("ssnEnabled", true) && prefs.getString("ssnPref","").trim().equals("")){
			message = getString(R.string.warning_dialog_ssn_missing);
		}
		
		if(!message.equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Meddelande").setMessage(message)
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int whichButton){
	                	   
	                   }
	               });
	               AlertDialog alert = builder.create();
	               alert.show(); 
		}
	}

	public void startPrefsActivity(){ 
		Intent i = new Intent(this, SetPrefsActivity.class);
		startActivity(i);

	}

	public void goInfo(View v){
		Intent i = new Intent(this, AboutActivity.class);
		startActivity(i);
	}

	/**
	 * Click handler that checks, in a fixed order, the personal number, then the car, then the
	 * zone, and shows only the first failing warning.
	 */
	public void startParking(View v){	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(prefs.getBoolean("ssnEnabled", true) && prefs.getString("ssnPref","").trim().equals("")){
			warningDialog(getString(R.string.warning_dialog_ssn));
		}
		else if(regnbrSpinner.getSelectedItem() == null || regnbrSpinner.getSelectedItem().toString().equals("") ||
			regnbrSpinner.getSelectedItem().toString().equals(getString(R.string.no_value))){
			warningDialog(getString(R.string.warning_dialog_car));
		}
		else if(zone.getText().toString().equals("")){
			warningDialog(getString(R.string.warning_dialog_zone));
		}
		else{
			// The keyboard is hidden before any dialog opens.
			hideKeybord(v);
			// Password protection is off unless passwordEnabled is set; the expected password is
			// read from the key named by the passwordPref string resource.
			if(prefs.getBoolean("passwordEnabled", false)){
				passwordDialog(prefs.getString(getString(R.string.passwordPref), ""));
			}
			else{
				startParkingInfo();
			}	
		}
	}
	
	/**
	 * Continues to startParkingInfo only on an exact, case-sensitive match; a wrong entry shows a
	 * warning and the user must tap start again, and Cancel just closes the dialog.
	 */
	public void passwordDialog(final String password){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Ange lösenord");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		alert.setView(input);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String pwd = input.getText().toString();
			if(pwd.equals(password)){
				hideKeybord(input);
				startParkingInfo();			
			}
			else{
				hideKeybord(input);
				warningDialog("Fel lösenord");
			}
		}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		
		}
		});

		alert.show();
	}

	/**
	 * Builds the SMS text from the zone, a space and the registration number, plus another space
	 * and the personal number when ssnEnabled is true; for example, zone 4012 and car ABC123 give
	 * "4012 ABC123" followed by the personal number. The confirmation dialog shows this exact
	 * text, and nothing is sent until its positive button is pressed.
	 */
	public void startParkingInfo(){	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String smsMessage = zone.getText() + " " + regnbrSpinner.getSelectedItem().toString();  
		if(prefs.getBoolean("ssnEnabled", true)){
			smsMessage = smsMessage +" "+prefs.getString("ssnPref","");
		}
		// Copied into a final local so the anonymous click listener can capture it.
		final String smsMessageFinal = smsMessage;	
		String message = "Fordon:  " + regnbrSpinner.getSelectedItem().toString() + "\n" +
				"Zon:  " + zone.getText().toString() + "\n\nOBS! Din parkering är giltig när du erhåller ett SMS-kvitto från Inteleon SMS Park.\n\n"
				+ "SMS:a\n\"" + smsMessage + "\"\n"+ "till nummer 0700-404040?";

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Starta parkering");  
		alertDialog.setMessage(message);  
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Skicka SMS", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				sendSMS(smsMessageFinal);  
				// Zone and car are read again at click time, so the log gets whatever the views
				// hold when the dialog is confirmed.
				logParking("P", zone.getText().toString(), regnbrSpinner.getSelectedItem().toString(), smsMessageFinal);
			}	  
		});  
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Avbryt", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
			}  
		}); 
		alertDialog.show();  	
	}

	/**
	 * Inserts one row into the parking log through the content provider; type is "P" for a start
	 * and "A" for an end, and an end passes null zone and regnbr. The timestamp is taken at insert
	 * time.
	 */
	private void logParking(String type, String zone, String regnbr, String message){
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("zone", zone);
		values.put("regnbr", regnbr);
		values.put("message", message);
		values.put("date_created", dateTimeFormat.format(new Date()));
		getContentResolver().insert(MyContentProvider.CONTENT_URI_LOG, values); 
	}

	/**
	 * The same password gate as passwordDialog, written inline, except that Cancel here also hides
	 * the keyboard. Without a password it goes straight to the end confirmation.
	 */
	public void endParking(View v){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(prefs.getBoolean("passwordEnabled", false)){
			
			final String password = prefs.getString(getString(R.string.passwordPref), "");
		
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Ange lösenord");

			// Set an EditText view to get user input 
			final EditText input = new EditText(this);
			alert.setView(input);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String pwd = input.getText().toString();
				if(pwd.equals(password)){
					hideKeybord(input);
					endParkingInfo();
				}
				else{
					hideKeybord(input);
					warningDialog("Fel lösenord");
				}
			}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				hideKeybord(input);
			}
			});

			alert.show();
		}
		else{
			endParkingInfo();
		}		
	}

	public void endParkingInfo(){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Avsluta parkering");
		alertDialog.setMessage(getString(R.string.end_parking_dialog));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Skicka SMS",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// The end command carries no zone or car, so it is the same fixed text every time.
				sendSMS("Avsluta");
				logParking("A", null, null, "Avsluta");
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Avbryt", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Sends one text message with no sent or delivery intents, so the toast confirms only the
	 * hand-off to SmsManager, not delivery; sending requires the SMS send permission.
	 */
	public void sendSMS(String smsMessage) {
		{	
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(phoneNumber, null, smsMessage, null, null);
			Toast.makeText(getApplicationContext(), "SMS skickat", Toast.LENGTH_LONG).show();
		} 
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);

		return true;
	}


	/**
	 * Opens settings, about or the parking log screen; every case, including unknown items,
	 * reports the event as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.settings:
			Intent i = new Intent(this, SetPrefsActivity.class);
			startActivity(i);
			break;
		case R.id.about:
			Intent i1 = new Intent(this, AboutActivity.class);
			startActivity(i1);
			break;
		case R.id.log:
			Intent i2 = new Intent(this, ParkingLogActivity.class);
			startActivity(i2);
			break;
		default:
			return true;
			
		}
		return true;
	}

	/**
	 * One-button message dialog used by every validation and password failure.
	 */
	private void warningDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Meddelande").setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton){
                	   
                   }
               });
               AlertDialog alert = builder.create();
               alert.show();
	}

	/**
	 * Called once from onCreate; besides filling the adapter it registers this activity for
	 * changes to the default preferences, which onDestroy undoes. Blank entries are skipped and
	 * the rest are uppercased with the device locale, so "abc123" shows as "ABC123"; if all three
	 * are blank the no_value placeholder keeps the spinner from being empty.
	 */
	public void fillregNbrSpinner(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		String regNbr1 = prefs.getString("regNbrPref1","").toUpperCase(Locale.getDefault());
		String regNbr2 = prefs.getString("regNbrPref2","").toUpperCase(Locale.getDefault());
		String regNbr3 = prefs.getString("regNbrPref3","").toUpperCase(Locale.getDefault());

		if(!regNbr1.equals(""))regnbrAdapter.add(regNbr1);
		if(!regNbr2.equals(""))regnbrAdapter.add(regNbr2);
		if(!regNbr3.equals(""))regnbrAdapter.add(regNbr3);
		if(regnbrAdapter.isEmpty()) regnbrAdapter.add(getString(R.string.no_value));	
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		String regNbr1 = prefs.getString("regNbrPref1","").toUpperCase(Locale.getDefault());
		String regNbr2 = prefs.getString("regNbrPref2","").toUpperCase(Locale.getDefault());
		String regNbr3 = prefs.getString("regNbrPref3","").toUpperCase(Locale.getDefault());
		regnbrAdapter.notifyDataSetChanged();
		regnbrAdapter.clear();
		if(!regNbr1.equals(""))regnbrAdapter.add(regNbr1);
		if(!regNbr2.equals(""))regnbrAdapter.add(regNbr2);
		if(!regNbr3.equals(""))regnbrAdapter.add(regNbr3);
		if(regnbrAdapter.isEmpty()) regnbrAdapter.add(getString(R.string.no_value));		
		// Setting the adapter again puts the selection back on the first entry, so the saved
		// default car is selected again while it is still in the list.
		regnbrSpinner.setAdapter(regnbrAdapter);
		// The default car is read from the private file at this point, since the defaultCar field
		// is not updated after onCreate; -1 means the car is no longer listed, and the selection
		// then stays where setAdapter left it.
		int defaultPosition = regnbrAdapter.getPosition(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SHARED_PREF_DEFAULT_CAR, ""));
		if(defaultPosition >= 0) regnbrSpinner.setSelection(defaultPosition);
	}

	/**
	 * Hides the soft keyboard for the window that contains the given view; flags 0 adds no
	 * conditions.
	 */
	public void hideKeybord(View view){
		InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	 @Override
	  protected void onResume() {
	    // The ad is resumed after the activity resumes and paused before it pauses.
	    super.onResume();
	    if (mAdView != null) {
	      mAdView.resume();
	    }
	  }

	  /** Called when the activity is paused. */
	  @Override
	  protected void onPause() {
	    if (mAdView != null) {
	      mAdView.pause();
	    }
	    super.onPause();
	  }

	  /** Called before the activity is destroyed. */
	  @Override
	  protected void onDestroy() {
	    // Removes the listener registered in fillregNbrSpinner so the preferences no longer call
	    // back into a destroyed activity.
	    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	    // Destroy the AdView.
	    if (mAdView != null) {
	      // The ad view is detached from its parent before it is destroyed.
	      ViewGroup parent = (ViewGroup) mAdView.getParent();
	      if (parent != null) {
	        parent.removeView(mAdView);
	      }
	      mAdView.removeAllViews();
	      mAdView.destroy();
	    }
	    super.onDestroy(); 
	  }




}
