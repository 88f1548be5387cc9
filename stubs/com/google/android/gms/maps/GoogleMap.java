// Stand-in for the Google Maps Android API v2 (not served here): a map that draws nothing. It keeps
// its map type, listeners, markers and camera so the app's calls have their effect in
// memory. Camera updates, animated or not, take effect at once.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final SupportMapFragment fragment;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
	private OnMarkerClickListener markerClickListener = null;
	private OnInfoWindowClickListener infoWindowClickListener = null;
	private OnMyLocationChangeListener myLocationChangeListener = null;
	private OnMapClickListener mapClickListener = null;
	private InfoWindowAdapter infoWindowAdapter = null;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, markers);
	}

	public void clear() {
		markers.clear();
	}

	/** Not in the real API: the stand-in's inspection point, a copy of the markers now on the map. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		View view = fragment.getView();
		int width = view == null ? 0 : view.getWidth();
		int height = view == null ? 0 : view.getHeight();
		camera = update.apply(camera, width, height);
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** A projection of the camera as it is now, over the fragment's view. */
	public Projection getProjection() {
		View view = fragment.getView();
		int width = view == null ? 0 : view.getWidth();
		int height = view == null ? 0 : view.getHeight();
		return new Projection(camera, width, height);
	}

	/** Draws the fragment's view into a bitmap and hands it over before returning. */
	public void snapshot(SnapshotReadyCallback callback) {
		View view = fragment.getView();
		Bitmap bitmap;
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
		} else {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		callback.onSnapshotReady(bitmap);
	}
}
