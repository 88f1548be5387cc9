package com.meldadex.travelAlbum.util.directory;

import android.os.Environment;

import java.io.File;

/**
 * Storage locations for the album folder: the primary external storage and, when the device has
 * one, a second removable storage such as an SD card.
 */
public class MyDirectory {

	// The device's primary external storage, which may be built-in memory.
	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * The first directory under the storage root (/storage) that the platform reports as
	 * removable and that differs from first; null when there is none.
	 */
	public static File getExternalStorageDirectory2(File first) {
		File[] dirs = Environment.getStorageDirectory().listFiles();
		if (dirs == null) return null;
		for (File dir : dirs) {
			try {
				if (dir.isDirectory() && !dir.equals(first) && Environment.isExternalStorageRemovable(dir)) return dir;
			} catch (IllegalArgumentException e) {
				// Not a storage volume, e.g. /storage/self.
			}
		}
		return null;
	}
}
