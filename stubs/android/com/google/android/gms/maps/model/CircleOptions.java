package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services (not served by the registries here): what a circle is added
 * with (centre, radius in metres, stroke colour); GoogleMap.addCircle turns it into a Circle.
 */
public final class CircleOptions {
	LatLng center;
	double radius;
	/**
	 * Defaults to 0 here; Play services defaults the stroke colour to black, 0xff000000.
	 */
	int strokeColor;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}
}
