/* Stand-in for the Google Mobile Ads SDK's AdView (the real SDK can't be had here): an orange 50dp placeholder banner whose load succeeds when an ad unit id is set. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private static final int PLACEHOLDER_COLOR = 0xFFFF9800;
	private static final int HEIGHT_DP = 50;

	private AdSize adSize;
	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(PLACEHOLDER_COLOR);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> AdListener.report(listener, adUnitId != null));
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}
}
