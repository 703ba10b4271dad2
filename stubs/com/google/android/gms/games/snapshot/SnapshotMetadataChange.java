/* Stand-in for Play Games services' SnapshotMetadataChange (the real service can't be had here): only the empty change. */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
	public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

	private SnapshotMetadataChange() {
	}
}
