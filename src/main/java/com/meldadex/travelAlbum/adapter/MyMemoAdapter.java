/*
 * Binds PhotoMemo records to list rows showing a row number, year, month, day, weekday, time,
 * country and admin area, plus a photo thumbnail. Thumbnails are cached by list position in the
 * public pics map. When one is missing, getView starts a ThumbnailTask on the thread pool that
 * decodes the memo's original path with MyUtil.decodeFile. The task stores the result in pics and
 * sets it on the row only if the row still holds the same path. The public counts field limits how
 * many rows getCount reports.
 */
package com.meldadex.travelAlbum.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldadex.travelAlbum.R;
import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.util.MyUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Memo Flash List Adapter
 */
public class MyMemoAdapter extends BaseAdapter {
	
    /**
     * path is the photo the row shows now; a ThumbnailTask shows its bitmap only while it matches.
     */
    static class ViewHolder {
        TextView textNo;
        TextView textDate;
        TextView textPlace;
        TextView textYear;
        TextView textMonth;
        TextView textDay;
        TextView textWeekDay;
        TextView textHour;
        TextView textCountryArea;
        TextView textMemo;
        
        ImageView photo;
        String path;
    }
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this with the caller's list, so the adapter and the caller share
     * one list.
     */
    private ArrayList<PhotoMemo> memoList = new ArrayList<PhotoMemo>();
    
    private static final int bitmapScale = 4;
    
    @SuppressLint("UseSparseArrays") 
	public HashMap<Integer,Bitmap> pics = new HashMap<Integer,Bitmap>(); 
    
    /**
     * getCount reports this value, cut to the list size: an empty, reloaded or shrunk list shows no
     * row past its end.
     */
    public int counts = 1;
    
    public MyMemoAdapter(Context context, List<PhotoMemo> list) {
        // This clears the adapter's own empty list, not the caller's.
        memoList.clear();
        // The cast throws ClassCastException unless the caller passes an ArrayList.
        memoList = (ArrayList<PhotoMemo>) list;
        mInflater = LayoutInflater.from(context);

    }
    public int getCount() {
        // Example: with counts 1 and ten memos only one row shows; with counts 20 and ten memos,
        // ten rows show.
        return Math.min(counts, memoList.size());
    }
    public Object getItem(int position) {
    	
        return memoList.get(position);
    }
    public long getItemId(int position) {
        return position;
    }
    
