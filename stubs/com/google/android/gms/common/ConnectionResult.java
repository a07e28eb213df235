// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult).
package com.google.android.gms.common;

/**
 * Keeps only an error code, no resolution.
 */
public final class ConnectionResult {
	public static final int SERVICE_MISSING = 1;
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + "}";
	}
}
