/*
 * Keeps one saved game under a fixed name. After sign-in, onSignInSucceeded opens the save without
 * creating it and hands any non-empty contents to the native side. requestSaveToCloud asks the
 * native side for its bytes, opens the save (creating it if needed), writes the bytes and commits.
 * Both reads and writes finish later on a callback, not in the call.
 */
package com.talmezo.common.savegame;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.BaseGameActivity;

/**
 * Keeps the game's save data as the signed-in player's saved game. The game hands its data over
 * through getSaveDataNATIVE, and gets the saved copy back through saveDataLoadedNATIVE after a
 * sign-in.
 */
public class CloudSaveGame {
	static final String TAG = "CloudSaveGame";
	static final String SAVE_NAME = "savegame";

	BaseGameActivity mActivity;

	public CloudSaveGame(BaseGameActivity act) {
		mActivity = act;
	}

	/**
	 * Hands the saved copy, if there is one, back to the game.
	 */
	public void onSignInSucceeded() {
		// false means a missing save is not created. A player without a save gets a null snapshot
		// and the game is not called.
		Games.Snapshots.open(mActivity.getApiClient(), SAVE_NAME, false).setResultCallback(
				new ResultCallback<Snapshots.OpenSnapshotResult>() {
			@Override
			public void onResult(Snapshots.OpenSnapshotResult result) {
				Snapshot snapshot = result.getSnapshot();
				if (snapshot == null) {
					Log.d(TAG, "No saved game in the cloud.");
					return;
				}
				byte[] data = snapshot.getSnapshotContents().readFully();
				// Empty or null contents are not passed on, so the game keeps its local data.
				if (data != null && data.length > 0) {
					saveDataLoadedNATIVE(data, data.length);
				}
			}
		});
	}

	public void onSignOut() {
		Log.d(TAG, "Signed out, cloud saves stop until the next sign-in.");
	}

	public void requestSaveToCloud() {
		final byte[] data = getSaveDataNATIVE();
		// A null from the game means there is nothing to save, and the save is left untouched.
		if (data == null) {
			return;
		}
		final GoogleApiClient client = mActivity.getApiClient();
		// true creates the save the first time. The client and data are kept in finals for the
		// callback.
		Games.Snapshots.open(client, SAVE_NAME, true).setResultCallback(
				new ResultCallback<Snapshots.OpenSnapshotResult>() {
			@Override
			public void onResult(Snapshots.OpenSnapshotResult result) {
				Snapshot snapshot = result.getSnapshot();
				if (snapshot == null) {
					Log.e(TAG, "Failed to open the saved game.");
					return;
				}
				snapshot.getSnapshotContents().writeBytes(data);
				// EMPTY_CHANGE keeps the snapshot's metadata as it was. Only the contents are
				// replaced.
				Games.Snapshots.commitAndClose(client, snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
			}
		});
	}

	public native byte[] getSaveDataNATIVE();
	public native void saveDataLoadedNATIVE(byte[] data, int size);
}
