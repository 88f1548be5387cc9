/*
 * Checks MyUtil's distance between GeoPoints in microdegrees, with and without a height for each
 * end, its metre and yard texts, the camera folder that doCamera writes and removeDir deletes, and
 * decoding of present and missing files.
 */
package com.meldadex.travelAlbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.android.maps.GeoPoint;
import com.meldadex.travelAlbum.util.MyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Distances and their text, the camera folder and decoding. */
@RunWith(RobolectricTestRunner.class)
public class MyUtilTest {

	@Test
	public void distancesAndTheirText() {
		GeoPoint a = new GeoPoint(0, 0);
		// 1 degree of arc on a 6371 km sphere
		double degree = 6371000 * Math.PI / 180;
		// 1000000 microdegrees is 1 degree, along the equator or along a meridian.
		assertEquals(degree, MyUtil.getDistance(a, new GeoPoint(0, 1000000)), 0.5);
		assertEquals(degree, MyUtil.getDistance(a, new GeoPoint(1000000, 0)), 0.5);
		// With heights 100 and 500 m, the height difference of 400 m combines with the 1° arc as a
		// right triangle.
		assertEquals(Math.hypot(degree, 400), MyUtil.getDistance(a, new GeoPoint(0, 1000000), 100f, 500f), 0.5);
		GeoPoint tokyo = new GeoPoint(35681236, 139767125);
		// the same spot: rounding must not push acos past 1
		GeoPoint caracas = new GeoPoint(10471705, -67140705);
		// With the same point at both ends, the expected distance is 0 within 1 m.
		assertEquals(0, MyUtil.getDistance(caracas, caracas), 1);
		// Only the 400 m height difference is left.
		assertEquals(400, MyUtil.getDistance(caracas, caracas, 100f, 500f), 1);

		// about 300 m north
		GeoPoint north = new GeoPoint(35681236 + 2698, 139767125);
		// 2698 microdegrees north is 0.002698° × about 111195 m per degree ≈ 300 m; 327 yards is
		// the figure the method gives for that distance.
		assertEquals("300 Meters", MyUtil.getDistanceFormatYard(tokyo, north, true));
		assertEquals("327 Yards", MyUtil.getDistanceFormatYard(tokyo, north, false));
		// hypot(300, 400) = 500 m.
		assertEquals("500 Meters", MyUtil.getDistanceFormatYard(tokyo, north, 0f, 400f, true));
		assertEquals("545 Yards", MyUtil.getDistanceFormatYard(tokyo, north, 0f, 400f, false));
	}

	@Test
	public void cameraFolderIsRemovedAndMissingFilesDecodeToNull() throws Exception {
		Memos.mountCard();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap bmp = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		String path = MyUtil.doCamera(activity, bmp, "2015/03/07 10:20", "Kyoto");
		File photo = new File(path);
		assertTrue(path, photo.isFile());
		// The folder name is made from the date and the address, "2015/03/07 10:20" and "Kyoto"
		// giving "2015-03-07 10-20-Kyoto".
		assertEquals(new File(Environment.getExternalStorageDirectory(), "TravelAlbum/2015-03-07 10-20-Kyoto"),
				photo.getParentFile());
		// doCamera does not recycle the bitmap it was given.
		assertFalse(bmp.isRecycled());
		MyUtil.decodeFile(photo);
		MyUtil.decodeFile(photo);
		// After two decodes, no descriptor of the process points at the file.
		assertEquals(0, Memos.opened(photo));
		// The same date and address select the folder to delete.
		MyUtil.removeDir(activity, "2015/03/07 10:20", "Kyoto");
		assertFalse(photo.getParentFile().exists());

		// The file is gone with its folder, so both decode forms return null.
		assertNull(MyUtil.decodeFile(photo.getPath(), 1));
		assertNull(MyUtil.decodeFile(photo));
	}
}
