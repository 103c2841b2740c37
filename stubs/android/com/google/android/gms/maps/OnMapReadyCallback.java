package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services (not served by the registries here): told when a
 * SupportMapFragment's map can be used.
 */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
