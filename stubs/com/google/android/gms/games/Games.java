/* Stand-in for Play Games services' Games entry point (the real service can't be had here): an in-memory service with one account, set by the fields below. */
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	/* Test settings: the account that signs in; a null player id means the device has no account. */
	public static String ACCOUNT_DISPLAY_NAME = "Example Player", ACCOUNT_PLAYER_ID = "example_player";

	public static LeaderboardsApi Leaderboards;
	public static AchievementsApi Achievements;
	public static PlayersApi Players;
	public static RealTimeMultiplayer RealTimeMultiplayer;
	public static Invitations Invitations;
	public static Snapshots Snapshots;

	static {
		reset();
	}

	/* Test call: an empty service. */
	public static void reset() {
		Leaderboards = new LeaderboardsApi();
		Achievements = new AchievementsApi();
		Players = new PlayersApi();
		RealTimeMultiplayer = new RealTimeMultiplayer();
		Invitations = new Invitations();
		Snapshots = new Snapshots();
	}

	public static class LeaderboardsApi {
		private final Map<String, Map<String, Long>> mBoards = new HashMap<>();

		/**
		 * A higher score always replaces the stored one; Play Games boards can instead be set so
		 * that lower scores rank better.
		 */
		public void submitScore(GoogleApiClient client, String boardId, long score) {
			String player = Players.getCurrentPlayerId(client);
			if (player == null) {
				return;
			}
			Map<String, Long> board = mBoards.computeIfAbsent(boardId, k -> new HashMap<>());
			Long best = board.get(player);
			if (best == null || score > best) {
				board.put(player, score);
			}
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String boardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", boardId);
		}

		/* Test read: the player's best score on the board, or null. */
		public Long getBestScore(String boardId, String playerId) {
			Map<String, Long> board = mBoards.get(boardId);
			return board == null ? null : board.get(playerId);
		}
	}

	public static class AchievementsApi {
		private final Set<String> mUnlocked = new HashSet<>();
		private final Map<String, Integer> mSteps = new HashMap<>();

		/**
		 * A missing or disconnected client is silently ignored here, while Play Games services
		 * throw IllegalStateException for calls made before connecting.
		 */
		public void unlock(GoogleApiClient client, String id) {
			if (client != null && client.isConnected()) {
				mUnlocked.add(id);
			}
		}

		public void increment(GoogleApiClient client, String id, int steps) {
			if (client != null && client.isConnected()) {
				mSteps.put(id, getSteps(id) + steps);
			}
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}

		/* Test reads. */
		public boolean isUnlocked(String id) {
			return mUnlocked.contains(id);
		}

		public int getSteps(String id) {
			Integer steps = mSteps.get(id);
			return steps == null ? 0 : steps;
		}
	}

	public static class PlayersApi {
		public Player getCurrentPlayer(GoogleApiClient client) {
			if (client == null || !client.isConnected() || ACCOUNT_PLAYER_ID == null) {
				return null;
			}
			return new Player(ACCOUNT_DISPLAY_NAME, ACCOUNT_PLAYER_ID);
		}

		public String getCurrentPlayerId(GoogleApiClient client) {
			Player player = getCurrentPlayer(client);
			return player == null ? null : player.getPlayerId();
		}
	}
}
