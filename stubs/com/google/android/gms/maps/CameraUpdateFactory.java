// Stand-in for the Google Maps Android API v2 (not served here): builds the camera updates the
// app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private static final float MAX_ZOOM = 21f;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return position;
			}
		};
	}

	/** Centres on target, keeping zoom, tilt and bearing. */
	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition.Builder().target(target).zoom(current.zoom)
						.tilt(current.tilt).bearing(current.bearing).build();
			}
		};
	}

	/** Centres on target at the given zoom, keeping tilt and bearing. */
	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition.Builder().target(target).zoom(zoom)
						.tilt(current.tilt).bearing(current.bearing).build();
			}
		};
	}

	/**
	 * Centres on the bounds at the largest zoom (at most 21) that fits them inside the view less
	 * padding on each side, with tilt and bearing 0. If the view has no room left (not laid out
	 * yet), the zoom is kept.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				double west = Projection.x(bounds.southwest.longitude);
				double east = Projection.x(bounds.northeast.longitude);
				double north = Projection.y(bounds.northeast.latitude);
				double south = Projection.y(bounds.southwest.latitude);
				LatLng centre = new LatLng(Projection.latitude((north + south) / 2),
						Projection.longitude((west + east) / 2));
				float zoom = current.zoom;
				int roomX = width - 2 * padding;
				int roomY = height - 2 * padding;
				if (roomX > 0 && roomY > 0) {
					// 2^zoom at which the bounds span exactly the room; infinite for a single point
					double scale = Math.min(roomX / (256 * (east - west)), roomY / (256 * (south - north)));
					zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
				}
				return new CameraPosition.Builder().target(centre).zoom(zoom).build();
			}
		};
	}
}
