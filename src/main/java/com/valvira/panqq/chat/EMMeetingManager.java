/*
 * Singleton that holds the state of one group media session: the ids stored by setMeetingId, the
 * joined and sending flags, an upload thread, a download thread and an audio engine. Incoming
 * packet handlers pass events on to the registered listener, and most of them return early when no
 * listener is set. Outgoing actions first send a call message with a numeric code through
 * sendCallMessage, then start or stop worker threads behind the flags. Call setMeetingId and
 * addRoomStateChangeListener before userJoinRoom, because that method hands the listener to the
 * download thread and also calls it directly; exitGroupMeeting stops every worker and clears the
 * listener.
 */
package com.valvira.panqq.chat;

import com.valvira.panqq.AudioEngine;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.chat.entity.CallMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.EMRoomStateChangeListener;
import com.valvira.panqq.chat.utils.DateUtils;
import com.valvira.panqq.chat.utils.MediaUtils;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.UpMeetingThread;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.panqq.CommandBody;
import com.valvira.panqq.DownMeetingThread;

import java.io.ByteArrayOutputStream;
import java.net.Socket;

public class EMMeetingManager
{
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static EMMeetingManager instance = null;
	/**
	 * Gets every room event; most handlers check it for null first, and exitGroupMeeting sets it
	 * back to null.
	 */
	public EMRoomStateChangeListener RoomStateChangeListener;
	
	private EMMeetingManager(){}
	public static EMMeetingManager getInstance()
	{
		if (instance == null)
			instance = new EMMeetingManager();
		return instance;
	}
	
	/**
	 * Set from mediaType in setMeetingId; 2 picks one set of command codes in the join, exit and
	 * leave methods, and 1 turns on receive counting in PlayAudio.
	 */
	private int meetingType = 0;

	/**
	 * isJoined and isSendingVideo keep a repeated join or start call from creating a second worker
	 * thread.
	 */
	private boolean isJoined = false;
	private boolean isSendingVideo = false;
	private boolean isSendingAudio = false;
	private boolean isListening = false;
	public UpMeetingThread thUploadMeetingThread = null;
	public DownMeetingThread thDownMeetingThread = null;
	private AudioEngine audioListener = null;

	protected  int mGroupId = 0;
	protected  int mChatType = 0;
	protected  int mConveror = 0;
	protected  int mAttendCount = 0;
	protected  int mWatchId = 0;
	protected  long mWatchTime = 0;
	protected  long mExitTime = 0;
	protected  long mSendSumTime = 0;
	protected  long mSendStartTime = 0;
	protected  int mSendCount = 0;
	
	public void setMeetingId(int quanzi_id, int member_id, int mediaType ){
		mGroupId = quanzi_id;
		mChatType = member_id;
		meetingType = mediaType;
		// The sender id on every outgoing call message comes from the global user id captured
		// here.
		mWatchId = GloableParams.m_szUserId;
	}
	
	public void PlayAudio(PacketHeader header, byte[] data)
	{
		if(RoomStateChangeListener == null)
			return;
		// Packets are dropped until addAudioListen has created the engine; the player itself is
		// created on the first packet played.
		if(audioListener == null){
			return;
        }
		if(audioListener.player == null){
        	audioListener.initPlayer();
        }
		audioListener.player.play(data);

		if(meetingType==1){
			GloableParams.n_MediaRecvCount++;
			// Reports the global send and receive counters as progress text, always under progress
			// code 123.
			String info = "发送" + GloableParams.n_MediaSendCount + " 接收" + GloableParams.n_MediaRecvCount;
			RoomStateChangeListener.onProgress(123, info);
		}
		
	}
	public boolean isBusy(PacketHeader header)
	{
		return false;
	}

	public void otherExitRoom(PacketHeader header, Socket s)
	{
		if(RoomStateChangeListener == null)
			return;
		int quanzi_id = header.command;
		int m_user = header.senderId;
		quanzi_id %= 0x0100;

		// Only the sender id is reported; the value derived from header.command is not passed on.
		RoomStateChangeListener.onUserExitRoom(header.senderId, "0x21");

	}
	
	public void otherJoinRoom(PacketHeader header, Socket s)
	{
		if(RoomStateChangeListener == null)
			return;
		
		int quanzi_id = header.command;
		int m_user = header.senderId;
		quanzi_id %= 0x0100;
		
		RoomStateChangeListener.onUserJoinRoom(header.senderId, "0x21");

	}

