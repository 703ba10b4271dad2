/*
 * Tests for AdModule's fullscreen, video, banner and house ads on a running example game. Each
 * test serves a network list and, where needed, a country answer from the local server. It then
 * checks which ad activity was started next, or which native calls were made.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdk;
import com.talmezo.common.ads.AdMobInterstitialsAdsKaniPart;
import com.talmezo.common.ads.VungleHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

public class AdsTest extends GameTest {
	static final String ADMOB = "com.google.android.gms.ads.AdActivity";
	static final String APPLOVIN = "com.applovin.adview.AppLovinInterstitialActivity";
	static final String VUNGLE = "com.vungle.publisher.FullScreenAdActivity";

	/**
	 * Runs after GameTest's setup. It resets the ad ids and the AppLovin ready flag, and serves
	 * the network list. Under this list the tests below expect AdMob for FI and AppLovin for US.
	 */
	@Before
	public void adSettings() {
		AdMobInterstitialsAdsKaniPart.ADMOB_AD_UNIT_ID = "admob-unit";
		AppLovinSdk.interstitialReady = false;
		VungleHelper.AD_ID_VUNGLE = null;
		serve("/networks", "admob,FI*applovin\n");
	}

	private void country(String code) {
		// Serves a JSON country answer whose country-code field holds the given code.
		serve("/country", "{\n  \"geoplugin_city\":\"\",\n  \"geoplugin_countryCode\":\"" + code + "\",\n}\n");
	}

	/**
	 * Returns the class name of the next activity the game started, or null when none was started.
	 * Each call takes that intent, so two calls never see the same one.
	 */
	private String shown() {
		Intent next = nextStarted();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void fullScreenAdOfTheCountrysNetworkShowsOnceLoadedAndAgainLater() throws Exception {
		country("FI");
		start();
		AdModule.showFullScreenAd(false);
		String[] seen = new String[1];
		// The lambda can only write to an array element, so the class name it found is kept in
		// seen[0] for the assert.
		waitFor(() -> (seen[0] = shown()) != null);
		assertEquals(ADMOB, seen[0]);
		// true shows again at once, with no interval, as the next test's contrast with false
		// shows.
		AdModule.showFullScreenAd(true);
		waitFor(() -> (seen[0] = shown()) != null);
		assertEquals(ADMOB, seen[0]);
	}

	@Test
	public void otherCountriesGetApplovinAndAdsKeepTheirInterval() throws Exception {
		country("US");
		start();
		// AppLovin shows only a ready interstitial, so the test waits for one before asking.
		waitFor(() -> AppLovinSdk.interstitialReady);
		AdModule.showFullScreenAd(false);
		String[] seen = new String[1];
		waitFor(() -> (seen[0] = shown()) != null);
		assertEquals(APPLOVIN, seen[0]);

		// A second false request right after a shown ad is held back by the interval, while true
		// goes through.
		AdModule.showFullScreenAd(false);
		idle();
		assertNull(shown());
		AdModule.showFullScreenAd(true);
		idle();
		assertEquals(APPLOVIN, shown());
	}

	@Test
	public void withoutANetworkListItComplainsAndUsesAdMob() throws Exception {
		// A null network-list address must raise an alert with this exact text, and fullscreen ads
		// must still fall back to AdMob.
		com.talmezo.common.ads.AdNetworkHelper.URL_FOR_ADNETWORKS = null;
		start();
		assertEquals("No URL_FOR_ADNETWORKS set in AdNetworkHelper!",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
		AdModule.showFullScreenAd(false);
		String[] seen = new String[1];
		waitFor(() -> (seen[0] = shown()) != null);
		assertEquals(ADMOB, seen[0]);
	}

	@Test
	public void vungleVideoPlaysAndRewardsOnce() {
		VungleHelper.AD_ID_VUNGLE = "vungle-app";
		start();
		assertTrue(AdModule.isVungleAdAvailable());
		AdModule.playVungleAd();
		idle();
		assertEquals(VUNGLE, shown());
		// Playing one Vungle video must give exactly one reward call to the game.
		assertEquals(1, count("vungleAdWatchedSuccessfully"));
	}

	@Test
	public void vungleCanStandInForAFullScreenAd() throws Exception {
		VungleHelper.AD_ID_VUNGLE = "vungle-app";
		country("FI");
		start();
		// The private static switch is set through reflection, so the next fullscreen ad is the
		// Vungle video.
		Field next = AdModule.class.getDeclaredField("mShowVungleAsNextAd");
		next.setAccessible(true);
		next.set(null, true);
		// Waits until AdModule exists and has chosen a provider, so the switch is read by a full
		// ad setup.
		waitFor(() -> AdModule.mAdModuleInstance != null && hasProvider());
		AdModule.showFullScreenAd(false);
		idle();
		assertEquals(VUNGLE, shown());
		// A Vungle video shown in place of a fullscreen ad gives no reward call.
		assertFalse(called("vungleAdWatchedSuccessfully"));
	}

	private static boolean hasProvider() {
		try {
			Field f = AdModule.class.getDeclaredField("mCurrentAdProvider");
			f.setAccessible(true);
			return f.get(AdModule.mAdModuleInstance) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void bannerIsPlacedAndTakenOut() {
		start();
		RelativeLayout layout = activity.mLayout;
		// A margin of -1 with position 0 puts the banner at the bottom, centred.
		AdModule.showBannerAd(-1, 0);
		idle();
		int[] rules = ((RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);

		// A margin of 120 with position 2 moves the existing banner to the top right. It is not a
		// second child, and centring is cleared.
		AdModule.showBannerAd(120, 2);
		idle();
		assertEquals(1, layout.getChildCount());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
		assertEquals(120, params.topMargin);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(0, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);

		// A margin of -2 with position 1 puts the banner at the top left.
		AdModule.showBannerAd(-2, 1);
		idle();
		rules = ((RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);

		AdModule.hideBannerAd();
		idle();
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void houseAdComesFromTheServer() throws Exception {
		KaniAdsOriginal.PROJECT_NAME_KANIAD = "example";
		serve("/img.png", "IMAGE");
		// The house-ad answer is "id;image url;link". The expected call carries the id, the link,
		// the image bytes and their length, 5 for "IMAGE".
		serve("/ads/ads_android_example.php", "7;" + url("/img.png") + ";market://details?id=x\n");
		start();
		KaniAdsOriginal.refreshOwnAdState("3");
		waitFor(() -> called("adDataAcquired 7 market://details?id=x IMAGE 5"));
	}

	@Test
	public void noHouseAdFromZeroMinusOneOrNoServer() throws Exception {
		KaniAdsOriginal.PROJECT_NAME_KANIAD = "example";
		// One refresh against this two-line answer must lead to two doNotShowAds calls.
		serve("/ads/ads_android_example.php", "0\n-1\n");
		start();
		KaniAdsOriginal.refreshOwnAdState("3");
		waitFor(() -> count("doNotShowAds") == 2);
		// Nothing listens on port 1, so the request fails and must give a third doNotShowAds.
		KaniAdsOriginal.SERVER_URL_KANIAD = "http://127.0.0.1:1";
		KaniAdsOriginal.refreshOwnAdState("3");
		waitFor(() -> count("doNotShowAds") == 3);
	}
}
