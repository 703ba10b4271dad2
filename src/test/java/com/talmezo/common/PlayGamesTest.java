/*
 * Exercises sign-in, sign-out, leaderboards, achievements and cloud saves of
 * KaniGooglePlayServices against the stub Play services. signIn is shared with MultiplayerTest.
 * Each test starts the activity, signs in and idles, then checks the stub's recorded state through
 * test-only reads such as getBestScore and getSteps, or through the screens started for a result.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayGamesTest extends GameTest {

	/**
	 * Signs in with board "board" and score 500. The mode picks what opens afterwards: 1 the
	 * leaderboard, 2 the achievements, 0 nothing; later tests rely on 0 by reading the next
	 * started screen straight after signIn(0).
	 */
	static void signIn(int mode) {
		KaniGooglePlayServices.gameServicesSignIn("board", 500, mode);
		idle();
	}

	/**
	 * Checks that the next screen started for a result has the given action, and returns its
	 * request code: 5001 for the leaderboard, 5002 for achievements.
	 */
	private int screenOpened(String action) {
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, next.intent.getAction());
		return next.requestCode;
	}

	@Test
	public void signInUploadsTheScoreAndOpensTheLeaderboard() {
		start();
		signIn(1);
		assertTrue(KaniGooglePlayServices.currentlyConnected());
		// The score passed to sign-in is submitted once connected.
		assertEquals(Long.valueOf(500), Games.Leaderboards.getBestScore("board", "example_player"));
		assertEquals(5001, screenOpened("com.google.android.gms.games.SHOW_LEADERBOARD"));
		assertEquals("Example", KaniGooglePlayServices.getDefaultName());
	}

	@Test
	public void signInWithModeTwoOpensTheAchievements() {
		start();
		signIn(2);
		assertEquals(5002, screenOpened("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
	}

	@Test
	public void signInWithoutAnAccountFailsAndSubmitsNothing() {
		// A null player id means the device has no account; the test sets this static before
		// start().
		Games.ACCOUNT_PLAYER_ID = null;
		start();
		signIn(1);
		assertFalse(KaniGooglePlayServices.currentlyConnected());
		assertNull(Games.Leaderboards.getBestScore("board", "example_player"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void signInWithoutPlayServicesShowsTheErrorDialogWhereThereIsOne() {
		// The stub gives SERVICE_INVALID no dialog, so none is shown; SERVICE_MISSING below gets
		// one whose message names the problem.
		GooglePlayServicesUtil.PLAY_SERVICES_ERROR = ConnectionResult.SERVICE_INVALID;
		start();
		signIn(0);
		assertFalse(KaniGooglePlayServices.currentlyConnected());
		assertNull(ShadowAlertDialog.getLatestDialog());

		GooglePlayServicesUtil.PLAY_SERVICES_ERROR = ConnectionResult.SERVICE_MISSING;
		signIn(0);
		assertFalse(KaniGooglePlayServices.currentlyConnected());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("missing"));
	}

	@Test
	public void signOutDisconnects() {
		start();
		signIn(0);
		KaniGooglePlayServices.gameServicesSignOut();
		idle();
		assertFalse(KaniGooglePlayServices.currentlyConnected());
	}

	@Test
	public void leaderboardKeepsTheBestScore() {
		start();
		signIn(0);
		KaniGooglePlayServices.updateTopScoreLeaderboard("board", 900);
		KaniGooglePlayServices.updateTopScoreLeaderboard("other", 300);
		idle();
		// 700 is lower than the stored 900, so the board keeps 900; each board id holds its own
		// best.
		KaniGooglePlayServices.updateTopScoreLeaderboard("board", 700);
		idle();
		assertEquals(Long.valueOf(900), Games.Leaderboards.getBestScore("board", "example_player"));
		assertEquals(Long.valueOf(300), Games.Leaderboards.getBestScore("other", "example_player"));
	}

	@Test
	public void leaderboardAndAchievementScreensOpenForResult() {
		start();
		signIn(0);
		KaniGooglePlayServices.showLeaderboards("board");
		idle();
		assertEquals(5001, screenOpened("com.google.android.gms.games.SHOW_LEADERBOARD"));
		KaniGooglePlayServices.showAchievements();
		idle();
		assertEquals(5002, screenOpened("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
	}

	@Test
	public void achievementsUnlockAndIncrement() {
		start();
		signIn(0);
		KaniGooglePlayServices.unlockAchievement("first_win");
		KaniGooglePlayServices.incrementAchievement("ten_wins", 2);
		KaniGooglePlayServices.incrementAchievement("ten_wins", 3);
		idle();
		assertTrue(Games.Achievements.isUnlocked("first_win"));
		// Increments add up: 2 + 3 = 5.
		assertEquals(5, Games.Achievements.getSteps("ten_wins"));
	}

	@Test
	public void cloudSaveStoresAndComesBackAfterSignIn() {
		start();
		// Saving before sign-in is refused with -1; after sign-in it returns 1 and asks the game
		// for its data through getSaveDataNATIVE.
		assertEquals(-1, KaniGooglePlayServices.requestSaveToCloud());
		signIn(0);
		// Nothing is stored yet, so the first sign-in loads no save.
		assertFalse(reported("saveDataLoadedNATIVE"));
		assertEquals(1, KaniGooglePlayServices.requestSaveToCloud());
		idle();
		assertTrue(called("getSaveDataNATIVE"));
		KaniGooglePlayServices.gameServicesSignOut();
		idle();
		// Signing in again loads what was saved back into the game.
		signIn(0);
		assertTrue(called("saveDataLoadedNATIVE level=1 7"));
	}
}
