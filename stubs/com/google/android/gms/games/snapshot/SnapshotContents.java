/* Stand-in for Play Games services' SnapshotContents (the real service can't be had here): a byte buffer. */
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
	private byte[] mData;

	SnapshotContents(byte[] data) {
		mData = data.clone();
	}

	public byte[] readFully() {
		return mData.clone();
	}

	public boolean writeBytes(byte[] data) {
		mData = data.clone();
		return true;
	}
}
