package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services (not served by the registries here): the map's on-screen
 * controls. The stand-in draws none; it keeps the settings so tests can read them.
 */
public final class UiSettings {
	private boolean mapToolbarEnabled = true;
	private boolean zoomControlsEnabled = true;

	UiSettings() { }

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isMapToolbarEnabled() {
		return mapToolbarEnabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
