// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker placed on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Title and icon are fixed at creation; the library's marker has setters for both.
 */
public final class Marker {
	private final List<Marker> owner;
	private LatLng position;
	private final String title;
	private String snippet;
	private final BitmapDescriptor icon;

	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void remove() {
		owner.remove(this);
	}
}
