package com.meldadex.travelAlbum.utilBitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable shown while a BitmapWorkerTask loads the real thumbnail. It remembers
 * which task belongs to the ImageView, so a recycled view can tell a stale task from its own.
 */
public class AsyncDrawable extends BitmapDrawable {
	// Weak, so a finished or dropped task is not kept alive by the view.
	private final WeakReference<BitmapWorkerTask> taskReference;

	// bitmap may be null, which draws nothing until the task is done.
	public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
		super(res, bitmap);
		taskReference = new WeakReference<BitmapWorkerTask>(task);
	}

	// Null once the task has been collected.
	public BitmapWorkerTask getBitmapWorkerTask() {
		return taskReference.get();
	}
}
