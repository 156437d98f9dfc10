/*
 * Singleton holding the local user's room session: the group id, chat type, media mode and
 * identity set by setMediaId, plus the thumbnail send thread, the audio engine and the room state
 * listener. userJoinRoom starts a RoomThumbSendThread, announces the join with command 10000
 * status 1, and turns on audio send and receive. exitGroupRoom announces the exit, raises the
 * static finished flags, stops the workers and drops the listener. Packets from other users are
 * filtered by sender id, with ids below 1000 ignored, and are then forwarded to the listener.
 * userJoinRoom calls the listener directly, so addRoomStateChangeListener must come first.
 */
package com.valvira.panqq.chat;

import android.os.Handler;
import android.os.Looper;

import com.valvira.panqq.AudioEngine;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.chat.entity.EMRoomStateChangeListener;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.MediaRecvThread;
import com.valvira.panqq.RoomVideoSendThread;
import com.valvira.panqq.CommandMessage;
import com.valvira.panqq.CustomFrame;
import com.valvira.panqq.RoomThumbSendThread;
import com.valvira.panqq.TextMessage;
import com.valvira.panqq.CommandBody;

import java.io.ByteArrayOutputStream;
import java.net.Socket;

public class EMMediaManager{
	public static long mCallTime = 0;
	/**
	 * Mode 1 turns on receive counting and progress reports in PlayAudio; mode 2 selects a
	 * different call-message code in the join, exit and leave paths.
	 */
	private int mediaMode = 0;
	private boolean inRoom = false;
	private boolean videoSending = false;
	private boolean voiceSending = false;
	private boolean voiceListening = false;
	private static int busy = 0;
	public MediaRecvThread thRecvMediaThread;
	public RoomVideoSendThread thSendMediaThread = null;
	private static EMMediaManager instance = null;
	private AudioEngine audioManager = null;
	public EMRoomStateChangeListener RoomStateChangeListener;
	protected int mGroupId = 0;
	protected int mChatType = 0;
	protected int mOuerId = 0;
	protected String mOuerName = "";
	/**
	 * mWatchTime is set at join, mExitTime at exit, and mSendSumTime adds up the milliseconds
	 * spent sending video between startSendVideo and stopSendVideo.
	 */
	protected long mWatchTime = 0;
	protected long mExitTime = 0;
	protected long mSendSumTime = 0;
	protected long mSendStartTime = 0;
	protected int mSendCount = 0;
	public RoomThumbSendThread thHeadGroupSendThread = null;

	private EMMediaManager() {
	}
	
	public static EMMediaManager getInstance() {
		if (instance == null)
			instance = new EMMediaManager();
		return instance;
	}

	/**
	 * The player is created on the first packet. In mode 1, each played packet raises the receive
	 * count, and the send and receive totals are reported to the listener with code 123.
	 */
	public void PlayAudio(PacketHeader header, byte[] data) {
		if (RoomStateChangeListener == null)
			return;
		if (audioManager == null)
			return;
		if (audioManager.player == null) {
			audioManager.initPlayer();
		}
		audioManager.player.play(data);
		if (mediaMode == 1) GloableParams.n_MediaRecvCount++;
		if (mediaMode == 1) RoomStateChangeListener.onProgress(123, "发送"+GloableParams.n_MediaSendCount+" 接收"+GloableParams.n_MediaRecvCount);
	}

	public void SendAudio(byte[] buffer) {
	}

	/**
	 * Only works after userJoinRoom has created the thumbnail thread; data is submitted as type
	 * 49.
	 */
	public void SendThumb(ByteArrayOutputStream outstr, int len) {
		if (RoomStateChangeListener == null)
			return;
		if (thHeadGroupSendThread == null)
			return;
		thHeadGroupSendThread.submitData(outstr, len, 49);
	}

	/**
	 * listen is a bit mask: 2 enables sending and 1 enables receiving, so 3 turns on both. The
	 * engine is fetched on first use and always given the current chat type and group.
	 */
	public void addAudioListen(int listen) {
		if (audioManager == null)
			audioManager = AudioEngine.getInstance();
		audioManager.setChatInfo(mChatType, mGroupId);
		if ((listen & 2) == 2) audioManager.enableSend(2);
		if ((listen & 1) == 1) audioManager.enableRecv(2);
	}

	public void addRoomStateChangeListener(EMRoomStateChangeListener listener) {
		this.RoomStateChangeListener = listener;
	}

	public void answerReach(int myId) {
		if (RoomStateChangeListener == null)
			return;
		RoomStateChangeListener.onProgress(myId, "发送"+GloableParams.n_MediaSendCount+" 接收"+GloableParams.n_MediaRecvCount);
		return;
	}