    @SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {

    	PhotoMemo memo = memoList.get(position);
    	ViewHolder holder = null;
    	// A new row is inflated and its holder filled; the holder is attached with setTag at the
    	// end.
    	if (convertView == null) {
    		holder = new ViewHolder();
	    	convertView = mInflater.inflate(R.layout.listview_item_memo, null);
	
			holder.textNo = (TextView) convertView.findViewById(R.id.textNo);
			holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
			holder.textYear = (TextView) convertView.findViewById(R.id.textYear);
			holder.textMonth = (TextView) convertView.findViewById(R.id.textMonth);
			holder.textDay = (TextView) convertView.findViewById(R.id.textDay);
			holder.textWeekDay = (TextView) convertView.findViewById(R.id.textWeekDay);
			holder.textHour = (TextView) convertView.findViewById(R.id.textHour);
			holder.textCountryArea= (TextView) convertView.findViewById(R.id.textCountryArea);
			holder.textMemo= (TextView) convertView.findViewById(R.id.textMemo);
			holder.textCountryArea= (TextView) convertView.findViewById(R.id.textCountryArea);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
    	}
		else holder = (ViewHolder) convertView.getTag();
		
    	// Parsed from the stored string, so a null or non-numeric date throws NumberFormatException.
    	Long dateLong = Long.valueOf(memo.getDatelong());
    	Date date = new Date();
    	date.setTime(dateLong);
    	
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(date);
    	
    	String weekDay="";
    	switch(calendar.get(Calendar.DAY_OF_WEEK)){
	    	case Calendar.SUNDAY:
	    		weekDay = "Sun"; 
	    		break;
	    	case Calendar.MONDAY:
	    		weekDay = "Mon";
	    		break;
	    	case Calendar.TUESDAY:
	    		weekDay = "Tue";
	    		break;
	    	case Calendar.WEDNESDAY:
	    		weekDay = "Wen";
	    		break;
	    	case Calendar.THURSDAY:
	    		weekDay = "Thu";
	    		break;
	    	case Calendar.FRIDAY:
	    		weekDay = "Fri";
	    		break;
	    	case Calendar.SATURDAY:
	    		weekDay = "Sat";
	    		break;
    	}
    	
    	// Each time field is padded to two digits, so hour 7 becomes "07".
    	String hh= calendar.get(Calendar.HOUR_OF_DAY)<10?"0"+calendar.get(Calendar.HOUR_OF_DAY):""+calendar.get(Calendar.HOUR_OF_DAY);
    	String mm= calendar.get(Calendar.MINUTE)<10?"0"+calendar.get(Calendar.MINUTE):""+calendar.get(Calendar.MINUTE);
    	String ss= calendar.get(Calendar.SECOND)<10?"0"+calendar.get(Calendar.SECOND):""+calendar.get(Calendar.SECOND);
    	String time = hh+":"+mm+":"+ss;
    	
    	String month = "";
    	// The memo's month is a one-based string; values outside 1 to 12 leave the name empty, and
    	// a non-numeric value throws.
    	switch(Integer.valueOf(memo.getMonth())){
    	case 1: month="Jan"; 
    		break;
    	case 2: month="Feb";
    		break;
    	case 3: month="Mar";
    		break;
    	case 4: month="Apr";
    		break;
    	case 5: month="May";
    		break;
    	case 6: month="Jun";
    		break;
    	case 7: month="Jul";
    		break;
    	case 8: month="Aug";
    		break;
    	case 9: month="Sep";
    		break;
    	case 10: month="Oct";
    		break;
    	case 11: month="Nov";
    		break;
    	case 12: month="Dec";
    		break;
    	}
    	// Row numbers are one-based and padded: position 0 shows "01", position 9 shows "10".
    	String strPosition = (position+1)<10?("0"+(position+1)):(position+1)+"";
    	holder.textNo.setText(strPosition);
    	holder.textYear.setText(memo.getYear());
    	holder.textMonth.setText(month);
    	holder.textDay.setText(memo.getDay().length()==1?("0"+memo.getDay()):memo.getDay());
    	holder.textWeekDay.setText(weekDay);
    	holder.textHour.setText(time);
    	holder.textCountryArea.setText(memo.getCountry());
    	holder.textMemo.setText(memo.getAdmin_area());
    	
    	// Must be set before a ThumbnailTask is made, since the task copies this path to decode
    	// and later compares it with the holder's path.
    	holder.path = memo.getOriginal_Path();
    	
    	Bitmap bitmapThumbnail = pics.get(position);		
    	if(bitmapThumbnail!=null) { 
    		holder.photo.setImageBitmap(bitmapThumbnail);
    	}    	
    	else{    		
    		new ThumbnailTask(position, holder, pics).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])null);		
    		// Clears the image a reused row still shows; the task's result arrives later on the
    		// main thread.
    		holder.photo.setImageBitmap(null);
    	}
    	
        convertView.setTag(holder);
        return convertView;
    }

    
    /**
     * Static, so it keeps no reference to the adapter; it holds only the row's holder, its
     * position and the shared cache.
     */
    private static class ThumbnailTask extends AsyncTask<Object, Void, Bitmap> {
        private int mPosition;
        private ViewHolder mHolder;
        private String mPath;
        private HashMap<Integer,Bitmap> mPics;

        public ThumbnailTask(int position, ViewHolder holder, HashMap<Integer,Bitmap> pics) {
            mHolder = holder;
            mPath = holder.path;
            mPosition = position;
            mPics = pics;
        }

        @Override
        protected Bitmap doInBackground(Object... path) {
        	// The path argument is unused; the path was taken from the holder when the task was made.
        	return MyUtil.decodeFile(mPath, bitmapScale);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	// A null result is stored too. Since get then returns null, the next getView for this
        	// position decodes again. A row reused for another memo meanwhile keeps its own photo.
        	mPics.put(mPosition, bitmap);
        	// TextUtils.equals treats two nulls as equal.
        	if (TextUtils.equals(mPath, mHolder.path))
        		mHolder.photo.setImageBitmap(bitmap);
        }
    }
}
