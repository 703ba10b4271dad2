/*
 * Wraps Google Play Services sign-in, leaderboards, achievements, cloud save and real-time
 * multiplayer behind static methods. UI and Games API requests become message ids posted to a
 * static handler built around the constructed instance. handleMessageFromHandler re-checks
 * availability before calling the shared Common object. Most static methods first require
 * currentlyConnected and otherwise return fallbacks such as -1, 0, false or "error".
 * onSignInSucceeded uploads the remembered score, runs the action chosen at sign-in and records a
 * default player name.
 */
package com.talmezo.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.talmezo.common.multiplayer.MultiplayerHandler;

public class
KaniGooglePlayServices implements IMessageHandler {

	/**
	 * Static and overwritten by each constructor call, so the last instance's activity, Common and
	 * handler are the ones used.
	 */
	public static Common mMain = null;
	public static Activity mMainActivity = null;
	public static WeakHandler mHandler = null;	            	         
	/**
	 * Cached availability code that currentlyConnected reads without refreshing it.
	 */
	static int mGooglePlayServicesAvailable;
    /**
     * Message ids handled by handleMessageFromHandler; no id 4 is defined.
     */
    private static final int SIGN_IN = 1;
    private static final int UPDATE_NEW_SCORES = 2;
    private static final int SHOW_SCORES = 3;
    private static final int SHOW_ACHIEVEMENTS = 5;
    private static final int UNLOCK_ACHIEVEMENT = 6;
    private static final int INCREMENT_ACHIEVEMENT = 7;
    private static final int SIGN_OUT = 8;
    public static final int TEST_MESSAGE_ID = 9;
    private static final int REQUEST_SAVE_TO_CLOUD = 10;
	/**
	 * Board and score stored by gameServicesSignIn or updateTopScoreLeaderboard, so
	 * onSignInSucceeded can upload them.
	 */
	static String mBoardId = null;
	static String mDefaultName = null;
	static int mBoardScore = 0;
	/**
	 * Action after sign-in: 1 shows leaderboards, 2 shows achievements, and any other value does
	 * neither.
	 */
	static int mLogInAction = 0;
    public static MultiplayerHandler mMultiplayerHandler = null;
	
	public KaniGooglePlayServices(Activity act, Common common) {
		
        mMainActivity = act;
        mMain = common;
        mHandler = new WeakHandler(this);        
        mMultiplayerHandler = new MultiplayerHandler();
		
        updateIsGooglePlayServicesAvailableIfNeeded(mMainActivity);

	}
	
	public static void updateIsGooglePlayServicesAvailableIfNeeded(Activity act)
	{
		try
		{
			// Once SUCCESS is cached it is kept; any other code is queried again on the next call.
			// If the query throws, it is logged and the old code stays.
			if (mGooglePlayServicesAvailable != ConnectionResult.SUCCESS)
		 	{
				mGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
			}
		}
		catch (Exception exc)
		{
			Log.e("KaniGPS", "Failed to query isGooglePlayServicesAvailable.", exc);
		}
	}

	@Override
	public void 
	handleMessageFromHandler(Message msg) 
	{
		// Every case queries availability again instead of using the cached code.
		switch (msg.what) {
		case SIGN_IN:
			{
	            int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
	            if (errorCode == ConnectionResult.SUCCESS) 
	            {
	        		System.out.println("GPS SIGN IN - Starting sign in...");
	        		mMain.gpsBeginSignIn();
	            }
	            else 
	            {
	        		System.out.println("GPS SIGN IN - Trying to show error dialog!!");                    
	                // Uses request code 0; getErrorDialog returns null for errors the user cannot
	                // resolve.
	                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
	                	errorCode,
	                	mMainActivity,
	                	0);
	                // No dialog comes for an error that the user can't put right.
	                if (dialog != null)
	                	dialog.show();

	            }
			}
			break;
		case UPDATE_NEW_SCORES:
			{
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
	            if (errorCode == ConnectionResult.SUCCESS) 
	            {
	            	// arg1 carries the score and obj the board id, as packed by
	            	// updateTopScoreLeaderboard and onSignInSucceeded.
	            	mMain.gpsUpdateScore((String) msg.obj, msg.arg1);
	            }
			}
			break;
		case SHOW_SCORES:
			{
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
	            // When not connected, a request to show scores becomes a sign-in attempt instead.
	            // Scores are shown afterwards only if mLogInAction is 1.
	            if (errorCode == ConnectionResult.SUCCESS && mMain.gpsIsConnected()) 
	            {
		            mMain.gpsShowLeaderboards(mBoardId);
	            }
	            else 
	            {
	            	mHandler.sendEmptyMessage(SIGN_IN);
	            }
			}
			break;
		case SHOW_ACHIEVEMENTS:
			{
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
	            if (errorCode == ConnectionResult.SUCCESS) 
	            {
	            	mMain.gpsShowAchievements();
	            }
			}
			break;
		case SIGN_OUT:
			{
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
	            if (errorCode == ConnectionResult.SUCCESS) 
	            {
	        		System.out.println("GPS SIGN OUT");
	            	mMain.gpsSignOut();
	            }
			}
			break;
		case UNLOCK_ACHIEVEMENT:
			{
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
	            if (errorCode == ConnectionResult.SUCCESS) 
	            {
	            	mMain.gpsUnlockAchievement((String) msg.obj);
	            }
			}
			break;
		case INCREMENT_ACHIEVEMENT:
			{
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
	            if (errorCode == ConnectionResult.SUCCESS) 
	            {
	            	mMain.gpsIncrementAchievement((String) msg.obj, msg.arg1);
	            }
			}
			break;
		case TEST_MESSAGE_ID:
			{
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
	            if (errorCode == ConnectionResult.SUCCESS) 
	            {
	            	// Starts a native multiplayer game with the fixed arguments 4 and 1.
	            	mMultiplayerHandler.startMultiplayerGameNATIVE(4,1);
	            }
			}
			break;
		case REQUEST_SAVE_TO_CLOUD:
			{
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
	            // Skipped without notice when Common has no cloud save object.
	            if (errorCode == ConnectionResult.SUCCESS && mMain.mCloudSave != null) 
	            {
	            	mMain.mCloudSave.requestSaveToCloud();
	            }
			}
			break;
		}
	}

	public void onSignInFailed() {
		System.out.println("onSignInFailed !!!!!!!!!!!!!!");
	}

	public void onSignInSucceeded() {
		System.out.println("onSignInSucceeded, uploading scores");
		if (mHandler != null)
		{
			// Uploads the board and score stored by the last sign-in or update call. If neither
			// was ever called, a null board with score 0 is posted.
			mHandler.sendMessage(mHandler.obtainMessage(UPDATE_NEW_SCORES, mBoardScore, 0, mBoardId));
			if (mLogInAction == 1)
			{
				mHandler.sendEmptyMessage(SHOW_SCORES);
			}
			else if (mLogInAction == 2)
			{
				mHandler.sendEmptyMessage(SHOW_ACHIEVEMENTS);
			}
			if(mMultiplayerHandler != null)
			{
				mMultiplayerHandler.onSignInSucceeded();
				// If there is no current player, mDefaultName keeps its previous value.
				if(Games.Players.getCurrentPlayer(mMultiplayerHandler.getApiClient()) != null) 
				{
					String myName = Games.Players.getCurrentPlayer(mMultiplayerHandler.getApiClient()).getDisplayName();
					// Example: "First Second" becomes "First" before Common processes it.
					if(myName.contains(" "))
					{
						//This averts 2 word names, leaving only the first one
						myName = myName.substring(0, myName.indexOf(" "));
					}
					
					mDefaultName = mMain.processInputString(myName);
					System.out.println("My default name: " + mDefaultName);
				}
			}
		}
	}
	    
	public static void
	gameServicesSignIn(String boardId, int score, int mode)
	{
		
		if (mHandler != null)
		{
			// Values are stored only when a handler exists; they are read later by
			// onSignInSucceeded.
			mBoardId = boardId;
			mBoardScore = score;
			mLogInAction =  mode;
			System.out.println("Sign in android! Mode after successful log in : " + mode);
			mHandler.sendEmptyMessage(SIGN_IN);
		}
	}
	
	public static void
	gameServicesSignOut()
	{
		// Sign-out is posted only while connected; otherwise the call does nothing.
		if (mHandler != null && currentlyConnected()) 
		{
			System.out.println("Sign out android!");
			mHandler.sendEmptyMessage(SIGN_OUT);
		}
	}
	    
	public static void
	updateTopScoreLeaderboard(String boardId, int score)
	{
		if (mHandler != null) 
		{                    
			mBoardId = boardId;
			mBoardScore = score;
			System.out.println("update scores for table " + boardId + " with score " + score);
			// Posted even when not connected. The handler then checks only availability, not the
			// connection.
			mHandler.sendMessage(mHandler.obtainMessage(UPDATE_NEW_SCORES, score, 0, boardId));
		}
	}
	    
	public static void
	showLeaderboards(String boardId)
	{
		if (mHandler != null && currentlyConnected()) 
		{                    
			mBoardId = boardId;
			System.out.println("Show leaderboards!!");
			mHandler.sendEmptyMessage(SHOW_SCORES);
		}
	}
	    
	public static boolean
	currentlyConnected()
	{
		// Combines the cached availability code with Common's own connection state.
		return (mHandler != null && mGooglePlayServicesAvailable == ConnectionResult.SUCCESS)? 
			mMain.gpsIsConnected() : false;
	}

	public static void
	showAchievements()
	{
		if (mHandler != null && currentlyConnected())
		{
			System.out.println("showAchievements!!");
			mHandler.sendEmptyMessage(SHOW_ACHIEVEMENTS);
		}
	}
	    
	public static void
	unlockAchievement(String id)
	{
		if (mHandler != null && currentlyConnected())
		{
			System.out.println("unlockAchievement " + id);
			mHandler.sendMessage(mHandler.obtainMessage(UNLOCK_ACHIEVEMENT, id));
		}
	}
	
	public static void
	incrementAchievement(String id, int steps)
	{
		if (mHandler != null && currentlyConnected())
		{
			System.out.println("incrementAchievement " + id + " - " + steps);
			mHandler.sendMessage(mHandler.obtainMessage(INCREMENT_ACHIEVEMENT, steps, 0, id));
		}
	}

	/**
	 * Send a reliable mp message
	 *
	 * @param message   The message to send.
	 * @param playerNo       Target player number.
	 */
	public static void
	sendReliableMessage(byte[] message, int playerNo)
	{
		if (mHandler != null && currentlyConnected())
		{
			try{
				// Checks the base activity's API client directly. If it has disconnected, the room
				// is left with code -1 instead of sending. Any exception is logged and the message
				// is dropped.
				if(!mMain.mBaseActivity.getApiClient().isConnected())
				{ //Something went wrong, leave!
					mMultiplayerHandler.leaveRoom(-1);
				}
				else
				{
					mMultiplayerHandler.mpIngameLogic.sendReliableMessage(message, playerNo);
				}
			}
			catch (Exception exc)
			{
				Log.e("KaniGPS", "Failed to send reliable msg.", exc);
			}
		}
	}

	/**
	 * Send an unreliable mp message
	 *
	 * @param message   The message to send.
	 * @param playerNo       Target player number.
	 */
	public static void
	sendUnreliableMessage(byte[] message, int playerNo)
	{
		if (mHandler != null && currentlyConnected())
		{
			try{
				if(!mMain.mBaseActivity.getApiClient().isConnected())
				{ //Something went wrong, leave!
					mMultiplayerHandler.leaveRoom(-1);
				}
				else
				{
					mMultiplayerHandler.mpIngameLogic.sendUnreliableMessage(message, playerNo);
				}
			}
			catch (Exception exc)
			{
				Log.e("KaniGPS", "Failed to send unreliable msg.", exc);
			}			
		}
	}
	
	/**
	 * Start quick game with given amounts of min and max players
	 *
	 * @param minPlayers   Minimum amount of players
	 * @param maxPlayers   Maximum amount of players
	 * @return returns true if can be called, false otherwise
	 */
	public static boolean
	startQuickGame(int minPlayers, int maxPlayers)
	{
		if (mHandler != null && currentlyConnected())
		{
			return mMultiplayerHandler.startQuickGame(minPlayers, maxPlayers);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Start tournament with given amounts of min and max players
	 *
	 * @param minPlayers   Minimum amount of players
	 * @param maxPlayers   Maximum amount of players
	 * @return returns true if can be called, false otherwise
	 */
	public static boolean
	startTournament(int minPlayers, int maxPlayers)
	{
		if (mHandler != null && currentlyConnected())
		{
			return mMultiplayerHandler.startTournament(minPlayers, maxPlayers);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Find out if this device is master
	 *
	 * @return returns the in-game logic's master state or -1 if not connected
	 */
	public static int
	isThisDeviceMaster()
	{
		if (mHandler != null && currentlyConnected())
		{
			// Passes the in-game logic's value through unchanged, or -1 when not connected.
			return mMultiplayerHandler.mpIngameLogic.isThisDeviceMaster();
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Get real display name for given player number
	 *
	 * @return processed display name, "-" if none, or "error" if not connected
	 */
	public static String
	getPlayerNameForPlayerNo(int playerNo)
	{
		System.out.println("getPlayerNameForPlayerNo");
		if(mHandler != null && currentlyConnected())
		{
			String name = mMultiplayerHandler.mpIngameLogic.getNameForNo(playerNo);
			
			// A null or empty name becomes "-" before Common processes it, so callers always get a
			// non-empty string.
			if(name == null || name.length() < 1)
			{
				name = "-";
			}
			name = mMain.processInputString(name);
			System.out.println("name in java: " + name);
			return name;
		}
		else
		{
			System.out.println("ERROR");
			return "error";
		}
	}
	
	/**
	 * Get amount of connected players in room
	 *
	 * @return amount of connected players
	 */
	public static int
	getAmountOfConnectedPlayers()
	{
		if(mHandler != null && currentlyConnected())
		{
			return mMultiplayerHandler.mpIngameLogic.getAmountOfConnectedPlayers();
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Get player ID string for given player number
	 *
	 * @return player ID, "-" if none, or "error" if not connected
	 */
	public static String
	getPlayerIdForPlayerNo(int playerNo)
	{
		System.out.println("getPlayerIdForPlayerNo");
		if(mHandler != null && currentlyConnected())
		{
			String id = mMultiplayerHandler.mpIngameLogic.getIdForNo(playerNo);
			
			// Same fallback as for names, but the id is returned without processing.
			if(id == null || id.length() < 1)
			{
				id = "-";
			}
			System.out.println("Id in java: " + id);
			return id;
		}
		else
		{
			System.out.println("ERROR");
			return "error";
		}
	}
	
	
	/**
	 * Returns whether a network connection is available.
	 *
	 * @return true if connection exists, false otherwise.
	 */
	public static boolean
	isNetworkAvailable()
	{
		return mMain.isNetworkAvailable();
	}

	/**
	 * Returns the player number of the current room master.
	 *
	 * @return player number of master or -1 if not connected
	 */
	public static int
	getMastersID()
	{
		if(mHandler != null && currentlyConnected())
		{
			return mMultiplayerHandler.mpIngameLogic.getMastersID();
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Quit room we are currently in
	 */
	public static void
	quitRoom()
	{
		// No connection check, so a room can still be left after the services drop.
		if(mHandler != null)
		{
			mMultiplayerHandler.quitRoom();
		}
	}

	/**
	 * Prompt invite of friends to multiplayer game
	 * 
	 * @return true or false if invite prompt show was called
	 */
	public static boolean
	inviteFriends()
	{
		if(mHandler != null && currentlyConnected())
		{
			return mMultiplayerHandler.inviteFriends();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Prompt showing invites from friends
	 * 
	 * @return true or false if invite prompt show was called
	 */
	public static boolean
	viewInvites()
	{
		if(mHandler != null && currentlyConnected())
		{
			return mMultiplayerHandler.viewInvites();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * For loading invitations
	 */
	public static boolean
	loadInvitationsHack()
	{
		if(mHandler != null && currentlyConnected())
		{
			return mMultiplayerHandler.loadInvitations();
		}
		else
		{
			return false;
		}
	}
	
	public static int
	getOurPlayerID()
	{
		if(mHandler != null && currentlyConnected())
		{
			return mMultiplayerHandler.mpIngameLogic.getOurPlayerID();
		}
		else
		{
			return -1;
		}
	}
	
	public static int
	getAmountOfInvitations()
	{
		if(mHandler != null && currentlyConnected())
		{
			return mMultiplayerHandler.getAmountOfInvitations();
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Returns "Player" until a sign-in with a current player has set mDefaultName.
	 */
	public static String
	getDefaultName()
	{
		if(mDefaultName != null)
		{
			return mDefaultName;
		}
		else
		{
			return "Player";
		}
	}
	
	public static void
	printRoomInfoDebug()
	{
		if(mHandler != null && currentlyConnected())
		{
			mMultiplayerHandler.printRoomInfoDebug();
		}
	}
	
	public static boolean
	isRoomConnectedOk()
	{
		if(mHandler != null && currentlyConnected())
		{
			return mMultiplayerHandler.isRoomConnectedOk();
		}
		else
		{
			return false;
		}
	}
	
	public static boolean
	isConnectingOrCreatingRoom()
	{
		if(mHandler != null && currentlyConnected())
		{
			return mMultiplayerHandler.isConnectingOrCreatingRoom();
		}
		else
		{
			return false;
		}
	}
	
	public static void
	disconnectPlayerManually(int playersID)
	{
		if(mHandler != null && currentlyConnected())
		{
			mMultiplayerHandler.mpIngameLogic.disconnectPlayerManuallyFromCurrentRoom(playersID);
		}
	}
	
	public static int
	requestSaveToCloud()
	{
		// Returns 1 when the request is posted, not when the save finishes; the handler may still
		// skip it.
		if(mHandler != null && currentlyConnected())
		{
			mHandler.sendEmptyMessage(REQUEST_SAVE_TO_CLOUD);
			return 1;
		}
		else
		{
			return -1;
		}
	}
}
