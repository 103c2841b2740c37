package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Play services (not served by the registries here): a circle on the
 * stand-in map; remove() takes it off the map's list of circles.
 */
public final class Circle {
	private final LatLng center;
	private final double radius;
	private final int strokeColor;
	private final List<Circle> onMap;

	/** Made by GoogleMap.addCircle, which passes the map's list of circles. */
	public Circle(CircleOptions options, List<Circle> onMap) {
		center = options.center;
		radius = options.radius;
		strokeColor = options.strokeColor;
		this.onMap = onMap;
	}

	public double getRadius() {
		return radius;
	}

	public void remove() {
		onMap.remove(this);
	}

	/** Test hook. */
	public LatLng getCenter() {
		return center;
	}

	/** Test hook. */
	public int getStrokeColor() {
		return strokeColor;
	}
}
