/* Stand-in for Play Games services' Player (the real service can't be had here): a name and an id. */
package com.google.android.gms.games;

public class Player {
	private final String mDisplayName, mPlayerId;

	Player(String displayName, String playerId) {
		mDisplayName = displayName;
		mPlayerId = playerId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getPlayerId() {
		return mPlayerId;
	}
}
