package com.meldadex.travelAlbum;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.meldadex.travelAlbum.util.MyDB;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;

/** Test helper: photo memos saved as MyMemoEditActivity's Save saves them, on a mounted card. */
public final class Memos {

	public static void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The platform's media provider, the host's part: Robolectric's fake refuses the _data that
	 * MyUtil.doShareWithPic writes. A file scanned or inserted becomes a row.
	 */
	public static class Media extends ContentProvider {
		final List<File> files = new ArrayList<>();

		private Uri row(String path) {
			files.add(new File(path));
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
		}
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, row(path));
			return b;
		}
		@Override public Uri insert(Uri uri, ContentValues v) { return row(v.getAsString(MediaStore.MediaColumns.DATA)); }
		public File file(Uri uri) { return files.get((int) ContentUris.parseId(uri)); }
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Registers the media provider for this test. */
	public static Media media() {
		return Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** Writes a width x height JPEG of one colour at path. */
	public static File photo(String path, int width, int height) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** How many of this process's open file descriptors point at file. */
	public static int opened(File file) throws Exception {
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath())) n++;
			} catch (java.io.IOException gone) {
			}
		}
		return n;
	}

	/**
	 * Saves a memo taken at the given local time (month 1-based) with a 64 x 48 photo, in the
	 * column order MyMemoEditActivity passes to MyDB.replaceMemo. Returns its date_long.
	 */
	public static String save(Activity activity, int year, int month, int day, int hour, int minute,
			double latitude, double longtitude, String address) throws Exception {
		Calendar time = Calendar.getInstance();
		time.clear();
		time.set(year, month - 1, day, hour, minute);
		String dateLong = Long.toString(time.getTimeInMillis());
		String path = Environment.getExternalStorageDirectory() + "/memos/" + dateLong + ".jpg";
		photo(path, 64, 48);
		String[] values = { dateLong, "" + year, "" + month, "" + day,
				String.format("%04d-%02d-%02d %02d:%02d:00", year, month, day, hour, minute), address, "",
				"" + latitude, "" + longtitude, "0.0", "5.0", "", path, "" };
		MyDB.replaceMemo(activity, values);
		return dateLong;
	}
}
