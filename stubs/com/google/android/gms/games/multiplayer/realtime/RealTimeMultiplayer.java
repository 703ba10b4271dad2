/* Stand-in for Play Games services' RealTimeMultiplayer (the real service can't be had here): rooms fill at once with connected stand-in players, and every peer sends each message straight back. */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayer {
	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	private record RoomState(Room room, RoomConfig config, String myId) {
	}

	private final Map<String, RoomState> mRooms = new HashMap<>();
	private String mCurrentRoomId;
	private int mNextRoom = 1, mNextToken = 1, mNextCreateFails;

	/* Test call: the next create fails with this status code. */
	public void failNextCreate(int statusCode) {
		mNextCreateFails = statusCode;
	}

	/**
	 * The client is never checked in this stub, so rooms open even when signed out; Play Games
	 * services need a connected client.
	 */
	public void create(GoogleApiClient client, RoomConfig config) {
		if (mNextCreateFails != 0) {
			final int status = mNextCreateFails;
			final RoomUpdateListener listener = config.mUpdateListener;
			mNextCreateFails = 0;
			post(() -> listener.onRoomCreated(status, null));
			return;
		}
		List<Participant> all = new ArrayList<>();
		all.add(me());
		for (String playerId : config.mInvitees) {
			all.add(new Participant("p_" + playerId, playerId, true));
		}
		// Only the maximum automatch count is read, and the minimum is ignored; the real service
		// may start a room with any count between the two.
		int auto = config.mAutoMatchCriteria == null ? 0 : config.mAutoMatchCriteria.getInt(RoomConfig.MAX_AUTOMATCH, 0);
		for (int i = 1; i <= auto; i++) {
			all.add(new Participant("p_auto_" + i, "Opponent " + i, true));
		}
		open(config, all, false);
	}

	public void join(GoogleApiClient client, RoomConfig config) {
		Invitation invitation = Games.Invitations.takeInvitation(config.mInvitationId);
		if (invitation == null) {
			final RoomUpdateListener listener = config.mUpdateListener;
			post(() -> listener.onJoinedRoom(6, null));
			return;
		}
		open(config, Arrays.asList(invitation.getInviter(), me()), true);
	}

	public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
		mRooms.remove(roomId);
		post(() -> listener.onLeftRoom(0, roomId));
	}

	public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipants) {
		return new Intent("com.google.android.gms.games.SHOW_WAITING_ROOM")
			.putExtra("room_id", room == null ? null : room.getRoomId())
			.putExtra("min_participants", minParticipants);
	}

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		return new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS")
			.putExtra("min_players", minPlayers)
			.putExtra("max_players", maxPlayers);
	}

	public int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback, byte[] data, String roomId, final String recipientParticipantId) {
		final int token = send(data, roomId, recipientParticipantId, true);
		if (token > 0 && callback != null) {
			// Delivery is always reported with status 0; the real service reports a failure status
			// when a reliable message does not reach its recipient.
			post(() -> callback.onRealTimeMessageSent(0, token, recipientParticipantId));
		}
		return token;
	}

	public int sendUnreliableMessage(GoogleApiClient client, byte[] data, String roomId, String recipientParticipantId) {
		return send(data, roomId, recipientParticipantId, false);
	}

	/* Test call: a participant of the current room drops out. */
	public void peerLeaves(final String participantId) {
		RoomState state = mRooms.get(mCurrentRoomId);
		if (state == null || !connected(state.room(), participantId)) {
			return;
		}
		List<Participant> now = new ArrayList<>();
		for (Participant p : state.room().getParticipants()) {
			now.add(p.getParticipantId().equals(participantId) ? new Participant(participantId, p.getDisplayName(), false) : p);
		}
		final Room room = new Room(mCurrentRoomId, now);
		mRooms.put(mCurrentRoomId, new RoomState(room, state.config(), state.myId()));
		final RoomStatusUpdateListener listener = state.config().mStatusListener;
		if (listener != null) {
			post(() -> listener.onPeersDisconnected(room, new ArrayList<>(Arrays.asList(participantId))));
			post(() -> listener.onPeerLeft(room, new ArrayList<>(Arrays.asList(participantId))));
		}
	}

	private int send(byte[] data, String roomId, final String recipient, final boolean reliable) {
		RoomState state = mRooms.get(roomId);
		if (state == null || recipient == null || recipient.equals(state.myId()) || !connected(state.room(), recipient)) {
			return -1;
		}
		final RealTimeMessageReceivedListener listener = state.config().mMessageListener;
		final byte[] copy = data.clone();
		if (listener != null) {
			post(() -> listener.onRealTimeMessageReceived(new RealTimeMessage(recipient, copy, reliable)));
		}
		return mNextToken++;
	}

	private void open(RoomConfig config, List<Participant> all, final boolean joined) {
		final Room room = new Room("room-" + mNextRoom++, all);
		final String myId = me().getParticipantId();
		mRooms.put(room.getRoomId(), new RoomState(room, config, myId));
		mCurrentRoomId = room.getRoomId();
		final ArrayList<String> others = new ArrayList<>();
		for (Participant p : all) {
			if (!p.getParticipantId().equals(myId)) {
				others.add(p.getParticipantId());
			}
		}
		final RoomUpdateListener update = config.mUpdateListener;
		final RoomStatusUpdateListener status = config.mStatusListener;
		if (joined) {
			post(() -> update.onJoinedRoom(0, room));
		} else {
			post(() -> update.onRoomCreated(0, room));
		}
		if (status != null) {
			post(() -> status.onPeerJoined(room, new ArrayList<>(others)));
			post(() -> status.onPeersConnected(room, new ArrayList<>(others)));
			post(() -> status.onConnectedToRoom(room));
		}
		post(() -> update.onRoomConnected(0, room));
	}

	private static Participant me() {
		return new Participant("p_" + Games.ACCOUNT_PLAYER_ID, Games.ACCOUNT_DISPLAY_NAME, true);
	}

	private static boolean connected(Room room, String participantId) {
		for (Participant p : room.getParticipants()) {
			if (p.getParticipantId().equals(participantId) && p.isConnectedToRoom()) {
				return true;
			}
		}
		return false;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
