/*
 * Shows fullscreen ads behind a minimum delay, chooses which provider shows them, plays Vungle
 * videos and passes banner calls and lifecycle events on to the banner module. The static request
 * methods only post message ids to mHandler, which is built with this module as its
 * IMessageHandler, so the ad work runs when those messages are handled. Fullscreen state is kept
 * in statics, so it is shared by all instances. A show request that arrives before a provider is
 * chosen is remembered, and it runs as soon as a LOAD_FULLSCREEN message picks the provider.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;
import android.widget.RelativeLayout;

import com.talmezo.common.ads.AdInterfaceKaniPart;
import com.talmezo.common.ads.AdMobInterstitialsAdsKaniPart;
import com.talmezo.common.ads.AdNetworkHelper;
import com.talmezo.common.ads.ApplovinKaniPart;
import com.talmezo.common.ads.VungleHelper;

import java.util.Random;

public class AdModule implements IMessageHandler
{
	public final static long        SECOND         = 1000;
	public final static long        MINUTE         = 60 * SECOND;
	/**
	 * A start value of -1 lets the first show request pass the delay check.
	 */
	public static long              lastTimeShownFullScreenAd = -1;
	public static long              MINUTES_BETWEEN_ADS  = 5;
	private static boolean          mForceShowFullScreenFlag = false;

	public static Activity          mMainActivity     = null;
	public static AdModule          mAdModuleInstance = null;

	public static WeakHandler       mHandler           = null;


	public static final int            SHOW_FULLSCREEN             = 4;
	public static final int            SHOW_FULLSCREEN_VUNGLEVIDEO = 8;
	public static final int            LOAD_FULLSCREEN   = 9;

	public static boolean BANNER_ADS_ENABLED     = true;
	public static boolean FULLSCREEN_ADS_ENABLED = true;


	private VungleHelper  mVungleHelperOrNull = null;
	/**
	 * Because this is static, its value carries over into a later instance when
	 * SHOW_VUNGLE_AS_FIRST_AD is false.
	 */
	private static boolean mShowVungleAsNextAd = false;
	private AdNetworkHelper mNetworkHelper;



	public native void vungleAdWatchedSuccessfully();


	public native void adReceivedSuccessfully(int adType);

	public native void adFailedToReceive(int adType, String name);



	AdModuleBanners mBanners;

	public AdModule(Activity act, RelativeLayout masterLayout)
	{
		// When banners are disabled mBanners stays null, which is why the lifecycle methods check
		// it before using it.
		if (BANNER_ADS_ENABLED)
			mBanners = new AdModuleBanners(act, masterLayout);

		mAdModuleInstance = this;
		mMainActivity     = act;

		mForceShowFullScreenFlag = false;

		// The Vungle helper exists only when a Vungle id is set; every Vungle path checks
		// mVungleHelperOrNull for null.
		if (VungleHelper.AD_ID_VUNGLE != null)
		{
			if (VungleHelper.SHOW_VUNGLE_AS_FIRST_AD)
			{
				Random r = new Random();
				// On average about three launches in ten try Vungle for the first fullscreen ad.
				if (r.nextFloat() < 0.3f)
				{
					mShowVungleAsNextAd = true;
				}
				else
				{
					mShowVungleAsNextAd = false;
				}
			}
			mVungleHelperOrNull = new VungleHelper(act);
		}

		mHandler = new WeakHandler(this);

		if (FULLSCREEN_ADS_ENABLED)
		{
			// mNetworkHelper is created only here, and loadFullscreenImpl_WithRightAdProvider
			// returns early before using it when fullscreen ads are off.
			mNetworkHelper = new AdNetworkHelper(this);
		}
	}

	/**
	 * Set when a show is requested before any provider exists;
	 * loadFullscreenImpl_WithRightAdProvider reads it once and clears it.
	 */
	private boolean mAlreadyTriedToShowFullScreenAdButNothingInited = false;
	private AdInterfaceKaniPart mCurrentAdProvider = null;

	// Picks the fullscreen ad provider for the network chosen by mNetworkHelper
	private void loadFullscreenImpl_WithRightAdProvider()
	{
		if (!FULLSCREEN_ADS_ENABLED)
			return;

		// Only ADMOB gets the AdMob provider; every other network, and any unmatched value, gets
		// ApplovinKaniPart.
		if (mNetworkHelper.mAdNetwork == AdNetworkHelper.AdNetwork.APPFLOOD)
		{
			mCurrentAdProvider = new ApplovinKaniPart();
		}
		else if (mNetworkHelper.mAdNetwork == AdNetworkHelper.AdNetwork.APPLOVIN)
		{
			mCurrentAdProvider = new ApplovinKaniPart();
		}
		else if (mNetworkHelper.mAdNetwork == AdNetworkHelper.AdNetwork.STARTAPP)
		{
			mCurrentAdProvider = new ApplovinKaniPart();
		}
		else if (mNetworkHelper.mAdNetwork == AdNetworkHelper.AdNetwork.ADMOB)
		{
			mCurrentAdProvider = new AdMobInterstitialsAdsKaniPart();
		}
		else
		{
			mCurrentAdProvider = new ApplovinKaniPart();
		}

		// Runs the show that was deferred because no provider existed when it was requested.
		if (mAlreadyTriedToShowFullScreenAdButNothingInited)
		{
			System.out.println("ShowFullscreen immediately after init.");
			mAlreadyTriedToShowFullScreenAdButNothingInited = false;
			mCurrentAdProvider.showFullScreenAd();
		}

	}


	private void showRightFullScreenAd()
	{
		if (!FULLSCREEN_ADS_ENABLED)
			return;

		if (mCurrentAdProvider == null)
		{
			mAlreadyTriedToShowFullScreenAdButNothingInited = true;
		}
		else
		{
			// Vungle gets one turn only if it was chosen, the helper exists, is enabled and has a
			// cached video; clearing the flag sends later ads back to the provider.
			if (mShowVungleAsNextAd && mVungleHelperOrNull != null &&
					mVungleHelperOrNull.IsVungleEnabled() && mVungleHelperOrNull.isCachedVideoAdAvailable_KaniHax())
			{
				mShowVungleAsNextAd = false;

				mVungleHelperOrNull.displayNormalFullscreenVideoAd();
			}
			else
			{
				mCurrentAdProvider.showFullScreenAd();
			}
		}
	}

	/** Handles the messages posted to mHandler. */
	public void handleMessageFromHandler(Message msg)
	{
		try
		{
			switch (msg.what)
			{
			case SHOW_FULLSCREEN:
				if (FULLSCREEN_ADS_ENABLED)
				{
					System.out.println("Trying to show fullscreen!");
					long currentTime = System.currentTimeMillis();
					// With MINUTES_BETWEEN_ADS at 5, the delay is 60000 * 5 = 300000 ms, so an ad
					// shown at time T blocks further ads until after T + 300000 unless forced.
					long DELAY_BETWEEN_ADS = MINUTE*MINUTES_BETWEEN_ADS;
					if (mForceShowFullScreenFlag || lastTimeShownFullScreenAd + DELAY_BETWEEN_ADS < currentTime)
					{
						showRightFullScreenAd();

						// The timestamp is set after any call to showRightFullScreenAd, including
						// one that only recorded a deferred request.
						lastTimeShownFullScreenAd = currentTime;
						mForceShowFullScreenFlag = false;
					}
				}
				break;
			// The Vungle video path ignores both the delay and the force flag.
			case SHOW_FULLSCREEN_VUNGLEVIDEO:
				System.out.println("Trying to show Vungle Video!");
				if (mVungleHelperOrNull != null)
					mVungleHelperOrNull.displayIncentivizedAdvert(true);
				break;
			case LOAD_FULLSCREEN:
				System.out.println("Loading fullscreen ads!");
				// An inner catch reports provider setup errors under their own message, so they
				// don't reach the general error handler.
				try
				{
					if (FULLSCREEN_ADS_ENABLED)
					{
						loadFullscreenImpl_WithRightAdProvider();
					}
				}
				catch (Exception e)
				{
					System.out.println("Error initing sdk: " + e.toString());
				}
				break;
			}
		}
		catch (Exception e)
		{
			System.out.println("Error in handleMessageFromHandler");
			if (msg != null)
				System.out.println("	msg: " + msg.what);
			e.printStackTrace();
		}

	}

	public void onStart(Activity ac)
	{

	}

	public void onResume(Activity ac)
	{
		if (mVungleHelperOrNull != null)
			mVungleHelperOrNull.onResume();

		if (mBanners != null)
			mBanners.onResume(ac);
	}


	public void onPause(Activity ac)
	{
		if (mVungleHelperOrNull != null)
			mVungleHelperOrNull.onPause();

		if (mBanners != null)
			mBanners.onPause(ac);

	}

	public void onStop(Activity ac) {
	}

	public void onDestroy(Activity ac) {
		if (mBanners != null)
			mBanners.onDestroy(ac);

		// A newer module may already have taken the statics over.
		if (mAdModuleInstance == this)
		{
			mAdModuleInstance = null;
			mMainActivity     = null;
		}
	}


	public void onBackPressed(Activity ac)
	{

	}


	/**
	 * Forcing sets a shared flag that the next SHOW_FULLSCREEN handling uses and then clears;
	 * nothing happens until mHandler exists.
	 */
	public static void showFullScreenAd(boolean force)
	{
		if (mHandler != null)
		{
			System.out.println("showFullScreenAd! Force: " + force);

			if (force)
				mForceShowFullScreenFlag = true;

			mHandler.sendEmptyMessage(SHOW_FULLSCREEN);
		}
	}


	/**
	 * Returns true only when a module and its handler exist, Vungle is configured, and the helper
	 * reports a video available.
	 */
	public static boolean isVungleAdAvailable()
	{
		return (mHandler != null && mAdModuleInstance != null) && (mAdModuleInstance.mVungleHelperOrNull != null) &&
				mAdModuleInstance.mVungleHelperOrNull.isVideoAvailable();
	}

	public static void playVungleAd()
	{
		if (mHandler != null)
		{
			System.out.println("play vungle ad!");
			mHandler.sendEmptyMessage(SHOW_FULLSCREEN_VUNGLEVIDEO);
		}
	}

	//BANNERS

	/**
	 *
	 * @param yPlacement Distance from up edge. If -1, place at the bottom edge; if -2, place at the top edge
	 * @param xPlacement 0 for center, 1 for left, 2 for right
	 */
	public static void showBannerAd(int yPlacement, int xPlacement)
	{
		// This does nothing while AdModuleBanners has no handler, for example when no banner
		// module was ever built.
		AdModuleBanners.showBannerAd(yPlacement, xPlacement);
	}

	/**
	 * Hide banners from current view
	 */
	public static void hideBannerAd()
	{
		AdModuleBanners.hideBannerAd();
	}




}
