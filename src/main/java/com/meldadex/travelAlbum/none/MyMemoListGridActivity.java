/*
 * Lists the days that have photo memos within a chosen date range, and opens the map screen for a
 * tapped row. onCreate restores the range from shared preferences, or uses today's date, and
 * writes it into six static TextViews. The static DatePickerFragment starts from those texts,
 * writes the picked date back, saves all six parts and calls the activity's onResume. onResume
 * queries MyDB with the displayed range and rebuilds memoList. onScroll then raises the adapter's
 * counts whenever the user reaches the end of the list.
 */
package com.meldadex.travelAlbum.none;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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

import com.meldadex.travelAlbum.MyMemoMapActivity;
import com.meldadex.travelAlbum.R;
import com.meldadex.travelAlbum.adapter.MyMemoListGridAdapter;
import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.util.MyDB;
import com.meldadex.travelAlbum.util.MyUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class MyMemoListGridActivity extends FragmentActivity implements AbsListView.OnScrollListener {
	/**
	 * Dispatch period in seconds, passed to GAServiceManager in onStart.
	 */
	private final int iDispatchTime = 3; // 3 seconds
	private final double dSampleRate = 100;
	/**
	 * Non-null only between onStart and onStop, and only when analytics is enabled; the menu
	 * events and onStop check it before use.
	 */
	private Tracker tracker = null;
    private MyMemoListGridActivity activity = this;
    private String activityName = "";
    private ListView listView;         
    private MyMemoListGridAdapter mAdapter;
    /**
     * One entry per distinct day, each the first ten characters of a memo's date string; the
     * adapter holds this same list, so onResume refills it in place.
     */
    private ArrayList<String> memoList = new ArrayList<String>();
    private String limit = "100", fromScreen = "";
    /**
     * Total item count at the last growth step; onScroll ignores repeated calls with the same
     * total.
     */
    private int mPrevTotalItemCount;
    private LinearLayout layoutDateFilter;
    private TextView textDateFilter;
    /**
     * Static so that the static DatePickerFragment can save the range.
     */
    private static SharedPreferences mPrefs = null;
    // date filter
	private static Boolean begin = true;
	/**
	 * Range parts are kept as strings with no leading zero on month or day, for example "7" rather
	 * than "07", and are saved under the same key names.
	 */
	private static String begin_year = "", begin_month = "", begin_day = "",
			      end_year = "", end_month = "", end_day = "";
	/**
	 * Static so that the nested fragment can reach them; onResume reads these texts, not the
	 * string fields, to build its query.
	 */
	private static TextView textYearBegin, textMonthBegin, textDayBegin,
	                         textYearEnd, textMonthEnd, textDayEnd;		

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_memo_list_grid_activity);
        activityName = getComponentName().getClassName();
        // The preference file name comes from a string resource, and DatePickerFragment writes the
        // range to the same file.
        mPrefs = activity.getSharedPreferences(
    	    	    	    	    activity.getString(R.string.app_name_pref), Context.MODE_PRIVATE);   
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Stays "" when the intent carries no extras.
			fromScreen = bundle.getString("FROM");
		}
        mAdapter = new MyMemoListGridAdapter(activity, memoList);
        listView = (ListView)findViewById(R.id.listViewHistoryMemo);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Bundle bundle = new Bundle();
		        // The row position is the only value passed to MyMemoMapActivity.
		        bundle.putInt("POSITION", position);
		        Intent intent = new Intent();
		        intent.putExtras(bundle);
		        intent.setClass(getApplicationContext(), MyMemoMapActivity.class);
		        startActivity(intent);				
			}
        }); 
		textDateFilter = (TextView)findViewById(R.id.buttonMemoFilter);
		layoutDateFilter = (LinearLayout)findViewById(R.id.layoutDateFilter);
		textYearBegin = (TextView)findViewById(R.id.textYearBegin);
		textMonthBegin = (TextView)findViewById(R.id.textMonthBegin);
		textDayBegin = (TextView)findViewById(R.id.textDayBegin);
		textYearEnd = (TextView)findViewById(R.id.textYearEnd);
		textMonthEnd = (TextView)findViewById(R.id.textMonthEnd);
		textDayEnd = (TextView)findViewById(R.id.textDayEnd);
		textDateFilter.setVisibility(TextView.VISIBLE);
		textDateFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap toggles the filter panel. The keyboard is hidden only when the panel
				// collapses.
				if (layoutDateFilter.getVisibility() != View.VISIBLE) {
					layoutDateFilter.setVisibility(LinearLayout.VISIBLE);
                } else {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    layoutDateFilter.setVisibility(LinearLayout.GONE);
                }
			}
		});
    	begin_year = mPrefs.getString("begin_year", "");
    	begin_month = mPrefs.getString("begin_month", "");
    	begin_day = mPrefs.getString("begin_day", "");
    	end_year = mPrefs.getString("end_year", "");
    	end_month = mPrefs.getString("end_month", "");
    	end_day = mPrefs.getString("end_day", "");
		// Only the begin parts are checked; when they are all present, the saved end parts are
		// shown as they are.
		if ("".equals(begin_year) || ("".equals(begin_month)) || ("".equals(begin_day))) {
    		// The year is read from characters 0–4, the month from 5–7 and the day from 8–10, so
    		// the format resource must put them there.
    		String date = DateFormat.format(
    				getString(R.string.map_date_format_1),new Date().getTime()).toString();    		
    		begin_year = date.substring(0, 4);
    		// A leading zero is dropped, so "07" becomes "7" and "12" stays "12"; this matches the
    		// form onDateSet writes with String.valueOf.
    		begin_month = date.substring(5,7).substring(0,1).equals("0") ?
    				      date.substring(6,7) : date.substring(5, 7);
    		begin_day = date.substring(8,10).substring(0,1).equals("0") ?
    				      date.substring(9,10) : date.substring(8, 10);
    		// A fresh range starts and ends today and is saved only once a date is picked.
    		end_year = begin_year;
    		end_month = begin_month;
    		end_day = begin_day;
    		
    		textYearBegin.setText(begin_year);
    		textMonthBegin.setText(begin_month);
    		textDayBegin.setText(begin_day);
    		textYearEnd.setText(begin_year);
    		textMonthEnd.setText(begin_month);
    		textDayEnd.setText(begin_day);        		
    	} else {
    		textYearBegin.setText(begin_year);
    		textMonthBegin.setText(begin_month);
    		textDayBegin.setText(begin_day);
    		textYearEnd.setText(end_year);
    		textMonthEnd.setText(end_month);
    		textDayEnd.setText(end_day);
    	}
        LinearLayout layoutDateBegin = (LinearLayout)findViewById(R.id.layoutDateBegin);
        layoutDateBegin.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Set before showing, so that onCreateDialog and onDateSet both use the begin
				// TextViews.
				begin = true;
				DatePickerFragment newFragment = new DatePickerFragment();
			    newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});
        LinearLayout layoutDateEnd = (LinearLayout)findViewById(R.id.layoutDateEnd); 
        layoutDateEnd.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				begin = false;
				DatePickerFragment newFragment = new DatePickerFragment();
			    newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});
        // back button
        findViewById(R.id.layoutBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			finish();
			}
		});
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
    }
    
	/**
	 * Holds no state of its own; every value goes through the outer class's static fields.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		/**
		 * The picker opens on the displayed date. DatePickerDialog months are zero-based, so a
		 * text of "7" is passed as 6.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the currently shown date as the default date in the picker
			if (begin) {
				begin_year = textYearBegin.getText().toString();
				begin_month = textMonthBegin.getText().toString();
				begin_day = textDayBegin.getText().toString();
				
				// Create a new instance of DatePickerDialog and return it
				return new DatePickerDialog(getActivity(), this,
						Integer.valueOf(begin_year),
						Integer.valueOf(begin_month) - 1,
						Integer.valueOf(begin_day));
			} else {
				end_year = textYearEnd.getText().toString();
				end_month = textMonthEnd.getText().toString();
				end_day = textDayEnd.getText().toString();
				// Create a new instance of DatePickerDialog and return it
				return new DatePickerDialog(getActivity(), this,
						Integer.valueOf(end_year),
						Integer.valueOf(end_month) - 1,
						Integer.valueOf(end_day));
			}
		}

		/**
		 * The month arrives zero-based, so 6 is shown as "7".
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			if (begin) {
				textYearBegin.setText(String.valueOf(year));
				textMonthBegin.setText(String.valueOf(month + 1));
				textDayBegin.setText(String.valueOf(day));
			} else {
				textYearEnd.setText(String.valueOf(year));
				textMonthEnd.setText(String.valueOf(month + 1));
				textDayEnd.setText(String.valueOf(day));
			}
			
			// Both ends are re-read, so that the end left untouched is saved with its displayed
			// value too.
			begin_year = textYearBegin.getText().toString();
			begin_month = textMonthBegin.getText().toString();
			begin_day = textDayBegin.getText().toString();
			end_year = textYearEnd.getText().toString();
			end_month = textMonthEnd.getText().toString();
			end_day = textDayEnd.getText().toString();
			// save the information to preference
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("begin_year", begin_year);
			editor.putString("begin_month", begin_month);
			editor.putString("begin_day", begin_day);
			editor.putString("end_year", end_year);
			editor.putString("end_month", end_month);
			editor.putString("end_day", end_day);
			// commit writes the values before the activity's onResume is called directly to
			// requery with the new range.
			editor.commit();
	        ((MyMemoListGridActivity) getActivity()).onResume();
		}

	}    
    
	@Override
	public void onStart() {
        super.onStart();
      	// some setting from preferences
        mPrefs = activity.getSharedPreferences(
        										activity.getString(R.string.app_name_pref), Context.MODE_PRIVATE);  
        // google analytics
        if (!mPrefs.getString("googleAnalytics", "yes").equals("no")) {
	    	// Analytics runs unless the "googleAnalytics" preference is exactly "no"; a missing
	    	// key counts as "yes".
	    	EasyTracker.getInstance().activityStart(activity); 
	    	tracker = EasyTracker.getTracker();
	    	if (tracker != null) {
	    		tracker.setSampleRate(dSampleRate);
	    		GAServiceManager.getInstance().setDispatchPeriod(iDispatchTime);
	    		tracker.sendView(activityName);            	
	    	}
        }
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // The query uses what the TextViews show, which onCreate and onDateSet keep in step with
        // the saved range.
        String stringYearBegin = textYearBegin.getText().toString();
        String stringMonthBegin = textMonthBegin.getText().toString();
        String stringDayBegin = textDayBegin.getText().toString();
        String stringYearEnd = textYearEnd.getText().toString();
        String stringMonthEnd = textMonthEnd.getText().toString();
        String stringDayEnd = textDayEnd.getText().toString();
        try {
        	// Fills memoList for the adapter with each date of the range's memos, newest first. On
        	// failure the error is only logged, and the list keeps its previous contents.
        	ArrayList<PhotoMemo> rangeList = new ArrayList<PhotoMemo>();
        	MyDB.queryMemo(activity, rangeList, null, stringYearBegin, stringMonthBegin, stringDayBegin,
        			stringYearEnd, stringMonthEnd, stringDayEnd);
        	memoList.clear();
        	for (PhotoMemo memo : rangeList) {
        		// Memos from the same day collapse into one row, because only the date part is
        		// kept and contains skips repeats. Each new day goes in at index 0, which reverses
        		// the order the query returned.
        		String date = memo.getDateString().substring(0, 10);
        		if (!memoList.contains(date)) memoList.add(0, date);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}            	
        // The reloaded list may be longer: the next onScroll at its end grows the rows again.
        mPrevTotalItemCount = 0;
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops only the tracking that onStart started.
        if (tracker != null) {
        	EasyTracker.getInstance().activityStop(this);  
        	tracker = null;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drawables of the whole layout tree before the activity is gone.
        MyUtil.unbindDrawables(findViewById(R.id.layoutHistoryListActivity));    
    	System.gc();
    	activity = null;
    }
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (view.getAdapter() == null)
			return;
		
		// Growth happens only once the last item is visible.
		if (firstVisibleItem + visibleItemCount < totalItemCount)
			return;
		// A total equal to the last one means this size has already been grown for, so sitting at
		// the end does not raise counts again.
		if (totalItemCount == mPrevTotalItemCount) 
			return;
		
		mPrevTotalItemCount = totalItemCount;
		// Example: 8 rows visible at the end of an 8-row list with 12 days in memoList gives
		// counts 8 + 8 = 16, which is then capped to 12.
		mAdapter.counts += visibleItemCount;
		if (mAdapter.counts >= memoList.size())
			mAdapter.counts = memoList.size();
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added here; onOptionsItemSelected matches any items it gets by their title
        // text.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)  {  
    	// Items are told apart by their titles compared with string resources, so a renamed
    	// resource changes which branch runs.
    	String title = item.getTitle().toString();
        if (title.equals(getString(R.string.util_share))) {
        	if (tracker != null) {
        		tracker.sendEvent(activityName, "menuClick", "Share", 1L);
        	}
        	
        	View v = findViewById(R.id.layoutMemoList);
            // The memo list layout is captured to an image, and the path of that image is handed
            // to the share call.
            String snapshotPath = MyUtil.doSnapshot(v);
			MyUtil.doShareWithPic(activity, snapshotPath);
        } else if (title.equals(getString(R.string.util_back))) {
        	if (tracker != null) {
        		tracker.sendEvent(activityName, "buttonClick", "Back", 1L);
        	}   
        	finish();
        } 
    	// Super is called for every item, including after Back has called finish.
    	return super.onOptionsItemSelected(item);
    } 
      
}
