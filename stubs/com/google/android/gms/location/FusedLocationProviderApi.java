// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi). The fix comes from the
// platform LocationManager's last known location (GPS, then network) of the client's context, and
// is delivered once on the main thread when a request is made.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public final class FusedLocationProviderApi {
	private final Set<LocationListener> listeners = new HashSet<LocationListener>();

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		listeners.add(listener);
		final Location location = lastLocation(client.getContext());
		if (location == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener))
					listener.onLocationChanged(location);
			}
		});
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		listeners.remove(listener);
	}

	@SuppressWarnings("MissingPermission")
	private static Location lastLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}
}
