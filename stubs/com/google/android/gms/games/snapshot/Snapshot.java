/* Stand-in for Play Games services' Snapshot (the real service can't be had here): an opened save of one player. */
package com.google.android.gms.games.snapshot;

public class Snapshot {
	final String mPlayerId, mName;
	private final SnapshotContents mContents;

	Snapshot(String playerId, String name, byte[] data) {
		mPlayerId = playerId;
		mName = name;
		mContents = new SnapshotContents(data);
	}

	public SnapshotContents getSnapshotContents() {
		return mContents;
	}
}
