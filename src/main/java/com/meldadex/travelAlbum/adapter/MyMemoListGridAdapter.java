/*
 * Lists memo dates as rows, each with a date label and a nested photo grid. For every row it
 * binds, getView queries the database for that row's date into a fresh list and wraps that list in
 * a new MyMemoGalleryAdapter, so a row's photos are reloaded each time it is bound. The public
 * counts field caps how many rows appear.
 */
package com.meldadex.travelAlbum.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.meldadex.travelAlbum.R;
import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.util.MyDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMemoListGridAdapter extends BaseAdapter {
	private ArrayList<PhotoMemo> memoList = new ArrayList<PhotoMemo>();
	private ArrayList<String> memoDateList = new ArrayList<String>();
	private LayoutInflater mInflater;
	private Context mContext;
	private static final int bitmapScale = 4;
	/**
	 * Number of rows to show. It starts at one, so only the first date appears until something
	 * outside this class raises it.
	 */
	public int counts = 1;
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Bitmap> pics = new HashMap<Integer, Bitmap>();
	static class ViewHolder {
		TextView textDate;
		GridView gridViewPhoto;
    }

	/**
	 * Keeps the caller's list rather than copying it, so the argument must be an ArrayList or the
	 * cast throws.
	 */
	public MyMemoListGridAdapter(Context context, List<String> memoDateList) {
		this.memoDateList.clear();
		this.memoDateList = (ArrayList<String>) memoDateList;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		// Row count comes from counts, cut to the list size so an empty or shorter list shows no
		// row past its end.
		return Math.min(counts, memoDateList.size());
	}

	@Override
	public Object getItem(int position) {
		return memoDateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String memoDate = memoDateList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_grid_item_memo, null);
			
			holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
			holder.gridViewPhoto = (GridView) convertView.findViewById(R.id.gridViewPhoto);
            
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// date
		holder.textDate.setText(memoDate);
		// gridView: a list of its own, as the grid's adapter keeps it
		memoList = new ArrayList<PhotoMemo>();
		// The Activity cast sits inside the try, so a non-Activity context or any query failure is
		// only printed. The grid then gets whatever the list holds, which may be nothing.
		try{MyDB.queryMemo((Activity) mContext, memoList,
				null, memoDate);}catch (Exception e) {e.printStackTrace();}
		// The nested adapter gets mContext, so it uses its own 64-entry bitmap cache unless this
		// adapter was built with a MyMemoGalleryActivity.
		MyMemoGalleryAdapter myMemoGalleryAdapter = new MyMemoGalleryAdapter(mContext, memoList);
		holder.gridViewPhoto.setAdapter(myMemoGalleryAdapter);
		
		convertView.setTag(holder);
		return convertView;
	}

	
}
