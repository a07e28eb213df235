// Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest).
package com.google.android.gms.location;

/**
 * Fields start at zero and setters take any value; the library checks intervals.
 */
public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	private int priority;
	private long interval;
	private long fastestInterval;
	private float smallestDisplacement;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		this.fastestInterval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		this.smallestDisplacement = meters;
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
