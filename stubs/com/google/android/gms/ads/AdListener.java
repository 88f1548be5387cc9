// Stand-in for the AdMob ad listener of Google Play services (no ad service here): callbacks that
// do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
