package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services (not served by the registries here): makes camera moves;
 * only the one the app uses.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() { }

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
