// Stand-in for Google Analytics v2 for Android (not served here): hits are dropped, nothing is sent.
package com.google.analytics.tracking.android;

public final class Tracker {
	Tracker() {
	}

	public void setSampleRate(double sampleRate) {
	}

	public void sendView(String appScreen) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
