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
	 * The first entry of SECONDARY_STORAGE (colon-separated paths) that is an existing directory
	 * and differs from first; null when there is none.
	 */
	public static File getExternalStorageDirectory2(File first) {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary == null) return null;
		for (String path : secondary.split(":")) {
			if (path.length() == 0) continue;
			File dir = new File(path);
			if (dir.isDirectory() && !dir.equals(first)) return dir;
		}
		return null;
	}
}
