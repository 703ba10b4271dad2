/* Stand-in for the AppLovin SDK's AppLovinSdk (the real SDK can't be had here): remembers the context and caches one interstitial at a time. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
	private static Context context;
	public static boolean interstitialReady;

	private AppLovinSdk() {
	}

	public static void initializeSdk(Context context) {
		AppLovinSdk.context = context;
		cacheInterstitial();
	}

	public static void cacheInterstitial() {
		new Handler(Looper.getMainLooper()).post(() -> interstitialReady = true);
	}
}
