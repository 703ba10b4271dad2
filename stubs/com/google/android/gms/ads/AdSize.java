/* Stand-in for the Google Mobile Ads SDK's AdSize (the real SDK can't be had here): only the smart banner size. */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
