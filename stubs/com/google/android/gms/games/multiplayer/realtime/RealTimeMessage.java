/* Stand-in for Play Games services' RealTimeMessage (the real service can't be had here): a message from one participant. */
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {
	private final String mSenderParticipantId;
	private final byte[] mData;
	private final boolean mReliable;

	RealTimeMessage(String senderParticipantId, byte[] data, boolean reliable) {
		mSenderParticipantId = senderParticipantId;
		mData = data;
		mReliable = reliable;
	}

	public String getSenderParticipantId() {
		return mSenderParticipantId;
	}

	public byte[] getMessageData() {
		return mData;
	}

	public boolean isReliable() {
		return mReliable;
	}
}
