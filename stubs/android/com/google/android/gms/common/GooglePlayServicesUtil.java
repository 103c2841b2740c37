package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services (not served by the registries here): the availability
 * check. The stand-in services are part of the app, so they are always available and there is
 * never an error for the user to recover from.
 */
public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() { }

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Always false here; in Play services, codes such as SERVICE_MISSING give true.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/** No error is user-recoverable here, so there is no dialog to offer: answers null. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
