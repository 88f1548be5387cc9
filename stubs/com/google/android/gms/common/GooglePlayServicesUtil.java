// Stand-in for Google Play services' GooglePlayServicesUtil (not served here).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "This build has no Google Play services, so there are no Google Play services licenses to show.";
	}
}
