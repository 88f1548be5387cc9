// Stand-in for the AdMob banner sizes of Google Play services (no ad service here).
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