	public void callLinkReach(int ouerId, Socket socket) {
	}

	/**
	 * Only enables the bits that are set, never disables any, and does nothing before
	 * addAudioListen has created the engine.
	 */
	public void changeAudioListen(int listen) {
		if (audioManager == null)
			return;
		if ((listen & 2) == 2) audioManager.enableSend(2);
		if ((listen & 1) == 1) audioManager.enableRecv(2);
	}

	public void changeStatusToGroup(int status, int chatType) {
	}
	
	public void changeStatusToPerson(int ouerId, int status, int chatType) {
	}
	
	public void changeVideoListen(int status) {
	}
	
	public void endCall(int ouerId) {
	}
	
	public void exitGroupRoom(int myId) {
		if (RoomStateChangeListener == null)
			return;
		// The code depends on video state and mode. While sending video, mode 2 gives 87 and other
		// modes give 88. Otherwise, mode 2 gives 81 and other modes give 82.
		sendCallMessage(1, videoSending?(mediaMode==2?87:88):(mediaMode==2?81:82));
		sendCommandToGroup(10000, 0);
		// The leave announcement is sent and followed by a 100 ms pause before the worker threads
		// are told to finish.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {}
		// These flags are static, so they apply to every thread of those classes, not only the
		// ones held here.
		RoomThumbSendThread.finished = true;
		RoomVideoSendThread.finished = true;
		MediaRecvThread.finished = true;
		AudioEngine.stopped = true;
		if (thHeadGroupSendThread != null)
			thHeadGroupSendThread.stop();
		if (thSendMediaThread != null)
			thSendMediaThread.stopThread();
		if (audioManager != null)
			audioManager.release();
		// With the listener cleared, the handlers that check it ignore any later packets.
		RoomStateChangeListener = null;
		inRoom = false;
		return;
	}

	public int getSendCount() {
		return 1;
	}
	
	public boolean isBusy(PacketHeader header) {
		return busy != 0;
	}
	
	public void leaveLocalLiveWatch(PacketHeader pkt, Socket s) {
	}
	
	public void leaveServerLiveWatch(PacketHeader pkt, Socket s) {
	}
	
	/**
	 * The listener is checked on the main thread when the task runs, not when the packet arrives;
	 * flags 1 means a join, and any other value means an exit.
	 */
	public void oppoCommandCome(final PacketHeader header, final CommandBody packet) {
		new Handler(Looper.getMainLooper()).post(new Runnable() { // the room screen's views belong to the main thread
			@Override
			public void run() {
				if (RoomStateChangeListener == null)
					return;
				if (packet.flags == 1)
					otherJoinRoom(header, null);
				else
					otherExitRoom(header, null);
			}
		});
	}

	public void oppoCommandCome(PacketHeader header, byte[] data) {
		int szUserId = header.senderId;
		if (szUserId < 1000)
			return;
		new CommandBody(data);
	}

	public void oppoCustomCome(PacketHeader header, byte[] data) {
		int szUserId = header.senderId;
		if (szUserId < 1000)
			return;
		new CommandBody(data);
		int version = header.length;
		// The header length field must be between 0 and 8000, or the payload is dropped; the whole
		// data array is passed on.
		if (version < 0 || version > 8000)
			return;
		if (RoomStateChangeListener == null)
			return;
		RoomStateChangeListener.onUserCustomCome(szUserId, data, data.length);
	}
	
	public void oppoStatusCome(PacketHeader header, CommandBody packet) {
	}

	public void oppoStutasCome(PacketHeader header, byte[] data) {
		int szUserId = header.senderId;
		if (szUserId < 1000)
			return;
		new CommandBody(data);
	}

	public void oppoTextCome(PacketHeader header, String ouerName, String msg) {
		int szUserId = header.senderId;
		if (szUserId < 1000)
			return;
		if (RoomStateChangeListener == null)
			return;
		RoomStateChangeListener.onUserTextCome(szUserId, msg);
	}

	public void oppoThumbCome(PacketHeader header, byte[] data) {
		if (RoomStateChangeListener == null)
			return;
		int szUserId = header.senderId;
		if (szUserId < 1000)
			return;
		// The helper caches the bitmap first, then the listener is told with code 23 so it can
		// show it.
		EMMediaCallHelper.getInstance().oppoThumbCome(header, data);
		RoomStateChangeListener.onUserHeadCome(szUserId, 23);
		GloableParams.n_MediaRecvCount = szUserId;
		RoomStateChangeListener.onProgress(szUserId, ""+mSendCount);
	}
	
	/**
	 * Reports only the sender id with the fixed tag "0x21". It calls the listener without a null
	 * check, which oppoCommandCome performs before calling it.
	 */
	public void otherExitRoom(PacketHeader header, Socket s) {
		int myId = header.command;
		int ouerId = header.senderId;
		myId = myId % 256;
		RoomStateChangeListener.onUserExitRoom(ouerId, "0x21");
		return;
	}

