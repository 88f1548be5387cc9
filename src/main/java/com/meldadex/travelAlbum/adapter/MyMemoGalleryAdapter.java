package com.meldadex.travelAlbum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldadex.travelAlbum.MyMemoGalleryActivity;
import com.meldadex.travelAlbum.R;
import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.utilBitmap.AsyncDrawable;
import com.meldadex.travelAlbum.utilBitmap.BitmapWorkerTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Grid adapter for one day's memos. Each cell shows a 1-based index, the time of day and a
 * thumbnail that loads in the background and is cached in the activity's memory cache.
 */
public class MyMemoGalleryAdapter extends BaseAdapter {
	private ArrayList<PhotoMemo> memoList = new ArrayList<PhotoMemo>();
	private LayoutInflater mInflater;
	private Context mContext;
	private LruCache<String, Bitmap> mMemoryCache; 
	static class ViewHolder {
		TextView textNo;
		TextView textDay;
        ImageView photo;
        String path;
    }

	/**
	 * Keeps the caller's list object rather than copying it, so the caller must pass an ArrayList,
	 * and later changes to it show up after notifyDataSetChanged. A MyMemoGalleryActivity lends
	 * its memory cache; any other context (a row of MyMemoListGridAdapter) gets a small one of its own.
	 */
	public MyMemoGalleryAdapter(Context context, List<PhotoMemo> memoList) {
		this.memoList.clear();
		this.memoList = (ArrayList<PhotoMemo>) memoList;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mMemoryCache = context instanceof MyMemoGalleryActivity ? ((MyMemoGalleryActivity) context).mMemoryCache
				: new LruCache<String, Bitmap>(64);
	}

	@Override
	public int getCount() {
		return memoList.size();
	}

	@Override
	public Object getItem(int position) {
		return memoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoMemo photoMemo = memoList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gridview_item_memo, null);
			
			holder.textNo = (TextView) convertView.findViewById(R.id.textNo);
			holder.textDay = (TextView) convertView.findViewById(R.id.textDay);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Index shown is 1-based: position 0 displays "1".
		holder.textNo.setText(""+(position+1));
		
		Calendar memoDate = Calendar.getInstance();
		memoDate.setTimeInMillis(Long.valueOf(photoMemo.getDatelong()));
		int theHour = memoDate.get(Calendar.HOUR_OF_DAY);
		int theMin = memoDate.get(Calendar.MINUTE);
		int theSecond = memoDate.get(Calendar.SECOND);
		// Only the time of day is shown, zero-padded, e.g. 9h 5m 3s becomes "09:05:03". The date
		// itself is not displayed.
		String mTime = (theHour < 10 ? "0" + theHour : theHour + "") + ":"
				+ ((theMin < 10) ? "0" + theMin : theMin + "") + ":"
				+ ((theSecond < 10) ? "0" + theSecond : theSecond + "");
		holder.textDay.setText(mTime);
		// The original path is both the cache key and the identity used to decide whether a
		// running task still fits this cell.
		holder.path = photoMemo.getOriginal_Path();
		// photo
		Bitmap resultBitmap = mMemoryCache.get(holder.path);
		if (resultBitmap == null) {
			// Requested thumbnail width handed to the worker task.
			int reqWidth = 160;

			Drawable oldDrawable = holder.photo.getDrawable();
			// A recycled cell may still carry a task started for another memo. If its path
			// differs, that task is cancelled and replaced. If the path matches, the running task
			// is kept as is.
			if (oldDrawable instanceof AsyncDrawable) {
	      		BitmapWorkerTask oldTask = ((AsyncDrawable)oldDrawable).getBitmapWorkerTask();
	            if (oldTask != null) {
	                // Ok, there is some background process working on the task,
	                String oldPath = oldTask.path;
	                // If mPath is set to something else, then cancel the 
	                // operation.
	                // else We use the same task and no need to adjust. 
	                if (!oldPath.equals(holder.path)) {
	                    // We dont need the old task any more...
	                    oldTask.cancel(true);
	                    // Now we create a new Task and replace in the drawable
	                    final BitmapWorkerTask newTask = new BitmapWorkerTask(
	                    		holder.path, holder.photo, mMemoryCache, null);
	                    newTask.setBitmapSize(reqWidth);
	                    
	                    // resultBitmap is null on this branch, so this drawable carries no
	                    // placeholder image.
	                    final AsyncDrawable newDrawable =  new AsyncDrawable(mContext.getResources(), resultBitmap, newTask);
	                    
	                    holder.photo.setImageDrawable(newDrawable);
	                    newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                }
	            }
			}else{
				// Placeholder is decoded at half width and half height, a quarter of the pixels.
				int inSampleSize = 2;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = inSampleSize;	
				Bitmap result = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.empty_photo, opts);
				
                final BitmapWorkerTask task = new BitmapWorkerTask(
                		holder.path, holder.photo, mMemoryCache, null);
                task.setBitmapSize(reqWidth);
                final AsyncDrawable asyncDrawable =  new AsyncDrawable(mContext.getResources(), result, task);
                holder.photo.setImageDrawable(asyncDrawable);
                // The thread pool lets several thumbnails decode in parallel instead of one after
                // another.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			}
		}else{
			holder.photo.setImageBitmap(resultBitmap);	
		}

		return convertView;
	}
	
	/**
	 * Example: a 1000x800 image with a 100x100 request gives ratios 10 and 8, so 8 is returned.
	 * Returns 1 when the image already fits in both dimensions.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int bestHeight, bestWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
        // Calculate ratios of height and width to requested height and width
        bestHeight = Math.round((float) height / (float) reqHeight);
        bestWidth = Math.round((float) width / (float) reqWidth);

        // Choose the smallest ratio as inSampleSize value, this will guarantee
        // a final image with both dimensions larger than or equal to the
        // requested height and width.
        inSampleSize = bestHeight < bestWidth ? bestHeight : bestWidth;
    }

    return inSampleSize;
}
}
