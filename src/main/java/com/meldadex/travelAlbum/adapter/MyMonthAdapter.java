/*
 * Uses MonthAdapter's calendar grid unchanged, overriding onDate with an empty body so day cells
 * get no extra binding.
 */
package com.meldadex.travelAlbum.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class MyMonthAdapter extends MonthAdapter {

	public MyMonthAdapter(Context c, int month, int year, DisplayMetrics metrics) {
		super(c, month, year, metrics);
		
	}
	
	@Override
	public void onDate(int[] date, int position, View item) {
		
	}
		
}
