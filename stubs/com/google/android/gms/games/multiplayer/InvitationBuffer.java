/* Stand-in for Play Games services' InvitationBuffer (the real service can't be had here): only the count. */
package com.google.android.gms.games.multiplayer;

public class InvitationBuffer {
	private final int mCount;

	InvitationBuffer(int count) {
		mCount = count;
	}

	public int getCount() {
		return mCount;
	}

	public void close() {
	}
}
