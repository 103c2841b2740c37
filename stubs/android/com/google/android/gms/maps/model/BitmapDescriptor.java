package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services (not served by the registries here): a marker icon. The
 * stand-in map draws nothing, so the icon is only the default pin's hue.
 */
public final class BitmapDescriptor {
	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	/** Test hook: the pin's hue in degrees (BitmapDescriptorFactory.HUE_*). */
	public float getHue() {
		return hue;
	}
}
