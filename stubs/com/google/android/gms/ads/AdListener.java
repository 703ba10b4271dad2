/* Stand-in for the Google Mobile Ads SDK's AdListener (the real SDK can't be had here): callbacks for ad load results. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
