package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services (not served by the registries here): the fused provider's
 * location listener, which the app's screens implement (they never register it).
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
