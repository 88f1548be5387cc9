/*
 * Shows the user's photo memos for a chosen date range as numbered markers on a Google map. It
 * lets the user step between them, bounces a tapped marker, previews its photo in an info window
 * and opens the photo view when that window is tapped. onCreate loads the saved range, or today,
 * into text views and fields, and each onResume gets the map again, queries the memos, redraws the
 * markers and fits the camera after layout. A picked date flows from DatePickerFragment into the
 * views, the fields and the preferences, then calls onResume to redraw. Entry i of markerList is
 * taken to belong to entry i of memoList.
 */
package com.meldadex.travelAlbum.none;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldadex.travelAlbum.MyMemoPhotoActivity;
import com.meldadex.travelAlbum.R;
import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.util.MyDB;
import com.meldadex.travelAlbum.util.MyUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyHistoricalMapActivityV2 extends FragmentActivity implements
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

	private final int iDispatchTime = 3; // for GATracker
	/**
	 * Sample rate handed to the analytics tracker in onStart, together with the dispatch period
	 * above.
	 */
	private final double dSampleRate = 100.0;

	/**
	 * Set in onStart only when analytics is not switched off; every event send checks it for null.
	 */
	private Tracker tracker = null;
	/**
	 * Cleared in onDestroy; the info window fallback and the photo intent read resources and
	 * context through it.
	 */
	private MyHistoricalMapActivityV2 activity = this;
	/**
	 * Full class name, used as the analytics screen name and as the event category.
	 */
	private String activityName = "";

	/**
	 * Preference file holding the analytics switch and the six saved parts of the date range.
	 */
	private SharedPreferences mPrefs = null;

	/**
	 * Null until setUpMapIfNeeded obtains it, and null again after onPause; code that may run
	 * without a map checks it first.
	 */
	private GoogleMap mMap = null;
	/**
	 * Markers in memo order, so an index found here also selects the memo in memoList.
	 */
	private ArrayList<Marker> markerList = new ArrayList<Marker>();
	List<LatLng> listPolyline = new ArrayList<LatLng>();
	/**
	 * Default camera used after fitting all markers and after a date is picked, and as the
	 * fallback while a marker bounces.
	 */
	private final float fZoom = 15f;
	private final float fBearing = 300f;
	private final float fTilt = 0f;
	private double sizePercent = 1;
	/**
	 * Set false in onCreate, so the date filter, the map setup and the info window click all take
	 * their historical branch.
	 */
	private boolean isCurrentGame = false;
	private LinearLayout historicalGame = null;
	/**
	 * Static, so shared by every instance: a click on the begin or end layout sets it before the
	 * picker shows, and DatePickerFragment reads it in both callbacks to know which end of the
	 * range it edits.
	 */
	private static Boolean begin = true;
	/**
	 * Filled by MyDB.queryMemo in onResume; its order sets the marker numbering and the POSITION
	 * passed to the photo view.
	 */
	private ArrayList<PhotoMemo> memoList = new ArrayList<PhotoMemo>();
	/**
	 * Passed to MyDB.queryMemo as a string along with the range.
	 */
	private String limit = "100";
	/**
	 * Range parts are kept as unpadded strings, such as month 3 rather than 03; an empty string
	 * means no range was saved.
	 */
	private String begin_year = "";
	private String begin_month = "";
	private String begin_day = "";
	private String end_year = "";
	private String end_month = "";
	private String end_day = "";
	/**
	 * The date picker fragment reads and writes the shown range here, through its activity.
	 */
	private TextView textYearBegin = null;
	private TextView textMonthBegin = null;
	private TextView textDayBegin = null;
	private TextView textYearEnd = null;
	private TextView textMonthEnd = null;
	private TextView textDayEnd = null;
	private TextView textDateFilter = null;
	private LinearLayout layoutDateFilter;
	private Button mButtonNext;
	private Button mButtonPrevious;
	/**
	 * Marker the previous and next buttons last centered on; onResume resets it to 0.
	 */
	private int currentIndex = 0;

	/**
	 * Wires the views once: the date filter, the range pickers, the step buttons, and the back and
	 * map-type buttons. The markers are drawn in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_historical_map_activity_v2);

		activityName = getComponentName().getClassName();

		// Same preference file that the date picker writes to, so the last range survives
		// restarts.
		mPrefs = activity.getSharedPreferences(
				getString(R.string.app_name_pref), MODE_PRIVATE);

		isCurrentGame = false;

		// Tried here so the map exists before the views are wired; onResume calls it again because
		// onPause drops the map.
		setUpMapIfNeeded(isCurrentGame);

		// for historical game
		historicalGame = (LinearLayout) findViewById(R.id.historicalGame);
		textDateFilter = (TextView) findViewById(R.id.buttonDateFilter);
		layoutDateFilter = (LinearLayout) findViewById(R.id.layoutDateFilter);

		if (!isCurrentGame) {

			textYearBegin = (TextView) findViewById(R.id.textYearBegin);
			textMonthBegin = (TextView) findViewById(R.id.textMonthBegin);
			textDayBegin = (TextView) findViewById(R.id.textDayBegin);
			textYearEnd = (TextView) findViewById(R.id.textYearEnd);
			textMonthEnd = (TextView) findViewById(R.id.textMonthEnd);
			textDayEnd = (TextView) findViewById(R.id.textDayEnd);

			historicalGame.setVisibility(View.VISIBLE);
			textDateFilter.setVisibility(View.VISIBLE);

			textDateFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// hide or show date filter
					if (layoutDateFilter.getVisibility() != View.VISIBLE) {
						layoutDateFilter.setVisibility(View.VISIBLE);
					} else {
						layoutDateFilter.setVisibility(View.GONE);
					}
				}
			});

			// Range saved by the last date pick; an empty begin part means nothing was stored.
			begin_year = mPrefs.getString("begin_year", "");
			begin_month = mPrefs.getString("begin_month", "");
			begin_day = mPrefs.getString("begin_day", "");
			end_year = mPrefs.getString("end_year", "");
			end_month = mPrefs.getString("end_month", "");
			end_day = mPrefs.getString("end_day", "");

			// set today as default
			if ("".equals(begin_year) || "".equals(begin_month)
					|| "".equals(begin_day)) {
				// format yyyy/MM/dd
				String date = DateFormat.format(
						getString(R.string.map_date_format_1),
						new Date().getTime()).toString();
				// Cuts year, month and day out of the yyyy/MM/dd text and drops a single leading
				// zero, so month 03 becomes 3 and 12 stays 12; the picker later parses these with
				// Integer.valueOf.
				begin_year = date.substring(0, 4);
				begin_month = (date.substring(5, 7).substring(0, 1)
						.equals("0")) ? date.substring(6, 7) : date.substring(
						5, 7);
				begin_day = date.substring(8, 10).substring(0, 1).equals("0") ? date
						.substring(9, 10) : date.substring(8, 10);

				// Both ends start at today, giving a one-day range.
				end_year = begin_year;
				end_month = begin_month;
				end_day = begin_day;

				textYearBegin.setText(begin_year);
				textMonthBegin.setText(begin_month);
				textDayBegin.setText(begin_day);

				textYearEnd.setText(begin_year);
				textMonthEnd.setText(begin_month);
				textDayEnd.setText(begin_day);
			}
			// use previous setting
			else {
				// Only the begin parts are checked for emptiness, so the stored end parts are
				// shown as they are.
				textYearBegin.setText(begin_year);
				textMonthBegin.setText(begin_month);
				textDayBegin.setText(begin_day);
				textYearEnd.setText(end_year);
				textMonthEnd.setText(end_month);
				textDayEnd.setText(end_day);
			}

			LinearLayout layoutDateBegin = (LinearLayout) findViewById(R.id.layoutDateBegin);
			layoutDateBegin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Must be set before show, since the fragment reads it as soon as
					// onCreateDialog runs.
					begin = true;
					DialogFragment newFragment = new DatePickerFragment();
					newFragment.show(getSupportFragmentManager(), "datePicker");
				}
			});

			LinearLayout layoutDateEnd = (LinearLayout) findViewById(R.id.layoutDateEnd);
			layoutDateEnd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					begin = false;
					DialogFragment newFragment = new DatePickerFragment();
					newFragment.show(getSupportFragmentManager(), "datePicker");
				}
			});

			// Step through the markers in memo order; their listeners are fields declared further
			// down.
			mButtonPrevious = (Button) findViewById(R.id.buttonPrevious);
			mButtonNext = (Button) findViewById(R.id.buttonNext);

			mButtonPrevious.setOnClickListener(mButtonPrevious_ClickListener);
			mButtonNext.setOnClickListener(mButtonNext_ClickListener);
		}

		findViewById(R.id.layoutBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();// finish current activity
			}
		});

		// Toggles only between normal and satellite and leaves any other map type as it is. The
		// analytics event is sent even when no map is available.
		findViewById(R.id.buttonMapMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tracker != null) {
					tracker.sendEvent(activityName, "buttonClick",
							"Map-mode-setting", (long) 1);
				}
				if (mMap == null) return;
				if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}
			}
		});

		// disable orientation
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onStart() {
		super.onStart();

		// GA Event
		if (!mPrefs.getString("googleAnalytics", "yes").equals("no")) {
			// Analytics runs unless the preference is exactly no; a missing key counts as yes.
			EasyTracker.getInstance().activityStart(activity);
			tracker = EasyTracker.getTracker();
			if (tracker != null) {
				// These tracker settings are applied only when a tracker was returned.
				tracker.setSampleRate(dSampleRate);
				GAServiceManager.getInstance().setDispatchPeriod(iDispatchTime);
				tracker.sendView(activityName);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Gets and configures the map again after onPause nulled it.
		setUpMapIfNeeded(isCurrentGame);
		// No map yet (map services unavailable): nothing to show; the next onResume tries again.
		if (mMap == null) return;
		// Clears the old drawings and restarts stepping at the first marker before the new query
		// runs.
		mMap.clear();
		markerList.clear();
		currentIndex = 0;

		// read memos from database
		try {
			// Fills memoList for the saved range and limit; any exception is printed, and the
			// screen then shows whatever memoList holds.
			MyDB.queryMemo(activity, memoList, limit, begin_year, begin_month,
					begin_day, end_year, end_month, end_day);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int size = memoList.size();
		if (size > 0) {
			// Markers come first, because the camera fit reads their positions.
			addMarkersToMap(size);
			panMarkersinView(size);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dropping the reference makes setUpMapIfNeeded reattach the adapter and listeners on the
		// next resume.
		if (mMap != null) {
			mMap.clear();
			mMap = null;
		}
		// remove all markers from Map
		if (markerList == null) {
			return;
		} else {
			// Removes each marker from the map before emptying the list.
			for (int i = 0; i < markerList.size(); i++) {
				markerList.get(i).remove();
			}
			markerList.clear();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// GA Event
		if (tracker != null) {
			// Runs only when onStart obtained a tracker.
			EasyTracker.getInstance().activityStop(this);
			tracker = null;
		}
	}

	/**
	 * Tears down the views, listeners, markers and map; System.gc is only a request to the
	 * runtime.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the drawables under the root layout before the references below are dropped.
		MyUtil.unbindDrawables(findViewById(R.id.linearLayoutMyMapActivityV2));
		System.gc();

		activity = null;
		mButtonPrevious_ClickListener = null;
		mButtonNext_ClickListener = null;

		if (listPolyline != null) {
			listPolyline.clear();
			listPolyline = null;
		}

		// remove all markers from Map
		if (markerList != null) {
			for (int i = 0; i < markerList.size(); i++) {
				markerList.get(i).remove();
			}
			markerList.clear();
			markerList = null;
		}

		if (mMap != null) {
			mMap.clear();
			mMap = null;
		}
		System.gc();
	}

	/**
	 * Fetches the map from the R.id.map fragment only while mMap is null; if getMap returns null,
	 * mMap stays null and the next call tries again. With current false, the my-location layer and
	 * map click handling are turned off, while the zoom, compass and my-location buttons and all
	 * gestures stay on.
	 */
	private void setUpMapIfNeeded(Boolean current) {

		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// The Map is verified. It is now safe to manipulate the map.
				mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
				// The activity handles marker and info window clicks itself, and the adapter
				// supplies the photo window.
				mMap.setOnMarkerClickListener(this);
				mMap.setOnInfoWindowClickListener(this);
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.setTrafficEnabled(false);
				if (!current) {
					mMap.setMyLocationEnabled(false);
					mMap.setOnMyLocationChangeListener(null);
					mMap.setOnMapClickListener(null);// in historical game,
														// disable map click
														// event
				}

				mMap.getUiSettings().setMyLocationButtonEnabled(true);
				mMap.getUiSettings().setZoomControlsEnabled(true);
				mMap.getUiSettings().setCompassEnabled(true);
				mMap.getUiSettings().setAllGesturesEnabled(true);
			}
		}
	}

	/**
	 * Rebuilds a marker for each memo in order; the caller passes memoList.size(). Latitude and
	 * longitude are parsed with Double.valueOf outside the try, so text that does not parse throws
	 * NumberFormatException out of this method.
	 */
	private void addMarkersToMap(int size) {
		markerList.clear();
		mMap.clear();
		// A single options object is reused, with each pass setting a new position and icon before
		// addMarker.
		MarkerOptions markerOptions = new MarkerOptions();
		for (int i = 0; i < size; i++) {
			PhotoMemo memo = memoList.get(i);
			double dLatitude = Double.valueOf(memo.getLatitude());
			double dLongtitude = Double.valueOf(memo.getLongtitude());
			LatLng latLng = new LatLng(dLatitude, dLongtitude);
			markerOptions.position(latLng);
			// numbered icon if available, footprint otherwise
			String r = getPackageName() + ":drawable/number_" + (i + 1)
					+ "b";
			// getIdentifier returns 0 when no such drawable exists. For example, the third memo
			// looks up number_3b and gets footprint when the app has no image by that name.
			int rid = getResources().getIdentifier(r, null, null);
			if (rid != 0) {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(rid));
			} else {
				markerOptions
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.footprint));
			}
			// A failed add is skipped, and that memo then has no entry in markerList.
			try {
				Marker marker = mMap.addMarker(markerOptions);
				markerList.add(marker);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Waits for a layout pass of the map view, because a bounds update needs the view's size. On
	 * that pass it fits all markers with 24 pixels of padding, removes itself so it runs only
	 * once, then animates to the middle marker with the default zoom, bearing and tilt.
	 */
	private void panMarkersinView(int size) {
		// now panning to view all latlong points:
		final View mapView = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						// We check which build version we are using.
						@Override
						public void onGlobalLayout() {
							// With no markers there are no bounds to build; it returns before
							// removing itself, so it runs again on a later layout.
							if (markerList.size() == 0) {
								return;
							}
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (int i = 0; i < markerList.size(); i++) {
								builder.include(markerList.get(i).getPosition());
							}
							LatLngBounds bounds = builder.build();
							// The removal method was renamed at Jelly Bean, so older devices need
							// the old name.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							mMap.moveCamera(CameraUpdateFactory
									.newLatLngBounds(bounds, 24));

							// Set Default CameraPosition
							int index = markerList.size() / 2;
							CameraPosition cp = new CameraPosition.Builder()
									.target(markerList.get(index).getPosition())
									.zoom(fZoom).bearing(fBearing).tilt(fTilt)
									.build();
							mMap.animateCamera(CameraUpdateFactory
									.newCameraPosition(cp));
						}
					});
		}
	}

	/**
	 * Drops the tapped marker onto its spot with a bounce over 1500 ms while the camera follows
	 * it. The marker starts at a point 100 screen pixels above its spot, and each frame places it
	 * between that point and its true position. Returning false lets the map also do its default
	 * handling, such as showing the info window.
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {

		// GA Event
		if (tracker != null) {
			tracker.sendEvent(activityName, "markerClicker",
					"Marker-click-history-review", (long) 1);
		}

		// Let the marker have a bounce animation while auto pop-up infoWindow

		if (bMarkerClicked) {
			// While a bounce is running the tap is consumed, so no second animation or default
			// handling starts.
			return true;
		}

		final LatLng latLng = marker.getPosition();

		final Projection proj = mMap.getProjection();
		final Point startPoint = proj.toScreenLocation(marker.getPosition());
		// Screen y grows downward, so a negative offset puts the start point 100 pixels above the
		// marker.
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final Interpolator interpolator = new BounceInterpolator();

		final long start = SystemClock.uptimeMillis();

		// Start Animation
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (bMarkerClicked) {
					// Set on the first frame and cleared only on the last one, so it covers the
					// whole animation.
					bMarkerClicked = true;
				}

				long elapsed = SystemClock.uptimeMillis() - start;

				// Elapsed time is scaled to the range 0 to 1 over 1500 ms. A value of t equal to 0
				// places the marker at the raised point, and 1 places it at its true position; at
				// elapsed 0 the marker sits at the raised point.
				final float t = interpolator
						.getInterpolation((float) elapsed / 1500);
				double lng = t * latLng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * latLng.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));

				// Keeps the current zoom and bearing, and the tilt only when it is positive, so
				// the camera tracks the marker without changing the view.
				CameraPosition cp = new CameraPosition.Builder()
						// Sets the center of the map to marker
						.target(marker.getPosition())
						// Sets the zoom
						.zoom(mMap != null ? mMap.getCameraPosition().zoom
								: fZoom)
						// Sets the bearing
						.bearing(mMap != null ? mMap.getCameraPosition()
								.bearing : fBearing)
						// Sets the tilt of the camera
						.tilt(mMap != null ? (mMap.getCameraPosition().tilt > 0 ? mMap
								.getCameraPosition().tilt : 0) : fTilt).build();

				if (mMap != null) {
					mMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cp));
				}

				// Repeat until the animation ends
				if (t < 1) {
					// Post again 16ms later ( 1 frame = 60Hz = 16.6ms cycle )
					handler.postDelayed(this, 16);
				} else {
					// Restores the saved position exactly rather than relying on the interpolated
					// value.
					marker.setPosition(latLng); // return marker to original
												// position
					synchronized (bMarkerClicked) {
						bMarkerClicked = false;
					}
				}

			}
		});
		// This causes the marker at the map to continue to perform normal
		// functionality
		return false;
	}

	/**
	 * On info window click, opens the photo view at the clicked marker's
	 * position.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// GA Event
		if (tracker != null) {
			tracker.sendEvent(activityName, "infoWindow-Click",
					"click-info-window", (long) 1);
		}

		if (isCurrentGame) {

		} else {
			// Index of the clicked marker in markerList, which is also its memo index; a marker
			// that isn't found gives 0.
			int position = 0;
			for (int i = 0; i < markerList.size(); i++) {
				if (markerList.get(i).equals(marker)) {
					position = i;
					break;
				}
			}
			Bundle bundle = new Bundle();
			// MyMemoPhotoActivity receives the index under the key POSITION.
			bundle.putInt("POSITION", position);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(activity, MyMemoPhotoActivity.class);
			startActivity(intent);
			return;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single menu item offers the type the map is not in: satellite when the map is normal
		// or unavailable, and normal when it is satellite.
		if (mMap != null && mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
			menuMap = menu.add(getString(R.string.mapview_v2_map_type_normal));
		} else {
			menuMap = menu
					.add(getString(R.string.mapview_v2_map_type_satellite));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item is recognized by its title text, which is changed after each switch so the next
		// tap toggles back.
		String title = item.getTitle().toString();

		if (!title.equals(getString(R.string.util_back)) && mMap != null) {

			if (title.equals(getString(R.string.mapview_v2_map_type_normal))) {
				if (tracker != null) {
					tracker.sendEvent(activityName, "buttonClick",
							"Map-normal", (long) 1);
				}
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				menuMap.setTitle(getString(R.string.mapview_v2_map_type_satellite));
			}
			else if (title.equals(getString(R.string.mapview_v2_map_type_satellite))) {
				if (tracker != null) {
					tracker.sendEvent(activityName, "buttonClick",
							"Map-satellite", (long) 1);
				}
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				menuMap.setTitle(getString(R.string.mapview_v2_map_type_normal));
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The one item added in onCreateOptionsMenu, given a new title whenever the map type changes.
	 */
	private MenuItem menuMap = null;
	/**
	 * True while a marker bounce animation is running.
	 */
	private Boolean bMarkerClicked = false;

	private View.OnClickListener mButtonPrevious_ClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Wraps to the last memo when stepping back past the first. With 4 memos, stepping
			// back from 0 gives 3.
			// A range with no memos has no marker to step to.
			if (markerList.isEmpty()) return;
			currentIndex--;
			int size = memoList.size();
			if (currentIndex < 0) {
				currentIndex = size - 1;
			}

			// Only the target moves; zoom, bearing and tilt are copied from the current camera.
			CameraPosition cp = new CameraPosition.Builder()
					// Sets the center of the map to marker P
					.target(markerList.get(currentIndex).getPosition())
					// Sets the zoom
					.zoom(mMap.getCameraPosition().zoom)
					// Sets the bearing
					.bearing(mMap.getCameraPosition().bearing)
					// Sets the tilt of the camera
					.tilt(mMap.getCameraPosition().tilt).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));

		}
	};

	private View.OnClickListener mButtonNext_ClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Wraps to the first memo after the last. With 4 memos, stepping forward from 3 gives
			// 0.
			// A range with no memos has no marker to step to.
			if (markerList.isEmpty()) return;
			currentIndex++;
			int size = memoList.size();
			if (currentIndex >= size) {
				currentIndex = 0;
			}

			// As with the previous button, only the target changes and the user's zoom, bearing
			// and tilt are kept.
			CameraPosition cp = new CameraPosition.Builder()
					// Sets the center of the map to the current marker
					.target(markerList.get(currentIndex).getPosition())
					// Sets the zoom
					.zoom(mMap.getCameraPosition().zoom)
					// Sets the bearing
					.bearing(mMap.getCameraPosition().bearing)
					// Sets the tilt of the camera
					.tilt(mMap.getCameraPosition().tilt).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
	};

	/**
	 * Builds a custom window showing the photo of the tapped marker's memo. A single inflated view
	 * is reused for every marker, and because getInfoWindow returns the whole window,
	 * getInfoContents supplies nothing.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		// Since views are childviews of an activity, you need
		// an activity context to inflate a view.
		private final View mWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		private Bitmap bitmap = null;

		@Override
		public View getInfoWindow(Marker marker) {
			String sCamera = null;

			// Finds the memo's photo path through the marker's index; an unmatched marker leaves
			// the path null, which makes the FileInputStream fail and leads to the fallback below.
			for (int i = 0; i < markerList.size(); i++) {
				if (marker.equals(markerList.get(i))) {
					sCamera = memoList.get(i).getOriginal_Path();
					break;
				}
			}

			ImageView iv = (ImageView) mWindow.findViewById(R.id.badge);
			try {
				FileInputStream in = new FileInputStream(sCamera);
				BufferedInputStream buf = new BufferedInputStream(in);
				// Decodes with options from MyUtil.getBitmapOptions, and the view is sized to the
				// decoded bitmap times sizePercent, which is 1.
				bitmap = BitmapFactory.decodeStream(buf, null, MyUtil
						.getBitmapOptions(2));
				if (in != null)
					in.close();
				if (buf != null)
					buf.close();

				ViewGroup.LayoutParams lp = iv.getLayoutParams();
				lp.height = (int) (bitmap.getHeight() * sizePercent);
				lp.width = (int) (bitmap.getWidth() * sizePercent);
				iv.setLayoutParams(lp);
				iv.setImageBitmap(bitmap);
			} catch (Exception e) {
				// Any failure, including a missing file or a null bitmap, sizes the view to the
				// minimum size of ic_menu_help and shows ball1.
				ViewGroup.LayoutParams lp = iv.getLayoutParams();
				lp.height = activity.getResources()
						.getDrawable(R.drawable.ic_menu_help)
						.getMinimumHeight();
				lp.width = activity.getResources()
						.getDrawable(R.drawable.ic_menu_help)
						.getMinimumWidth();
				iv.setLayoutParams(lp);
				iv.setImageResource(R.drawable.ball1);
			}

			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}

	}

	/**
	 * Reads and writes the date fields and text views of the activity it is attached to.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The range fields are refreshed from the shown text before parsing, so the dialog
			// opens on the date currently displayed.
			MyHistoricalMapActivityV2 activity = (MyHistoricalMapActivityV2) getActivity();
			DatePickerDialog d = null;

			// Create a new instance of DatePickerDialog with the shown date
			if (begin) {

				activity.begin_year = activity.textYearBegin.getText().toString();
				activity.begin_month = activity.textMonthBegin.getText().toString();
				activity.begin_day = activity.textDayBegin.getText().toString();

				// DatePickerDialog counts months from 0, so a shown month 3 opens as index 2.
				d = new DatePickerDialog(getActivity(), this,
						Integer.valueOf(activity.begin_year),
						Integer.valueOf(activity.begin_month) - 1,
						Integer.valueOf(activity.begin_day));
			} else {

				activity.end_year = activity.textYearEnd.getText().toString();
				activity.end_month = activity.textMonthEnd.getText().toString();
				activity.end_day = activity.textDayEnd.getText().toString();

				d = new DatePickerDialog(getActivity(), this,
						Integer.valueOf(activity.end_year),
						Integer.valueOf(activity.end_month) - 1,
						Integer.valueOf(activity.end_day));
			}

			return d;
		}

		/**
		 * Writes the picked date into the begin or end views according to the static flag, copies
		 * all six views into the range fields, saves them, then calls onResume directly to query
		 * again and redraw. After the redraw it animates to the first marker with the default
		 * camera; an empty result leaves the camera where it is.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			MyHistoricalMapActivityV2 activity = (MyHistoricalMapActivityV2) getActivity();
			if (begin) {
				activity.textYearBegin.setText(String.valueOf(year));
				// Adds 1 back to the 0-based month, so index 11 is shown as 12.
				activity.textMonthBegin.setText(String.valueOf(month + 1));
				activity.textDayBegin.setText(String.valueOf(day));
			} else {
				activity.textYearEnd.setText(String.valueOf(year));
				activity.textMonthEnd.setText(String.valueOf(month + 1));
				activity.textDayEnd.setText(String.valueOf(day));
			}

			// reload screen
			activity.begin_year = activity.textYearBegin.getText().toString();
			activity.begin_month = activity.textMonthBegin.getText().toString();
			activity.begin_day = activity.textDayBegin.getText().toString();

			activity.end_year = activity.textYearEnd.getText().toString();
			activity.end_month = activity.textMonthEnd.getText().toString();
			activity.end_day = activity.textDayEnd.getText().toString();

			// save preferences
			SharedPreferences.Editor editor = activity.mPrefs.edit();
			editor.putString("begin_year", activity.begin_year);
			editor.putString("begin_month", activity.begin_month);
			editor.putString("begin_day", activity.begin_day);
			editor.putString("end_year", activity.end_year);
			editor.putString("end_month", activity.end_month);
			editor.putString("end_day", activity.end_day);
			// commit writes synchronously, so the new range is stored before the redraw.
			editor.commit();

			// Calling onResume here reruns the query and the marker fit for the new range without
			// any lifecycle change.
			activity.onResume();

			if (activity.markerList.size() == 0) {
				return;
			}
			// Set Default CameraPosition
			CameraPosition cp = new CameraPosition.Builder()
					.target(activity.markerList.get(0).getPosition())
					.zoom(activity.fZoom).bearing(activity.fBearing).tilt(activity.fTilt).build();
			// Centers on the first marker rather than on the middle one that panMarkersinView
			// chooses.
			activity.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
	}
}
