// Stand-in for Google Analytics v2 for Android (not served here): its debug log, written to logcat
// under the tag "GAV2".
package com.google.analytics.tracking.android;

public final class Log {
	private Log() {
	}

	public static void d(String message) {
		android.util.Log.d("GAV2", message);
	}
}
