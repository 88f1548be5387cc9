/*
 * Shows the settings screen's two rows, storage location and image size, each with a description
 * worked out from the activity's preferences. The context must be a MySettingActivity, because the
 * constructor casts to it and getView reads its mPrefs field. Descriptions are recomputed on every
 * bind, so a changed preference shows once the list redraws.
 */
package com.meldadex.travelAlbum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldadex.travelAlbum.MySettingActivity;
import com.meldadex.travelAlbum.R;
import com.meldadex.travelAlbum.util.MyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MySettingAdapter extends BaseAdapter {
	private ArrayList<String> arrayList = new ArrayList<String>();
	private ArrayList<String> descList = new ArrayList<String>();
	private LayoutInflater mInflater;
	private MySettingActivity mContext;
	
	static class ViewHolder {
		TextView textItem;
		TextView textItemDesc;
    }

	public MySettingAdapter(Context context) {
		mContext = (MySettingActivity) context;
		mInflater = LayoutInflater.from(context);
		
		// This array fixes the row order, and the positions that getItem and getItemId take index
		// into it. The row titles are also the keys getView compares against to choose which
		// description to build.
		String[] listItem = { 
				  mContext.getString(R.string.storage_location),
				  mContext.getString(R.string.image_size),
		};
		
		String[] listDesc = { 
				  mContext.getString(R.string.storage_location),
				  mContext.getString(R.string.image_size),
		};
		arrayList.addAll(Arrays.asList(listItem));	
		descList.addAll(Arrays.asList(listDesc));	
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
		String item = arrayList.get(position); //Title
		ViewHolder holder;
		// A new row gets its tag only at the end of getView, before it can be handed back as
		// convertView.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_setting,null);
			holder = new ViewHolder();
			holder.textItem = (TextView) convertView.findViewById(R.id.textItem);
			holder.textItemDesc = (TextView) convertView.findViewById(R.id.textItemDesc);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.textItem.setText(item);//Display title
		
		// pathMode defaults to 0, which shows the internal path. Mode 1 shows the second location
		// if one was found, otherwise falls back to internal. With no storage found the row says so.
		// Any other value leaves a recycled row's old description in place.
		if (item.equals(mContext.getString(R.string.storage_location))) {
			// path2 is looked up only when a first storage directory exists, because it is derived
			// from path1.
			File path1 = null, path2=null;
			path1 = MyUtil.getExternalStorageDirectory(); 
			if (path1 != null)path2 = MyUtil.getExternalStorageDirectory2(path1); 
			String text="Current storage path : ";
			// Reading with a default of 0 means a missing preference shows the internal path.
			int pathMode = mContext.mPrefs.getInt("pathMode", 0);
			if (path1 == null) {
				holder.textItemDesc.setText(text + mContext.getString(R.string.util_no_sd));
			}else if (pathMode==0){ 
				holder.textItemDesc.setText(text + "Internal "+ path1.getPath());
			}else if (pathMode==1) {
				if (path2!=null)holder.textItemDesc.setText(text + "External "+ path2.getPath());
				else holder.textItemDesc.setText(text + "Internal "+ path1.getPath());
			}
		}else if (item.equals(mContext.getString(R.string.image_size))) {
			String text="Current image size : ";
			// Modes 0 to 2 choose the label. As with pathMode, any other value leaves a recycled
			// row's previous description. A row whose title matches neither setting also keeps its
			// old description.
			int photoSizeMode = mContext.mPrefs.getInt("photoSizeMode", 0);
			if (photoSizeMode==0){ 
				holder.textItemDesc.setText(text + "Profile size");
			}else if (photoSizeMode==1) {
				holder.textItemDesc.setText(text + "Average size");
			}else if (photoSizeMode==2) {
				holder.textItemDesc.setText(text + "Large size");
			}
		}


		// Setting the tag again on a recycled view is harmless, because it is the same holder.
		convertView.setTag(holder);
		return convertView;
	}

}