	/**
	 * Start of speaking goes through the same onUserJoinRoom callback that otherJoinRoom uses, and
	 * stopping goes through onUserExitRoom.
	 */
	public void otherStartSpeak(PacketHeader header, Socket s)
	{
		int quanzi_id = header.command;
		int m_user = header.senderId;
		quanzi_id %= 0x0100;

		RoomStateChangeListener.onUserJoinRoom(header.senderId, "0x21");

	}

	public void otherStopSpeak(PacketHeader header, Socket s)
	{
		int quanzi_id = header.command;
		int m_user = header.senderId;
		quanzi_id %= 0x0100;

		RoomStateChangeListener.onUserExitRoom(header.senderId, "0x21");

	}
	
	public void oppoStatusCome(PacketHeader header, CommandBody package6)
	{
		
	}
	
	public void oppoCommandCome(PacketHeader header, CommandBody package6)
	{
		
	}
	
	public void oppoThumbCome(PacketHeader header, byte[] data)
	{
		if(RoomStateChangeListener == null)
			return;

		int uid = header.senderId;
		// Thumbnails from sender ids below 1000 are ignored.
		if(uid < 1000) return;

		// The image goes to EMRoomCallHelper first, so it is stored before the listener hears
		// about it.
		EMRoomCallHelper.getInstance().StudentHeadCome(header, data);
		RoomStateChangeListener.onUserHeadCome(uid, 23);

		GloableParams.n_MediaRecvCount = uid;
		RoomStateChangeListener.onProgress(uid, mSendCount+"");

	}
	
	public void SendAudio(byte[] data )
	{
		if(RoomStateChangeListener == null)
			return;
		if(thUploadMeetingThread == null)
			return;

		// Audio goes out only through the upload thread, so it is sent only while the thread from
		// startSendVideo exists.
		thUploadMeetingThread.queueBytes(data, data.length);
	}
	
	public void SendThumb(ByteArrayOutputStream bos, int pakid)
	{
		if(RoomStateChangeListener == null)
			return;
		if(thUploadMeetingThread == null)
			return;

		// The thumbnail is queued on the same upload thread as audio, tagged with packet type
		// 0x31.
		thUploadMeetingThread.queueStream(bos, pakid, 0x31);
	}
	
	public void endCall(int quanzi_id)
	{
		
	}
	
	public void callLinkReach(int quanzi_id, Socket s)
	{
		
	}
	public void answerReach(int quanzi_id)
	{
		
	}
	
	public void addRoomStateChangeListener(EMRoomStateChangeListener listener)
	{
		RoomStateChangeListener = listener;
	}
	public void exitGroupMeeting(int groupId)
	{
		if(RoomStateChangeListener == null)
			return;
		// The code depends on video state and meetingType; for example, sending video with
		// meetingType 2 gives 87, and not sending with meetingType 1 gives 82.
		int cmdcode;
		if(isSendingVideo)
			cmdcode = (meetingType==2)?87:88;
		else
			cmdcode = (meetingType==2)?81:82;

		sendCallMessage(1, cmdcode);

		try{
			// Waits 100 ms after the exit message before the workers are stopped.
			Thread.sleep(100);
		}catch(InterruptedException ex){}

		// These static flags apply to every instance of those classes, not only to the threads
		// held here.
		UpMeetingThread.stopped = true;
		DownMeetingThread.interrupted = true;
		AudioEngine.stopped = true;

		if(thUploadMeetingThread != null){
			thUploadMeetingThread.stopThread();
		}
		if(thDownMeetingThread != null){
			thDownMeetingThread.stopThread();
		}
		if(audioListener != null){
		audioListener.release();
		}

		// With the listener cleared, later packet handlers return early until a new listener is
		// added.
		RoomStateChangeListener = null;
		isJoined = false;
		isSendingVideo = false;
	}

	public void changeVideoListen(int mask)
	{
	
	}
	
	/**
	 * Bit 2 of mask turns on sending and bit 1 turns on receiving, so mask 3 does both; bits that
	 * are clear change nothing. The channel comes from setMeetingId, so call that first.
	 */
	public void addAudioListen(int mask)
	{
		if(audioListener == null){
			audioListener = AudioEngine.getInstance();
		}
		audioListener.setChannel(mChatType, mGroupId);

		if((mask&2) == 2){
			audioListener.enableSend(2);
		}
		if((mask&1) == 1){
			audioListener.enableRecv(2);
		}
		
	}
	
