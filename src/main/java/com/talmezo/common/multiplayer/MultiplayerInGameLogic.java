/*
 * Numbers the players of a real-time room and works out the master for the game's native side,
 * which reads the results through the getters. updateRoomInitialMP builds both maps from scratch,
 * and the disconnection and manual-removal calls then change only the participant map. All three
 * then rerun updateMaster. The handler supplies this device's participant id, the room id and the
 * API client, and it takes received messages. A player number leads to a participant, which leads
 * to the id used for sending.
 */
package com.talmezo.common.multiplayer;

import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Player numbers of the current room. Participants are numbered from 0 in participant-id order, so
 * every device of the room gives the same numbers. The master is the lowest-numbered participant
 * still connected.
 */
public class MultiplayerInGameLogic implements RealTimeMessageReceivedListener
{
	static final String TAG = "MultiplayerInGameLogic";

	/**
	 * Maps each participant id in the room to its player number. Only updateRoomInitialMP fills
	 * it, so it keeps players that were later removed from mPlayerIDtoParticipant.
	 */
	public HashMap<String,Integer> mParticipantIDtoPlayerID = new HashMap<String,Integer>();
	/**
	 * Maps each player number to its latest Participant. Removing an entry makes that player count
	 * as gone for master choice, for sending and for the connected count.
	 */
	public HashMap<Integer,Participant> mPlayerIDtoParticipant = new HashMap<Integer,Participant>();
	public Participant mMasterParticipantofThisRoom = null;
	/** 1 when this device is master, 0 when not, -1 while unassigned. */
	public int mIsMaster = -1;
	/**
	 * This device's player number, or -1 when our id is not among the room's participants.
	 */
	public int mPlayerNo = -1;

	MultiplayerHandler mHandler;

	public MultiplayerInGameLogic(MultiplayerHandler handler)
	{
		mHandler = handler;
	}

	/**
	 * Numbers the room's participants again. A null room is ignored.
	 */
	public void updateRoomInitialMP(Room room)
	{
		if (room == null)
			return;

		ArrayList<Participant> participants = new ArrayList<Participant>(room.getParticipants());
		// Sorting by id gives every device the same order. For example, ids "c", "a" and "b"
		// become players 0, 1 and 2 as "a", "b" and "c".
		Collections.sort(participants, (a, b) -> a.getParticipantId().compareTo(b.getParticipantId()));

		// Fresh maps drop any numbering from an earlier room, including players that were removed
		// by hand.
		mParticipantIDtoPlayerID = new HashMap<String,Integer>();
		mPlayerIDtoParticipant = new HashMap<Integer,Participant>();
		for (int i = 0; i < participants.size(); ++i) {
			mParticipantIDtoPlayerID.put(participants.get(i).getParticipantId(), i);
			mPlayerIDtoParticipant.put(i, participants.get(i));
		}

		Integer ourNo = mParticipantIDtoPlayerID.get(mHandler.mMyId);
		mPlayerNo = (ourNo != null) ? ourNo : -1;
		updateMaster();
	}

	/**
	 * Takes the participants' new states from the room, then moves the master on if it is gone.
	 */
	public void updateMasterOnDisconnection(Room room)
	{
		if (room != null) {
			for (Participant p : room.getParticipants()) {
				Integer no = mParticipantIDtoPlayerID.get(p.getParticipantId());
				// Only players still in the participant map are updated. A player taken out by
				// disconnectPlayerManuallyFromCurrentRoom is therefore not brought back, and
				// unknown ids are ignored.
				if (no != null && mPlayerIDtoParticipant.containsKey(no))
					mPlayerIDtoParticipant.put(no, p);
			}
		}
		updateMaster();
	}

	private void updateMaster()
	{
		mMasterParticipantofThisRoom = null;
		// Player numbers run from 0 to size−1, so the first connected one in that order wins. For
		// example, if player 0 has left and player 1 is connected, player 1 becomes master.
		// Removed numbers give null and are skipped.
		for (int no = 0; no < mParticipantIDtoPlayerID.size(); ++no) {
			Participant p = mPlayerIDtoParticipant.get(no);
			if (p != null && p.isConnectedToRoom()) {
				mMasterParticipantofThisRoom = p;
				break;
			}
		}
		// With no connected participant at all, both mIsMaster and getMastersID report -1.
		if (mMasterParticipantofThisRoom == null)
			mIsMaster = -1;
		else
			mIsMaster = mMasterParticipantofThisRoom.getParticipantId().equals(mHandler.mMyId) ? 1 : 0;
		Log.d(TAG, "Master: " + getMastersID() + ", we are " + mPlayerNo + ", isMaster " + mIsMaster);
	}

	/**
	 * The player no longer counts as connected, and the master moves on if it was the master.
	 */
	public void disconnectPlayerManuallyFromCurrentRoom(int playerNo)
	{
		mPlayerIDtoParticipant.remove(playerNo);
		updateMaster();
	}

	public Integer getPlayerNoForParticipantID(String participantId)
	{
		return mParticipantIDtoPlayerID.get(participantId);
	}

	public void sendReliableMessage(byte[] message, int playerNo)
	{
		Participant p = mPlayerIDtoParticipant.get(playerNo);
		if (p != null && mHandler.mRoomId != null)
			Games.RealTimeMultiplayer.sendReliableMessage(mHandler.getApiClient(), null, message, mHandler.mRoomId, p.getParticipantId());
	}

	public void sendUnreliableMessage(byte[] message, int playerNo)
	{
		Participant p = mPlayerIDtoParticipant.get(playerNo);
		if (p != null && mHandler.mRoomId != null)
			Games.RealTimeMultiplayer.sendUnreliableMessage(mHandler.getApiClient(), message, mHandler.mRoomId, p.getParticipantId());
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm)
	{
		byte[] buf = rtm.getMessageData();
		Integer sender = mParticipantIDtoPlayerID.get(rtm.getSenderParticipantId());
		// Messages from an id that is not in the numbering reach the native side with sender -1.
		mHandler.messageReceivedNATIVE(buf, buf.length, sender != null ? sender : -1);
	}

	public int isThisDeviceMaster()
	{
		return mIsMaster;
	}

	public int getMastersID()
	{
		if (mMasterParticipantofThisRoom == null)
			return -1;
		// The master always comes from the participant map, whose ids were all put into the id
		// map, so the lookup is not null here.
		return mParticipantIDtoPlayerID.get(mMasterParticipantofThisRoom.getParticipantId());
	}

	public int getOurPlayerID()
	{
		return mPlayerNo;
	}

	public String getNameForNo(int playerNo)
	{
		Participant p = mPlayerIDtoParticipant.get(playerNo);
		return (p != null) ? p.getDisplayName() : null;
	}

	public String getIdForNo(int playerNo)
	{
		Participant p = mPlayerIDtoParticipant.get(playerNo);
		return (p != null) ? p.getParticipantId() : null;
	}

	public int getAmountOfConnectedPlayers()
	{
		int amount = 0;
		// Removed players are no longer in this map, so they are not counted, even if the room
		// still shows them as connected.
		for (Participant p : mPlayerIDtoParticipant.values()) {
			if (p.isConnectedToRoom())
				amount++;
		}
		return amount;
	}
}
