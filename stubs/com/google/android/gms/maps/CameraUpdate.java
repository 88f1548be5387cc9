// Stand-in for the Google Maps Android API v2 (not served here): a change of camera, made by
// CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	CameraUpdate() {
	}

	/** The camera after this update, from the current one over a view of the given size. */
	abstract CameraPosition apply(CameraPosition current, int width, int height);
}