	public void changeAudioListen(int mask)
	{
		// Unlike addAudioListen, this neither creates the engine nor sets its channel.
		if(audioListener == null)
			return;

		if((mask&2) == 2){
			audioListener.enableSend(2);
		}
		if((mask&1) == 1){
			audioListener.enableRecv(2);
		}
		
	}
	
	public void startSendVideo(int channelId, int mask)
	{
		// The message is sent before the guard, so a repeat call still sends code 98 but does not
		// start a second thread.
		sendCallMessage(1, 98);
		
		if(isSendingVideo)
			return;
		isSendingVideo = true;

		UpMeetingThread receiver = new UpMeetingThread(mask);
		// The listener reference passed now stays with the thread even if the field is replaced
		// later.
		receiver.setListener(RoomStateChangeListener);
		thUploadMeetingThread = receiver;
		receiver.startThread();
		
		mSendStartTime = System.currentTimeMillis();
		    		
	}
	
	public void stopSendVideo(int channelId, int mask)
	{
		int cmdcode = 99;
		sendCallMessage(1, cmdcode);
		
		if(!isSendingVideo)
			return;
		isSendingVideo = false;
		thUploadMeetingThread.stopThread();
		
		// Adds each sending span to the total; for example, a start at 10000 ms and a stop at
		// 13500 ms adds 3500.
		long period = System.currentTimeMillis() - mSendStartTime;
		mSendSumTime += period;
	}
	
	public void startSendVoice(int quanziId, int mask)
	{
		
	}
	
	public void stopSendVoice(int quanziId, int mask)
	{
		
	}
	
	
	public void userJoinRoom(int quanzi_id, int m_user)
	{
		// Gives 97 when meetingType is 2, otherwise 113.
		int cmdcode = (meetingType==2)?97:113;
		sendCallMessage(1, cmdcode);
		
		if(isJoined)
			return;
		isJoined = true;

		DownMeetingThread receiver = new DownMeetingThread(mGroupId);
		receiver.setListener(RoomStateChangeListener);
		thDownMeetingThread = receiver;
		receiver.startThread();

		RoomStateChangeListener.onUserJoinRoom(quanzi_id, "自己");
		mWatchTime = System.currentTimeMillis();
		
		// Mask 1 turns on receiving only.
		addAudioListen(1);

	}
	
	public void userExitRoom(int quanzi_id, int m_user)
	{
		// Only the flag and the exit time change here; the download thread keeps running until
		// exitGroupMeeting.
		int cmdcode = (meetingType==2)?100:116;
		sendCallMessage(1, cmdcode);
		
		if(!isJoined)
			return;
		isJoined = false;

		mExitTime = System.currentTimeMillis();
		

	}
	
	/**
	 * Static and truncated to int when it is put into each call message body.
	 */
	public  static long mCallTime = 0;
	/**
	 * Builds a type 8 message addressed to mGroupId, with mChatType as chat type, mWatchId as
	 * sender and a fixed message id of 1000, and sends it without waiting for the result.
	 */
	protected void sendCallMessage(int publiced, int code)
	{
        long stamp;
        EMMessage message = EMMessage.createSendMessage(mGroupId, 8);
        CallMessageBody body = new CallMessageBody(publiced, code, (int)mCallTime);
        body.setTitle("[呼叫视频]");
        body.setState(code);
        String msgs = MediaUtils.getSendMessage(publiced, code);
        body.setMessage(msgs);
        message.addBody(body);
        message.setChatType(mChatType);
        message.setSendRecvId(mGroupId);
        message.setSendId(mWatchId);
        message.setMsgId(1000);
        message.setFrom("playname");
        
        // A message time below 0x01000000 is replaced by a value from DateUtils.getTimeSequence.
        if (message.getMsgTime() < 0x01000000)
        {
            stamp = DateUtils.getTimeSequence(0x010000);
            message.setMsgTime(stamp);
        }
        
        // Every callback is empty, so a failed send goes unnoticed here.
        EMSendManager.sendMessage( message, new msgCallBack()
        {
        	@Override
            public void onSuccess(int formerStatus, Object loginObj)
            {
            }
        	
        	@Override
            public void onFailure(int code, String msg)
            {
            }
        	
        	@Override
            public void onProgress(int progess, String status)
            {
            }
        	
        	@Override
            public void onError(int code, String msg)
            {
        	}
        });

	}
	
}
