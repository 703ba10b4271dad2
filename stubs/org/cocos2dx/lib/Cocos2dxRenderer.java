/*
 * Stand-in for the Cocos2d-x engine's renderer (the engine is the game's, not this library's):
 * only the frame interval that setTargetFPS sets, which the engine's render loop waits between
 * frames.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {

	private final static long NANOSECONDSPERSECOND = 1000000000L;

	private static long sAnimationInterval = (long) (1.0 / 60 * NANOSECONDSPERSECOND);

	public static void setTargetFPS(int fps) {
		sAnimationInterval = (long) (1.0 / fps * NANOSECONDSPERSECOND);
	}

	public static long getAnimationInterval() {
		return sAnimationInterval;
	}
}
