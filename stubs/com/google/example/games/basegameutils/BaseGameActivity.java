/* Stand-in for the Play Games sample's BaseGameActivity (the real helper can't be had here): an Activity that owns a GameHelper. */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
	private static Context sContext;

	protected GameHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = getApplicationContext();
		getGameHelper();
	}

	/**
	 * Without an onStart override the helper never connects as the activity starts, unlike the
	 * sample's BaseGameActivity, which calls mHelper.onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mHelper != null) {
			mHelper.onStop();
		}
	}

	public GameHelper getGameHelper() {
		if (mHelper == null) {
			mHelper = new GameHelper(this);
			mHelper.setup(this);
		}
		return mHelper;
	}

	public GameHelper getGameHelperOrNullIfDoesntExist() {
		return mHelper;
	}

	public GoogleApiClient getApiClient() {
		return getGameHelper().getApiClient();
	}

	public String getInvitationId() {
		return getGameHelper().getInvitationId();
	}

	public static Context getContext() {
		return sContext;
	}
}
