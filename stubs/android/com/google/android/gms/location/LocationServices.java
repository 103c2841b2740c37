package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services (not served by the registries here): the entry points of
 * the location API. FusedLocationApi hands on to the platform's LocationManager.
 */
public final class LocationServices {
	private LocationServices() { }

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
