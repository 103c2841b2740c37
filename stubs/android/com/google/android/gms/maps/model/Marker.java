package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services (not served by the registries here): a pin on the stand-in
 * map. The app compares markers by identity; the getters let tests read what it put on the map.
 */
public final class Marker {
	/**
	 * Fixed once built, unlike Play services' Marker, which has setPosition and setTitle.
	 */
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Test hook: the icon set on the options, or null for the default pin. */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
