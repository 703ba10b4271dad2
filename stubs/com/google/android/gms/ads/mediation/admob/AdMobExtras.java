/* Stand-in for the Google Mobile Ads SDK's AdMobExtras (the real SDK can't be had here): holds a Bundle of extra request parameters. */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}

	public Bundle getExtras() {
		return extras;
	}
}
