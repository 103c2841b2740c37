package com.google.android.gms.location;

/**
 * Stand-in for Google Play services (not served by the registries here): the app only declares
 * fields of this type and never builds a request, so the type has no members.
 */
public final class LocationRequest {
	/**
	 * No members here; Play services builds one with create() and setters such as setInterval.
	 */
	private LocationRequest() { }
}
