// Stand-in for Google Play services (com.google.android.gms.common.internal.Preconditions), used by the Firebase internals.
package com.google.android.gms.common.internal;

public final class Preconditions {
	public static <T> T checkNotNull(T reference) {
		if (reference == null)
			throw new NullPointerException("null reference");
		return reference;
	}
}
