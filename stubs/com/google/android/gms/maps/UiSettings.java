// Stand-in for the Google Maps Android API v2 (not served here): map UI switches, only stored.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean myLocationButtonEnabled = false;
	private boolean zoomControlsEnabled = true;
	private boolean compassEnabled = true;
	private boolean allGesturesEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}
}
