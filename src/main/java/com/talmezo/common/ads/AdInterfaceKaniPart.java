package com.talmezo.common.ads;

/**
 * A fullscreen ad network that AdModule can show.
 */
public interface AdInterfaceKaniPart {
	public void showFullScreenAd();
}
