// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient). connect() reports onConnected on the
// main thread (the location stand-in needs no service); disconnect() ends it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects with no service: connect posts onConnected (null hint) to the main thread unless
 * disconnected first; APIs and failure listeners are ignored, so failure never reports.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		this.context = builder.context;
		this.callbacks = builder.callbacks;
	}

	public Context getContext() {
		return context;
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		connected = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connected)
					return;
				for (ConnectionCallbacks c : callbacks)
					c.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
