/*
 * Shows the device's position on a map and, on a button tap, takes a photo there and hands it to
 * the memo editor. Position flows from onResume, which uses a cached fix and then GPS updates
 * while the screen is resumed, into onLocationChanged. That method re-centres the map, redraws one
 * marker and looks up an address into mAddress. takePhoto records mPhotoFile and mShotTime before
 * starting the camera; onActivityResult reads them together with mLocation and mAddress, rescales
 * the file in place and builds the extras for MyMemoEditActivity.
 */
package com.meldadex.travelAlbum;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.meldadex.travelAlbum.util.MyUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

/**
 * Current location on a map, with a button that takes a photo there. The photo is scaled to the
 * size chosen in settings and handed to MyMemoEditActivity; this screen stays open underneath.
 */
public class MyMapActivityV2 extends FragmentActivity implements LocationListener {

	// Google Analytics
	private Tracker tracker = null;
	/**
	 * Passed to GAServiceManager in onStart; the sample rate below goes to the tracker.
	 */
	private final int iDispatchTime = 3;
	private final double dSampleRate = 100;

	/**
	 * Matched in onActivityResult, so results of any other request are ignored.
	 */
	private static final int REQUEST_TAKE_PHOTO = 100;
	// Longest side in px for photoSizeMode 0 (profile), 1 (average), 2 (large).
	private static final int SIZE_PROFILE = 640;
	private static final int SIZE_AVERAGE = 1024;
	private static final int SIZE_LARGE = 1600;
	/**
	 * Camera zoom applied on every fix, so each update re-centres at this zoom even if the user
	 * has zoomed.
	 */
	private final float fZoom = 16f;

	/**
	 * Lets the anonymous listeners pass the activity where a Context is needed.
	 */
	private MyMapActivityV2 activity = this;
	private String activityName = "";
	private SharedPreferences mPrefs = null;
	private GoogleMap mMap = null;
	private LocationManager mLocationManager;
	/**
	 * Latest fix; while it is still null, the photo extras carry 0 for latitude, longitude,
	 * altitude and accuracy.
	 */
	private Location mLocation = null;
	private String mAddress = "";
	private TextView textAddress;

