/*
 * Shows AppLovin interstitials for AdModule. It uses AdModule's shared main activity both to start
 * the SDK and to show ads.
 */
package com.talmezo.common.ads;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.talmezo.common.AdModule;

public class ApplovinKaniPart implements AdInterfaceKaniPart {

	public ApplovinKaniPart() {
		// Starts the SDK, which caches the first interstitial.
		AppLovinSdk.initializeSdk(AdModule.mMainActivity);
	}

	@Override
	public void showFullScreenAd() {
		// When no interstitial is ready, the call returns without showing anything and makes no
		// retry.
		if (AppLovinInterstitialAd.isAdReadyToDisplay(AdModule.mMainActivity)) {
			AppLovinInterstitialAd.show(AdModule.mMainActivity);
		}
	}

}
