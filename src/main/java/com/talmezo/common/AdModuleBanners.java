/*
 * Shows one AdMob smart banner and places it in, or removes it from, a host RelativeLayout. The
 * constructor builds the banner view, wraps it in a LinearLayout and starts loading an ad with
 * color extras. The static showBannerAd and hideBannerAd store the requested placement in statics
 * and post a message. The handler then adds or detaches the wrapper layout, and only rebuilds the
 * placement when it is hidden or has moved. The lifecycle methods pass pause, resume and destroy
 * on to the AdView.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdModuleBanners implements IMessageHandler
{
	private RelativeLayout          mMasterLayout;

	public static final int         SHOW_BANNER               = 1;
	public static final int         HIDE_BANNER               = 2;
	/**
	 * This stores the requested Y value: a top margin in pixels, or -1 for the bottom or -2 for
	 * the top.
	 */
	private static int              mBannerYCoordinate        = 100;
	/**
	 * This holds a RelativeLayout rule constant, not the 0/1/2 code that callers pass in.
	 */
	private static int              mBannerXPosition          = RelativeLayout.CENTER_HORIZONTAL;
	/**
	 * The Prev fields record the placement that was last applied, so a repeated show with the same
	 * placement is skipped.
	 */
	private int                     mBannerXPositionPrev      = RelativeLayout.CENTER_HORIZONTAL;
	private int                     mBannerYPositionPrev      = mBannerYCoordinate;
	private LinearLayout            mAdLayout;
	public static String            BANNER_AD_UNIT_ID_ADMOB; //AdMob banner ad unit id
	public static WeakHandler       mHandler                  = null;
	private AdView                  mAdView;
	private boolean                 mAdsVisible               = false;

	public AdModuleBanners(Activity act, RelativeLayout masterLayout)
	{
		mMasterLayout = masterLayout;

		mAdView = new AdView(act);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		// The ad unit id is read once, here, so BANNER_AD_UNIT_ID_ADMOB must be set before this
		// module is built.
		mAdView.setAdUnitId(BANNER_AD_UNIT_ID_ADMOB);

		mAdLayout = new LinearLayout(act);
		RelativeLayout.LayoutParams linLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		mAdLayout.addView(mAdView, linLayoutParam);

		//Color scheme for banners. RGB without alpha:
		Bundle extraParams = new Bundle();

		// These colors go to AdMob as network extras on the one load request.
		extraParams.putString("color_bg", "FFAA00");  //BG color
		extraParams.putString("color_bg_top", "FFAA00");  //BG color alt (keep the same)
		extraParams.putString("color_border", "FFAA00"); //Border
		extraParams.putString("color_link", "0000AA");  //link text
		extraParams.putString("color_text", "000000");  //action text
		extraParams.putString("color_url", "000000");  //normal text


		AdMobExtras extras = new AdMobExtras(extraParams);

		AdRequest adRequest = new AdRequest.Builder().addNetworkExtras(extras).build();

		mAdView.loadAd(adRequest);


		mHandler = new WeakHandler(this);

		// The listener only logs; a failed load is not retried here.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded()
			{
				// Ad successfully loaded.
				System.out.println("AdListener - Ad Loaded!");
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				System.out.println("-----------------------");
				System.out.println("AdListener - Ad failed to load: " + errorCode);
				System.out.println("-----------------------");
			}
		});
	}

	public void addAdViewToMaster(int xpos, int ypos)
	{
		System.out.println("Add view to master: !!!!!!!!!!!!!!!!!!!!!!!!!!!" + xpos + " , " + ypos);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Only the two sentinel values anchor the banner to an edge; any other value becomes a top
		// margin taken from the static mBannerYCoordinate.
		if (ypos == -1)
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		else if (ypos == -2)
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		else
			params.topMargin = mBannerYCoordinate;

		// xpos is used directly as a RelativeLayout rule verb, such as CENTER_HORIZONTAL.
		params.addRule(xpos);


		mBannerXPositionPrev = xpos;
		mBannerYPositionPrev = ypos;

		mMasterLayout.addView(mAdLayout, params);
		mAdsVisible = true;
	}

	/**
	 * @param yPlacement distance from up edge. If -1, place at the bottom edge; if -2, place at the top edge
	 * @param xPlacement 0 for center, 1 for left, 2 for right
	 */
	public static void showBannerAd(int yPlacement, int xPlacement)
	{
		if (mHandler != null)
		{
			System.out.println("showBannerAd! x: " + xPlacement);
			mBannerYCoordinate = yPlacement;

			// Any other xPlacement keeps the previous horizontal rule.
			if (xPlacement == 0)
				mBannerXPosition = RelativeLayout.CENTER_HORIZONTAL;
			else if (xPlacement == 1)
				mBannerXPosition = RelativeLayout.ALIGN_PARENT_LEFT;
			else if (xPlacement == 2)
				mBannerXPosition = RelativeLayout.ALIGN_PARENT_RIGHT;

			// The handler reads the statics when it runs, so several quick calls all use the
			// latest placement.
			mHandler.sendEmptyMessage(SHOW_BANNER);
		}
	}

	/**
	 * Hide banners from current view
	 */
	public static void hideBannerAd()
	{
		if (mHandler != null)
		{
			System.out.println("hideBannerAd!");
			mHandler.sendEmptyMessage(HIDE_BANNER);
		}
	}

	/** Handles the messages posted to mHandler. */
	@Override
	public void handleMessageFromHandler(Message msg)
	{
		try
		{
			switch (msg.what)
			{
			case SHOW_BANNER:
				int xpos = mBannerXPosition;
				int ypos = mBannerYCoordinate;
				// For example, a banner shown at (-1, center) and then asked for (-2, center) has
				// a different ypos, so it is detached and added again at the top.
				if (!mAdsVisible || xpos != mBannerXPositionPrev || ypos != mBannerYPositionPrev)
				{
					// Android won't add a view that still has a parent, so the wrapper is detached
					// before it is added again.
					if (mAdLayout.getParent() != null)
						mMasterLayout.removeView(mAdLayout);
					addAdViewToMaster(xpos, ypos);
				}
				break;
			case HIDE_BANNER:
				if (mAdsVisible)
				{
					// if we are visible:
					// detach our view from gui:
					if (mAdLayout.getParent() == mMasterLayout)
					{
						mMasterLayout.removeView(mAdLayout);
					}
					mAdsVisible = false;
				}
				break;
			}
		}
		catch (Exception e)
		{
			System.out.println("Error in handleMessageFromHandler");
			if (msg != null)
				System.out.println("   msg: " + msg.what);
			e.printStackTrace();
		}
	}

	public void onResume(Activity ac)
	{
		if (mAdView != null)
			mAdView.resume();
	}


	public void onPause(Activity ac)
	{
		if (mAdView != null)
			mAdView.pause();
	}


	public void onDestroy(Activity ac)
	{
		if (mAdView != null)
			mAdView.destroy();
	}


}
