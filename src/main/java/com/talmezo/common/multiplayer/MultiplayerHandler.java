/*
 * Drives Google Play Games real-time multiplayer rooms for a game whose logic runs in native code:
 * it starts auto-matched games, friend invitations and the invitation inbox, receives room, peer
 * and invitation callbacks, and passes the outcomes to native methods. A room is tracked in two
 * steps: mLastCreatedOrJoinedRoom is set when creating or joining succeeds, and mRoomId only once
 * onConnectedToRoom reports that same room. After that, onRoomConnected fills the room state and
 * tells native code the room is ready. Callbacks for other rooms are logged and ignored. Every
 * leave records the room ID in mLeftRooms, and leaveRoom_DontNotifyNativeAPI also resets the state
 * shared with mpIngameLogic, which handles player numbering and messages.
 */
package com.talmezo.common.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.GameHelper;
import com.talmezo.common.Common;
import com.talmezo.common.KaniGooglePlayServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Registered with the Games API through createRoomConfig and onSignInSucceeded, so all room, peer
 * and invitation callbacks for rooms it starts or joins arrive here.
 */
public class MultiplayerHandler  implements RoomStatusUpdateListener, RoomUpdateListener, OnInvitationReceivedListener
{	
	static final String TAG = "MultiplayerHandler";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * the three Play Games screens apart.
	 */
	static final int RC_SELECT_PLAYERS = 22222;
	static final int RC_INVITATION_INBOX = 22223;
	static final int RC_WAITING_ROOM = 22224;
	/**
	 * Auto-match only groups rooms with the same variant, so quick games and friend games use this
	 * value while startTournament uses 38 and is never matched with them.
	 */
	static final int VARIANT_CODE = 37;
	static final boolean ENABLE_DEBUG = false;
	
	/**
	 * Set only once the room is connected; null means no connected room, which isRoomConnectedOk
	 * reports and several callbacks use to ignore peer events.
	 */
	String mRoomId = null;
	/**
	 * Cleared together with mRoomId in leaveRoom_DontNotifyNativeAPI; while it is set,
	 * isConnectingOrCreatingRoom reports true.
	 */
	Room mDebugRoom = null;
	/**
	 * Set by onRoomCreated and onJoinedRoom before any connection; onConnectedToRoom and
	 * onPeerJoined only accept rooms whose ID matches it.
	 */
	Room mLastCreatedOrJoinedRoom = null;
	
	/**
	 * True from a create request until the create result, a connection or clearAllVariables; it
	 * makes isConnectingOrCreatingRoom report true before any room exists.
	 */
	boolean mWaitingForRoomToBeCreated = false;
	
	boolean mSomebodyDisconnectedDuringRoomJoining = false; //NOT USED
	long mTimeOfQuickGameCalled = 0;
	long mTimeOfRoomCreatedOk = 0;
	/**
	 * IDs of rooms passed to leave or reported as left; checked so the last created room is not
	 * left twice, and shown in logs when late callbacks arrive.
	 */
	HashSet<String> mLeftRooms = new HashSet<String>();
		
	/**
	 * Both lists are replaced on every initRoomVariables call, so after a refresh from a peer
	 * event they hold the same participants.
	 */
	ArrayList<Participant> mParticipantsAtStart = null;
	ArrayList<Participant> mParticipantsRefreshed = null;
	
	String mMyId = null;
	String mIncomingInvitationId = null;
	/**
	 * -2 means never loaded, -1 means a load is running, and any other value is the last count;
	 * volatile makes the callback's write visible to readers on other threads.
	 */
	static volatile int mLastInvitationsAmount = -2;
	
	/**
	 * Receives the room's messages through createRoomConfig and the room refreshes from
	 * updateRoomInitial; clearAllVariables resets its maps and player fields directly.
	 */
	public MultiplayerInGameLogic mpIngameLogic = new MultiplayerInGameLogic(this);
	
	
	/**
	 * Requests an auto-matched room like startQuickGame, but with variant 38, so it only matches
	 * other callers of this method; the result arrives in onRoomCreated.
	 */
	public boolean startTournament(final int minPlayers, final int maxPlayers)
	{
		Log.d(TAG," DDDDDDD: startTournament:" + minPlayers + ", " + maxPlayers + ", prevRoom: " + mRoomId + ", myID: " + mMyId + ", lastCreatedRoom: " + mLastCreatedOrJoinedRoom);
		mTimeOfQuickGameCalled = System.currentTimeMillis();
				
		Bundle autoMatchCriteria = null;
		// Auto-match counts exclude the local player, so startTournament(2, 4) asks for 1 to 3
		// opponents; the 0 is an empty exclusive bit mask.
		autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minPlayers - 1, maxPlayers - 1, 0);
		
