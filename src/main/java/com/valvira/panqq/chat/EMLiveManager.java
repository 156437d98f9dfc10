/*
 * Coordinates live audio and video as a single shared controller. It publishes either on the local
 * network through a nearby broadcast thread or to a server through an upload thread, and it
 * watches through receive threads. Start methods set the ids, live mode and nLiveLink, announce
 * the change with a call message and enable audio. endPublish and endWatch then use nLiveLink to
 * pick the matching teardown. Incoming packets add or remove viewer sessions, play audio or pass
 * images to EMLiveCallHelper. Every teardown clears the listener, which most handlers require.
 */
package com.valvira.panqq.chat;

import com.valvira.panqq.AudioEngine;
import com.valvira.panqq.LiveGroupSendThread;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.chat.entity.CallMessageBody;
import com.valvira.panqq.chat.entity.EMLiveStateChangeListener;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.utils.DateUtils;
import com.valvira.panqq.chat.utils.MediaUtils;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.MediaSendThread;
import com.valvira.panqq.UpLiveThread;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.panqq.CustomFrame;
import com.valvira.panqq.TextMessage;
import com.valvira.panqq.CommandBody;
import com.valvira.panqq.AudioPacket;
import com.valvira.panqq.RecvLiveThread;
import com.valvira.panqq.NearbyLiveBroadcastThread;
import com.valvira.panqq.LiveSession;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.List;

public class EMLiveManager {
	/**
	 * Truncated to int and carried in every call message body.
	 */
	public static long mCallTime = 0;
	private static EMLiveManager instance = null;
	/**
	 * While this is zero, isBusy reports every packet as not busy.
	 */
	private static int busyState = 0;
	public  EMLiveStateChangeListener LiveStateChangeListener;
	/**
	 * Gates oppoBroadCome: nearby broadcast images are ignored while this is false.
	 */
	public static boolean isLocalBroadListen;
	protected boolean isTalking = true;
	/**
	 * Selects the thumbnail path in EMLiveCallHelper.processPreviewData; the publish methods set
	 * it to true and the watch methods set it to false.
	 */
	protected boolean isInPublish = true;
	protected boolean isStartPublish = false;
	protected boolean isStartSend = false;

	private AudioEngine audioThread = null;
	public NearbyLiveBroadcastThread thLiveBroadThread = null ;
	public MediaSendThread thSendLiveThread = null ;
	public RecvLiveThread thRecvLiveThread = null ;
	public UpLiveThread thUploadLiveThread = null ;
	public RecvLiveThread thDownLiveThread = null ;
    protected int  mPublishId = 0 ;
    protected int  mWatchId = 0 ;
    protected long mWatchTime = 0 ;
    
    /**
     * Passed to the audio engine and to new send threads; EMLiveCallHelper also checks it for mode
     * 4.
     */
    public int nLiveMode = 0 ;
    /**
     * Set to 0 by local publishing and to 1 by server publishing; endPublish and endWatch dispatch
     * on it, and any other value ends nothing.
     */
    public int nLiveLink = 0 ;
    public LiveGroupSendThread thLiveGroupSendThread ;
    
    protected int  mGroupId = 0 ;
    protected int  mChatType = 0 ;
    /**
     * Together with mGroupId, mChatType and mOuerName, this addresses text, audio and custom
     * frames; setCallId fills them.
     */
    protected int  mOuerId = 0 ;
    protected String  mOuerName = "" ;
	
	public class getChatOptions{
		
		 private String speakerName ;
	
		 /**
		  * Always reports that the speaker is used.
		  */
		 public boolean getUseSpeaker(){
		 	
			 return true ;
			 
		 }
		 public String getSpeakerName(){
		 	
			 return speakerName ;
			 
		 }
		
	}
	
	private EMLiveManager() {

	}

	/**
	 * get single instance of this class EMLiveManager
	 * 
	 * @return the instance, created on first use
	 */
	public static EMLiveManager getInstance() {
		if (instance == null) {
			instance = new EMLiveManager();
		}
		return instance;
	}

	/**
	 * get single instance of this class EMLiveManager
	 * 
	 * @return the instance, or null if it has not been created yet
	 */
	public static EMLiveManager getInstanceIfCreated() {
		return instance;
	}
	
