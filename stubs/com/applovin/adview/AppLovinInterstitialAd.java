/* Stand-in for the AppLovin SDK's AppLovinInterstitialAd (the real SDK can't be had here): shows the cached interstitial by starting AppLovinInterstitialActivity. */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
	private AppLovinInterstitialAd() {
	}

	public static boolean isAdReadyToDisplay(Context context) {
		return AppLovinSdk.interstitialReady;
	}

	public static void show(Activity activity) {
		if (!AppLovinSdk.interstitialReady) {
			return;
		}
		AppLovinSdk.interstitialReady = false;
		activity.startActivity(new Intent().setClassName(activity.getPackageName(), "com.applovin.adview.AppLovinInterstitialActivity"));
		AppLovinSdk.cacheInterstitial();
	}
}
