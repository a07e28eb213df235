// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
