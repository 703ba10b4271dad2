/* Stand-in for the Vungle Publisher SDK's VunglePub (the real SDK can't be had here): a singleton that caches one ad at a time and plays it by starting FullScreenAdActivity. */
package com.vungle.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
	private static final VunglePub INSTANCE = new VunglePub();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private String appId;
	private EventListener listener;
	private boolean cached;

	private VunglePub() {
	}

	public static VunglePub getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appId) {
		this.context = context;
		this.appId = appId;
		if (appId != null) {
			cacheAd();
		}
	}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	public boolean isCachedAdAvailable() {
		return cached;
	}

	public void playAd(AdConfig config) {
		if (!cached) {
			handler.post(() -> {
				if (listener != null) {
					listener.onAdUnavailable("No cached ad");
				}
			});
			return;
		}
		cached = false;
		Intent intent = new Intent().setClassName(context.getPackageName(), "com.vungle.publisher.FullScreenAdActivity");
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		handler.post(() -> {
			if (listener != null) {
				listener.onAdStart();
			}
		});
		handler.post(() -> {
			if (listener != null) {
				// Every play reports a completed fifteen-second view, where the Vungle SDK reports
				// how long the player actually watched.
				listener.onVideoView(true, 15000, 15000);
			}
		});
		handler.post(() -> {
			if (listener != null) {
				listener.onAdEnd(true);
			}
		});
		cacheAd();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	private void cacheAd() {
		handler.post(() -> {
			cached = true;
			if (listener != null) {
				listener.onCachedAdAvailable();
			}
		});
	}
}
