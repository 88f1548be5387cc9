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

import java.util.ArrayList;

/**
 * Full photo of one memo. POSITION indexes the memos of the begin_/end_ date range, queried as
 * MyMemoMapActivity does, so both screens agree on the order.
 */
public class MyMemoPhotoActivity extends Activity {

	private ArrayList<PhotoMemo> memoList = new ArrayList<PhotoMemo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_memo_photo_activity);
		SharedPreferences mPrefs = getSharedPreferences(getString(R.string.app_name_pref), MODE_PRIVATE);

		findViewById(R.id.layoutBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		int position = getIntent().getExtras().getInt("POSITION");
		try {
			MyDB.queryMemo(this, memoList, "100",
					mPrefs.getString("begin_year", ""), mPrefs.getString("begin_month", ""),
					mPrefs.getString("begin_day", ""), mPrefs.getString("end_year", ""),
					mPrefs.getString("end_month", ""), mPrefs.getString("end_day", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// No range saved yet (a screen showing its default range): nothing to show.
		if (position >= memoList.size()) return;
		PhotoMemo memo = memoList.get(position);
		((TouchImageView) findViewById(R.id.imgPhoto))
				.setImageBitmap(MyUtil.decodeFile(memo.getOriginal_Path(), 1));
		((TextView) findViewById(R.id.textMemoDate)).setText(memo.getDateString());
		((TextView) findViewById(R.id.textGeoLocation)).setText(memo.getCountry());
	}
}
