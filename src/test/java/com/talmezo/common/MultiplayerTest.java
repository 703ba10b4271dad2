/*
 * Drives KaniGooglePlayServices through real-time multiplayer on top of the stub Play Games
 * services: quick games, tournaments, friend invitations and the invitation inbox, then messaging,
 * player numbering, master hand-over and leaving. Each test signs in through PlayGamesTest.signIn,
 * starts a room, and runs idle() so the callbacks the stubs post on the main looper arrive before
 * anything is checked. failedRoomCreationStopsTheWait shows the connecting flag is still set until
 * idle() runs. Results are read from the native-call log through called() and from the service's
 * query methods.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.example.games.basegameutils.GameHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A quick game of four: the stand-in opponents p_auto_1..3 sort before p_example_player, so they
 * are players 0 to 2 and we are player 3, and player 0 is master.
 */
public class MultiplayerTest extends GameTest {

	private void quickGame() {
		start();
		PlayGamesTest.signIn(0);
		assertTrue(KaniGooglePlayServices.startQuickGame(2, 4));
		idle();
	}

	private IntentForResult screenOpened() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void quickGameMakesTheRoomAndTheWaitingRoomStartsIt() {
		quickGame();
		assertTrue(called("showWaitingRoomNATIVE"));
		assertTrue(called("onPeerConnectedNATIVE -1"));
		assertTrue(called("onRoomConnectedOkNATIVE"));
		assertTrue(KaniGooglePlayServices.isRoomConnectedOk());
		assertTrue(KaniGooglePlayServices.isConnectingOrCreatingRoom());
		// While in a room, the helper's automatic disconnect on stop is off;
		// quitRoomLeavesAndClearsTheRoom checks it is back on after leaving.
		assertFalse(GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY);
		// Hands the waiting room's result back directly under request code 22224; with RESULT_OK
		// the game starts with 4 players, and we are player 3.
		activity.mCommon.onActivityResult(22224, Activity.RESULT_OK, null);
		assertTrue(called("startMultiplayerGameNATIVE 4 3"));
	}

	@Test
	public void tournamentMakesARoomOfItsOwnSize() {
		start();
		PlayGamesTest.signIn(0);
		assertTrue(KaniGooglePlayServices.startTournament(2, 2));
		idle();
		assertTrue(called("onRoomConnectedOkNATIVE"));
		assertEquals(2, KaniGooglePlayServices.getAmountOfConnectedPlayers());
	}

	@Test
	public void messagesReachThePlayerAndTheAnswerComesBack() {
		quickGame();
		// The stub sends each message back as if it came from its recipient, so sends to players 1
		// and 2 come back naming those player numbers; reliable and unreliable sends both arrive.
		KaniGooglePlayServices.sendReliableMessage("move".getBytes(StandardCharsets.UTF_8), 1);
		KaniGooglePlayServices.sendUnreliableMessage("ping".getBytes(StandardCharsets.UTF_8), 2);
		idle();
		assertTrue(called("messageReceivedNATIVE move 4 1"));
		assertTrue(called("messageReceivedNATIVE ping 4 2"));
	}

	@Test
	public void playersOfTheRoomAndWhoIsMaster() {
		start();
		// Before any room, every query gives its no-room value: -1 for ids, "error" for names and
		// player ids, and 0 players.
		assertEquals(-1, KaniGooglePlayServices.getOurPlayerID());
		assertEquals(-1, KaniGooglePlayServices.getMastersID());
		assertEquals(-1, KaniGooglePlayServices.isThisDeviceMaster());
		assertEquals("error", KaniGooglePlayServices.getPlayerNameForPlayerNo(0));
		assertEquals("error", KaniGooglePlayServices.getPlayerIdForPlayerNo(0));
		assertEquals(0, KaniGooglePlayServices.getAmountOfConnectedPlayers());

		quickGame();
		assertEquals(3, KaniGooglePlayServices.getOurPlayerID());
		assertEquals(0, KaniGooglePlayServices.getMastersID());
		// isThisDeviceMaster gives -1 outside a room, 0 when another player is master, and 1 when
		// we are, as the next test shows.
		assertEquals(0, KaniGooglePlayServices.isThisDeviceMaster());
		// Display names come back cut to eight characters: "Opponent 2" becomes "Opponent" and
		// "Example Player" becomes "Example ", keeping its space.
		assertEquals("Opponent", KaniGooglePlayServices.getPlayerNameForPlayerNo(1));
		assertEquals("Example ", KaniGooglePlayServices.getPlayerNameForPlayerNo(3));
		assertEquals("-", KaniGooglePlayServices.getPlayerNameForPlayerNo(7));
		assertEquals("p_auto_2", KaniGooglePlayServices.getPlayerIdForPlayerNo(1));
		assertEquals(4, KaniGooglePlayServices.getAmountOfConnectedPlayers());
	}

