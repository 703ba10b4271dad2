package com.talmezo.common.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talmezo.common.AdModule;

public class AdMobInterstitialsAdsKaniPart extends AdListener implements AdInterfaceKaniPart {
	public static String ADMOB_AD_UNIT_ID;
	private InterstitialAd interstitial;
	// Set when showing failed, so the ad is shown as soon as it loads.
	public boolean mTriedToShowAdButFailed = false;

	public AdMobInterstitialsAdsKaniPart() {
		interstitial = new InterstitialAd(AdModule.mMainActivity);
		interstitial.setAdUnitId(ADMOB_AD_UNIT_ID);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// Set AdListener so this class gets called on ad load events.
		interstitial.setAdListener(this);
	}

	@Override
	public void showFullScreenAd() {
		if (interstitial != null && interstitial.isLoaded()) {
			mTriedToShowAdButFailed = false;
			interstitial.show();
			// An interstitial shows once, so the next one is loaded now.
			interstitial.loadAd(new AdRequest.Builder().build());
		} else {
			mTriedToShowAdButFailed = true;
		}
	}

	@Override
	public void onAdLoaded() {
		if (mTriedToShowAdButFailed) {
			showFullScreenAd();
		}
	}

}
