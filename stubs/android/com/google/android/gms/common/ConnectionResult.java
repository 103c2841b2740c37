package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services (not served by the registries here): the outcome of a
 * connection attempt. The stand-in clients always connect, so the app only meets SUCCESS; a
 * failed result (built by a test) can carry a PendingIntent that resolves it.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;

	private final int statusCode;
	private final PendingIntent resolution;

	public ConnectionResult(int statusCode, PendingIntent resolution) {
		this.statusCode = statusCode;
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return statusCode != SUCCESS && resolution != null;
	}

	/** Starts the resolution's activity; its result comes back through onActivityResult. */
	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		if (hasResolution()) {
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}
}
