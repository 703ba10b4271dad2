/* Stand-in for Google Play services' GoogleApiClient (the real library can't be had here): a connected flag. */
package com.google.android.gms.common.api;

public class GoogleApiClient {
	private boolean mConnected;

	public boolean isConnected() {
		return mConnected;
	}

	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}
}
