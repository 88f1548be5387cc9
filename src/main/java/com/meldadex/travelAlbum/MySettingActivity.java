/*
 * Lets the user set the storage location and the photo size from a two-row list. Tapping a row
 * opens a dialog of choices, and the index picked is saved as an int preference before the list
 * redraws. MyMapActivityV2 reads these ints to pick the photo folder and the scaling size.
 * Analytics starts in onStart only when googleAnalytics is not "no" and stops in onStop.
 */
package com.meldadex.travelAlbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldadex.travelAlbum.adapter.MySettingAdapter;
import com.meldadex.travelAlbum.util.MyUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

/**
 * Settings list: row 0 picks the storage location (pathMode 0/1), row 1 the image size
 * (photoSizeMode 0/1/2). MySettingAdapter reads mPrefs to describe the current values.
 */
public class MySettingActivity extends Activity {

	// Google Analytics
	private Tracker tracker = null;
	/**
	 * Dispatch period and sample rate applied to analytics in onStart.
	 */
	private final int iDispatchTime = 3;
	private final double dSampleRate = 100;

	private MySettingActivity activity = this;
	private String activityName = "";

	/** Read by MySettingAdapter, so it must be set before the adapter is made. */
	public SharedPreferences mPrefs = null;
	private MySettingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_activity);
		activityName = this.getComponentName().getClassName();
		// Must come before the adapter on the next line, because the adapter reads mPrefs.
		mPrefs = getSharedPreferences(getString(R.string.app_name_pref), MODE_PRIVATE);

		adapter = new MySettingAdapter(this);
		ListView listView = (ListView) findViewById(R.id.listViewSetting);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				MyUtil.doVibrator(activity);
				// Taps on rows past position 1 do nothing. The order of the items is the stored
				// index: 0 internal, 1 external.
				if (position == 0) {
					choose(R.string.storage_location, "pathMode", new String[] {
							getString(R.string.setting_internal),
							getString(R.string.setting_external) });
				} else if (position == 1) {
					// Index 0 profile, 1 average, 2 large, which MyMapActivityV2 maps to 640, 1024
					// and 1600 px.
					choose(R.string.image_size, "photoSizeMode", new String[] {
							getString(R.string.setting_size_profile),
							getString(R.string.setting_size_average),
							getString(R.string.setting_size_large) });
				}
			}
		});

		findViewById(R.id.layoutBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUtil.doVibrator(activity);
				finish();
			}
		});
	}

	/** Stores the chosen item's index under key and refreshes the rows. */
	private void choose(int titleId, final String key, String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(titleId));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (tracker != null) {
					// The event label joins key and index, for example "photoSizeMode-2".
					tracker.sendEvent(activityName, "buttonClick", key + "-" + which, (long) 1);
				}
				// commit writes before returning, and notifyDataSetChanged makes the adapter
				// redraw its rows from mPrefs with the new value.
				mPrefs.edit().putInt(key, which).commit();
				adapter.notifyDataSetChanged();
			}
		});
		builder.create().show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Google analytics, unless turned off in the preferences.
		if (!mPrefs.getString("googleAnalytics", "yes").equals("no")) {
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
	public void onStop() {
		super.onStop();
		// Stops tracking only if onStart started it.
		if (tracker != null) {
			EasyTracker.getInstance().activityStop(this);
			tracker = null;
		}
	}
}
