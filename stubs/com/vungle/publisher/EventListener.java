/* Stand-in for the Vungle Publisher SDK's EventListener (the real SDK can't be had here): ad lifecycle callbacks. */
package com.vungle.publisher;

public interface EventListener {
	void onAdEnd(boolean wasViewedToEnd);

	void onAdStart();

	void onAdUnavailable(String reason);

	void onCachedAdAvailable();

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
