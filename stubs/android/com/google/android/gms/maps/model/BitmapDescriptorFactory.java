package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services (not served by the registries here): makes marker icons;
 * only the default pin in a given hue, as the app uses it.
 */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() { }

	public static final float HUE_BLUE = 240.0f;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
