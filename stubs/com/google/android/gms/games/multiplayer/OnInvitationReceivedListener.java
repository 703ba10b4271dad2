/* Stand-in for Play Games services' OnInvitationReceivedListener (the real service can't be had here). */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);
	void onInvitationRemoved(String invitationId);
}