	@Test
	public void masterMovesOnWhenTheMasterGoes() {
		quickGame();
		// When player 0 leaves, the lowest remaining number, 1, becomes master; numbers are not
		// reassigned, as the later disconnects by number show.
		Games.RealTimeMultiplayer.peerLeaves("p_auto_1");
		idle();
		assertTrue(called("onPeerDisconnectedNATIVE 0"));
		assertEquals(1, KaniGooglePlayServices.getMastersID());
		assertEquals(3, KaniGooglePlayServices.getAmountOfConnectedPlayers());

		// Manual disconnects follow the same rule: dropping 1 makes 2 master, and dropping 2
		// leaves us, player 3, as master.
		KaniGooglePlayServices.disconnectPlayerManually(1);
		assertEquals(2, KaniGooglePlayServices.getMastersID());
		assertEquals(2, KaniGooglePlayServices.getAmountOfConnectedPlayers());
		KaniGooglePlayServices.disconnectPlayerManually(2);
		assertEquals(1, KaniGooglePlayServices.isThisDeviceMaster());
	}

	@Test
	public void failedRoomCreationStopsTheWait() {
		start();
		PlayGamesTest.signIn(0);
		// Status 7000 is passed unchanged from the failed create to stopWaitingNATIVE.
		Games.RealTimeMultiplayer.failNextCreate(7000);
		assertTrue(KaniGooglePlayServices.startQuickGame(2, 4));
		assertTrue(KaniGooglePlayServices.isConnectingOrCreatingRoom());
		idle();
		assertTrue(called("stopWaitingNATIVE 7000"));
		assertFalse(KaniGooglePlayServices.isConnectingOrCreatingRoom());
	}

	@Test
	public void aLateLeaveOfAnEarlierRoomKeepsTheNewOne() {
		quickGame();
		KaniGooglePlayServices.quitRoom();
		idle();
		assertTrue(KaniGooglePlayServices.startQuickGame(2, 4));
		idle();
		// quitRoom's own leave was already delivered by the idle after it, so this replays a stale
		// onLeftRoom for the earlier room, which the stub names room-1; the new room has another
		// id and must stay connected.
		KaniGooglePlayServices.mMultiplayerHandler.onLeftRoom(0, "room-1");
		assertTrue(KaniGooglePlayServices.isRoomConnectedOk());
	}

	@Test
	public void quitRoomLeavesAndClearsTheRoom() {
		quickGame();
		int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(on, activity.getWindow().getAttributes().flags & on);
		KaniGooglePlayServices.quitRoom();
		idle();
		assertFalse(KaniGooglePlayServices.isRoomConnectedOk());
		assertFalse(KaniGooglePlayServices.isConnectingOrCreatingRoom());
		assertEquals(-1, KaniGooglePlayServices.getOurPlayerID());
		assertTrue(GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY);
		assertEquals(0, activity.getWindow().getAttributes().flags & on);
	}

	@Test
	public void invitedFriendsGetARoom() {
		start();
		PlayGamesTest.signIn(0);
		assertTrue(KaniGooglePlayServices.inviteFriends());
		IntentForResult select = screenOpened();
		// 22222 is the request code of the select-opponents screen; 22223 below is the invitation
		// inbox.
		assertEquals(22222, select.requestCode);
		Intent chosen = new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList("friend")))
				.putExtra("min_automatch_players", 1).putExtra("max_automatch_players", 1);
		shadowOf(activity).receiveResult(select.intent, Activity.RESULT_OK, chosen);
		idle();
		assertTrue(called("friendsInvitedWaitingForJoin"));
		assertTrue(called("onRoomConnectedOkNATIVE"));
		assertEquals("p_friend", KaniGooglePlayServices.getPlayerIdForPlayerNo(3));
		assertEquals(4, KaniGooglePlayServices.getAmountOfConnectedPlayers());
	}

	@Test
	public void invitationsAreCountedAndJoinedFromTheInbox() {
		start();
		PlayGamesTest.signIn(0);
		// The stub turns the name Ann into participant id p_ann and tells the registered
		// invitation listener, which shows up as invitationsLoaded after idle.
		Invitation invitation = Games.Invitations.invitationFrom("Ann");
		idle();
		assertTrue(called("invitationsLoaded"));
		assertTrue(KaniGooglePlayServices.loadInvitationsHack());
		idle();
		assertEquals(1, KaniGooglePlayServices.getAmountOfInvitations());

		assertTrue(KaniGooglePlayServices.viewInvites());
		IntentForResult inbox = screenOpened();
		assertEquals(22223, inbox.requestCode);
		// p_ann sorts before p_example_player, so the inviter is player 0.
		shadowOf(activity).receiveResult(inbox.intent, Activity.RESULT_OK, new Intent().putExtra("invitation", invitation));
		idle();
		assertTrue(called("onRoomConnectedOkNATIVE"));
		assertEquals("p_ann", KaniGooglePlayServices.getPlayerIdForPlayerNo(0));
		KaniGooglePlayServices.loadInvitationsHack();
		idle();
		assertEquals(0, KaniGooglePlayServices.getAmountOfInvitations());
	}

	@Test
	public void inboxResultWithoutAnInvitationStopsTheWait() {
		start();
		PlayGamesTest.signIn(0);
		KaniGooglePlayServices.viewInvites();
		// An OK result with no invitation extra ends the wait with 9000 straight away, with no
		// idle needed.
		shadowOf(activity).receiveResult(screenOpened().intent, Activity.RESULT_OK, new Intent());
		assertTrue(called("stopWaitingNATIVE 9000"));
		assertFalse(KaniGooglePlayServices.isConnectingOrCreatingRoom());
	}
}
