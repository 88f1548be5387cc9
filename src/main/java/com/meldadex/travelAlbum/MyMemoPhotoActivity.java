package com.meldadex.travelAlbum;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldadex.travelAlbum.imageView.TouchImageView;
import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.util.MyDB;
import com.meldadex.travelAlbum.util.MyUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

/**
 * Full photo of one memo. POSITION indexes the memos of the begin_/end_ date range, queried as
 * MyMemoMapActivity does, so both screens agree on the order.
 */
public class MyMemoPhotoActivity extends Activity {

	// Google Analytics
	private Tracker tracker = null;
	private final int iDispatchTime = 3;
	private final double dSampleRate = 100;

	private MyMemoPhotoActivity activity = this;
	private String activityName = "";
	private SharedPreferences mPrefs = null;
	private ArrayList<PhotoMemo> memoList = new ArrayList<PhotoMemo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_memo_photo_activity);
		activityName = this.getComponentName().getClassName();
		mPrefs = getSharedPreferences(getString(R.string.app_name_pref), 0);

		findViewById(R.id.layoutBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUtil.doVibrator(activity);
				finish();
			}
		});

		int position = getIntent().getExtras().getInt("POSITION");
		try {
			MyDB.queryMemo(activity, memoList, "100",
					mPrefs.getString("begin_year", ""), mPrefs.getString("begin_month", ""),
					mPrefs.getString("begin_day", ""), mPrefs.getString("end_year", ""),
					mPrefs.getString("end_month", ""), mPrefs.getString("end_day", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nothing to show for a position outside the list.
		if (position < 0 || position >= memoList.size()) return;

		PhotoMemo memo = memoList.get(position);
		((TouchImageView) findViewById(R.id.imgPhoto))
				.setImageBitmap(MyUtil.decodeFile(memo.getOriginal_Path(), 1));
		((TextView) findViewById(R.id.textMemoDate)).setText(memo.getDateString());
		((TextView) findViewById(R.id.textGeoLocation)).setText(memo.getCountry());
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
		if (tracker != null) {
			EasyTracker.getInstance().activityStop(this);
			tracker = null;
		}
	}
}
