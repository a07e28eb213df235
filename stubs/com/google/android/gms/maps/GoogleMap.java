// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap). No tiles are drawn: the map keeps its markers,
// camera and listeners; clickMap/clickMarker deliver a user's tap the way the real map does.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing: camera moves are only stored, and setMyLocationEnabled skips the library's
 * location-permission check, which throws SecurityException when permission is missing.
 */
public final class GoogleMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMyLocationChangeListener myLocationChangeListener;
	private boolean myLocationEnabled;
	private CameraUpdate camera;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public CameraUpdate getCamera() {
		return camera;
	}

	/**
	 * clickMap and clickMarker have no library counterpart; they run the registered listener as a
	 * user's tap would.
	 */
	public void clickMap(LatLng latLng) {
		if (mapClickListener != null)
			mapClickListener.onMapClick(latLng);
	}

	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public void changeMyLocation(Location location) {
		if (myLocationEnabled && myLocationChangeListener != null)
			myLocationChangeListener.onMyLocationChange(location);
	}
}
