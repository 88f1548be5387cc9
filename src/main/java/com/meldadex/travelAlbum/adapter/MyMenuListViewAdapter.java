/*
 * Supplies the side menu's eight text rows, built once in the constructor from string resources,
 * and pairs each row with an icon. getView picks the icon by comparing the row text with each menu
 * string in turn, so the icon follows the text, not the position. The context must be a
 * MyMemoCalendarActivity, because the constructor casts it.
 */
package com.meldadex.travelAlbum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldadex.travelAlbum.MyMemoCalendarActivity;
import com.meldadex.travelAlbum.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MyMenuListViewAdapter extends BaseAdapter {
	private ArrayList<String> arrayList = new ArrayList<String>();
	private LayoutInflater mInflater;
	private MyMemoCalendarActivity mContext;
	
	static class ViewHolder {
		TextView textItem;
		TextView textImage;
    }

	public MyMenuListViewAdapter(Context context) {
		mContext = (MyMemoCalendarActivity) context;
		mInflater = LayoutInflater.from(context);
		
		// This array fixes the row order, and the positions that getItem and getItemId take index
		// into it.
		String[] menudata = { 
				  mContext.getString(R.string.menu_about),
				  mContext.getString(R.string.menu_help),
				  mContext.getString(R.string.menu_more_free_app),
				  mContext.getString(R.string.menu_rate_review),
				  mContext.getString(R.string.menu_recommend),
				  mContext.getString(R.string.main_setting),
				  mContext.getString(R.string.menu_suggest),
				  mContext.getString(R.string.menu_google_map)
		};
		arrayList.addAll(Arrays.asList(menudata));	
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String menuItem = arrayList.get(position);
		ViewHolder holder;
		// A new row is tagged only at the end of getView, so the holder is attached before the
		// view can come back as convertView.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_slide_menu,null);
			holder = new ViewHolder();
			holder.textItem = (TextView) convertView.findViewById(R.id.textItem);
			holder.textImage = (TextView) convertView.findViewById(R.id.textImage);
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.textItem.setText(menuItem);
		
		// Each test re-reads the string resource and the first match wins, so if two menu strings
		// had the same text, both rows would get the earlier branch's icon. Text matching no
		// branch keeps whatever background a recycled view already had.
		if (menuItem.equals(mContext.getString(R.string.menu_about))) {
			holder.textImage.setBackgroundResource(R.drawable.app_icon);
		}else if (menuItem.equals(mContext.getString(R.string.menu_help))) {
			holder.textImage.setBackgroundResource(R.drawable.ic_menu_help);
		}else if (menuItem.equals(mContext.getString(R.string.menu_more_free_app))) {
			holder.textImage.setBackgroundResource(R.drawable.ic_menu_find_holo_dark);
		}else if (menuItem.equals(mContext.getString(R.string.main_setting))) {
			holder.textImage.setBackgroundResource(R.drawable.ic_sysbar_quicksettings);
		}else if (menuItem.equals(mContext.getString(R.string.menu_rate_review))) {
			holder.textImage.setBackgroundResource(R.drawable.ic_menu_sort_by_size);
		}else if (menuItem.equals(mContext.getString(R.string.menu_recommend))) {
			holder.textImage.setBackgroundResource(R.drawable.ic_menu_allfriends);
		}else if (menuItem.equals(mContext.getString(R.string.menu_suggest))) {
			holder.textImage.setBackgroundResource(R.drawable.ic_menu_copy_holo_light);
		}else if (menuItem.equals(mContext.getString(R.string.menu_google_map))) {
			holder.textImage.setBackgroundResource(R.drawable.ic_menu_mapmode);
		}

		// This call also covers recycled views, which already carry the same holder.
		convertView.setTag(holder);
		return convertView;
	}

}
