// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor): a marker icon, here the resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
