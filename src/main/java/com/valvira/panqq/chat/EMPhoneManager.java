/*
 * Keeps one shared call controller that turns call status codes into listener events, runs the
 * send and receive threads of a voice or video call, and sends call-control messages to the peer.
 * Codes from the peer go through answerReach and local codes through answerSelf; stop, refuse and
 * cancel codes notify the listener and then tear the threads down through otherEndCall. A call
 * needs a listener from addVoiceCallStateChangeListener and ids from setCallId; sendCallReach and
 * recvCallReach then attach a socket to a new receive or send thread, and answerCall creates
 * whichever thread is missing. Teardown nulls CallStateChangeListener, and many methods return
 * early once it is null, so a finished call ignores late packets.
 */
package com.valvira.panqq.chat;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.valvira.panqq.AudioEngine;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.chat.entity.CallMessageBody;
import com.valvira.panqq.chat.entity.EMCallStateChangeListener;
import com.valvira.panqq.chat.entity.EMCallStateChangeListener.CallError;
import com.valvira.panqq.chat.entity.EMCallStateChangeListener.CallState;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.utils.DateUtils;
import com.valvira.panqq.chat.utils.MediaUtils;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.RecvPhoneThread;
import com.valvira.panqq.PhoneSendThread;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.pubqq.ulive.VideoPhoneActivity;
import com.valvira.pubqq.ulive.VoicePhoneActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class EMPhoneManager {
    private static EMPhoneManager  instance=null;
    /**
     * Starts true; when the call was not answered, endCall uses it to choose between the incoming
     * codes (83/84) and the outgoing codes (81/82).
     */
    private boolean incomingCall=true;
    /**
     * Set by the accept codes and by answerCall, cleared by both teardown methods; endCall uses it
     * to pick codes 87/88.
     */
    private boolean callAnswered=false;  
    private AudioEngine audioEngine=null;
    public PhoneSendThread  thSendPhoneThread=null;
    public RecvPhoneThread  thRecvPhoneThread=null;
    public EMCallStateChangeListener CallStateChangeListener;
    /**
     * Read only by isBusy, where a value of 0 means no packet is ever treated as busy.
     */
    private static int busyState; 
    private static int busyFlags;
    private EMPhoneManager() {} 
	/**
	 * These three are static, so every caller of the singleton shares the same peer, own id and
	 * call time.
	 */
	public static long mCallTime;
	public static int mDestId;
	public static int mPlayId;
	// 静态工厂方法
    public static EMPhoneManager getInstance() {
        // Created lazily and without locking on the first call.
        if (instance == null) {  
        	instance = new EMPhoneManager();  
        }  
        return instance;  
    }
    /**
     * Returns null if getInstance has never run, so callers can check for a call controller
     * without creating one.
     */
    public static EMPhoneManager getInstanceIfCreated() {
        return instance;  
    }
	// 处理对方发来的通话状态
	public void answerReach(final int meterId) {
		// A null listener means there is no registered call, or it has already been torn down, so
		// the code is dropped.
		if (CallStateChangeListener == null) {
			return;
		}
		switch (meterId) {
		case 45:
			CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.ERROR_TRANSPORT);
			break;
		case 41:
			CallStateChangeListener.onCallStateChanged(CallState.ACCEPTED,CallError.ERROR_TRANSPORT);
			break;
		case DefineMedia.EM_VIDEO_ACCEPTCHAT:
		case DefineMedia.EM_AUDIO_ACCEPTCHAT:
			// Marking the call answered makes a later endCall send code 87 or 88 instead of a
			// cancel or refuse code.
			callAnswered=true;
			CallStateChangeListener.onCallStateChanged(CallState.ACCEPTED,CallError.ERROR_TRANSPORT);
			break;
		case 123: 
			// Code 123 is reported as an error only; the call state is left as it is.
			CallStateChangeListener.onError(-1, "双方正在通话中");
			break;
		case DefineMedia.EM_VIDEO_STOPCHAT:
		case DefineMedia.EM_AUDIO_STOPCHAT:
			CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.ERROR_TRANSPORT);
			// The listener is notified first because otherEndCall sets it to null before it stops
			// the threads.
			otherEndCall(2);
			break;
		case DefineMedia.EM_VIDEO_REFUSECHAT:
		case DefineMedia.EM_AUDIO_REFUSECHAT:
			CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.REJECTED);
			otherEndCall(2);
			break;
		case DefineMedia.EM_VIDEO_CANCELREQUEST:
		case DefineMedia.EM_AUDIO_CANCELREQUEST:
			CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.CANCED);
			otherEndCall(2);
			break;
		default:
			// Any code not listed is passed on as progress, with the global send and receive
			// counters as text, for example "发送10 接收7".
			String data="发送"+GloableParams.n_MediaSendCount+" 接收"+GloableParams.n_MediaRecvCount;
			CallStateChangeListener.onProgress(meterId,data);
			break;
		}
		return;
	}
	// 处理本方的通话状态，偶数码与奇数码的结束方式不同
	public void answerSelf(final int meterId) {
		if (CallStateChangeListener == null) {
			return;
		}
		switch (meterId) {
		case 45:
			CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.ERROR_TRANSPORT);
			break;
		case 41:
			CallStateChangeListener.onCallStateChanged(CallState.ACCEPTED,CallError.ERROR_TRANSPORT);
			break;
		case DefineMedia.EM_VIDEO_ACCEPTCHAT:
		case DefineMedia.EM_AUDIO_ACCEPTCHAT:
			callAnswered=true;
			CallStateChangeListener.onCallStateChanged(CallState.ACCEPTED,CallError.ERROR_TRANSPORT);
			break;
		case 123: 
			CallStateChangeListener.onError(-1, "双方正在通话中");
			break;
		case DefineMedia.EM_VIDEO_STOPCHAT:
			CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.ERROR_TRANSPORT);
			otherEndCall(2);
			break;
		case DefineMedia.EM_AUDIO_STOPCHAT:
			CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.ERROR_TRANSPORT);
			otherEndCall(1);
			break;
		case DefineMedia.EM_VIDEO_REFUSECHAT:
			CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.REJECTED);
			otherEndCall(2);
			break;
		case DefineMedia.EM_AUDIO_REFUSECHAT:
			CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.REJECTED);
			otherEndCall(1);
			break;
		case DefineMedia.EM_VIDEO_CANCELREQUEST:
			CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.CANCED);
			otherEndCall(2);
			break;
		case DefineMedia.EM_AUDIO_CANCELREQUEST:
			CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.CANCED);
			otherEndCall(1);
			break;
		default:
			String data="发送"+GloableParams.n_MediaSendCount+" 接收"+GloableParams.n_MediaRecvCount;
			CallStateChangeListener.onProgress(meterId,data);
			break;
		}
		return;
	}
	public void startAudioThread() {
	}
	/**
	 * Teardown order: clear the listener so reentrant calls return, raise the static stop flags,
	 * wait 100 ms for the thread loops to see them, then stop and drop both threads and release
	 * the audio engine.
	 */
	public void selfEndCall(final int endType){
		if (CallStateChangeListener == null) {
			return;
		}
		CallStateChangeListener = null;
		callAnswered=false;
		PhoneSendThread.finished=true;
		RecvPhoneThread.finished=true;
		AudioEngine.stopped=true;
		try { Thread.sleep(100); } catch (InterruptedException e) {}
		if (thSendPhoneThread != null) {
			thSendPhoneThread.stop();
			thSendPhoneThread = null;
		}		
		if (thRecvPhoneThread != null) {
			thRecvPhoneThread.stopReceiving();
			thRecvPhoneThread = null;
		}	
		if(audioEngine!=null){
			audioEngine.release();
		}
		audioEngine=null;
	}
	/**
	 * Performs the same teardown as selfEndCall; it is used when the code that ends the call came
	 * from a status code.
	 */
	public void otherEndCall(final int endType){
		if (CallStateChangeListener == null) {
			return;
		}
		CallStateChangeListener = null;
		callAnswered=false;
		PhoneSendThread.finished=true;
		RecvPhoneThread.finished=true;
		AudioEngine.stopped=true;

		try { Thread.sleep(100); } catch (InterruptedException e) {}
		if (thSendPhoneThread != null) {
			thSendPhoneThread.stop();
			thSendPhoneThread = null;
		}		
		if (thRecvPhoneThread != null) {
			thRecvPhoneThread.stopReceiving();
			thRecvPhoneThread = null;
		}	
		if(audioEngine!=null){
			audioEngine.release();
		}
		audioEngine=null;
	}
	/**
	 * Picks the end code from the call's state: 87/88 if answered, 83/84 if incoming and
	 * unanswered, 81/82 if outgoing and unanswered, with endType 2 choosing the first and any
	 * other value the second; for example an unanswered incoming call with endType 1 sends 84.
	 */
	public void endCall(final int endType) {
    	if (CallStateChangeListener == null) {
    		return;
    	}
		int meterId;
		if(callAnswered){
			meterId=87;
			if(endType==2){
				meterId=87;
			}
			else{
				meterId=88;
			}
        }
    	else if(incomingCall){
			meterId=83;
			if(endType==2){
				meterId=83;
			}
			else{
				meterId=84;
			}
        }else{
        	meterId=81;
        	if(endType==2){
				meterId=81;
			}
			else{
				meterId=82;
			}
        }
	    // The message goes out before teardown, and the listener is told before selfEndCall clears
	    // it.
	    sendCallMessage(5,meterId);
		//挂断电话
		if(callAnswered){
        	CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.ERROR_TRANSPORT);
        }
        else if(incomingCall){
        	CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.REJECTED);
        }
        else{
        	CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.CANCED);
        }
		selfEndCall(endType);
		return;
	}
	public void rejectCall(final int endType) {
		if (CallStateChangeListener == null) {
			return;
		}
		// Sends the same codes endCall uses for an unanswered incoming call: 83 for endType 2,
		// otherwise 84.
		sendCallMessage(5, endType==2 ? 83 : 84);
		CallStateChangeListener.onCallStateChanged(CallState.DISCONNNECTED,CallError.REJECTED);
		selfEndCall(endType);
	}
	/**
	 * Waits once for 200 ms in case the call screen has not yet registered its listener, then
	 * gives up if it is still missing.
	 */
	public void recvCallReach(PacketHeader pHeader, Socket socket) {
		if (CallStateChangeListener == null) {
			try { Thread.sleep(200); } catch (InterruptedException e) {}
		}
		if (CallStateChangeListener == null) {
			return;
		}
		int nMsgId = pHeader.command;
		int from = pHeader.senderId;
		int busyType = nMsgId % 256;
		// The packet's sender becomes the peer for all later messages and threads.
		mDestId=from;
		//启动发送线程
		PhoneSendThread  voicePhoneThread = new PhoneSendThread(mDestId,socket);
		voicePhoneThread.setStateListener(CallStateChangeListener);
	    thSendPhoneThread = voicePhoneThread;
	    thSendPhoneThread.start();
		startAudioThread();
		return;
	}	
	/**
	 * With no listener, it first opens the call screen for this packet and waits 200 ms for that
	 * screen to register one.
	 */
	public void sendCallReach(PacketHeader pHeader, Socket socket) {
		if (CallStateChangeListener == null) {
			openPhoneActivity(pHeader);
			try { Thread.sleep(200); } catch (InterruptedException e) {}
		}
		if (CallStateChangeListener == null) {
			return;
		}
		int nMsgId = pHeader.command;
		int from = pHeader.senderId;
		int busyType = nMsgId % 256;
		mDestId=from;
		//启动接收线程
		RecvPhoneThread  recvPhoneThread = new RecvPhoneThread(mDestId,socket);
		recvPhoneThread.setStateListener(CallStateChangeListener);
	    thRecvPhoneThread = recvPhoneThread;
	    thRecvPhoneThread.startReceiving();
		// The call is reported as accepted as soon as the receive thread starts.
		CallStateChangeListener.onCallStateChanged(CallState.ACCEPTED,CallError.ERROR_TRANSPORT);
		return;
	}
	@SuppressWarnings("deprecation")
	public class MyPhoneStateListener extends PhoneStateListener {
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	    }
	};
	
	/**
	 * Each call registers a new telephony call-state listener on top of storing the call listener.
	 */
	public void addVoiceCallStateChangeListener(EMCallStateChangeListener listener) {
		CallStateChangeListener = listener;
        MyPhoneStateListener PhoneListener = new MyPhoneStateListener();
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(PhoneListener, PhoneStateListener.LISTEN_CALL_STATE); // 启动监听
		return;
	}
	/**
	 * The listener is used without a null check, so one must be registered before this is called.
	 * Threads already built with a socket are reused; missing ones are created from mDestId alone.
	 */
	public void answerCall(final int busyType) {
        callAnswered=true;
        CallStateChangeListener.onCallStateChanged(CallState.CONNECTING,CallError.ERROR_TRANSPORT);
		if(thSendPhoneThread==null){
	    	PhoneSendThread  voicePhoneThread = new PhoneSendThread(mDestId);
		    voicePhoneThread.setStateListener(CallStateChangeListener);
		    thSendPhoneThread = voicePhoneThread;
		}
	    thSendPhoneThread.start();

		if(thRecvPhoneThread==null){
		    RecvPhoneThread  recvPhoneThread = new RecvPhoneThread(mDestId);
		    recvPhoneThread.setStateListener(CallStateChangeListener);
		    thRecvPhoneThread = recvPhoneThread;
		}
	    thRecvPhoneThread.startReceiving();
	    startAudioThread();
		return;
	}

    /**
     * Builds a chat message to mDestId from mPlayId that carries the direction, code and call time
     * (cast to int), and sends it without acting on the result.
     */
    protected  void sendCallMessage(int direct, int busyType) {
		int mPlayId=getPlayId();
		EMMessage message = EMMessage.createSendMessage(mDestId,8);
        CallMessageBody body = new CallMessageBody(direct,busyType, (int) mCallTime);
		String title="[呼叫视频]";
        body.setTitle(title);
        body.setState(busyType);
        body.setMessage(MediaUtils.getSendMessage(direct, busyType));
		message.addBody(body);	
		message.setChatType(2);
		message.setSendRecvId(mDestId);
		message.setSendId(mPlayId);
		message.setMsgId(1000);    													  
		message.setFrom("playname");
		// A message time below 0x1000000 is replaced with a value from DateUtils.getTimeSequence.
		if(message.getMsgTime()<0x1000000L){
			message.setMsgTime(DateUtils.getTimeSequence(0x10000L));
		}
		EMSendManager.sendMessage(message, new msgCallBack(){
			@Override
			public void onSuccess(int progress, Object msgobj) {
			}
			@Override
			public void onFailure(int code, String error) {
			}
			@Override
			public void onError(int code, String errormsg) {
			}
			@Override
			public void onProgress(int progress, String status) {
			}	
		});
 	}
	public void setCallId(int destId,int playId,long callTime) {
		mDestId=destId;
		mPlayId=playId;
		mCallTime=callTime;
		return;
	}
	public void setIncomingCall(boolean incoming) {
		incomingCall=incoming;
	}
	public int getPlayId() {
		return mPlayId;
	}
	/**
	 * Returns true exactly when busyState is nonzero and the packet comes from someone other than
	 * the current peer; for example, with mDestId 7, a packet from 9 is busy, and a packet from 7
	 * is not busy whatever busyFlags holds.
	 */
	public boolean isBusy(PacketHeader pHeader) {
		if(busyState==0){
			return false;
		}
		int nMsgId = pHeader.command;
		int from = pHeader.senderId;
		int busyType = nMsgId / 256;
		if(mDestId==from){
			int push=busyFlags & 0x01;
			if(push==0){
				return false;
			}
		}
		if(mDestId!=from){
			return true;
		}
		return false;
	}
	/**
	 * Does nothing without an audio engine; the player is created on the first frame to be played.
	 */
	public void PlayAudio(byte[] abret) {
		if (CallStateChangeListener == null) {
			return;
		}
		if(audioEngine==null)return;
		if(audioEngine.player==null){
			audioEngine.initPlayer();
		}
		audioEngine.player.play(abret);
		return;
	}
	public void SendAudio(byte[] abret) {
		if (CallStateChangeListener == null) {
			return;
		}
		if(thSendPhoneThread!=null){
			thSendPhoneThread.enqueueData(abret, abret.length);
		}
		return;
	}
	/**
	 * Frames are always queued with type 41, whatever busyType is passed.
	 */
	public void SendVideo(ByteArrayOutputStream saveBitmapStream, int videoseq,
			int busyType) {
		if (CallStateChangeListener == null) {
			return;
		}
		if(thSendPhoneThread!=null){
			thSendPhoneThread.enqueueStream( saveBitmapStream, videoseq, 41);
		}
		return;
	}
	/**
	 * Returns null when there is no listener or no send thread.
	 */
	public OutputStream getOutputStream(int busyType) {
		if (CallStateChangeListener == null) {
			return null;
		}
		if(thSendPhoneThread==null){
			return null;
		}
		return	thSendPhoneThread.getOutputStream(busyType);
	}
	/**
	 * Chooses the screen from the low byte of the command: 65 opens video, 66 opens voice, and
	 * anything else opens nothing; for example, command 321 gives 321 % 256 = 65.
	 */
	public void openPhoneActivity (PacketHeader pHeader) {
		int nMsgId = pHeader.command;
		int from = pHeader.senderId;
		int busyType = nMsgId % 256;
		Intent intent=null;
		switch (busyType) {
		case 65:
			intent = new Intent(BaseApplication.getInstance(), VideoPhoneActivity.class);
			break;
		case 66:
			intent = new Intent(BaseApplication.getInstance(), VoicePhoneActivity.class);
			break;
		}
		if(intent==null)return;
		String toChatUsername="toChatUsername";
		
		intent.putExtra("userid", from).putExtra("username", toChatUsername).putExtra("isComingCall", false);
		// FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
		// starts the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//0x10000000
		BaseApplication.getInstance().startActivity(intent);
        return; 
	};
}