	public void addLiveStateChangeListener(EMLiveStateChangeListener listener) {
		LiveStateChangeListener = listener;
	}

	/**
	 * Reports the global sent and received media counters to the listener as progress text.
	 */
	public void answerReach( int n )
	{
		if( LiveStateChangeListener == null )
			return ;
		String v = "发送" + GloableParams.n_MediaSendCount + " 接收" + GloableParams.n_MediaRecvCount ;
		LiveStateChangeListener.onProgress(n, v );
	}
		
	/**
	 * Codes 87 and 88, which the leave and end methods send, are handled as a viewer leaving;
	 * other codes are ignored.
	 */
	public void answerReach( PacketHeader header , int a )
	{
		int r = header.command;
		
		if( a == 87 || a == 88 )
		{
			WatchLocalExitReach( header );
		}
	}

	public void sendTextMessage(String text) {
		TextMessage lout = new TextMessage( text , mGroupId , mChatType , mOuerId , 100 );
		lout.userName = mOuerName ;
		lout.send();	
	}
	
	/**
	 * Queues raw audio to the sender of each session in DefineMedia.SendLiveList; sessions without
	 * a sender are skipped, and nothing happens when the list is null or empty.
	 */
	public void SendAudio(byte[] audio) {
		List<LiveSession> Sessions = DefineMedia.SendLiveList;
		if (Sessions == null || Sessions.size() == 0) {
			return;
		}
		for (LiveSession session : DefineMedia.SendLiveList) {
			MediaSendThread sender = session.sender;

			if (sender != null) {
				sender.queueBytes(audio, audio.length);
			}
		}
	}

	/**
	 * Unlike SendAudio, this builds one AudioPacket addressed with the ids set by setCallId and
	 * sends it.
	 */
	public void SendAudioToServer(byte[] audio) {
		AudioPacket lout = new AudioPacket( audio , mGroupId , mChatType , mOuerId , 100 );
		lout.userName = mOuerName ;
		lout.send();	
	}

	public void SendVideo(ByteArrayOutputStream stream, int data_len,
			int nMediaType) {
		List<LiveSession> Sessions = DefineMedia.SendLiveList;
		if (Sessions == null || Sessions.size() == 0) {
			return;
		}
		for (LiveSession session : DefineMedia.SendLiveList) {
			MediaSendThread sender = session.sender;
			if (sender != null) {
				sender.queueStream(stream, data_len,
						41);
			}
		}
	}

	/**
	 * Thumbnails go out only during local publishing, after makeLocalLivePublish has created the
	 * broadcast thread; they are offered as media type 49.
	 */
	public void SendThumb(ByteArrayOutputStream stream, int data_len) {
		if( thLiveBroadThread == null )
			return ;
		thLiveBroadThread.offerMedia(stream, data_len,
				49);
	}

