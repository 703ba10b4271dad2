package com.talmezo.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

@TargetApi(19)
public class MinLevel19 {

	static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	/**
	 * Older platforms say through config_enableTranslucentDecor whether they draw translucent bars;
	 * newer ones no longer have that setting and always draw them.
	 */
	public static boolean
	areTranslucentBarsAvailable(Activity act)
	{
		try {
			Resources res = act.getResources();
			int id = res.getIdentifier("config_enableTranslucentDecor", "bool", "android");
			return id == 0 || res.getBoolean(id);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void
	setImmersiveModeOn(Activity act)
	{
		act.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
	}

	/**
	 * The system shows the bars again when the app is left, so they are hidden again on resume.
	 */
	public static void
	restoreTransparentBars()
	{
		if (Common.mBaseActivity != null) {
			setImmersiveModeOn(Common.mBaseActivity);
		}
	}
}
