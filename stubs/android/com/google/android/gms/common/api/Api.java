package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (not served by the registries here): names an API that a
 * GoogleApiClient is built with (e.g. LocationServices.API).
 */
public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
