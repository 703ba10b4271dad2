/* Stand-in for Play Games services' Room (the real service can't be had here): a fixed view of a room; the service hands out a new one when it changes. */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;
import java.util.ArrayList;
import java.util.List;

public class Room {
	/* The only status the stand-in gives: all participants are in. */
	static final int STATUS_ACTIVE = 1;

	private final String mRoomId;
	private final List<Participant> mParticipants;

	Room(String roomId, List<Participant> participants) {
		mRoomId = roomId;
		mParticipants = new ArrayList<>(participants);
	}

	public String getRoomId() {
		return mRoomId;
	}

	public ArrayList<Participant> getParticipants() {
		return new ArrayList<>(mParticipants);
	}

	public String getParticipantId(String playerId) {
		for (Participant p : mParticipants) {
			if (p.getParticipantId().equals("p_" + playerId)) {
				return p.getParticipantId();
			}
		}
		return null;
	}

	public int getStatus() {
		return STATUS_ACTIVE;
	}

	@Override
	public String toString() {
		return "Room(" + mRoomId + ")";
	}
}
