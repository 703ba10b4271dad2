/* Stand-in for the Google Mobile Ads SDK's AdRequest (the real SDK can't be had here): an ad request with optional network extras. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private final AdMobExtras extras;

	private AdRequest(AdMobExtras extras) {
		this.extras = extras;
	}

	public static final class Builder {
		private AdMobExtras extras;

		public Builder addNetworkExtras(AdMobExtras extras) {
			this.extras = extras;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(extras);
		}
	}
}
