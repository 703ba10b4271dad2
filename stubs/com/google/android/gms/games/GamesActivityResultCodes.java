/* Stand-in for Play Games services' GamesActivityResultCodes (the real service can't be had here). */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	public static final int RESULT_LEFT_ROOM = 10005;
}
