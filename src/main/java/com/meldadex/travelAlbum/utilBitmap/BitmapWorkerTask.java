package com.meldadex.travelAlbum.utilBitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.meldadex.travelAlbum.adapter.MyMemoGalleryAdapter;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Decodes a photo file into a thumbnail off the UI thread, stores it in the memory cache under
 * its path and shows it in the ImageView if that view still belongs to this task.
 */
public class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
	// File to decode; also the cache key and what adapters compare to reuse a running task.
	public String path;
	// Weak, so a scrolled-away view can be collected while the decode runs.
	private final WeakReference<ImageView> imageViewReference;
	private final LruCache<String, Bitmap> mMemoryCache;
	// Requested thumbnail width in pixels; the height follows the photo's proportions.
	private int mWidth = 100;

	/**
	 * reusableBitmaps is accepted for the callers' sake but not used: bitmaps are always newly
	 * decoded.
	 */
	public BitmapWorkerTask(String path, ImageView imageView, LruCache<String, Bitmap> cache,
			HashSet<SoftReference<Bitmap>> reusableBitmaps) {
		this.path = path;
		imageViewReference = new WeakReference<ImageView>(imageView);
		mMemoryCache = cache;
	}

	public void setBitmapSize(int width) {
		mWidth = width;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		if (path == null) return null;
		// Read the size only, to pick the sample size before decoding pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0 || isCancelled()) return null;

		// For example, a 4000x3000 photo at width 160 asks for 160x120, giving a sample size of 25.
		int height = Math.max(1, mWidth * options.outHeight / options.outWidth);
		options.inSampleSize = MyMemoGalleryAdapter.calculateInSampleSize(options, mWidth, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null && mMemoryCache != null) mMemoryCache.put(path, bitmap);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled() || bitmap == null) return;
		ImageView imageView = imageViewReference.get();
		if (imageView == null) return;
		// The view may have been recycled for another photo; only our own placeholder is replaced.
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof AsyncDrawable
				&& ((AsyncDrawable) drawable).getBitmapWorkerTask() == this) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
