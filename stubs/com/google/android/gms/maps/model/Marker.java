// Stand-in for the Google Maps Android API v2 (not served here): a marker on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> map;
	private final BitmapDescriptor icon;
	private LatLng position;

	/** Used by GoogleMap.addMarker: copies the options and joins the map's marker list. */
	public Marker(MarkerOptions options, List<Marker> map) {
		this.map = map;
		this.icon = options.icon;
		this.position = options.position;
		map.add(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/** Takes the marker off its map; nothing happens if it is already off. */
	public void remove() {
		map.remove(this);
	}
}
