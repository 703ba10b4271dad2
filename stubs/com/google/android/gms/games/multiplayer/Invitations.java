/* Stand-in for Play Games services' Invitations (the real service can't be had here): the invitations waiting for us, made by the test call invitationFrom. */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Invitations {
	public interface LoadInvitationsResult {
		InvitationBuffer getInvitations();
	}

	private final Map<String, Invitation> mWaiting = new LinkedHashMap<>();
	private OnInvitationReceivedListener mListener;
	private int mNextId = 1;

	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		mListener = listener;
	}

	public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient client) {
		final InvitationBuffer buffer = new InvitationBuffer(mWaiting.size());
		return new PendingResult<LoadInvitationsResult>(() -> buffer);
	}

	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
	}

	/* Test call: another player invites us; the registered listener hears of it on the main looper. */
	public Invitation invitationFrom(String inviterDisplayName) {
		String playerId = inviterDisplayName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
		final Invitation invitation = new Invitation("inv-" + mNextId++, new Participant("p_" + playerId, inviterDisplayName, true));
		mWaiting.put(invitation.getInvitationId(), invitation);
		final OnInvitationReceivedListener listener = mListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onInvitationReceived(invitation));
		}
		return invitation;
	}

	/* For the stand-in's RealTimeMultiplayer: takes a waiting invitation when it is accepted; null if unknown. */
	public Invitation takeInvitation(String invitationId) {
		return invitationId == null ? null : mWaiting.remove(invitationId);
	}
}
