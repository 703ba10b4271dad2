/*
 * Wraps the VunglePub singleton. The constructor initialises it with AD_ID_VUNGLE and registers
 * this object for its events. Callers play either a normal or an incentivised video and forward
 * the activity's pause and resume. The SDK callbacks track whether a cached ad is ready, and each
 * completed incentivised view is reported to AdModule.
 */
package com.talmezo.common.ads;

import android.app.Activity;

import com.talmezo.common.AdModule;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleHelper implements EventListener {
	public static boolean SHOW_VUNGLE_AS_FIRST_AD = false;
	public static String AD_ID_VUNGLE;
	
	/**
	 * Set before each playAd call, so onVideoView can tell whether the finished video earns a
	 * reward.
	 */
	boolean mLastAdIsIncentivizedAd = false;
	/**
	 * Tracked from the cache callbacks, unlike isVideoAvailable, which asks the SDK directly.
	 */
	public boolean mCachedAdReceived = false;
	/**
	 * Starting at zero lets the first completed view always pass the one-second check.
	 */
	long lastVideoViewReceivedAt = 0;
	VunglePub mVunglePub;

	public boolean IsVungleEnabled() {
		// Reports only whether an ID is set, not whether the SDK has initialised.
		return AD_ID_VUNGLE != null;
	}

	public VungleHelper(Activity activity) {
		mVunglePub = VunglePub.getInstance();
		mVunglePub.init(activity, AD_ID_VUNGLE);
		mVunglePub.setEventListener(this);
	}

	public void displayNormalFullscreenVideoAd() {
        final AdConfig overrideConfig = new AdConfig();
        overrideConfig.setIncentivized(false);
        overrideConfig.setBackButtonImmediatelyEnabled(true);
        mLastAdIsIncentivizedAd = false;
        mVunglePub.playAd(overrideConfig);
	}

	public void displayIncentivizedAdvert(boolean allowCancel) {
		System.out.println("Display ad: ");
		mLastAdIsIncentivizedAd = true;
        final AdConfig overrideConfig = new AdConfig();
        overrideConfig.setIncentivized(true);
        // The back button stays disabled, so the viewer cannot skip an incentivised video at once.
        overrideConfig.setBackButtonImmediatelyEnabled(false);
        mVunglePub.playAd(overrideConfig);
	}

	public void onPause() {
		mVunglePub.onPause();
	}

	public void onResume() {
		mVunglePub.onResume();
	}

	public boolean isVideoAvailable() {
		return mVunglePub.isCachedAdAvailable();
	}

	public boolean isCachedVideoAdAvailable_KaniHax() {
		return mCachedAdReceived;
	}

	@Override
	public void onAdEnd(boolean wasViewedToEnd) {
	}

	@Override
	public void onAdStart() {

	}

	@Override
	public void onAdUnavailable(String reason) {
		mCachedAdReceived = false;
	}

	@Override
	public void onCachedAdAvailable() {
		mCachedAdReceived = true;
	}

	@Override
	public void onVideoView(boolean isCompletedView, int watchedMillis,
			int videoDurationMillis) {
		// Normal videos never grant a reward, even when they are watched to the end.
		if (isCompletedView && mLastAdIsIncentivizedAd) {
			long currentTime = System.currentTimeMillis();
			// Ignore repeated callbacks arriving within one second.
			if (currentTime - lastVideoViewReceivedAt > AdModule.SECOND) {
				System.out.println("Vungle ad view finished!! Watched: "
						+ watchedMillis + ", length: " + videoDurationMillis
						+ ", isCompl: " + isCompletedView + ", delta: "
						+ (currentTime - lastVideoViewReceivedAt));
				lastVideoViewReceivedAt = currentTime;
				if (AdModule.mAdModuleInstance != null) {
					AdModule.mAdModuleInstance.vungleAdWatchedSuccessfully();
				}
			}
		}
	}

}
