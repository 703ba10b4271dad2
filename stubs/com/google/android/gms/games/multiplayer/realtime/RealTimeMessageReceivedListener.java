/* Stand-in for Play Games services' RealTimeMessageReceivedListener (the real service can't be had here). */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