	// The photo being taken and when.
	private File mPhotoFile = null;
	/**
	 * Set in takePhoto, so the memo time is when the camera was opened, not when the result came
	 * back.
	 */
	private long mShotTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_map_activity_v2);
		activityName = this.getComponentName().getClassName();
		// The same preferences file that MySettingActivity writes pathMode and photoSizeMode into.
		mPrefs = getSharedPreferences(getString(R.string.app_name_pref), MODE_PRIVATE);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		textAddress = (TextView) findViewById(R.id.textAddress);
		// Also called from onResume; setUpMapIfNeeded only retries while mMap is still null.
		setUpMapIfNeeded();

		findViewById(R.id.textTakePhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUtil.doVibrator(activity);
				if (tracker != null) {
					tracker.sendEvent(activityName, "buttonClick", "Take-photo", (long) 1);
				}
				takePhoto();
			}
		});

		findViewById(R.id.layoutBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUtil.doVibrator(activity);
				finish();
			}
		});
	}

	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapCurrent)).getMap();
			if (mMap != null) {
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		try {
			// Seeds the map and address from a cached fix, GPS first, then network, so something
			// shows before any update arrives.
			Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null) {
				last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (last != null) {
				onLocationChanged(last);
			}
			// Live updates come only from GPS, every 1000 ms with no minimum distance; with GPS
			// off the screen keeps the cached fix.
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			}
		} catch (Exception e) {
			// Any failure here, such as a missing location permission, is only logged and leaves
			// the map as it was.
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// Updates are registered again in every onResume, so they must be removed here to keep
		// listeners from piling up.
		mLocationManager.removeUpdates(this);
		super.onPause();
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		if (mMap != null) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, fZoom));
			// Clearing before adding keeps exactly one marker on the map.
			mMap.clear();
			mMap.addMarker(new MarkerOptions().position(latLng));
		}
		// Address lines joined by spaces; "" when there is none or the lookup fails.
		mAddress = "";
		try {
			// Asks for at most one result; only its address lines are used.
			List<Address> list = new Geocoder(this).getFromLocation(latLng.latitude, latLng.longitude, 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				StringBuilder sb = new StringBuilder();
				// When the address has no lines the max index is -1 and the loop never runs; lines
				// "A" and "B" give "A B".
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					if (sb.length() > 0) sb.append(" ");
					sb.append(a.getAddressLine(i));
				}
				mAddress = sb.toString();
			}
		} catch (Exception e) {
			mAddress = "";
		}
		textAddress.setText(mAddress);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onProviderDisabled(String provider) {}

	/** Starts the camera on a new file in the folder chosen by pathMode. */
	private void takePhoto() {
		File base = MyUtil.getExternalStorageDirectory();
		// pathMode 1 asks for the second storage; without one the primary storage is used.
		if (mPrefs.getInt("pathMode", 0) == 1) {
			File second = MyUtil.getExternalStorageDirectory2(base);
			if (second != null) base = second;
		}
		File dir = new File(base, getString(R.string.util_directory));
		// The folder must exist before the camera writes into it.
		dir.mkdirs();
		mShotTime = System.currentTimeMillis();
		// The shot time names the file, giving for example photo-<millis>.jpg, and later becomes
		// the memo's date.
		mPhotoFile = new File(dir, "photo-" + mShotTime + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to this file rather than returning it
		// in data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, and any result that arrives after the pending file has already
		// been handled.
		if (requestCode != REQUEST_TAKE_PHOTO || mPhotoFile == null) return;
		if (resultCode != RESULT_OK) {
			// Cancelled or failed shot: the file, which may be empty or absent, is removed and
			// nothing is passed on.
			mPhotoFile.delete();
			mPhotoFile = null;
			return;
		}
		int mode = mPrefs.getInt("photoSizeMode", 0);
		// photoSizeMode 2 gives 1600, 1 gives 1024, and any other value, including a missing key,
		// gives 640.
		scalePhoto(mPhotoFile, mode == 2 ? SIZE_LARGE : (mode == 1 ? SIZE_AVERAGE : SIZE_PROFILE));

		double lat = 0, lng = 0, alt = 0;
		float acc = 0;
		if (mLocation != null) {
			lat = mLocation.getLatitude();
			lng = mLocation.getLongitude();
			alt = mLocation.getAltitude();
			acc = mLocation.getAccuracy();
		}
		// Splits the shot time in the local time zone; MONTH is zero-based, hence the +1 (the
		// fourth month gives "4").
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mShotTime);
		Bundle bundle = new Bundle();
		bundle.putString("DATE_STRING", DateFormat.format(getString(R.string.map_date_format_1), mShotTime).toString());
		bundle.putString("DATE_LONG", String.valueOf(mShotTime));
		bundle.putString("YEAR", String.valueOf(c.get(Calendar.YEAR)));
		bundle.putString("MONTH", String.valueOf(c.get(Calendar.MONTH) + 1));
		bundle.putString("DAY", String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
		bundle.putDouble("LATITUDE", lat);
		bundle.putDouble("LONGTITUDE", lng);
		bundle.putString("LATITUDE_STR", String.valueOf(lat));
		bundle.putString("LONGTITUDE_STR", String.valueOf(lng));
		bundle.putString("ACCURACY", String.valueOf(acc));
		bundle.putString("ALTITUDE", String.valueOf(alt));
		bundle.putString("ADDRESS", mAddress);
		// Folder and file name travel separately as BITMAP_PATH and FILE_NAME.
		bundle.putString("BITMAP_PATH", mPhotoFile.getParent());
		bundle.putString("FILE_NAME", mPhotoFile.getName());
		// Cleared before the editor starts, so a later stray result stops at the guard above.
		mPhotoFile = null;
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, MyMemoEditActivity.class);
		startActivity(intent);
	}

	/** Shrinks the photo so its longest side is maxSide; smaller photos are left as they are. */
	private void scalePhoto(File file, int maxSide) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Decodes only the dimensions into bounds, allocating no pixels.
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int longest = Math.max(bounds.outWidth, bounds.outHeight);
		// Photos already within maxSide are not re-encoded at all.
		if (longest <= maxSide) return;
		// Halve while the result stays at least maxSide, then scale the rest exactly.
		int sample = 1;
		while (longest / (sample * 2) >= maxSide) sample *= 2;
		// Worked case: a 4000 px side with maxSide 1024 doubles the sample to 2 (4000/2 = 2000 ≥
		// 1024) and stops there (4000/4 = 1000); a 2000 px result then scales by 0.512 to 1024.
		Bitmap src = MyUtil.decodeFile(file.getPath(), sample);
		// An undecodable file is left as the camera wrote it.
		if (src == null) return;
		float scale = (float) maxSide / Math.max(src.getWidth(), src.getHeight());
		Bitmap out = src;
		// If the decoded bitmap is already within maxSide, scale is 1 or more and it is written
		// unscaled; Math.max keeps each side at least 1 px.
		if (scale < 1f) {
			out = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
					Math.max(1, Math.round(src.getHeight() * scale)), true);
		}
		try {
			// Overwrites the photo itself as JPEG quality 90; a write failure is only logged and
			// the editor still receives the path.
			FileOutputStream fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Recycles the scaled copy only when it is a separate bitmap, then the decoded source.
		if (out != src) out.recycle();
		src.recycle();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Google analytics, unless turned off in the preferences.
		if (!mPrefs.getString("googleAnalytics", "yes").equals("no")) {
			// A missing key counts as enabled, since the default is "yes".
			EasyTracker.getInstance().activityStart(activity);
			tracker = EasyTracker.getTracker();
			if (tracker != null) {
				tracker.setSampleRate(dSampleRate);
				GAServiceManager.getInstance().setDispatchPeriod(iDispatchTime);
				tracker.sendView(activityName);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// tracker is non-null only if onStart started tracking, so each activityStop pairs with an
		// activityStart.
		if (tracker != null) {
			EasyTracker.getInstance().activityStop(this);
			tracker = null;
		}
	}
}
