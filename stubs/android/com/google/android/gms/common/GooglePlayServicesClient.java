package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Google Play services (not served by the registries here): the older client's
 * callback interfaces, which the app's screens implement. No stand-in client calls them.
 */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
