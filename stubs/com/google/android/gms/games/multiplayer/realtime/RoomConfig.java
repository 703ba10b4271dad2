/* Stand-in for Play Games services' RoomConfig (the real service can't be had here): what create or join is asked for. */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;
import java.util.ArrayList;

public final class RoomConfig {
	static final String MIN_AUTOMATCH = "min_automatch_players", MAX_AUTOMATCH = "max_automatch_players";

	RoomUpdateListener mUpdateListener;
	RoomStatusUpdateListener mStatusListener;
	RealTimeMessageReceivedListener mMessageListener;
	int mVariant;
	Bundle mAutoMatchCriteria;
	final ArrayList<String> mInvitees = new ArrayList<>();
	String mInvitationId;

	private RoomConfig() {
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(MIN_AUTOMATCH, minAutoMatchPlayers);
		criteria.putInt(MAX_AUTOMATCH, maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static final class Builder {
		private final RoomConfig mConfig = new RoomConfig();

		/**
		 * A null listener is accepted here, while Play Games services' builder rejects it.
		 */
		private Builder(RoomUpdateListener listener) {
			mConfig.mUpdateListener = listener;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			mConfig.mMessageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			mConfig.mStatusListener = listener;
			return this;
		}

		public Builder setVariant(int variant) {
			mConfig.mVariant = variant;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			mConfig.mAutoMatchCriteria = criteria;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			mConfig.mInvitees.addAll(playerIds);
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			mConfig.mInvitationId = invitationId;
			return this;
		}

		/**
		 * Returns the builder's own config, so later setters still change it, while the library
		 * builds a new one.
		 */
		public RoomConfig build() {
			return mConfig;
		}
	}
}
