/* Stand-in for the Play Games sample's GameHelper (the real helper can't be had here): signs in at once with the account set in Games. */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GameHelper {
	public static boolean USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = true;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private final Activity mActivity;
	private final GoogleApiClient mClient = new GoogleApiClient();
	private GameHelperListener mListener;

	public GameHelper(Activity activity) {
		mActivity = activity;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public void beginUserInitiatedSignIn() {
		if (Games.ACCOUNT_PLAYER_ID != null) {
			mClient.connect();
			if (mListener != null) {
				mListener.onSignInSucceeded();
			}
		} else if (mListener != null) {
			mListener.onSignInFailed();
		}
	}

	public void signOut() {
		mClient.disconnect();
	}

	public void disconnectFromGoogleApi() {
		mClient.disconnect();
	}

	public void onStop() {
		if (USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY) {
			mClient.disconnect();
		}
	}

	public Dialog makeSimpleDialog(String text) {
		return new AlertDialog.Builder(mActivity).setMessage(text).setNeutralButton("OK", null).create();
	}

	/* The stand-in never starts the game from an invitation. */
	public String getInvitationId() {
		return null;
	}
}
