// Stand-in for the Google Maps Android API v2 (not served here): map UI switches, which a map
// that draws nothing has no use for.
package com.google.android.gms.maps;

public class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}
}
