/* Stand-in for Play Games services' Snapshots (the real service can't be had here): cloud saves kept in memory per player id and save name. */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import java.util.HashMap;
import java.util.Map;

public class Snapshots {
	public interface OpenSnapshotResult {
		Snapshot getSnapshot();
	}

	private final Map<String, byte[]> mSaves = new HashMap<>();

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfMissing) {
		Snapshot snapshot = null;
		String player = Games.Players.getCurrentPlayerId(client);
		if (player != null) {
			byte[] saved = mSaves.get(key(player, name));
			if (saved != null) {
				snapshot = new Snapshot(player, name, saved);
			} else if (createIfMissing) {
				snapshot = new Snapshot(player, name, new byte[0]);
			}
		}
		final Snapshot result = snapshot;
		return new PendingResult<OpenSnapshotResult>(() -> result);
	}

	/**
	 * The metadata change is ignored and nothing is returned, unlike Play Games services, whose
	 * commitAndClose applies the change and returns a PendingResult.
	 */
	public void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		if (snapshot != null) {
			mSaves.put(key(snapshot.mPlayerId, snapshot.mName), snapshot.getSnapshotContents().readFully());
		}
	}

	private static String key(String player, String name) {
		return player + "/" + name;
	}
}
