/*
 * Implements the ad interface with methods that do nothing when called.
 */
package com.talmezo.common.ads;

public class DirectTapKaniPart implements AdInterfaceKaniPart {
	public static String APPLICATION_CODE;

	@Override
	public void showFullScreenAd() {
	}

	public static void launchGetMoreGames() {
	}
}
