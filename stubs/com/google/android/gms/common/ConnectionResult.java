/* Stand-in for Google Play services' ConnectionResult (the real library can't be had here): just the status codes used. */
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0, SERVICE_MISSING = 1, SERVICE_INVALID = 9;
}
