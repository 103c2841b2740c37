package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (not served by the registries here): a client that always
 * connects. connect() posts the connection to the main looper, so onConnected(null) arrives
 * later, as with the real service; disconnect() before then cancels it. The stand-in APIs
 * (LocationServices) reach the platform through getContext().
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		/** Every API is at hand here; nothing to set up per API. */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		/** The stand-in never fails to connect, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/**
		 * Builds even when addApi was never called; Play services' build() throws
		 * IllegalArgumentException then.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	private final Runnable deliverConnection = new Runnable() {
		@Override
		public void run() {
			if (!connecting) return;
			connecting = false;
			connected = true;
			for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
				c.onConnected(null);
			}
		}
	};

	private GoogleApiClient(Builder b) {
		context = b.context;
		callbacks = new ArrayList<ConnectionCallbacks>(b.callbacks);
	}

	public void connect() {
		if (connected || connecting) return;
		connecting = true;
		mainHandler.post(deliverConnection);
	}

	public void disconnect() {
		mainHandler.removeCallbacks(deliverConnection);
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The context the client was built with; the stand-in APIs reach the platform through it. */
	public Context getContext() {
		return context;
	}
}
