/*
 * Supplies a view pager with one page per memo held by the hosting map activity. It reads the
 * activity's list again on every call, so the page count and each page's content follow the list's
 * current state.
 */
package com.meldadex.travelAlbum.adapter.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meldadex.travelAlbum.MyMemoMapActivity;
import com.meldadex.travelAlbum.fragment.MemoViewPagerFragment;

/**
 * One page per entry of the activity's memo list.
 */
public class MyMemoViewPagerAdapter extends FragmentPagerAdapter {
	MyMemoMapActivity activity;

	public MyMemoViewPagerAdapter(FragmentManager fm, Context context) {
		super(fm);

		// The context passed in must be a MyMemoMapActivity; any other context makes this cast
		// throw.
		this.activity = (MyMemoMapActivity) context;
	}

	@Override
	public Fragment getItem(int position) {
		String photoPath = activity.getMemoList().get(position).getOriginal_Path();
		// Every page receives the total memo count as text, e.g. "5" for a five-entry list.
		String memoSize = "" + activity.getMemoList().size();
		String memoDate = activity.getMemoList().get(position).getDateString();
		String memoAddress = activity.getMemoList().get(position).getCountry();

		return MemoViewPagerFragment.create(position, photoPath, memoSize,
				memoDate, memoAddress, activity);

	}

	public int getCount() {
		return activity.getMemoList().size();

	}

}
