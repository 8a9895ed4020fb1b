/*
 * Lists parking log rows from the content provider, newest first, and lets the user delete one
 * row, all rows with a smaller id, or all rows older than a chosen age. A CursorLoader feeds the
 * adapter, and each finished load swaps in the new cursor, shows the row count in the subtitle and
 * toggles the empty-list text. Deletions go through the content resolver, and the list itself
 * changes only when a new loader result arrives. A custom view binder turns type codes into
 * labels, shortens timestamps and hides zone and registration fields for one type, while an ad
 * banner follows the activity's pause, resume and destroy.
 */
package se.welladex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import se.welladex.db.MyContentProvider;

public class ParkingLogActivity extends SherlockFragmentActivity 
	implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Loader id passed to initLoader; onCreateLoader builds a cursor loader only for this id.
	 */
	public final static int URL_LOADER = 0;
	
	/**
	 * Pattern of stored date_created values; its field order makes text order match time order,
	 * which lets deleteDialog compare timestamps with a plain string less-than in SQL.
	 */
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	
	private ListView mListView;
	private SimpleCursorAdapter mAdapter;
	private TextView mEmptyListView;
	private AdView mAdView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.parking_log);
    	
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
        mAdView = (AdView)findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .build();
        mAdView.loadAd(adRequest);
        
        mEmptyListView = (TextView)findViewById(R.id.empty_list);
		mListView = (ListView) findViewById(R.id.log_list);
		// An empty, selectable footer, added before setAdapter, which older ListView versions
		// require for footers.
		mListView.addFooterView(new View(this), null, true);
		// Columns in uiBindFrom map by index to the view ids in uiBindTo; the adapter starts with
		// a null cursor that onLoadFinished supplies.
		String[] uiBindFrom = {"date_created", "type", "zone", "regnbr", "message" };
	    int[] uiBindTo = { R.id.log_date, R.id.log_type, R.id.log_zone, R.id.log_regnbr, R.id.log_message };

	    mAdapter = new SimpleCursorAdapter(this, R.layout.parking_log_item_list, null, uiBindFrom, uiBindTo, 0);
	    mAdapter.setViewBinder(new CustomViewBinder());
	    mListView.setAdapter(mAdapter);
	    
	    // Starts the loader or reconnects to an existing one with this id; results arrive in
	    // onLoadFinished.
	    getSupportLoaderManager().initLoader(URL_LOADER, null, this);
	    
	    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view,
					int pos, long id) {
				Cursor c = (Cursor) adapter.getItemAtPosition(pos);
				
				// The item at a position is the adapter's cursor moved to that row, so _id is read
				// from the pressed row.
				deleteItemDialog(c.getInt(c.getColumnIndex("_id")));
				
				// Returning true consumes the long press so no normal click follows it.
				return true;
			}
	    });
	}
	
	/**
	 * Offers two deletions for the pressed row: index 0 deletes just that row through its
	 * id-appended URI, index 1 deletes every row whose _id is smaller than this one, which keeps
	 * the pressed row itself.
	 */
	private void deleteItemDialog(final int id) {
		final Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_LOG, String.valueOf(id));
		final CharSequence[] items = {"Endast denna", "Alla äldre än denna"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Rensa")
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if ( item == 0 ) {
					getContentResolver().delete(uri, null, null );
				} else if ( item == 1 ) {
					getContentResolver().delete(MyContentProvider.CONTENT_URI_LOG, "_id < ?", new String[] { String.valueOf(id) } );
				}
			}
		});
		builder.create().show();
	}
	
	private void deleteDialog() {
		// Each option becomes a month offset added to the current time, and rows whose
		// date_created falls before the result are deleted. Index 0 uses +1, putting the cutoff a
		// month ahead so every existing row qualifies; index 2 uses -3, so a row four months old
		// is removed and one two months old stays. The default of 12 is never kept for these five
		// items.
		final CharSequence[] items = {"Alla", "Äldre än 1 mån", "Äldre än 3 mån", "Äldre än 6 mån", "Äldre än 1 år"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Rensa")
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				int months = 12;
				if ( item == 0 ) {
					months = 1;
				} else if ( item == 1 ) {
					months = -1;
				} else if ( item == 2 ) {
					months = -3;
				} else if ( item == 3 ) {
					months = -6;
				} else if ( item == 4 ) {
					months = -12;
				}
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MONTH, months);
				// The cutoff is formatted with the stored pattern so the string comparison in the
				// selection orders the same way as time.
				getContentResolver().delete(MyContentProvider.CONTENT_URI_LOG, "date_created < ?", new String[] { dateTimeFormat.format(cal.getTime())}  );
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    if (mAdView != null) {
	      mAdView.resume();
	    }
	}
	
	@Override
	protected void onPause() {
	    // The ad is paused before super.onPause and resumed after super.onResume, so it only runs
	    // while the activity is in front.
	    if (mAdView != null) {
	      mAdView.pause();
	    }
	    super.onPause();
	}
	
	@Override
	protected void onDestroy() {
	    if (mAdView != null) {
	      // The ad view is detached from its parent and emptied of its children before destroy is
	      // called.
	      ViewGroup parent = (ViewGroup)mAdView.getParent();
	      if (parent != null) {
	        parent.removeView(mAdView);
	      }
	      mAdView.removeAllViews();
	      mAdView.destroy();
	    }
	    super.onDestroy();
	}
	

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_log, menu);
	    return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
	    if (item.getItemId() == android.R.id.home) {
	    	onBackPressed();
	    	result = true;
	    } else {
		    // The delete item only opens the dialog; the event still goes to super, and its return
		    // value is what gets reported.
		    if ( item.getItemId() == R.id.menu_log_delete ) {
		    	deleteDialog();
		    }
	    	result = super.onOptionsItemSelected(item);
	    }
	    return result;  
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Any other id gets null, so no loader is created for it.
		if ( id != URL_LOADER ) {
			return null;
		}
		return new CursorLoader(this, MyContentProvider.CONTENT_URI_LOG, null,null,null, "date_created DESC");
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor hands over the new cursor without closing the old one, since the loader owns
		// and closes its cursors.
		mAdapter.swapCursor(cursor);
		
		// The subtitle is the adapter's row count followed by the st string, so 5 rows give "5 "
		// plus that text.
		getSupportActionBar().setSubtitle(mAdapter.getCount() + " " + getString(R.string.st));
		
		// The empty text is toggled by hand here rather than through the list's own empty-view
		// handling.
		if (mAdapter.isEmpty()) {
			mEmptyListView.setVisibility(View.VISIBLE);
		} else {
			mEmptyListView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor before the loader closes it.
		mAdapter.swapCursor(null);
	}
	
	/**
	 * Binds four of the five mapped views itself and returns true for them; for any other view it
	 * returns false, so the adapter's default text binding fills the message column.
	 */
	private class CustomViewBinder implements SimpleCursorAdapter.ViewBinder {

	    
	    /**
	     * Parses stored date_created values; dateTimeShortFormat then renders them as day, month
	     * abbreviation and time.
	     */
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	    DateFormat dateTimeShortFormat = new SimpleDateFormat("dd MMM, HH:mm", Locale.ENGLISH);
		
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		    boolean result = false;
		    if ( view.getId() == R.id.log_type ) {
		    	TextView typeView = (TextView)view;
		    	String type = cursor.getString(cursor.getColumnIndex("type"));
		    	// Only P and A get a label; for any other type the text is not set here.
		    	if (type.equals("P")) {
		    		typeView.setText("Starta Parkering");
		    	} else if (type.equals("A")) {
		    		typeView.setText("Avsluta Parkering");
		    	}
		    	result = true;
		    } else if ( view.getId() == R.id.log_date ) {
		    	TextView dateView = (TextView)view;
		    	String createdDate = cursor.getString(cursor.getColumnIndex("date_created"));
		    	// A null date leaves the view untouched; an unparsable date is logged and shown in
		    	// its raw stored form, since createdDate is only replaced after a successful
		    	// parse.
		    	if ( createdDate != null ) {
			    	Date cDate;
					try {
						cDate = df.parse(createdDate);
						createdDate = dateTimeShortFormat.format(cDate);
					} catch (ParseException e) {
						Log.e("DATE PARSING", "Error parsing date..");
					}
			    	dateView.setText(createdDate);
		    	}
		    	result = true;
		    } else if ( view.getId() == R.id.log_zone ) {
		    	// The title label is a sibling in the row layout, so it is found through the
		    	// parent view.
		    	final View parentView = (View)view.getParent();
		    	final TextView zoneTitleView = (TextView)parentView.findViewById(R.id.log_zone_title);
		    	final TextView zoneView = (TextView)view;
		    	final String zone = cursor.getString(cursor.getColumnIndex("zone"));
		    	zoneView.setText(zone);
		    	String type = cursor.getString(cursor.getColumnIndex("type"));
		    	// Row views are recycled, so visibility is set for both types: P shows the zone
		    	// and its title, A hides them.
		    	if (type.equals("P")) {
		    		zoneTitleView.setVisibility(View.VISIBLE);
		    		zoneView.setVisibility(View.VISIBLE);
		    	} else if (type.equals("A")) {
		    		zoneTitleView.setVisibility(View.GONE);
		    		zoneView.setVisibility(View.GONE);
		    	}
		    	result = true;
		    	
		    } else if ( view.getId() == R.id.log_regnbr ) {
		    	final View parentView = (View)view.getParent();
		    	final TextView regnbrTitleView = (TextView)parentView.findViewById(R.id.log_regnbr_title);
		    	final TextView regnbrView = (TextView)view;
		    	final String regnbr = cursor.getString(cursor.getColumnIndex("regnbr"));
		    	regnbrView.setText(regnbr);
		    	String type = cursor.getString(cursor.getColumnIndex("type"));
		    	// Same rule as for zone: the registration number and its title appear for P rows
		    	// and are hidden for A rows.
		    	if (type.equals("P")) {
		    		regnbrTitleView.setVisibility(View.VISIBLE);
		    		regnbrView.setVisibility(View.VISIBLE);
		    	} else if (type.equals("A")) {
		    		regnbrTitleView.setVisibility(View.GONE);
		    		regnbrView.setVisibility(View.GONE);
		    	}
		    	result = true;
		    }
			return result;
		}

	}
	
	
}
