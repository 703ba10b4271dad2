/*
 * Picks which ad network to use by looking up the device's country code from a geolocation service
 * and matching it against a rule list downloaded from a configured URL. The constructor starts
 * this work on a background thread. When it ends, whether it succeeded or failed, mAdNetwork is
 * set and the AdModule handler receives LOAD_FULLSCREEN. Until then mAdNetwork holds ADMOB.
 */
package com.talmezo.common.ads;

import com.talmezo.common.AdModule;
import com.talmezo.common.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class AdNetworkHelper {
	/**
	 * Both must be set before construction; when the second is non-null, each lookup picks one of
	 * the two at random.
	 */
	public static String URL_FOR_ADNETWORKS, URL_FOR_ADNETWORKS_2_ORNULL;
	public static String URL_FOR_COUNTRYCODE = "http://www.geoplugin.net/json.gp";

	/**
	 * Order must match AdNetwork, because a match at index i is mapped to AdNetwork.values()[i].
	 */
	private final String[] mNetworkCodes = {
			"applovin", "revmob", "mobilecore", "appflood", "hitfox", "heyzap",
			"chartboost", "startapp", "admob" };
	public static enum AdNetwork {
		APPLOVIN, REVMOB, MOBILECORE, APPFLOOD, HITFOX, HEYZAP, CHARTBOOST,
		STARTAPP, ADMOB }
	public final AdNetwork DEFAULT_AD_NETWORK = AdNetwork.ADMOB;
	public AdNetwork mAdNetwork = DEFAULT_AD_NETWORK;
	public AdModule mAds;

	public AdNetworkHelper(AdModule ads) {
		mAds = ads;
		// A missing URL is only reported; the lookup still runs, fails inside solveAdNetwork, and
		// ends on the default network.
		if (URL_FOR_ADNETWORKS == null) {
			Common.gCommonInstance.complain("No URL_FOR_ADNETWORKS set in AdNetworkHelper!");
		}
		solveAndHandleAdNetwork();
	}

	public void solveAndHandleAdNetwork() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					String countryCode = solveCountryCode();
					mAdNetwork = solveAdNetwork(countryCode);
					System.out.println("Country code and ad network solved: "
							+ countryCode + ", "
							+ mAdNetwork.toString());
					// The handler is sent the same message on both paths, so full-screen loading
					// always starts once.
					AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
				} catch (Exception e) {
					System.out
							.println("Exception at solveAndHandleAdNetwork : "
									+ e.toString());
					mAdNetwork = DEFAULT_AD_NETWORK;
					AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	private String solveCountryCode() {
		String parsedCountryCode = "";
		try {
			URL url = new URL(URL_FOR_COUNTRYCODE);
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			InputStream inStream = conn.getInputStream();

			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					inStream))) {
				String result;
				while ((result = in.readLine()) != null) {
					if (result.contains("geoplugin_countryCode")) {
						// For a line such as "geoplugin_countryCode":"FI", the second field is
						// "FI", with its quotes and comma; stripping both leaves FI.
						parsedCountryCode = result.split(":")[1];
						parsedCountryCode = parsedCountryCode.replaceAll("\"", "");
						parsedCountryCode = parsedCountryCode.replaceAll(",", "");
						break;
					}
				}
			}
			return parsedCountryCode;
		} catch (Exception e) {
			System.out.println("Error solving country code: " + e.toString());
		}
		return parsedCountryCode;
	}

	private AdNetwork solveAdNetwork(String countryCode) {
		AdNetwork network = DEFAULT_AD_NETWORK;
		String adNetworkCode = "";
		try {
			String urlToUse = URL_FOR_ADNETWORKS;
			if (URL_FOR_ADNETWORKS_2_ORNULL != null) {
				Random r = new Random();
				if (r.nextBoolean()) urlToUse = URL_FOR_ADNETWORKS_2_ORNULL;
			}
			URL url = new URL(urlToUse);
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			conn.setDoInput(true);
			InputStream inStream = conn.getInputStream();

			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					inStream))) {
				String result;
				while ((result = in.readLine()) != null) {
					if (result.length() > 0) {
						// Entries are separated by '*'. With "startapp,US*chartboost,DE*admob",
						// country DE gives chartboost, and country FI falls through to admob.
						String[] availableCodes = result.split("\\*"); // escape *!
						for (int i = 0; i < availableCodes.length; i++) {
							// An entry with no comma is the fallback and ends the scan of that
							// line, so entries after it are never checked.
							if (!availableCodes[i].contains(",")) {
								// Default ad network set.
								adNetworkCode = availableCodes[i];
								break;
							} else {
								String[] data = availableCodes[i].split(",");
								// An entry with a comma but nothing after it throws here; the
								// catch below leaves the code found so far, often empty.
								if (data[1].equalsIgnoreCase(countryCode)) {
									adNetworkCode = data[0];
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Exception connecting to server: "
					+ e.toString());
		}
		// Every line read can overwrite adNetworkCode, so the last matching line wins. An unknown
		// or empty code keeps ADMOB.
		if (adNetworkCode.length() > 0) {
			for (int i = 0; i < mNetworkCodes.length; i++) {
				if (mNetworkCodes[i].equalsIgnoreCase(adNetworkCode)) {
					network = AdNetwork.values()[i];
					break;
				}
			}
		}
		return network;
	}

}