		RoomConfig.Builder rtmConfigBuilder = createRoomConfig(38);
		rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		// Set before the create call, so isConnectingOrCreatingRoom already reports true while the
		// request is pending.
		mWaitingForRoomToBeCreated = true;
		Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());	
		return true;
	}
	
	/**
	 * Starts an auto-matched room with the regular variant; the call only sends the request, and
	 * the outcome comes through onRoomCreated and later room callbacks. It always returns true.
	 */
	public boolean startQuickGame(final int minPlayers, final int maxPlayers)
	{
		Log.d(TAG," DDDDDDD: startQuickGame:" + minPlayers + ", " + maxPlayers + ", prevRoom: " + mRoomId + ", myID: " + mMyId + ", lastCreatedRoom: " + mLastCreatedOrJoinedRoom);
		mTimeOfQuickGameCalled = System.currentTimeMillis();
		
		// Both counts drop the local player: startQuickGame(2, 2) asks for exactly one opponent.
		final int MIN_OPPONENTS = minPlayers - 1, MAX_OPPONENTS = maxPlayers - 1;
		
		Bundle autoMatchCriteria = null;
		{
			autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);
		}
		
		RoomConfig.Builder rtmConfigBuilder = createRoomConfig(VARIANT_CODE);
		rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		mWaitingForRoomToBeCreated = true;
		Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
		return true;
	}
	
	/**
	 * All Games calls here go through the activity's client, so Common.mBaseActivity must be set
	 * before any method runs.
	 */
	public GoogleApiClient getApiClient() {
		return Common.mBaseActivity.getApiClient();
	}

	@Override
	public void onInvitationReceived(Invitation invitation) {
		mIncomingInvitationId = invitation.getInvitationId();
		invitationsLoaded();
		Log.e(TAG," DDDDDDD: onInvitationReceived:" + invitation.getInviter().getDisplayName());
	}

	@Override
	public void onInvitationRemoved(String invitationId) {
		if(mIncomingInvitationId !=null && mIncomingInvitationId.equals(invitationId)) {
			mIncomingInvitationId = null;
			Log.e(TAG," DDDDDDD: onInvitationRemoved 1");
		}
		else {
			Log.e(TAG," DDDDDDD: onInvitationRemoved 2");
		}
	}
	
	
	@Override
	public void onLeftRoom(int statusCode, String leftroom) {
		Log.d(TAG,"DDDDDDD onLeftRoom, code " + statusCode + " leftroom:" + leftroom);
		// Recorded before leaving, so leaveRoom_DontNotifyNativeAPI does not leave this room
		// again. Native code is not told to stop waiting here. A late leave of an earlier room
		// keeps the current one.
		mLeftRooms.add(leftroom);
		if(isCurrentRoom(leftroom))
			leaveRoom_DontNotifyNativeAPI();
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		Log.d(TAG,"DDDDDDDDDDD onRoomConnected(" + statusCode + ", " + room + ")");
		if (statusCode != 0) {
			Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
			
			// These three status codes end the attempt without a dialog; any other non-zero code
			// shows one. In both cases leaveRoom passes the code on to native code.
			if(statusCode == 6 ||
					statusCode == 4 ||
					statusCode == 7000)
			{
				//no need for error messages, whatever
			}
			else
				showSimpleDialog("Unexpected error occured in connecting to a multiplayer room, errorCode: " + statusCode);
			leaveRoom(statusCode);
			return;
		}
		if(room == null)
		{
			Log.d(TAG,"ERROR ERROR ERROR, onRoomConnected but room is null! skip!");
			return;
		}
		// A connected room with a different ID is ignored, so a late callback for an earlier room
		// cannot replace the current state.
		if(mRoomId != null)
		{
			if(!mRoomId.equals(room.getRoomId())) {
				Log.d(TAG,"ERROR ERROR ERROR, onRoomConnected BUT WE ALREADY HAVE A NON MATCHING ROOM! oldroomID: " + mRoomId);
				return;
			}
		}
		else
		{
			Log.d(TAG,"ERROR ERROR ERROR, onRoomConnected BUT WE DONT HAVE A mRoomid! skipping!");
			// With no connected room, the reported room is left and recorded, but the current
			// state and native code are untouched.
			leaveRoom_DontNotifyNativeAPI_Impl(room.getRoomId());
			return;
		}
		
		mWaitingForRoomToBeCreated = false;
		updateRoomInitial(room);
		
		// Kept false while a room is in use; clearAllVariables sets it back to true when the room
		// is left.
		GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY=false;
		onRoomConnectedOkNATIVE();
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		Log.d(TAG,"DDDDDDDDDDDDDDDD onJoinedRoom(" + statusCode + ", " + room + ") lastCreatedRoom: " + mLastCreatedOrJoinedRoom);
		if (statusCode != 0) {
			Log.e(TAG, "*** Error: onJoinedRoom, status " + statusCode);
			// This status code is reported to native code as a declined peer before the usual
			// leave; the placeholder string "tmp" is passed as the ID.
			if(statusCode == 7005)
			{
				onPeerDeclinedNATIVE("tmp");
			}
			else if(statusCode == 6 ||
				statusCode == 4 ||
				statusCode == 7000)
			{
				//no need for error messages, whatever
			}
			else {
				showSimpleDialog("Unexpected error occured in joining to a multiplayer room, errorCode: " + statusCode);
			}
			leaveRoom(statusCode);
			return;
		}
		
		if(room == null)
		{
			return;
		}
		// A second join without leaving first only logs; the newer room replaces the older one.
		if(mLastCreatedOrJoinedRoom != null)
			{
				Log.d(TAG,"DDDDDDDDDDDDDDDD onJoinedRoom ERROR, already has mLastCreatedOrJoinedRoom, new room: " + room);
			}
		mLastCreatedOrJoinedRoom = room;
		Common.keepScreenOnAnyThread();
		showWaitingRoom(room);
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		Log.d(TAG, "DDDDDDDDDDDDDD onRoomCreated(" + statusCode + ", " + room + ")");
		
		if (statusCode != 0) {
			// display error
			Log.e(TAG, "*** Error: onRoomCreated, status " + statusCode);
			if(statusCode == 6 ||
					statusCode == 7000 ||
					statusCode == 4)
			{
				//no need for error messages, whatever
			}
			else
				showSimpleDialog("Unexpected error occured in creating a multiplayer room, errorCode: " + statusCode);
			
			// A failed create leaves no room behind, so only the wait and keep-screen-on are
			// ended.
			mWaitingForRoomToBeCreated = false;
			stopWaitingNATIVE(statusCode);
			Common.stopKeepingScreenAnyThread();
			return;
		}
		// Success keeps the room as the one to match; mRoomId stays null until onConnectedToRoom
		// reports the same room.
		mWaitingForRoomToBeCreated = false;
		mLastCreatedOrJoinedRoom = room;
		mTimeOfRoomCreatedOk = System.currentTimeMillis();
		showWaitingRoom(room);
		Common.keepScreenOnAnyThread();
	}

	@Override
	public void onConnectedToRoom(Room room) {
		if(room == null || mLastCreatedOrJoinedRoom == null || !room.getRoomId().equals(mLastCreatedOrJoinedRoom.getRoomId()))
		{
			Log.d(TAG,"DDDDDDDDDDDDDDD onConnectedToRoom but ignoring call, room null or not matching last created room. room arg: " + room); 
			return;
		}
		Log.d(TAG,"DDDDDDDDDDDDDDD onConnectedToRoom, newRoom: " + room.getRoomId() + ", current mRoomID: " + mRoomId); 
		mWaitingForRoomToBeCreated = false;
		
		mDebugRoom = room;
		mRoomId = room.getRoomId();
		mParticipantsAtStart = room.getParticipants();
		mParticipantsRefreshed = room.getParticipants();
		// mMyId is the local player's participant ID within this room, not the player ID returned
		// by the Games API.
		mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
		Log.d(TAG,"    Room ID: " + mRoomId);
		Log.d(TAG,"    My ID " + mMyId);
		Log.d(TAG,"    << CONNECTED TO ROOM>>");
	}
	
	@Override
	public void onDisconnectedFromRoom(Room room) {
		Log.d(TAG,"DDDDDDDDDDDDDDD onDisconnectedFromRoom: " + room.getRoomId() + ", mRoomID: " + mRoomId );
		if(isCurrentRoom(room.getRoomId()))
			leaveRoom(0);
	}

	/**
	 * The room that callbacks concern: the connected one, else the last created or joined one.
	 */
	private boolean isCurrentRoom(String roomId) {
		String current = mRoomId != null ? mRoomId : mLastCreatedOrJoinedRoom != null ? mLastCreatedOrJoinedRoom.getRoomId() : null;
		return current != null && current.equals(roomId);
	}
	
	/**
	 * Both dialog helpers use the GameHelper dialog and must run where showing a dialog is
	 * allowed.
	 */
	void showGameError(String error) {
		Common.mBaseActivity.getGameHelper().makeSimpleDialog("ERROR: " + error).show();
	}
	
	void showSimpleDialog(String text) {
		Common.mBaseActivity.getGameHelper().makeSimpleDialog(text).show();
	}
	
	@Override
	public void onP2PConnected(String participantId) {
		Log.d(TAG,"DDDDDDDDDDDDDDD onP2PConnected:" + participantId );
	}

	@Override
	public void onP2PDisconnected(String participantId) {
		Log.d(TAG,"DDDDDDDDDDDDDDD onP2PDisconnected:" + participantId ); 
	}

	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
		Log.d(TAG,"DDDDDDDDDDDDDDD onPeerDeclined: " + room);
		if(room != null && mLastCreatedOrJoinedRoom != null)
			if(mLastCreatedOrJoinedRoom.getRoomId().equals(room.getRoomId()))
				onPeerDeclinedNATIVE("tmp");
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
		Log.d(TAG,"DDDDDDDDDDDDDDD onPeerInvitedToRoom: " + room);
	}

	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
		Log.d(TAG,"DDDDDDDDDDDDDDD onPeerJoined: " + room);
		
	    if (room == null)
	    {
			Log.d(TAG,"DDDDDDDDDDDDDDD onPeerJoined, but argu0 room was null!! FAIL"); 
	    	return;
	    }
	    
	    if(mRoomId == null)//not connected
	    {
	    	boolean argumentMatchesCreatedRoom = (mLastCreatedOrJoinedRoom != null && mLastCreatedOrJoinedRoom.getRoomId().equals(room.getRoomId()));
			
			if(argumentMatchesCreatedRoom) {
				onPeerConnectedNATIVE(-1);
			} else {
				Log.d(TAG,"DDDDDDDDDDDDDDD onPeerJoined, but argument doesnt match last created room! Was room already left: " +
					mLeftRooms.contains(room.getRoomId()) + ", room: " + room); 
			}
			return;
	    }
	    else
	    {
	    	// Once connected, the room is refreshed first so mpIngameLogic can map each new
	    	// participant to a player number; unmapped participants are reported as -1.
	    	updateRoomInitial(room);
		    for(String part : participantIds) {
		    	Integer id = mpIngameLogic.getPlayerNoForParticipantID(part);
		    	if(id != null)
		    		onPeerConnectedNATIVE(id);
		    	else
		    		onPeerConnectedNATIVE(-1);
		    }
	    }
	}

	@Override
	public void onPeerLeft(Room room, List<String> participantIds) {
		Log.d(TAG,"DDDDDDDDDDDDDDD onPeerLeft: " + room);
		for(String part : participantIds) {
	    	Integer id = mpIngameLogic.getPlayerNoForParticipantID(part);
	    	if(id != null) {
				Log.d(TAG,"DDDDDDDDDDDDDDD onPeerLeft ID: " + id); 
	    		onPeerDisconnectedNATIVE(id);
	    	}
	    	else
	    		onPeerDisconnectedNATIVE(-1);
	    }
		// Master reassignment only runs once the room is connected and its participants are known.
		if(mRoomId != null && mParticipantsAtStart != null) {
			mpIngameLogic.updateMasterOnDisconnection(room);
		}
	}

	@Override
	public void onPeersConnected(Room room, List<String> participantIds) {
		Log.d(TAG,"DDDDDDDDDDDDDDD onPeersConnected.");
		// Peers connecting before mRoomId is set are ignored; native code learns of them only
		// after the room connects.
		if(mRoomId == null) {
			Log.d(TAG,"DDDDDDDDDDDDDDD onPeersConnected, but room was null! Room was already left: " +
				mLeftRooms.contains(room.getRoomId()) + ", room: " + room); 
			return;
		}

		updateRoomInitial(room);
		
		for(String part : participantIds) {
	    	Integer id = mpIngameLogic.getPlayerNoForParticipantID(part);
	    	if(id != null)
	    		onPeerConnectedNATIVE(id);
	    	else
	    		onPeerConnectedNATIVE(-1);
	    }
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> participantIds) {
		Log.d(TAG,"DDDDDDDDDDDDDDD onPeersDisconnected: " + room);
		for(String part : participantIds) {
	    	Integer id = mpIngameLogic.getPlayerNoForParticipantID(part);
	    	if(id != null) {
				Log.d(TAG,"DDDDDDDDDDDDDDD onPeersDisconnected ID: " + id); 
	    		onPeerDisconnectedNATIVE(id);
	    	}
	    	else
	    		onPeerDisconnectedNATIVE(-1);
	    }
		if(mRoomId != null && mParticipantsAtStart != null) {
			mpIngameLogic.updateMasterOnDisconnection(room);
		}
	}

	@Override
	public void onRoomAutoMatching(Room room) {
		Log.d(TAG,"DDDDDDDDDDDDDDD onRoomAutoMatching: " + room);
	}

	@Override
	public void onRoomConnecting(Room room) {
		Log.d(TAG,"DDDDDDDDDDDDDDD onRoomConnecting: " + room);
	}
	
	/**
	 * The room argument is unused; native code draws its own waiting screen instead of the Play
	 * Games one.
	 */
	void showWaitingRoom(Room room) {
		Log.d(TAG,"DDDDDDDDDDDDDDD showWaitingRoom NEW");
		showWaitingRoomNATIVE();
	}
	
	
	/**
	 * Opens the Play Games waiting room; its result returns to onActivityResult under
	 * RC_WAITING_ROOM.
	 */
	void showWaitingRoomOriginal(Room room) {
		Log.d(TAG,"DDDDDDDDDDDDDDD showWaitingRoomOriginal.");		
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room, Integer.MAX_VALUE);
		Common.mBaseActivity.startActivityForResult(i, RC_WAITING_ROOM);
	}
	
	/**
	 * Copies the room into the connection fields; a mismatched or invalid room is logged, but the
	 * fields are still overwritten.
	 */
	void initRoomVariables(Room room)
	{
		if(room == null || (room != null && room.getStatus() == -1))
		{
			Log.e(TAG," DDDDDDD: initRoomVariables, BUT ROOM INVALID, SKIP UPDATE. room: " + room);
		}
			
		if(mRoomId != null && !mRoomId.equals(room.getRoomId()))
			Log.e(TAG," DDDDDDD: ERROR ERROR initRoomVariables, ROOM IDS DONT MATCH! " + mRoomId + ", " + room.getRoomId());
		
		Log.e(TAG," DDDDDDD: initRoomVariables, NEW ROOM ID: " + room.getRoomId() );

		mWaitingForRoomToBeCreated = false;
		mDebugRoom = room;
		mRoomId = room.getRoomId();
		mParticipantsAtStart = room.getParticipants();
		mParticipantsRefreshed = room.getParticipants();
		mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
	}
	
	/**
	 * Sets the room fields when a room is given, then passes the room, even null, to
	 * mpIngameLogic.
	 */
	void updateRoomInitial(Room room) {
		if(room != null)
			initRoomVariables(room);
		else
			Log.e(TAG," DDDDDDD: updateRoom FAIL FAIL, ROOM IS NULL! existing mRoomID: " + mRoomId);
		mpIngameLogic.updateRoomInitialMP(room);
	}
	
	/**
	 * Called with the activity's results; returns true when the request code and result were
	 * handled here, so the caller can skip its own handling.
	 */
	public boolean onActivityResult(int requestCode, int responseCode, Intent intent)
	{
	    boolean eventHandled = false;
	    switch (requestCode) 
	    {
	        case RC_SELECT_PLAYERS:
	        	// The select-players result counts as handled even when cancelled; only RESULT_OK
	        	// creates a room.
	        	if(responseCode == Activity.RESULT_OK)
	        		handleSelectPlayersResult(responseCode,intent);
				Log.d(TAG, "onActivityResult: RC_SELECT_PLAYERS, code: " + responseCode);
	            eventHandled = true;
	            break;
	        case RC_WAITING_ROOM:
	            // unrecognised result codes are reported as not handled
	            if (responseCode == Activity.RESULT_OK) {
	                // (start game)
	            		Log.d(TAG,"Starting game (waiting room returned OK).");	
	            		// Starts the native game with the participant count from the room and this
	            		// device's player number from mpIngameLogic.
	            		startMultiplayerGameNATIVE(mParticipantsAtStart.size(),mpIngameLogic.mPlayerNo);
	            		eventHandled = true;
	            }
	            else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
	            	Log.d(TAG,"onActivityResult: RESULT LEFT ROOM");
	                leaveRoom(0);
	                eventHandled = true;
	            }
	            else if (responseCode == Activity.RESULT_CANCELED) {
	                // player left room
	            	Log.d(TAG,"onActivityResult: RESULT CANCELLED");
	                leaveRoom(0);
	                eventHandled = true;
	            }
	            break;
	        case RC_INVITATION_INBOX:
	        	Log.d(TAG,"onActivityResult: RC_INVITATION_INBOX");
	        	// Any result other than OK refreshes the invitation count, since the inbox may
	        	// have changed.
	        	if(responseCode == Activity.RESULT_OK)
	        	{
	        		handleInvitationInboxResult(responseCode,intent);
	        	}
	        	else 
	        	{
	        		loadInvitations();
	        	}
	            eventHandled = true;
	            break;
	    }

	    return eventHandled;
	}
	
	
	
	/**
	 * Accepts the invitation picked in the inbox; any failure, such as missing extras, ends the
	 * wait and passes code 9000 to native code.
	 */
	private void handleInvitationInboxResult(int response,Intent data) {
		try {
			if (response != Activity.RESULT_OK) {
				Log.w(TAG, "*** select players UI cancelled, " + response);
				return;
			}

			Log.d(TAG, "Invitation inbox UI succeeded.");
			Invitation inv = data.getExtras().getParcelable("invitation");
			acceptInviteToRoom(inv.getInvitationId());
		}
		catch (Exception exc) {
			mWaitingForRoomToBeCreated = false;
			Log.d(TAG,"Error in creating room!");
			exc.printStackTrace();
			stopWaitingNATIVE(9000);
		}
	}
	
	/**
	 * Creates a room inviting the chosen friends, with auto-match slots when the selection screen
	 * asked for them.
	 */
	private void handleSelectPlayersResult(int response, Intent data) {
		if (response != Activity.RESULT_OK) {
			Log.w(TAG, "*** select players UI cancelled, " + response);
			return;
		}

		try {
			Log.d(TAG, "Select players UI succeeded.");

			// get the invitee list
			final ArrayList<String> invitees = data.getStringArrayListExtra("players");
			Log.d(TAG, "Invitee count: " + invitees.size());
			
			final int inviteesCount = invitees.size();

			// get the automatch criteria
			Bundle autoMatchCriteria = null;
			int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
			int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
			
			if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
				// fill the rest of a four-player room with automatched players
				final int maxAmountOfAutoMatches = (4 - inviteesCount - 1);
				
				if(maxAmountOfAutoMatches >= 0) {
					minAutoMatchPlayers = maxAutoMatchPlayers = maxAmountOfAutoMatches;
					Log.d(TAG,"setting automatch amount to: " + maxAmountOfAutoMatches);
				}
				
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
						minAutoMatchPlayers,
						maxAutoMatchPlayers, 0);
				Log.d(TAG, "Automatch criteria: " + autoMatchCriteria);
			}


			// create the room and specify a variant if appropriate
			Log.d(TAG, "Creating room...");
			RoomConfig.Builder rtmConfigBuilder = createRoomConfig(VARIANT_CODE);
			rtmConfigBuilder.addPlayersToInvite(invitees);
			if (autoMatchCriteria != null) {
				rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			mWaitingForRoomToBeCreated = true;
			Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
			Log.d(TAG, "Room created, waiting for it to be ready...");

			// Tells native code the invitations were sent, right after the create request and
			// before its result arrives.
			friendsInvitedWaitingForJoin();
		}
		catch (Exception exc) {
			// Any exception while reading the result or building the room resets the wait flag and
			// reports code 9000 to native code.
			mWaitingForRoomToBeCreated = false;
			Log.d(TAG,"Error in creating room!");
			exc.printStackTrace();
			stopWaitingNATIVE(9000);
		}
	}

	/**
	 * Records the room as left even when not signed in; the leave request is sent only while the
	 * client is connected, and its result returns to onLeftRoom.
	 */
	private void leaveRoom_DontNotifyNativeAPI_Impl(String room) {
		if (room != null ) {
			mLeftRooms.add(room);
			if(KaniGooglePlayServices.currentlyConnected())
				Games.RealTimeMultiplayer.leave(getApiClient(), this, room);
		}
	}

	/**
	 * Leaves the connected room if there is one, otherwise the last created or joined room unless
	 * it was already left. It then resets all room state, but never calls native code.
	 */
	private void leaveRoom_DontNotifyNativeAPI() {
		Log.d(TAG, "leaveRoom_DontNotifyNativeAPI, mRoomID: " + mRoomId + ", mLastCreated: " + mLastCreatedOrJoinedRoom  );
		if (mRoomId != null) {
			leaveRoom_DontNotifyNativeAPI_Impl(mRoomId);
			// In the connected branch mLastCreatedOrJoinedRoom is kept, so isCurrentRoom can still
			// match it after mRoomId is cleared.
			mRoomId = null;
			mDebugRoom = null;
		} else {
			if(mLastCreatedOrJoinedRoom != null && !mLeftRooms.contains(mLastCreatedOrJoinedRoom.getRoomId()))  {
				Log.d(TAG, "leaveRoom_DontNotifyNativeAPI, quitting createdRoom: " + mLastCreatedOrJoinedRoom.getRoomId()  );
				leaveRoom_DontNotifyNativeAPI_Impl(mLastCreatedOrJoinedRoom.getRoomId());
				mLastCreatedOrJoinedRoom = null;
			} 
		}

		clearAllVariables();
		Common.stopKeepingScreenAnyThread();
	}
	
	
	/**
	 * Resets everything a room set, including the player maps and master fields inside
	 * mpIngameLogic, so a new room starts with empty mappings.
	 */
	public void clearAllVariables() {
		mWaitingForRoomToBeCreated = false;
		mParticipantsAtStart = null;
		mParticipantsRefreshed = null;
		mpIngameLogic.mParticipantIDtoPlayerID = new HashMap<String,Integer>();
		mpIngameLogic.mPlayerIDtoParticipant = new HashMap<Integer,Participant>();
		mpIngameLogic.mMasterParticipantofThisRoom = null;
		mpIngameLogic.mIsMaster = -1;
		mpIngameLogic.mPlayerNo = -1;
		mMyId = null;
		mIncomingInvitationId = null;
		
		GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY=true;
	}
	
	public void printRoomInfoDebug() {
		Log.d(TAG,"PRINTROOMINFODEBUG: isMaster: " + mpIngameLogic.mIsMaster + ", playerNo: " + mpIngameLogic.mPlayerNo + ", roomID: " + mRoomId  );
		Log.d(TAG,"    DEBUGROOM: " + mDebugRoom);
		Log.d(TAG,"    mMasterPart: " + mpIngameLogic.mMasterParticipantofThisRoom);
		Log.d(TAG,"    LASTCREATEDROOM: " + mLastCreatedOrJoinedRoom);

	}
	
	/**
	 * Leaves without telling native code, for when native code itself asks to quit.
	 */
	public void quitRoom() {
		leaveRoom_DontNotifyNativeAPI();
	}
	
	/**
	 * Leaves and then reports the code to native code; 0 is passed for a normal leave and the
	 * status code for a failure.
	 */
	public void leaveRoom(int errorCodeOrZero) {
		leaveRoom_DontNotifyNativeAPI();
		stopWaitingNATIVE(errorCodeOrZero);
	}
	
	public boolean inviteFriends() {
		GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY=false;
		
		Log.d(TAG,"DDDDDDDDDDDD inviteFriends");
		// The selection screen allows 1 to 3 opponents, which keeps the four-player cap used in
		// handleSelectPlayersResult.
		Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(), 1, 3);
		Common.mBaseActivity.startActivityForResult(intent, RC_SELECT_PLAYERS);
		return true;
	}
	
	public boolean viewInvites() {
		
		GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY=false;
		
		Log.d(TAG,"DDDDDDDDDDDD viewInvites");
		Intent intent = Games.Invitations.getInvitationInboxIntent(getApiClient());
		Common.mBaseActivity.startActivityForResult(intent, RC_INVITATION_INBOX);
		return true;
	}
	
	/**
	 * Sends a join request for the invitation; the result arrives in onJoinedRoom, and the stored
	 * incoming invitation is cleared at once.
	 */
	void acceptInviteToRoom(String invId)  
	{
		Log.d(TAG,"DDDDDDDDDDDD acceptInviteToRoom: " + invId);
		RoomConfig.Builder roomConfigBuilder = createRoomConfig(VARIANT_CODE);
		roomConfigBuilder.setInvitationIdToAccept(invId);
		Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());
		
		friendsInvitedWaitingForJoin();
		
		mIncomingInvitationId = null;
	}

	/**
	 * RoomConfig.builder(this) makes this handler receive the create, join, leave and connect
	 * results; messages go to mpIngameLogic and peer status updates come back here.
	 */
	RoomConfig.Builder createRoomConfig(int variant) {
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		roomConfigBuilder.setMessageReceivedListener(mpIngameLogic);
		roomConfigBuilder.setRoomStatusUpdateListener(this);
		roomConfigBuilder.setVariant(variant);
		return roomConfigBuilder;
	}
	
	/**
	 * Must run after sign-in, since it registers for invitations. An invitation ID held by the
	 * activity is accepted at once; without one, only the invitation count is loaded.
	 */
	public void onSignInSucceeded() 
	{
		Games.Invitations.registerInvitationListener(getApiClient(), this);
		Log.d(TAG,"DDDDDDDDDDDD onSignInSucceeded, REGISTERED FOR INVITATIONS OK!");
		if(Common.mBaseActivity.getInvitationId() != null) {
			Log.d(TAG,"DDDDDDDDDDDD onSignInSucceeded, starting to accept invitaton ");
			acceptInviteToRoom(Common.mBaseActivity.getInvitationId());
		} else {
			Log.d(TAG,"DDDDDDDDDDDD onSignInSucceeded, WE HAVE NO INVITES.");
			loadInvitations();
		}
	}
	
	/**
	 * The first call starts a load and returns -1; later calls return the cached count, which the
	 * load callback sets when it arrives.
	 */
	public int getAmountOfInvitations()
	{
		if(mLastInvitationsAmount == -2) {
			mLastInvitationsAmount = -1;
			loadInvitations();
		}
		return mLastInvitationsAmount;
	}
	
	public boolean isRoomConnectedOk() { 
		return mRoomId != null; 
	}
	
	public boolean isConnectingOrCreatingRoom() {
		// Also true between a create request and its result, and while mDebugRoom is still set.
		return mRoomId != null || mDebugRoom != null || mWaitingForRoomToBeCreated;	
	}

	/**
	 * Implemented in native code; a player index of -1 means the peer has no assigned player
	 * number.
	 */
	public native void onPeerConnectedNATIVE(int playerIndex);
	public native void onPeerDisconnectedNATIVE(int playerIndex);

	public native void onPeerDeclinedNATIVE(String id);
	public native void onRoomConnectedOkNATIVE();
	public native void showWaitingRoomNATIVE();
	
	public native void messageReceivedNATIVE(byte[] buf,int size, int index);
	
	public native void startMultiplayerGameNATIVE(int N,int playerIndexID);
	public native void stopWaitingNATIVE(int code);
	public native void invitationsLoaded();
	public native void friendsInvitedWaitingForJoin();
	
	/**
	 * Marks the count as loading, then fills it in when the result arrives; the method only starts
	 * the request and always returns true.
	 */
	public boolean loadInvitations() {
		mLastInvitationsAmount = -1;
		PendingResult<Invitations.LoadInvitationsResult> res = Games.Invitations.loadInvitations(getApiClient());
		ResultCallback<Invitations.LoadInvitationsResult> callback = new ResultCallback<Invitations.LoadInvitationsResult>() {
			
			@Override
			public void onResult(Invitations.LoadInvitationsResult loadResult) 
			{
				InvitationBuffer buf = loadResult.getInvitations();
				int count = buf.getCount();
				mLastInvitationsAmount = count;
				Log.d(TAG,"DDDDDDDDDDDD loadInvitations.onResult, starting handle invitatons! count: " + count);
				// The buffer is closed once the count is read, since only the number of
				// invitations is kept.
				buf.close();
			}
		};
        res.setResultCallback(callback);  
		return true;
	}

}
