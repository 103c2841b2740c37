package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services (not served by the registries here): the push client.
 * register() answers a registration id made once per install and kept in the SharedPreferences
 * "gcm-standin"; getMessageType() reads the type a push intent carries. Nothing is sent over the
 * network; a test delivers a push by starting the app's GcmIntentService with an intent whose
 * extras are the message.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String PREFS = "gcm-standin";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	/** The state lives in the SharedPreferences, so each call may answer a new client. */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/** Answers this install's registration id, making it on the first call. */
	public String register(String... senderIds) throws IOException {
		// No network and no thread check here; Play services' register throws IOException when run
		// on the main thread.
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		synchronized (GoogleCloudMessaging.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String id = prefs.getString(KEY_REGISTRATION_ID, null);
			if (id == null) {
				id = context.getPackageName() + ":" + UUID.randomUUID();
				if (!prefs.edit().putString(KEY_REGISTRATION_ID, id).commit()) {
					throw new IOException("could not store the registration id");
				}
			}
			return id;
		}
	}

	/**
	 * The intent's "message_type" extra; without one, an intent that carries extras is a plain
	 * message (MESSAGE_TYPE_MESSAGE), and one without extras has no type (null).
	 */
	public String getMessageType(Intent intent) {
		// The action is not checked here; in Play services, an intent whose action is not
		// com.google.android.c2dm.intent.RECEIVE gives null.
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		if (type != null) return type;
		Bundle extras = intent.getExtras();
		return (extras != null && !extras.isEmpty()) ? MESSAGE_TYPE_MESSAGE : null;
	}
}
