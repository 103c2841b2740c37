package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services (not served by the registries here): the fused location
 * provider, handing on to the platform. The last location is the newest of the LocationManager's
 * last known fixes from the GPS, network and passive providers, or null when there is none.
 */
public final class FusedLocationProviderApi {
	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	FusedLocationProviderApi() { }

	public Location getLastLocation(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		LocationManager lm = (LocationManager) client.getContext().getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) return null;
		Location newest = null;
		for (String provider : PROVIDERS) {
			Location fix = lm.getLastKnownLocation(provider);
			if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
				newest = fix;
			}
		}
		return newest;
	}
}
