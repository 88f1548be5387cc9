// Stand-in for the Google Maps Android API v2 (not served here): screen <-> map conversion. It is a
// plain Web-Mercator mapping (a world of 256 * 2^zoom pixels) with the camera target at the
// view's centre; tilt and bearing are ignored. toScreenLocation and fromScreenLocation are
// inverses of each other.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
	private static final double MAX_LATITUDE = 85.05112878;

	private final double worldSize;
	private final double left;
	private final double top;

	Projection(CameraPosition camera, int width, int height) {
		worldSize = 256 * Math.pow(2, camera.zoom);
		left = x(camera.target.longitude) * worldSize - width / 2.0;
		top = y(camera.target.latitude) * worldSize - height / 2.0;
	}

	public Point toScreenLocation(LatLng location) {
		double sx = x(location.longitude) * worldSize - left;
		double sy = y(location.latitude) * worldSize - top;
		return new Point((int) Math.round(sx), (int) Math.round(sy));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(latitude((point.y + top) / worldSize), longitude((point.x + left) / worldSize));
	}

	// World coordinates as fractions of the world's width: x 0..1 from 180W eastwards, y 0..1
	// from the north edge southwards.
	static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double longitude(double x) {
		return x * 360 - 180;
	}

	static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
