/* Stand-in for Play Games services' Participant (the real service can't be had here): one member of a room, as seen at one moment. */
package com.google.android.gms.games.multiplayer;

public class Participant {
	private final String mParticipantId, mDisplayName;
	private final boolean mConnected;

	/* Made by the stand-in service. */
	public Participant(String participantId, String displayName, boolean connected) {
		mParticipantId = participantId;
		mDisplayName = displayName;
		mConnected = connected;
	}

	public String getParticipantId() {
		return mParticipantId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public boolean isConnectedToRoom() {
		return mConnected;
	}
}
