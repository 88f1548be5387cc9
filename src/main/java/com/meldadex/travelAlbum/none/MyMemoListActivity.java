/*
 * Shows the saved photo memos in a list filtered by a begin and end date, and lets the user open a
 * memo on the map screen or delete it with a long press. The six date parts live in static fields
 * and static TextViews so the nested DatePickerFragment can read and change them. They are also
 * saved to SharedPreferences, so the same range is restored on the next launch. Each time onResume
 * runs, it re-queries MyDB into memoList using the dates shown. onScroll then grows the adapter's
 * visible row count in steps as the user reaches the end of the list.
 */
package com.meldadex.travelAlbum.none;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldadex.travelAlbum.MyMemoMapActivity;
import com.meldadex.travelAlbum.R;
import com.meldadex.travelAlbum.adapter.MyMemoAdapter;
import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.util.MyDB;
import com.meldadex.travelAlbum.util.MyUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class MyMemoListActivity extends FragmentActivity implements AbsListView.OnScrollListener {
	
	/**
	 * Static so the static DatePickerFragment can write the chosen range into the same preferences
	 * file; it is reassigned in onCreate and onStart.
	 */
	private static SharedPreferences mPrefs         = null;
	/**
	 * Non-null only between onStart and onStop, and only when analytics is not turned off; every
	 * event send checks for null first.
	 */
	private Tracker tracker = null; 
    final private int iDispatchTime = 3;
    final private double dSampleRate = 100.0;
    
    private   MyMemoListActivity activity         = this;
	private   String activityName = "";
	private   MyMemoAdapter mAdapter           = null;
	/**
	 * The adapter holds this same list, and MyDB.queryMemo fills it in place, so the adapter sees
	 * new results after notifyDataSetChanged.
	 */
	private   ArrayList<PhotoMemo> memoList = new ArrayList<PhotoMemo>();
	private   String limit		    		   = "100";
	private	  String fromScreen			   = "";
	
    private   LinearLayout layoutDateFilter  = null;
    /**
     * These views are static so DatePickerFragment can read the current dates from them and write
     * a picked date back into them.
     */
    private	  static TextView textYearBegin  = null;
    private	  static TextView textYearEnd  	 = null;
    private	  static TextView textMonthBegin = null;
    private	  static TextView textMonthEnd   = null;
    private	  static TextView textDayBegin   = null;
    private	  static TextView textDayEnd	 = null;

    private	  TextView textDateFilter        = null;
    /**
     * Tells DatePickerFragment which end of the range it edits; each click handler sets it just
     * before showing the picker.
     */
    private   static Boolean begin			 = true;
    /**
     * Mirrors of the shown date parts as strings with no leading zeros, such as "4" rather than
     * "04"; they are written to SharedPreferences under the same key names.
     */
    private   static String begin_year    	 = "";
    private   static String begin_month   	 = "";
    private   static String begin_day     	 = "";
    private   static String end_year      	 = "";
    private   static String end_month     	 = "";
    private   static String end_day       	 = "";
	
    private ListView listView;
    /**
     * The list's total item count when the adapter's row count last grew; onScroll grows it only
     * once for each new total.
     */
    private int mPrevTotalItemCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
			super.onCreate(savedInstanceState);
	    	setContentView(R.layout.my_memo_list_activity);
	    	activityName = this.getComponentName().getClassName();
	    	mPrefs = activity.getSharedPreferences(activity.getString(R.string.app_name_pref), Context.MODE_PRIVATE);
	    	
			Bundle bundle = this.getIntent().getExtras();
	    	if(bundle != null){
	    		fromScreen = bundle.getString("FROM");
	    	}
	        
            // The adapter gets the shared memoList once here; later reloads change that list's
            // contents, not the reference.
            mAdapter = new MyMemoAdapter(activity,memoList);
			listView = (ListView) findViewById(R.id.listViewHistoryMemo);
			listView.setAdapter(mAdapter); 		
			listView.setOnScrollListener(this);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
						Bundle bundle = new Bundle();
						// Only the list position is passed on, so the map screen must find the
						// memo by its index.
						bundle.putInt("POSITION", position);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(getApplicationContext(), MyMemoMapActivity.class);
						startActivity(intent);
					}
			}); 		
			
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View view,	int position, long id) {
									
						if (tracker != null){
							tracker.sendEvent(activityName, "buttonClick","Delete-memo-from-list-screen", 1L);
						  }
						
						// The position indexes memoList directly, so this assumes the list has no
						// header rows.
						final PhotoMemo memo = memoList.get(position);					
						// The memo's datelong value is the key MyDB.deleteMemo uses to remove the
						// row.
						final String dateLong = memo.getDatelong();
					
						AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
						dialog.setCancelable(true);
						dialog.setTitle(getString(R.string.my_memo_delete_title));
						dialog.setMessage(R.string.my_memo_delete_message);
						dialog.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener( ){
								public void onClick(DialogInterface dialog, int which) {
									String pathOriginal;
									try {
										// If the database delete throws, the image file is kept,
										// the error text is shown, and the list is reloaded
										// anyway.
										MyDB.deleteMemo(activity, dateLong);
										pathOriginal = memo.getOriginal_Path();
									} catch (Exception e) {
										Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
										MyMemoListActivity.this.onResume();
										return;
									}
									
									try {
										// The image file is removed only after the database row is
										// gone. Any failure here is ignored, so a file left on
										// disk does not block the delete.
										File fileOriginal = new File(pathOriginal);
										fileOriginal.delete();
									} catch (Exception e) {}
														
									// Calling onResume directly re-runs the date-filtered query,
									// so the deleted memo drops out of the list.
									MyMemoListActivity.this.onResume();
									Toast.makeText(activity, MyMemoListActivity.this.getString(R.string.my_memo_delete_done), Toast.LENGTH_SHORT).show();
								}
						});
						
						dialog.setNegativeButton(getString(R.string.cancel), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
						}});
													
						dialog.create().show();
						return true;
					}
			}); 
			
			/////////////////////////////////////////   Date Filter    ////////////////////////////////////////////////////////////
	        textDateFilter  = (TextView) findViewById(R.id.buttonMemoFilter);
	        layoutDateFilter = (LinearLayout) findViewById(R.id.layoutDateFilter);
	        
	        textYearBegin    = (TextView) findViewById(R.id.textYearBegin);
	        textMonthBegin   = (TextView) findViewById(R.id.textMonthBegin);
	        textDayBegin     = (TextView) findViewById(R.id.textDayBegin);
	        
	        textYearEnd      = (TextView) findViewById(R.id.textYearEnd);
	        textMonthEnd     = (TextView) findViewById(R.id.textMonthEnd);
	        textDayEnd       = (TextView) findViewById(R.id.textDayEnd);
	        
           
            textDateFilter.setVisibility(View.VISIBLE);
            textDateFilter.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {	
							// The filter button toggles the date panel; when it closes the panel,
							// it also hides the soft keyboard.
							if(layoutDateFilter.getVisibility()!=View.VISIBLE ){
								layoutDateFilter.setVisibility(View.VISIBLE);
							}
							else{
								final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								layoutDateFilter.setVisibility(View.GONE);
							}
						}
			}); 
            
            /////////////////////////////////////////   Date Filter    ////////////////////////////////////////////////////////////
	        
	        begin_year  = mPrefs.getString("begin_year", "");
	        begin_month = mPrefs.getString("begin_month", "");
	        begin_day   = mPrefs.getString("begin_day", "");
	        end_year    = mPrefs.getString("end_year", "");
		    end_month   = mPrefs.getString("end_month", "");
		    end_day     = mPrefs.getString("end_day", "");
		    // The saved begin date counts only if all three of its parts are present; a missing
		    // part falls back to today for both ends.
		    if( "".equals(begin_year) || "".equals(begin_month) || "".equals(begin_day) ){
		    	// No saved filter: default both ends to today, without leading zeros
		    	String date = DateFormat.format(getString(R.string.map_date_format_1), new Date().getTime()).toString();
				// This assumes the format string puts a four-digit year at 0-4, a two-digit month
				// at 5-7 and a two-digit day at 8-10. A leading zero is dropped, so month "04"
				// becomes "4" and day "12" stays "12".
				begin_year =  date.substring(0,4);
				begin_month = date.substring(5,7).substring(0,1).equals("0")?date.substring(6,7):date.substring(5,7);
				begin_day =date.substring(8,10).substring(0,1).equals("0")?date.substring(9,10):date.substring(8,10);
			    // The default range is a single day, so only today's memos are shown.
			    end_year  = begin_year;
			    end_month = begin_month;
			    end_day   = begin_day;
			    
		    	textYearBegin.setText(begin_year);
		        textMonthBegin.setText(begin_month);
		        textDayBegin.setText(begin_day);
		        textYearEnd.setText(begin_year);
	            textMonthEnd.setText(begin_month);
	            textDayEnd.setText(begin_day);
		    }
		    else{
		    	textYearBegin.setText(begin_year);
		        textMonthBegin.setText(begin_month);
		        textDayBegin.setText(begin_day);
		        textYearEnd.setText(end_year);
	            textMonthEnd.setText(end_month);
	            textDayEnd.setText(end_day);
		    }
	        // The begin and end panels share one picker class; the static begin flag set just
	        // before show decides which end it edits.
	        LinearLayout layoutDateBegin = (LinearLayout) findViewById(R.id.layoutDateBegin);
	        layoutDateBegin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					begin = true;
					DialogFragment newFragment = new DatePickerFragment();
		            newFragment.show(getSupportFragmentManager(), "datePicker");
				}
	        });
	        LinearLayout layoutDateEnd = (LinearLayout) findViewById(R.id.layoutDateEnd);
	        layoutDateEnd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					begin = false;
					DialogFragment newFragment = new DatePickerFragment();
		            newFragment.show(getSupportFragmentManager(), "datePicker");
				}
	        });
			
			findViewById(R.id.layoutBack).setOnClickListener( new View.OnClickListener(){
				public void onClick(View v) {
					MyMemoListActivity.this.finish();
				} 
	    	});  
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void onStart() {
	        super.onStart();
	        mPrefs = activity.getSharedPreferences(activity.getString(R.string.app_name_pref), Context.MODE_PRIVATE);
	        String googleAnalytics = mPrefs.getString("googleAnalytics","yes");
	        // Analytics runs unless the stored preference is exactly "no"; a missing key counts as
	        // "yes".
	        if(!googleAnalytics.equals("no")){
		        EasyTracker.getInstance().activityStart(activity);
		        tracker = EasyTracker.getTracker();
		        if (tracker != null){
		        		tracker.setSampleRate(dSampleRate);
						// This sets a global dispatch period on the analytics service manager, not
						// just one for this tracker.
						GAServiceManager.getInstance().setDispatchPeriod(iDispatchTime);
						tracker.sendView(activityName);
		        }
	        }
	}
	/**
	 * Reads the range back from the TextViews, not from the static strings, so a date just picked
	 * in DatePickerFragment is used at once. Called by the system and also directly after a delete
	 * or a date change.
	 */
	protected void onResume(){
	        super.onResume();  
	        String year1 = textYearBegin.getText().toString();
			String month1 = textMonthBegin.getText().toString();
			String day1 = textDayBegin.getText().toString();
			String year2 = textYearEnd.getText().toString();
			String month2 = textMonthEnd.getText().toString(); 
			String day2 = textDayEnd.getText().toString();
			try {
				// A query failure is only logged, so the list keeps whatever memoList held before.
				MyDB.queryMemo(activity, memoList, null, year1,month1,day1,year2,month2,day2);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        // Clears the adapter's pics collection, so pictures are loaded again for the new
	        // results.
	        mAdapter.pics.clear();
	        // The reloaded list may be longer: the next onScroll at its end grows the rows again.
	        mPrevTotalItemCount = 0;
	        mAdapter.notifyDataSetChanged();
	     
			mAdapter.notifyDataSetChanged();
	}
		
	public void onPause(){
	        super.onPause(); 
	        
	}
	
	public void onStop() {
	        super.onStop();
	        if(tracker != null){
	          	EasyTracker.getInstance().activityStop(this);
	        	// Setting this to null stops event sends from the click handlers while stopped;
	        	// onStart gets a new tracker.
	        	tracker = null;
	        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean loadMore = false;;
		
		// Fires when the last row is visible. The count check below makes sure one end-of-list
		// reach grows the list only once, since onScroll is called many times while scrolling.
		if(view.getAdapter() != null && ((firstVisibleItem + visibleItemCount) >= totalItemCount)) {
			if(totalItemCount != mPrevTotalItemCount) {
				mPrevTotalItemCount = totalItemCount;
				loadMore = true;
			}
		}
		
		if(loadMore) {
			// Grows the rows the adapter shows by one screenful. For example, with 8 visible rows,
			// counts goes from 8 to 16, capped at memoList.size(), so a 12-memo list stops at 12.
			mAdapter.counts += visibleItemCount;
			if(mAdapter.counts >= memoList.size()){
				mAdapter.counts = memoList.size();
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	 protected void onDestroy(){
	    	super.onDestroy();
	    	// Frees the drawables of the whole layout tree before the activity is gone, then nulls
	    	// the self-reference so the long-lived anonymous listeners no longer hold it.
	    	MyUtil.unbindDrawables( findViewById(R.id.layoutHistoryListActivity) );
	    	System.gc();
	    	activity = null;
	 }
	    
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	     	return true;
	 }
	
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
    	    // Items are matched by their shown title against string resources, not by item id.
    	    String title = item.getTitle().toString();
	    	if (title.equals(getString(R.string.util_share))) {
	    		if(tracker != null){
		    		tracker.sendEvent(activityName, "menuClick","Share", 1L);
		    	}
	    		View v = findViewById(R.id.layoutMemoList);
	    		// Shares a snapshot image of the memo list layout as it currently appears on
	    		// screen.
	    		String snapshotPath = MyUtil.doSnapshot(v);
	    		MyUtil.doShareWithPic(activity,snapshotPath);	
		    } else if (title.equals(getString(R.string.util_back))) {
		    	if(tracker != null){
		    		tracker.sendEvent(activityName, "buttonClick","Back", 1L);
		    	}
		    	this.finish();
		    } else {
		    	return super.onOptionsItemSelected(item);
		    }
    	
    	return super.onOptionsItemSelected(item);
 	}
//////////////////////////////////////////////////   Date Filter    /////////////////////////////////////////////////////////////

	
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	 
		 /**
		  * Reads the date from the static TextViews, not the static strings, so the picker opens
		  * at the date shown. Integer.valueOf throws if a view holds non-numeric text.
		  */
		 public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Start the picker at the date currently shown for the chosen end of the range
		        int year   ;
		        int month ;
		        int day ;
		        DatePickerDialog dialog;
		        
		        if(begin){
		        	
		        	begin_year = textYearBegin.getText().toString();
		        	begin_month = textMonthBegin.getText().toString();
		        	begin_day = textDayBegin.getText().toString();
		        	
		        	year =  Integer.valueOf(begin_year);
			        // DatePickerDialog months are zero-based, so the shown month "4" becomes 3
			        // here; onDateSet adds the one back.
			        month = Integer.valueOf(begin_month) - 1;
			        day =   Integer.valueOf(begin_day);
			        // Create a new instance of DatePickerDialog and return it
			        dialog  = new DatePickerDialog(getActivity(), this, year, month, day);
		        }
		        else{
		        	
		        	end_year = textYearEnd.getText().toString();
		        	end_month = textMonthEnd.getText().toString();
		        	end_day = textDayEnd.getText().toString();
		        	
		        	year =  Integer.valueOf(end_year);
			        month = Integer.valueOf(end_month) - 1;
			        day =   Integer.valueOf(end_day);
			        // Create a new instance of DatePickerDialog and return it
			        dialog  = new DatePickerDialog(getActivity(), this, year, month, day);
			        
		        }
		 
		        
		        return dialog;
		 }

		    /**
		     * Writes the picked date into one end's views, then copies all six views into the
		     * static strings and saves them. The end that was not picked is saved as well, so a
		     * partly saved filter gets completed.
		     */
		    public void onDateSet(DatePicker view, int year_, int month_,int day_) {

		        if(begin){
		        	textYearBegin.setText(String.valueOf(year_));
		        	// Converts the picker's zero-based month back to the one-based value shown; no
		        	// leading zero is added, which matches the default-date format in onCreate.
		        	textMonthBegin.setText(String.valueOf(month_+1));
		        	textDayBegin.setText(String.valueOf(day_));
		        }
		        else{
		        	textYearEnd.setText(String.valueOf(year_));
		        	textMonthEnd.setText(String.valueOf(month_+1));
		        	textDayEnd.setText(String.valueOf(day_));
		        }
		        
		        begin_year  = textYearBegin.getText().toString();
		        begin_month = textMonthBegin.getText().toString();
		        begin_day   = textDayBegin.getText().toString();
			    end_year    = textYearEnd.getText().toString();
			    end_month   = textMonthEnd.getText().toString();
			    end_day     = textDayEnd.getText().toString();
			    
		        SharedPreferences.Editor editor = mPrefs.edit();
        		editor.putString("begin_year", begin_year);
		        editor.putString("begin_month", begin_month); 
		        editor.putString("begin_day", begin_day); 
		        editor.putString("end_year", end_year); 
		        editor.putString("end_month", end_month); 
		        editor.putString("end_day", end_day); 
				// commit writes synchronously, so the prefs are stored before the list reloads.
				editor.commit();
				((MyMemoListActivity) getActivity()).onResume();
		    }
	}

	
	
//////////////////////////////////////////////////   Date Filter    /////////////////////////////////////////////////////////////	
	
	
}
