// Stand-in for Google Analytics v2 for Android (not served here): there is nothing to dispatch.
package com.google.analytics.tracking.android;

public final class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setDispatchPeriod(int dispatchPeriodInSeconds) {
	}
}