	public void otherJoinRoom(PacketHeader header, Socket s) {
		int myId = header.command;
		int ouerId = header.senderId;
		myId = myId % 256;
		RoomStateChangeListener.onUserJoinRoom(ouerId, "0x21");
		return;
	}

	/**
	 * Reported to the listener as a join, just as otherStopSpeak is reported as an exit.
	 */
	public void otherStartSpeak(PacketHeader header, Socket s) {
		int myId = header.command;
		int ouerId = header.senderId;
		myId = myId % 256;
		RoomStateChangeListener.onUserJoinRoom(ouerId, "0x21");
		return;
	}

	public void otherStopSpeak(PacketHeader header, Socket s) {
		int myId = header.command;
		int ouerId = header.senderId;
		myId = myId % 256;
		RoomStateChangeListener.onUserExitRoom(ouerId, "0x21");

		return;
	}

	public void replyCommandToPerson(int status, int chatType, int ouerId) {
	}
	
	protected void sendCallMessage(int callFlag, int commCode) {
		// The meeting manager is given the current group, chat type and mode before every call
		// message, so setMediaId must have run first.
		EMMeetingManager.getInstance().setMeetingId(mGroupId, mChatType, mediaMode);
		EMMeetingManager.getInstance().sendCallMessage(callFlag, commCode);
	}

	public void sendCommandToGroup(int commCode, int status) {
		// Group sends use 100 as the target, where sendCommandToPerson uses the given ouerId.
		CommandMessage cmd = new CommandMessage(commCode, status, mGroupId, mChatType, mOuerId, 100);
		cmd.userName = mOuerName;
		cmd.send();
	}
	
	public void sendCommandToPerson(int ouerId, int commCode, int status) {
		CommandMessage cmd = new CommandMessage(commCode, status, mGroupId, mChatType, mOuerId, ouerId);
		cmd.userName = mOuerName;
		cmd.send();
	}
	
	public void sendCustomToGroup(byte[] data, int len) {
		CustomFrame frame = new CustomFrame(data, len, mGroupId, mChatType, mOuerId, 100);
		frame.userName = mOuerName;
		frame.send();
	}

	public void sendTextToGroup(String strText) {
		TextMessage cmd = new TextMessage(strText, mGroupId, mChatType, mOuerId, 100);
		cmd.userName = mOuerName;
		cmd.send();
	}

	public void setMediaId(int groupId, int chatType, int mode) {
		mGroupId = groupId;
		mChatType = chatType;
		mediaMode = mode;
		mOuerName = GloableParams.m_szUserName;
		mOuerId = GloableParams.m_szUserId;
	}

	public void startSendVideo(int myId, int ouerId) {
		// Code 98 is sent on every call, but the timer starts only when sending was off.
		sendCallMessage(1, 98);
		if (videoSending == true)
		        return;
		videoSending = true;
		mSendStartTime = System.currentTimeMillis();
	}

	public void startSendVoice(int myId, int ouerId) {
	}

	public void stopSendVideo(int myId, int ouerId) {
		sendCallMessage(1, 99);
		if (videoSending == false)
			return;
		videoSending = false;
		// Elapsed milliseconds are added to the total; for example, stopping 5000 ms after the
		// start adds 5000.
		long nowSeconds = System.currentTimeMillis() - mSendStartTime;
		mSendSumTime += nowSeconds;
	}

	public void stopSendVoice(int myId, int ouerId) {
	}

	public void userExitRoom(int myId, int chatType) {
		// Code 100 in mode 2, otherwise 116. The message is sent even when not in the room, and
		// the worker threads stay running; exitGroupRoom stops them.
		sendCallMessage(1, mediaMode==2?100:116);
		if (inRoom == false)
			return;
		inRoom = false;
		mExitTime = System.currentTimeMillis();
		return;
	}

	public void userJoinRoom(int myId, int chatType) {
		// Code 97 in mode 2, otherwise 113. A repeat call while already in the room sends only
		// this message.
		sendCallMessage(1, mediaMode==2?97:113);
		if (inRoom == true)
			return;
		inRoom = true;
		RoomThumbSendThread th = new RoomThumbSendThread(mChatType, mGroupId);
		th.setListener(RoomStateChangeListener);
		thHeadGroupSendThread = th;
		thHeadGroupSendThread.start();
		RoomStateChangeListener.onUserJoinRoom(myId, "来了" + myId + chatType);
		mWatchTime = System.currentTimeMillis();
		sendCommandToGroup(10000, 1);
		addAudioListen(3);
	}
}