	/**
	 * When busy, only packets from the current publish id are accepted: with mPublishId 1005, a
	 * packet from 1005 is not busy and one from 1006 is.
	 */
	public boolean isBusy(PacketHeader header) {
		if (busyState == 0) {
			return false;
		} else {
			int cmd = header.command;
			int cmd_from = header.senderId;

			int n_recvid = header.command / 256;

			if (mPublishId == cmd_from) {
				return false;
			}

			if (mPublishId != cmd_from) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts receiving for mPublishId rather than recvid, so the publish id must already be set;
	 * audio is enabled for receiving only (flag 1).
	 */
	public void joinLocalLiveWatch( int recvid , int strRemoteIP) {
		isInPublish = false;
		RecvLiveThread th = new RecvLiveThread( mPublishId);
		th.setListener(this.LiveStateChangeListener ) ;
		thRecvLiveThread = th ;
		th.startThread();
		addAudioListen( 1 );
	}
	/**
	 * Sends the exit code (88 while talking, otherwise 82), raises the static stop flags and waits
	 * 100 ms before stopping the receive thread. It then releases audio and clears the listener,
	 * so later calls here return at once.
	 */
	public void leaveLocalLiveWatch(int strLocalIP) {
		if( LiveStateChangeListener == null )
			return ;

		sendCallMessage( 1 , isTalking ? 88 : 82 );
		
		RecvLiveThread.stopped = true;
		AudioEngine.stopped = true ;
		try {
			Thread.sleep(100);			
		} catch (InterruptedException e) {};
		if( thRecvLiveThread != null )
			thRecvLiveThread.stopThread();

		if (audioThread != null) {
			audioThread.release();
		}
		audioThread = null;
		thRecvLiveThread = null ;
		LiveStateChangeListener = null;
	}
	
	/**
	 * Records publisher id a, starts the download thread, reports ACCEPTED to the listener and
	 * enables audio receive only.
	 */
	public void askServerLiveWatch( int a , int b ) {
		if( LiveStateChangeListener == null )
			return ;

		isInPublish = false;
		mPublishId = a ;
		RecvLiveThread th = new RecvLiveThread( mPublishId );
		th.setListener(this.LiveStateChangeListener ) ;
		this.thDownLiveThread = th;
		th.startThread();
		LiveStateChangeListener.onLiveStateChanged(EMLiveStateChangeListener.LiveState.ACCEPTED,
				EMLiveStateChangeListener.LiveError.ERROR_TRANSPORT);
		addAudioListen( 1 );
	}
	
	/**
	 * Only records the publisher id and announces code 65; no thread is started here.
	 */
	public void askServerLivePublish( int a , int b ) {
		mPublishId = a ;
		isInPublish = true;
		sendCallMessage( 1 , 65 );
	}
	
	
	/**
	 * The server-side leave sends 87 rather than 88 while talking, and stops both the upload and
	 * download threads if they are present.
	 */
	public void leaveServerLiveWatch(int strLocalIP) {
		if( LiveStateChangeListener == null )
			return ;
		sendCallMessage( 1 , isTalking ? 87 : 82 );
		try {
			Thread.sleep(100);			
		} catch (InterruptedException e) {
		};
		
		UpLiveThread.globalStop = true;
		RecvLiveThread.stopped = true;
		AudioEngine.stopped = true ;
		if( thUploadLiveThread != null )
			thUploadLiveThread.stopThread();
		if( thDownLiveThread != null )
			thDownLiveThread.stopThread();
		
		if (audioThread != null) {
			audioThread.release();
		}
		thUploadLiveThread = null ;
		thDownLiveThread = null ;
		audioThread = null;
		LiveStateChangeListener = null;
	}
	
	/**
	 * Runs the same teardown as leaveServerLiveWatch and is reached from endPublish when nLiveLink
	 * is 1.
	 */
	public void endServerLivePublish(int strLocalIP) {
		if( LiveStateChangeListener == null )
			return ;
		
		sendCallMessage( 1 , isTalking ? 87 : 82  );
		try {
			Thread.sleep(100);			
		} catch (InterruptedException e) {
		};
		
		UpLiveThread.globalStop = true;
		RecvLiveThread.stopped = true;
		AudioEngine.stopped = true ;
		if( thUploadLiveThread != null )
			thUploadLiveThread.stopThread();
		if( thDownLiveThread != null )
			thDownLiveThread.stopThread();
		
		if (audioThread != null) {
			audioThread.release();
		}
		thUploadLiveThread = null ;
		thDownLiveThread = null ;
		audioThread = null;
		LiveStateChangeListener = null;
	}
	
	/**
	 * Publishes through the server. The publish id ends as GloableParams.m_szUserId, and b becomes
	 * the live mode given to UpLiveThread. nLiveLink 1 routes a later endPublish to
	 * endServerLivePublish, and audio is enabled for sending only (flag 2).
	 */
	public void makeServerLiveUpload( int aa , int b ) {
		mPublishId = aa ;
		mPublishId = GloableParams.m_szUserId ;
		isInPublish = true;
		nLiveMode = b ;
		nLiveLink = 1 ;
    	sendCallMessage( 1 , 65 );
    	UpLiveThread th = new UpLiveThread( b );
		th.setStateListener(this.LiveStateChangeListener ) ;
		this.thUploadLiveThread = th;
		th.startThread();
    	addAudioListen( 2 );
	}
	
	/**
	 * Ids below 1000 are replaced by the LAN user id, matching receivers that ignore broadcast
	 * senders below 1000; nLiveLink 0 routes endPublish to endLocalLivePublish.
	 */
	public void makeLocalLivePublish( int ounserid , int a ) {
		mPublishId = ounserid ;
		if( mPublishId < 1000 )
			mPublishId = GloableParams.m_lanUserId ;
		isInPublish = true;
		nLiveMode = a ;
		nLiveLink = 0 ;
    	sendCallMessage( 1 , 65 );
		NearbyLiveBroadcastThread th = new NearbyLiveBroadcastThread( a );
		thLiveBroadThread = th;
		th.startThread();
    	addAudioListen( 2 );
	}
	
	/**
	 * Bit 2 of b enables sending and bit 1 enables receiving, so 3 would enable both. The engine
	 * is fetched once and kept until a teardown clears it, and setSession refreshes the mode and
	 * publish id on every call.
	 */
	public void addAudioListen( int b ) {
		
		if (audioThread == null) 
			audioThread = AudioEngine.getInstance();		
		audioThread.setSession(nLiveMode,mPublishId );
		
		boolean isRecording = (b & 2) == 2;
		if (isRecording) {
			audioThread.enableSend( 2 );
		}
		
	    boolean isSend = (b & 1) == 1;
		if (isSend) {
			audioThread.enableRecv( 2 );
		}
	}

	/**
	 * Sends the exit code, raises the broadcast, group-send and audio stop flags, and waits 100
	 * ms. It then marks the broadcast thread not running, stops it, and drops the audio, thread
	 * and listener references.
	 */
	public void endLocalLivePublish(int strLocalIP) {

		if( LiveStateChangeListener == null )
			return ;
		sendCallMessage( 1 , isTalking ? 88 : 82 );
			NearbyLiveBroadcastThread.finished = true ;

			LiveGroupSendThread.stopped = true ;
			AudioEngine.stopped = true ;

			try {
				Thread.sleep(100);			
			} catch (InterruptedException e) {
			};
			
 			if( thLiveBroadThread != null )
 				thLiveBroadThread.running = false ;
			
			if (thLiveBroadThread != null)
				thLiveBroadThread.stopThread();
			audioThread = null;
			thLiveBroadThread = null;
			LiveStateChangeListener = null;
	}

	/**
	 * The nLiveLink value set by the last publish start selects the local or the server teardown.
	 */
	public void endPublish(int strLocalIP) {

		if( LiveStateChangeListener == null )
			return ;
		
		if( nLiveLink == 0 )
			endLocalLivePublish( strLocalIP );
		else if( nLiveLink == 1 )
			endServerLivePublish( strLocalIP );
	}

	public void endWatch(int strLocalIP) {
		if( LiveStateChangeListener == null )
			return ;
		if( nLiveLink == 0 )
			leaveLocalLiveWatch( strLocalIP );
		else if( nLiveLink == 1 )
			leaveServerLiveWatch( strLocalIP );
	}

	/**
	 * Forwards head images to the helper only while a listener is registered and only for sender
	 * ids of 1000 or more.
	 */
	public void oppoHeadCome( PacketHeader header, byte[] body ) {
		if( LiveStateChangeListener == null )
			return ;

		int rr = header.senderId;
		if( rr < 1000 )
			return ;
		
		EMLiveCallHelper.getInstance().StudentHeadCome(header, body);
	}
	
	public void oppoBroadCome( PacketHeader header, byte[] body ) {
		if( isLocalBroadListen == false )
			return ;
		int rr = header.senderId;
		if( rr < 1000 )
			return ;
		
		EMLiveCallHelper.getInstance().oppoBroadCome(header, body);
	}

	public void oppoStatusCome( PacketHeader header, CommandBody body ) {
	}

	public void oppoCommandCome( PacketHeader header, CommandBody body ) {
	}

	/**
	 * A viewer has connected over a local socket. A MediaSendThread tagged with the live mode and
	 * publish id is started for it and stored in the viewer's LiveSession, with the connect time
	 * in epoch seconds and status 100. The listener is then told the user joined, and
	 * thSendLiveThread keeps only the most recent sender.
	 */
	public void WatchLocalLinkReach( PacketHeader header , Socket s ) {
		if( LiveStateChangeListener == null )
			return ;
		
		int m = header.command;
		int r = header.senderId;
		
		int matrix_type = m % 256;
		int op = r ;
		
		MediaSendThread th = new MediaSendThread( op , s);
		th.setListener( this.LiveStateChangeListener ) ;
		th.setSessionIds( nLiveMode, mPublishId);
		this.thSendLiveThread = th;
		th.start();
		
		LiveSession recv = LiveSession.findOrCreate(op, 0);
		recv.socket = s;
		recv.sender = th;
		recv.flags = (int) ((new Date().getTime()) / 1000);
		recv.status = 100;
		
		LiveStateChangeListener.onUserJoinRoom(op, "abc");
	}
	
	/**
	 * Removes the session registered for the sender id and tells the listener that the user left.
	 */
	public void WatchLocalExitReach( PacketHeader header ) {
		if( LiveStateChangeListener == null )
			return ;

		int m = header.command;
		int r = header.senderId;
		
		int matrix_type = m % 256;
		int op = r ;
		
		LiveSession.removeById( op , 0 );
		LiveStateChangeListener.onUserExitRoom(op, "abc" );
	}
	
	/**
	 * A server viewer only gets a session entry; no socket or sender is attached to it here.
	 */
	public void WatchServerLiveReach( PacketHeader header , int a ) {
		if( LiveStateChangeListener == null )
			return ;
		int m = header.command;
		int r = header.senderId;
		
		int op = r ;
		LiveSession.findOrCreate(op, 0);
	}
	
	public void WatchServerExitReach( PacketHeader header ) {
		if( LiveStateChangeListener == null )
			return ;
		
		int m = header.command;
		int r = header.senderId;
		
		int matrix_type = m % 256;
		int op = r ;
		
		LiveSession.removeById( op , 0);
	}
	
	/**
	 * Audio plays only after addAudioListen has created the engine and before a teardown clears
	 * it; the player is created on the first packet.
	 */
	public void PlayAudio( PacketHeader header , byte [] audio ) {
		if( LiveStateChangeListener == null )
			return ;
		if (audioThread == null) 
			return ;
		else
		{
			if( audioThread.player == null )
				audioThread.initPlayer();
			audioThread.player.play(audio);
		}
	}

	/**
	 * Builds a call message to mPublishId with sender mWatchId, whose body carries a, state b and
	 * the call time. The four callback methods are empty, so send results are not acted on.
	 */
	protected void sendCallMessage( int a , int b ) {
		int baojiao = (int) mCallTime;
		EMMessage message = EMMessage.createSendMessage( mPublishId , 8);
		CallMessageBody vbody = new CallMessageBody(a, b, baojiao);
		vbody.setTitle("[呼叫视频]");
		vbody.setState(b);
		vbody.setMessage(MediaUtils.getSendMessage(a, b));
		message.addBody(vbody);
		message.setChatType(2);
		message.setSendRecvId(mPublishId);
		message.setSendId(mWatchId);
		message.setMsgId( 1000 );
		message.setFrom( "playname" );
		if (message.getMsgTime() < 16777216) {
			message.setMsgTime(DateUtils.getTimeSequence(65536));
		}
		
		msgCallBack msc = new msgCallBack() {

			@Override
			public void onFailure(int result, String description) {

			}

			@Override
			public void onSuccess(int result, Object descr) {

			}

			@Override
			public void onError(int result, String description) {

			}

			@Override
			public void onProgress(int result, String description) {

			}
		};
		
		EMSendManager.sendMessage( message , msc );
	}
	
	/**
	 * Each parameter fills two fields: http sets the publish and group ids, port sets the watch
	 * and our ids, and lo sets the live mode and chat type. Call it before sending text, audio or
	 * custom frames, whose addressing fields otherwise stay 0 and empty.
	 */
	public void setCallId( int http , int port , int lo ) {
		mWatchId = port ; 
		mPublishId = http ;
		nLiveMode = lo ;
		
		mOuerId = port ;
		mGroupId = http ;
		mChatType = lo ;
		mOuerName= GloableParams.m_szUserName ;
	}

	/**
	 * Wraps an arbitrary buffer with its cmt_id and the ids set by setCallId.
	 */
	public void sendCustomMessage( byte[] buffer , int cmt_id ) {

		CustomFrame lout = new CustomFrame( buffer , cmt_id , mGroupId , mChatType , mOuerId , 100 );
		lout.userName = mOuerName ;
		lout.send();
	}
}
