/*
 * Shows a grid of photo memos for a date range kept in shared preferences, and opens a memo on the
 * map screen when it is tapped. onResume reads the six stored date parts, shows the begin date in
 * the title and passes the memo list the adapter was built with to MyDB.queryMemo before redrawing
 * the grid. The date picker fragment writes a new range back to preferences through the static
 * fields and then calls onResume on the activity to reload. A kilobyte-sized LruCache, a set of
 * soft references to removed bitmaps and a pause flag guarded by mPauseWorkLock are public so
 * other objects can reach them.
 */
package com.meldadex.travelAlbum;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldadex.travelAlbum.adapter.MyMemoGalleryAdapter;
import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.util.MyDB;
import com.meldadex.travelAlbum.util.MyUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;

public class MyMemoGalleryActivity extends FragmentActivity implements AbsListView.OnScrollListener{
	private Tracker tracker = null;
	private final int iDispatchTime = 3;
	private final double dSampleRate = 100.0;

	private MyMemoGalleryActivity activity = this;
	private String activityName = "";

	/**
	 * Static so the inner DatePickerFragment and later lifecycle calls reach the same preferences
	 * object; onStart assigns it again.
	 */
	private static SharedPreferences mPrefs = null;
	private MyMemoGalleryAdapter mAdapter;
	private ArrayList<PhotoMemo> memoList = new ArrayList<PhotoMemo>();
	private GridView gridView;
	/**
	 * Passed as a string to MyDB.queryMemo on every reload.
	 */
	private String limit = "100";
	private String fromScreen = "";
	private LinearLayout layoutDateFilter;
	private static TextView textYearBegin;
	private static TextView textMonthBegin;
	private static TextView textDayBegin;
	private static TextView textYearEnd;
	private static TextView textMonthEnd;
	private static TextView textDayEnd;
	/**
	 * Chooses which set of date fields the picker reads and writes: true for the begin date, false
	 * for the end date.
	 */
	private static Boolean begin = true;
	private static String begin_year = "";
	private static String begin_month = "";
	private static String begin_day = "";
	private static String end_year = "";
	private static String end_month = "";
	private static String end_day = "";
	public LruCache<String, Bitmap> mMemoryCache;
	public HashSet<SoftReference<Bitmap>> mReusableBitmaps;
	public boolean mPauseWork = false;
    public final Object mPauseWorkLock = new Object();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_memo_gallery_activity);
		
		activityName = getComponentName().getClassName();
		// MODE_PRIVATE opens a preferences file private to this app. mPrefs is static so the date picker
		// fragment can write to it.
		mPrefs = activity.getSharedPreferences(activity.getString(R.string.app_name_pref), MODE_PRIVATE);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			fromScreen = bundle.getString("FROM");
		}
		
        mReusableBitmaps = new HashSet<SoftReference<Bitmap>>();
        
		// maxMemory is in bytes, so dividing by 1024 gives kilobytes, the same unit sizeOf
		// returns; for a 64 MB heap this gives 65536 KB and a cache of 8192 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    // Use 1/8th of the available memory for this memory cache.
	    final int cacheSize = maxMemory / 8;
	    mMemoryCache = new  LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
	            // number of items.
	            return bitmap.getByteCount()/1024;
			}

			// Keep removed bitmaps as soft references for possible reuse
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Runs whenever an entry is evicted or replaced; a soft reference lets the garbage
                // collector reclaim the bitmap under memory pressure while it can still be found
                // in mReusableBitmaps.
                mReusableBitmaps.add
                        (new SoftReference<Bitmap>(oldValue));
            }
	    };

		// The adapter holds memoList itself, so onResume only needs notifyDataSetChanged after the
		// query to show new rows.
		mAdapter = new MyMemoGalleryAdapter(activity, memoList);
		
		gridView = (GridView)findViewById(R.id.gridview);
		gridView.setAdapter(mAdapter);
		gridView.setOnScrollListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				MyUtil.doVibrator(activity);
				// The position goes both into the intent extras and into the CURRENT_POSITION
				// preference; commit writes synchronously before the map activity starts.
				Bundle bundle = new Bundle();
				bundle.putInt("POSITION", position);
				if(mPrefs != null){
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putInt("CURRENT_POSITION", position);
					editor.commit();
				}
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(), MyMemoMapActivity.class);
				startActivity(intent);
			}
		});
		
		// Pause bitmap loading while the grid view is flinging.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // mPauseWork == true, not need to load bitmap.
                	synchronized (mPauseWorkLock) {
                    	mPauseWork = true;
                    	if (!mPauseWork) {
                            mPauseWorkLock.notifyAll();
                        }
                    }
                } else {
                	// Clearing the flag and calling notifyAll wakes any thread waiting on
                	// mPauseWorkLock once the grid stops flinging or scrolls normally.
                	synchronized (mPauseWorkLock) {
                    	mPauseWork = false;
                    	if (!mPauseWork) {
                            mPauseWorkLock.notifyAll();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
		
		layoutDateFilter = (LinearLayout)findViewById(R.id.layoutDateFilter);
		// The date filter row starts hidden; the range comes from the stored preferences instead.
		layoutDateFilter.setVisibility(View.GONE);
		
		// Register OnClickedListener for Button
		findViewById(R.id.textShare).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(tracker != null){
					tracker.sendEvent(activityName, 
							"button-Click", 
							"Share-photo-gallery", 
							(long)1);
				}
				MyUtil.doVibrator(activity);
				View view = findViewById(R.id.layoutGalleryActivity);
				// Captures the gallery layout into a temporary image file and shares that file's
				// path.
				String filePath = MyUtil.doSnapshotForTemp(view);
				MyUtil.doShareWithPic(activity, filePath);
			}
		});
		findViewById(R.id.layoutBack).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void onStart(){
		super.onStart();
		
		// Google Analytics Starting
		mPrefs = activity.getSharedPreferences(activity.getString(R.string.app_name_pref), MODE_PRIVATE);
		// Analytics run unless the stored value is exactly "no"; a missing key defaults to "yes",
		// so tracking is on by default.
		if(!mPrefs.getString("googleAnalytics", "yes").equals("no")){
			EasyTracker.getInstance().activityStart(activity);
			tracker = EasyTracker.getTracker();
			if(tracker != null){
				tracker.setSampleRate(dSampleRate);
				// Sets how often queued hits are dispatched; the sample rate of 100.0 keeps every
				// hit.
				GAServiceManager.getInstance().setDispatchPeriod(iDispatchTime);
				tracker.sendView(activityName);
			}
		}
	}
	
	protected void onResume(){
		super.onResume();

		// Each part is read as stored, without zero padding, for example "3" for March.
		begin_year = mPrefs.getString("begin_year", "");
		begin_month = mPrefs.getString("begin_month", "");
		begin_day = mPrefs.getString("begin_day", "");
		end_year = mPrefs.getString("end_year", "");
		end_month = mPrefs.getString("end_month", "");
		end_day = mPrefs.getString("end_day", "");
		
		String begin_month_new = begin_month;
		String begin_day_new = begin_day;
		// Pads single-digit month and day to two digits for the title, so year "2020", month "3",
		// day "7" shows as 2020-03-07 while month "12" stays unchanged.
		if(Integer.valueOf(begin_month)<10) begin_month_new = "0" + begin_month;
		if(Integer.valueOf(begin_day)<10) begin_day_new = "0" + begin_day;
		((TextView)findViewById(R.id.textTitleDate)).setText(begin_year + "-" + begin_month_new + "-" + begin_day_new);
		
		// Request memo list
		try {
			// Exceptions from the query are only printed, and the adapter is still notified with
			// whatever memoList then holds.
			MyDB.queryMemo(activity, memoList, limit, 
					begin_year, begin_month, begin_day, 
					end_year, end_month, end_day);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void onStop(){
		super.onStop();
		// activityStop runs only when onStart obtained a tracker, and clearing the tracker stops
		// the click handlers from sending events after the activity stops.
		if(tracker != null){
			EasyTracker.getInstance().activityStop(this);
			tracker = null;
		}
	}
	
	@Override 
	protected void onDestroy(){
		super.onDestroy();
		MyUtil.unbindDrawables(findViewById(R.id.layoutHistoryListActivity));
        System.gc();
        // Drops the self-reference held in the field.
        activity = null;
	}

	// Implement the OnScrollListener
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	// Create the Activity Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return true;
	}

	// Handle the Selected Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		// Menu items are matched by title text against string resources rather than by item id.
		if(title.equals(getString(R.string.util_share))){
			if(tracker != null){
				tracker.sendEvent(activityName, "menuClick", "Share", (long)1);
			}
			View v = findViewById(R.id.layoutMemoList);
			// Captures the memo list layout with doSnapshot, unlike the share button, which uses
			// the gallery layout and doSnapshotForTemp.
			String snapshotPath = MyUtil.doSnapshot(v);
			MyUtil.doShareWithPic(activity, snapshotPath);
		} else if(title.equals(getString(R.string.util_back))){
			if(tracker != null){
				tracker.sendEvent(activityName, "buttonClick", "Back", (long)1);
			}
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("ValidFragment")
	public class DatePickerFragment extends DialogFragment
	                            implements DatePickerDialog.OnDateSetListener {

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the dates shown in the filter fields as the defaults in the picker
	    	DatePickerDialog datepicker;
	    	// The text fields hold months from 1 to 12, while DatePickerDialog counts months from
	    	// 0, so a stored "7" (July) opens the picker at month 6.
	    	if(begin){
		    	begin_year = textYearBegin.getText().toString();
		    	begin_month = textMonthBegin.getText().toString();
		    	begin_day = textDayBegin.getText().toString();
		    	datepicker = new DatePickerDialog(getActivity(), this, Integer.valueOf(begin_year),  Integer.valueOf(begin_month)-1, Integer.valueOf(begin_day));
	    	} else {
		    	end_year = textYearEnd.getText().toString();
		    	end_month = textMonthEnd.getText().toString();
		    	end_day = textDayEnd.getText().toString();
		    	datepicker = new DatePickerDialog(getActivity(), this, Integer.valueOf(end_year),  Integer.valueOf(end_month)-1, Integer.valueOf(end_day));
	    	}
	        // Integer.valueOf throws if a field holds no number.
	        return datepicker;
	    }

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The picker returns a month from 0 to 11, so adding 1 turns 6 back into "7" for the
			// field.
			if(begin){
				textYearBegin.setText(String.valueOf(year));
				textMonthBegin.setText(String.valueOf(month+1));
				textDayBegin.setText(String.valueOf(day));
			}else{
				textYearEnd.setText(String.valueOf(year));
				textMonthEnd.setText(String.valueOf(month+1));
				textDayEnd.setText(String.valueOf(day));
			}
	    	
			// Reads all six fields again, not just the edited set, so the begin and end dates are
			// both saved together.
			begin_year = textYearBegin.getText().toString();
	    	begin_month = textMonthBegin.getText().toString();
	    	begin_day = textDayBegin.getText().toString();
	    	end_year = textYearEnd.getText().toString();
	    	end_month = textMonthEnd.getText().toString();
	    	end_day = textDayEnd.getText().toString();

	    	SharedPreferences.Editor editor = mPrefs.edit();
	    	editor.putString("begin_year", begin_year);
	    	editor.putString("begin_month", begin_month);
	    	editor.putString("begin_day", begin_day);
	    	editor.putString("end_year", end_year);
	    	editor.putString("end_month", end_month);
	    	editor.putString("end_day", end_day);
	    	// commit writes synchronously, so the onResume call below reads the new values when it
	    	// queries preferences.
	    	editor.commit();
	    	// Calls the activity's onResume directly to reload the title and memo list for the new
	    	// range, without a lifecycle change.
	    	activity.onResume();
		}
	}
}
