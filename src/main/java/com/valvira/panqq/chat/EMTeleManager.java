/*
 * Runs the signalling and media setup for one voice or video call at a time, through a single
 * shared instance that holds the peer number, the call mode and the ringing and connected flags.
 * Local actions enter through makeVoiceCall, makeVideoCall, answerCall, rejectCall and endCall,
 * while peer packets enter through callReach (requests and first replies) and answerReach or
 * answerReachNew (later control codes). CURCENT_METHOD picks one of two transports: AudioChannel
 * with VideoCallController, or TeleMediaThread with MediaStreamSession and AudioEngine. Control
 * codes go out as 8-byte frames written on their own thread, and selfEndCall or otherEndCall set
 * static stop flags, drop the listener and release the media objects. Most entry points call the
 * listener, so addVoiceCallStateChangeListener has to run first.
 */
package com.valvira.panqq.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.valvira.panqq.AudioChannel;
import com.valvira.panqq.AudioEngine;
import com.valvira.panqq.ChatMsgSender;
import com.valvira.panqq.LongConnectSender;
import com.valvira.panqq.MediaStreamSession;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.TeleMediaThread;
import com.valvira.panqq.VideoCallController;
import com.valvira.panqq.chat.entity.EMCallStateChangeListener;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.utils.FriendUtil;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.pubqq.chat.VideoTeleActivity;
import com.valvira.pubqq.chat.VoiceTeleActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

public class EMTeleManager {
	/**
	 * CURCENT_METHOD starts equal to NEW_METHOD (1), so every comparison between them takes the
	 * TeleMediaThread path unless it is reassigned; OLD_METHOD keeps the default 0.
	 */
	public static int CURCENT_METHOD = 1;
	public static int OLD_METHOD;
	public static int NEW_METHOD = 1;

	/**
	 * Peer number of the current call, written by makeVoiceCall, makeVideoCall, callReach and
	 * setCallId and read by answerCall, isBusy, the media threads' constructors and
	 * sendManageCommand.
	 */
	private static int callId = 0;
	private static int callFlags = 0;
	private static int playId = 0;
	/**
	 * isBusy reports free whenever this is 0.
	 */
	private static int callInProgress = 0;
	/**
	 * True on the callee side from callReach until teardown and false for the caller after
	 * makeVoiceCall or makeVideoCall; endCall uses it to send REFUSE rather than CANCEL, and
	 * answerReachNew uses it to skip a second ACCEPTED callback.
	 */
	private boolean ringing = true;
	/**
	 * Set by answerCall and the accept branches of answerReach and cleared by initStatus; when
	 * true, endCall sends an EXIT code.
	 */
	private boolean connected = false;
	/**
	 * One of the CallMode values; startSendThread reads it to decide whether a video session is
	 * started and which setting AudioEngine is configured with.
	 */
	private int callMode = CallMode.CALL_NONO;

	/**
	 * voiceThread and thVideoThread serve the old transport; the three fields below serve the new
	 * one and are set back to null by the end-of-call teardown.
	 */
	private AudioChannel voiceThread = null;
	public VideoCallController thVideoThread = null;
	private AudioEngine audioPlayer = null;
	
	public MediaStreamSession thVideoThreadUtil = null;
	public TeleMediaThread thMediaTeleThread = null;
	/**
	 * Stored by addCallSocket and used by answerCall and answerReachNew to start the media
	 * engines, so addCallSocket must run before either of them.
	 */
	Socket callSocket;
	int callPort = 0;

	/**
	 * Command codes, matched against the low byte of a packet's command in callReach and written
	 * as byte 0 of each outgoing frame; in each pair the audio code is the video code plus one,
	 * for example request 0x41/0x42 and exit 0x57/0x58.
	 */
	public static int VIDEO_REQUEST = 0x41;
	public static int VIDEO_ACCEPT = 0x43;
	public static int VIDEO_CANCEL = 0x51;
	public static int VIDEO_REFUSE = 0x53;
	public static int VIDEO_BUSY = 0x63;
	public static int VIDEO_EXIT = 0x57;
	public static int AUDIO_REQUEST = 0x42;
	public static int AUDIO_ACCEPT = 0x44;
	public static int AUDIO_CANCEL = 0x52;
	public static int AUDIO_REFUSE = 0x54;
	public static int AUDIO_BUSY = 0x64;
	public static int AUDIO_EXIT = 0x58;

	public static int VOICE_REQUEST = 0x45;
	public static int VOICE_ACCEPT = 0x46;
	public static int VOICE_CANCEL = 0x55;
	public static int VOICE_REFUSE = 0x56;

	private static EMTeleManager instance;
	public EMCallStateChangeListener CallStateChangeListener;

	private EMTeleManager() {
	}

	/**
	 * Builds the instance on the first call and returns that same object afterwards.
	 */
	public static EMTeleManager getInstance() {
		if (instance == null) {
			instance = new EMTeleManager();
		}
		return instance;
	}
	
	/**
	 * Returns null until getInstance has run, so a caller can check for a live manager without
	 * creating one.
	 */
	public static EMTeleManager getInstanceIfCreated() {
		return instance;
	}

	public class getChatOptions {
		private String speakerSetting;

		/**
		 * Always answers true and reads no setting.
		 */
		public boolean getUseSpeaker() {
			return true;
		}

		public String getSpeakerSetting() {
			return speakerSetting;
		}
	}

	/**
	 * Drops the frame when startSendThread has not yet set an engine or when AudioEngine.stopped
	 * is set, and builds the player lazily on the first frame that gets through.
	 */
	public void PlayAudio(byte[] data) {
		if( audioPlayer == null)
			return;
		if (AudioEngine.stopped == true)
			return;
		
		if( audioPlayer.player == null )
			audioPlayer.initPlayer();
		
		audioPlayer.player.play(data);

		// In voice mode each played frame raises the receive counter and reports a "sent N
		// received M" text through onProgress with code 123, so the listener must be set here.
		if (callMode == CallMode.CALL_VOICE) {
			GloableParams.n_MediaRecvCount++;
			String msg = "发送" + GloableParams.n_MediaSendCount + " 接收"
					+ GloableParams.n_MediaRecvCount;
			CallStateChangeListener.onProgress(123, msg);
		}
	}

	/**
	 * callReach assigns the literals 2 and 1 to callMode, which match CALL_VIDEO and CALL_VOICE.
	 */
	public interface CallMode {
		int CALL_NONO = 0;
		int CALL_VOICE = 1;
		int CALL_VIDEO = 2;
		int CALL_BOTH = 3;
	}

	public interface CallStatus {
		int CALL_FREE = 0;
		int CALL_OPPT = 1;
		int CALL_OURS = 2;
		int CALL_PLAY = 3;
	}

	/**
	 * Replaces any previous listener and registers a new phone-state listener with the system on
	 * every call.
	 */
	public void addVoiceCallStateChangeListener(
			EMCallStateChangeListener listener) {
		CallStateChangeListener = listener;

		// 监听电话拨打状态
		MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();
		TelephonyManager telephonyManager = (TelephonyManager) BaseApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * The callback body is empty, so system call-state changes have no effect on the call state
	 * held here.
	 */
	public class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
		}

	}

	/**
	 * 拒绝接听
	 */
	public void rejectCall(int callType) {
		// Does nothing without a listener. Otherwise it sends the REFUSE code for the call type,
		// stops the media thread loop on the new path, reports DISCONNNECTED/REJECTED and then
		// runs selfEndCall, which tears down only while the listener is still set.
		if (null == CallStateChangeListener)
			return;

		if (callType == CallMode.CALL_VIDEO) {
			if (CURCENT_METHOD != NEW_METHOD)
				thVideoThread.recvThread.sendCommand(VIDEO_REFUSE);
			else {
				sendMsg(VIDEO_REFUSE);
				thMediaTeleThread.running = false;
			}
		} else {
			if (CURCENT_METHOD != NEW_METHOD)
				voiceThread.recvThread.sendCommand(AUDIO_REFUSE);
			else {
				sendMsg(AUDIO_REFUSE);
				thMediaTeleThread.running = false;
			}
		}

		CallStateChangeListener.onCallStateChanged(
				EMCallStateChangeListener.CallState.DISCONNNECTED,
				EMCallStateChangeListener.CallError.REJECTED);

		selfEndCall(callType);
	}

	/**
	 * Saves the socket and port that answerCall and answerReachNew later pass to startSendThread.
	 */
	public void addCallSocket(Socket s, int p) {
		callSocket = s;
		callPort = p;
	}

	/**
	 * 接听电话
	 */
	public void answerCall(int callType) {

		// Answers the call that callReach recorded in callId. On the new path it hands the
		// listener to the media thread, starts the send and receive engines on the stored socket,
		// sends ACCEPT and then raises the static active flags. The listener is not null-checked.
		if (callType == EMTeleManager.CallMode.CALL_VIDEO) {
			int peerId = callId;
			connected = true;

			if (CURCENT_METHOD != NEW_METHOD) {
				thVideoThread.startSending(CallMode.CALL_VIDEO);
				thVideoThread.markFinished(peerId, CallMode.CALL_VIDEO);
			} else {
				thMediaTeleThread.setListener(CallStateChangeListener);
				startSendThread(callSocket, callPort);

				sendMsg(VIDEO_ACCEPT);
				MediaStreamSession.active = true;
				AudioEngine.active = true;

			}
		} else {
			int peerId = callId;
			connected = true;

			if (CURCENT_METHOD != NEW_METHOD) {
				voiceThread.startSending(2);
				voiceThread.markRecvReady(peerId, 2);
			} else {
				thMediaTeleThread.setListener(CallStateChangeListener);
				startSendThread(callSocket, callPort);

				sendMsg(AUDIO_ACCEPT);
				AudioEngine.active = true;
			}
		}

		// Accepted calls are always reported with ERROR_TRANSPORT as the error argument, matching
		// the accept branches of answerReach.
		CallStateChangeListener.onCallStateChanged(
				EMCallStateChangeListener.CallState.ACCEPTED,
				EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
	}

	/**
	 * 结束通话
	 */
	public void endCall(int callType) {
		// Does nothing without a listener. The old path only sets the stop flags, reports the
		// disconnect and clears the listener. The new path picks the code from the flags:
		// connected sends EXIT, a callee still ringing sends REFUSE, and anything else sends
		// CANCEL. For example, a caller who hangs up before any reply has both flags false and
		// sends AUDIO_CANCEL (0x52) on a voice call.
		if (null == CallStateChangeListener)
			return;

		if (CURCENT_METHOD == OLD_METHOD) {
			VideoCallController.sendDone = true;
			AudioChannel.stopped = true;

			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
			CallStateChangeListener = null;
		} else {
			if (connected) {
				if (callType == CallMode.CALL_VIDEO)
					sendMsg(VIDEO_EXIT);
				else
					sendMsg(AUDIO_EXIT);

				CallStateChangeListener.onCallStateChanged(
						EMCallStateChangeListener.CallState.DISCONNNECTED,
						EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
			} else if (ringing) {

				if (callType == CallMode.CALL_VIDEO)
					sendMsg(VIDEO_REFUSE);
				else
					sendMsg(AUDIO_REFUSE);

				CallStateChangeListener.onCallStateChanged(
						EMCallStateChangeListener.CallState.DISCONNNECTED,
						EMCallStateChangeListener.CallError.REJECTED);
			} else {
				if (callType == CallMode.CALL_VIDEO)
					sendMsg(VIDEO_CANCEL);
				else
					sendMsg(AUDIO_CANCEL);

				CallStateChangeListener.onCallStateChanged(
						EMCallStateChangeListener.CallState.DISCONNNECTED,
						EMCallStateChangeListener.CallError.CANCED);
			}

			// Teardown runs after the callback and still needs the listener to be non-null at this
			// point.
			selfEndCall(callType);
		}
	}

	/**
	 * Caller side: records the peer, clears ringing and resets the per-call flags before starting
	 * a thread. On the new path the TeleMediaThread is built from the peer number alone, whereas
	 * callReach also passes it the incoming socket.
	 */
	public void makeVoiceCall(int playID) {
		callMode = CallMode.CALL_VOICE;
		callId = playID;
		ringing = false;
		initStatus();

		if (CURCENT_METHOD != NEW_METHOD) {
			voiceThread = new AudioChannel(playID);
			voiceThread.startSending(CallMode.CALL_VOICE);
		} else {
			thMediaTeleThread = new TeleMediaThread(callId);
			thMediaTeleThread.setListener(CallStateChangeListener);
			thMediaTeleThread.setCallType(CallMode.CALL_VOICE);
			thMediaTeleThread.start();
		}
	}

	/**
	 * Same as makeVoiceCall but marks the call as video and starts the media thread in video mode.
	 */
	public void makeVideoCall(int playID) {
		callMode = CallMode.CALL_VIDEO;
		callId = playID;
		ringing = false;
		initStatus();

		if (CURCENT_METHOD != NEW_METHOD) {
			thVideoThread = new VideoCallController(playID);
			thVideoThread.startSending(CallMode.CALL_VOICE);
		} else {
			thMediaTeleThread = new TeleMediaThread(callId);
			thMediaTeleThread.setListener(CallStateChangeListener);
			thMediaTeleThread.setCallType(CallMode.CALL_VIDEO);
			thMediaTeleThread.start();
		}
	}

	/**
	 * Runs at the start of every outgoing or incoming call, so old-path stop flags left by the
	 * previous call do not halt the new call's threads.
	 */
	public void initStatus() {
		VideoCallController.sendDone = false;
		AudioChannel.stopped = false;
		VideoCallController.recvDone = false;
		AudioChannel.recvReady = false;
		connected = false;
	}

	/**
	 * With a call in progress, a packet from the current peer counts as not busy whatever
	 * callFlags holds, and a packet from anyone else counts as busy. For example, during a call
	 * with 1001 a request from 1002 returns true and callReach ignores it.
	 */
	public boolean isBusy(PacketHeader b) {
		if (callInProgress == 0)
			return false;

		int cmd = b.command;
		int cmdType = cmd / 256;

		// 被叫号码
		int ourNumber = callId;

		// 主叫号码
		int playerNumber = b.senderId;

		if (playerNumber == ourNumber && (callFlags & 1) == 0)
			return false;

		if (ourNumber != playerNumber)
			return true;
		else
			return false;
	}

	
	
	/**
	 * Returns null when no media thread exists; SendThread checks for this before writing.
	 */
	public OutputStream getOutputStream(int cmdType) {
		if( thMediaTeleThread == null )
			return null;
		return thMediaTeleThread.outputStreamFor(cmdType);
	}
	
	/**
	 * Returns the media thread's stream unless a video sender exists and reports that it is not
	 * idle, in which case it returns null.
	 */
	public OutputStream getOutputStreamIfVideoIdle(int cmdType) {
		if( thMediaTeleThread == null )
			return null;
		
		if( thVideoThreadUtil == null )
			return thMediaTeleThread.outputStreamFor(cmdType);
		
		if( thVideoThreadUtil.sendThread == null)
			return thMediaTeleThread.outputStreamFor(cmdType);
		
		if( thVideoThreadUtil.sendThread.idle == true )
			return thMediaTeleThread.outputStreamFor(cmdType);
		else {
			return null;			
		}
	}

	public int getPlayId() {
		return playId;
	}

	/**
	 * Sets the peer and play ids; the third argument is not read.
	 */
	public void setCallId(int iCallId, int iPlayId, long lCallFlags) {
		callId = iCallId;
		playId = iPlayId;
	}

	/**
	 * Returns the port reported by a new LongConnectSender that shares the current listener.
	 */
	public int initLinkSocket(Socket socket, int port, int type) {
		int connPort = 0;
		LongConnectSender sender = new LongConnectSender();
		sender.setListener(CallStateChangeListener);
		connPort = sender.sendLongConnect(socket, port, type);
		return connPort;
	}

	/**
	 * Old-path receive start on an already linked socket, with no peer number given to the thread.
	 */
	public void callLinkReach(int type, Socket socket) {
		if (type == CallMode.CALL_VIDEO) {
			thVideoThread = new VideoCallController();
			thVideoThread.startReceiving(socket);
		} else {
			voiceThread = new AudioChannel();
			voiceThread.startReceiving(socket);
		}
	}

	/**
	 * Dispatches on the low byte of the command: for example, command 0x0141 gives 0x0141 % 256 =
	 * 0x41, which is VIDEO_REQUEST. The cancel, refuse and busy branches only report to the
	 * listener and leave teardown to other methods.
	 */
	public void callReach(PacketHeader b, Socket socket) {
		int cmd = b.command;
		int playerNumber = b.senderId;
		int cmdType = cmd % 256;

		if (cmdType == VIDEO_REQUEST) {
			if (isBusy(b)) {
				return;
			}
			callId = playerNumber;
			ringing = true;
			callMode = 2;
			initStatus();

			if (CURCENT_METHOD != NEW_METHOD) {
				thVideoThread = new VideoCallController(playerNumber);
				thVideoThread.startReceiving(socket);
			} else {
				thMediaTeleThread = new TeleMediaThread(callId, socket);
				thMediaTeleThread.setListener(CallStateChangeListener);
				thMediaTeleThread.setCallType(CallMode.CALL_VIDEO);
				thMediaTeleThread.start();
			}

			// Activities started from the application context rather than an activity need
			// FLAG_ACTIVITY_NEW_TASK. The extras give the screen the caller's number, the caller's
			// name and the fact that the call is incoming.
			Intent intent = new Intent(BaseApplication.getInstance(),
					VideoTeleActivity.class);
			intent.putExtra("userid", playerNumber)
					.putExtra("username", FriendUtil.getMemberName(playerNumber))
					.putExtra("isComingCall", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BaseApplication.getInstance().startActivity(intent);

		} else if (cmdType == AUDIO_REQUEST) {
			if (isBusy(b)) {
				return;
			}
			callId = playerNumber;
			ringing = true;
			callMode = 1;
			initStatus();

			if (CURCENT_METHOD != NEW_METHOD) {
				voiceThread = new AudioChannel(playerNumber);
				voiceThread.startReceiving(socket);
			} else {
				thMediaTeleThread = new TeleMediaThread(callId, socket);
				thMediaTeleThread.setListener(CallStateChangeListener);
				thMediaTeleThread.setCallType(CallMode.CALL_VOICE);
				thMediaTeleThread.start();
			}

			Intent intent = new Intent(BaseApplication.getInstance(),
					VoiceTeleActivity.class);
			intent.putExtra("userid", playerNumber)
					.putExtra("username", FriendUtil.getMemberName(playerNumber))
					.putExtra("isComingCall", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BaseApplication.getInstance().startActivity(intent);

		} else if (cmdType == VIDEO_ACCEPT) {
			// Needs thVideoThreadUtil, which exists only after startSendThread has run in video
			// mode.
			if (CURCENT_METHOD == NEW_METHOD) {
				thVideoThreadUtil.start(2);
				thVideoThreadUtil.pause(2);
			} else {
				thVideoThread.startReceiving(socket);
				thVideoThread.markFinished(playerNumber, CallMode.CALL_VIDEO);
			}

		} else if (cmdType == AUDIO_ACCEPT) {
			// On the new path an AUDIO_ACCEPT arriving here changes nothing; answerReachNew
			// handles accepts there.
			if (CURCENT_METHOD != NEW_METHOD) {
				voiceThread.startReceiving(socket);
				voiceThread.markRecvReady(playerNumber, 2);
			}

		} else if (cmdType == VIDEO_CANCEL || cmdType == AUDIO_CANCEL) {
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.CANCED);
		} else if (cmdType == VIDEO_REFUSE || cmdType == AUDIO_REFUSE) {
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.REJECTED);
		} else if (cmdType == VIDEO_BUSY || cmdType == AUDIO_BUSY) {
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.BUSY,
					EMCallStateChangeListener.CallError.ERROR_BUSY);
		}
	}

	/**
	 * Does nothing without a listener and hands every code to answerReachNew on the new path. The
	 * literals 45, 41 and 123 are decimal, so 41 here is not VIDEO_REQUEST (0x41 = 65).
	 */
	public void answerReach(int cmd) {
		if (null == CallStateChangeListener)
			return;

		if (CURCENT_METHOD == NEW_METHOD) {
			answerReachNew(cmd);
			return;
		}

		if (cmd == 45) {
			VideoCallController.sendDone = true;
			AudioChannel.stopped = true;

			// 45 sets the stop flags and reports a disconnect without running teardown.
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
		} else if (cmd == 41) {
			VideoCallController.flowControl = true;
			AudioChannel.finished = true;

			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.ACCEPTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
		}

		else if (cmd == 123) {
			// The message says both sides are already in a call.
			CallStateChangeListener.onError(-1,
					"双方正在通话中");
		}

		else if (cmd == VIDEO_ACCEPT) {
			// Only the accept branches set connected, which is what makes a later endCall send
			// EXIT.
			VideoCallController.flowControl = true;
			AudioChannel.finished = true;
			connected = true;
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.ACCEPTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
		} else if (cmd == AUDIO_ACCEPT) {
			AudioChannel.finished = true;
			connected = true;
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.ACCEPTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
		}

		else if (cmd == VIDEO_EXIT) {
			// Video variants also set VideoCallController.sendDone; the audio variants set only
			// AudioChannel.stopped before reporting and tearing down.
			AudioChannel.stopped = true;
			VideoCallController.sendDone = true;
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
			otherEndCall(VIDEO_EXIT);
		} else if (cmd == AUDIO_EXIT) {
			AudioChannel.stopped = true;

			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
			otherEndCall(AUDIO_EXIT);
		}

		else if (cmd == VIDEO_REFUSE) {
			AudioChannel.stopped = true;
			VideoCallController.sendDone = true;

			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.REJECTED);
			otherEndCall(VIDEO_REFUSE);
		} else if (cmd == AUDIO_REFUSE) {
			AudioChannel.stopped = true;

			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.REJECTED);
			otherEndCall(AUDIO_REFUSE);
		}

		else if (cmd == VIDEO_CANCEL) {
			AudioChannel.stopped = true;
			VideoCallController.sendDone = true;

			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.CANCED);
			otherEndCall(VIDEO_CANCEL);
		} else if (cmd == AUDIO_CANCEL) {
			AudioChannel.stopped = true;

			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.CANCED);
			otherEndCall(AUDIO_CANCEL);
		}

		else {
			// Unknown codes are reported as an error that carries the send and receive counters.
			String msg = "发送" + GloableParams.n_MediaSendCount + " 接收"
					+ GloableParams.n_MediaRecvCount;
			CallStateChangeListener.onError(-1, msg);
		}
	}
	
	/**
	 * Listener check and dispatch for the new transport. Codes outside the known set go to
	 * onProgress along with the counters instead of onError.
	 */
	public void answerReachNew(int cmd) {
		if (null == CallStateChangeListener)
			return;

		if (cmd == 123) {
			CallStateChangeListener.onError(-1,
					"双方正在通话中");
		} else if (cmd == VIDEO_ACCEPT) {
			// Starts the media engines on the socket stored by addCallSocket. On the callee side
			// ringing stays true and answerCall has already reported ACCEPTED, so the callback is
			// reported only on the caller side.
			startSendThread(callSocket, callPort);
			MediaStreamSession.active = true;
			AudioEngine.active = true;
			
			if( ringing == true)
				return;
			
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.ACCEPTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
		} else if (cmd == AUDIO_ACCEPT) {
			startSendThread(callSocket, callPort);
			AudioEngine.active = true;
			
			if( ringing == true)
				return;
			
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.ACCEPTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
		} else if (cmd == VIDEO_EXIT) {
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
			otherEndCall(VIDEO_EXIT);
		} else if (cmd == AUDIO_EXIT) {
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
			otherEndCall(AUDIO_EXIT);
		} else if (cmd == VIDEO_REFUSE) {
			// Stops the media engines before reporting; otherEndCall then sets these flags again
			// as part of its full teardown.
			MediaStreamSession.stopped = true;
			AudioEngine.stopped = true;

			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.REJECTED);
			otherEndCall(VIDEO_REFUSE);
		} else if (cmd == AUDIO_REFUSE) {
			AudioEngine.stopped = true;

			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.REJECTED);
			otherEndCall(AUDIO_REFUSE);
		} else if (cmd == VIDEO_CANCEL) {
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.CANCED);
			otherEndCall(VIDEO_CANCEL);
		} else if (cmd == AUDIO_CANCEL) {
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.CANCED);
			otherEndCall(AUDIO_CANCEL);
		} else {
			String msg = "发送" + GloableParams.n_MediaSendCount + " 接收"
					+ GloableParams.n_MediaRecvCount;
			CallStateChangeListener.onProgress(cmd, msg);
		}
	}

	/**
	 * Builds the same frame as SendThread through manager; a null stream or a null manager raises
	 * an exception that the outer catch swallows.
	 */
	private class SendAsyncTask extends AsyncTask<Integer, Integer, String> {

		EMTeleManager manager;

		@Override
		protected String doInBackground(Integer... params) {
			int cmd = params[0];

			try {
				// Frame layout: byte 0 holds the low 8 bits of the command, bytes 1 to 3 stay zero
				// and bytes 4 to 7 are the fixed values 3, 5, 7, 9. For example, AUDIO_EXIT gives
				// 58 00 00 00 03 05 07 09.
				byte[] data = new byte[8];
				data[0] = (byte) (cmd & 0xFF);
				data[4] = 0x3;
				data[5] = 0x5;
				data[6] = 0x7;
				data[7] = 0x9;

				OutputStream buf = null;
				try {
					buf = manager.getOutputStream(4);
					buf.write(data);
					buf.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {

			}
			return null;
		}
	}
	
	/**
	 * In video mode it first starts and pauses the shared MediaStreamSession on the socket. In
	 * every mode it configures the shared AudioEngine with 10 for non-video calls and 1 for video,
	 * then enables both directions; for example, a voice call runs configure(s, p, 10).
	 */
	public void startSendThread(Socket s, int p) {
		if (this.callMode == CallMode.CALL_VIDEO) {
			MediaStreamSession.active = true;
			thVideoThreadUtil = MediaStreamSession.getInstance();
			thVideoThreadUtil.configure(s, p, 1);
			thVideoThreadUtil.start(2);
			thVideoThreadUtil.pause(2);
		}
		
		AudioEngine.active = true;
		audioPlayer = AudioEngine.getInstance();
		audioPlayer.configure(s, p, ( this.callMode != CallMode.CALL_VIDEO ) ? 10 : 1);
		audioPlayer.enableRecv(2);
		audioPlayer.enableSend(2);		
	}
	

	/**
	 * Each call starts its own thread, so the order of frames from back-to-back calls on the
	 * stream does not follow the call order.
	 */
	public void sendMsg(int cmd) {
		SendThread send = new SendThread(cmd);
		send.start();
	}

	/**
	 * Sends iCmd to the current peer through a separately started ChatMsgSender.
	 */
	public void sendManageCommand(int iCmd) {
		ChatMsgSender sender = new ChatMsgSender(iCmd, callId);
		sender.start();
	}

	/**
	 * Teardown when the peer ended the call. It does nothing once the listener is gone, so a
	 * repeated call is a no-op on the new path. It waits 100 ms on the calling thread, and an
	 * interrupt just ends the wait early.
	 */
	public void otherEndCall(int callType) {
		if (CallStateChangeListener == null)
			return;

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}

		if (CURCENT_METHOD == OLD_METHOD) {
			VideoCallController.sendDone = true;
			AudioChannel.stopped = true;
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
		} else {
			TeleMediaThread.terminated = true;
			MediaStreamSession.stopped = true;
			AudioEngine.stopped = true;
			// Clearing the listener makes later endCall, rejectCall, answerReach and teardown
			// calls return at their null checks.
			CallStateChangeListener = null;
			
			if( thMediaTeleThread != null )
				thMediaTeleThread.running = false;
			
			if( thMediaTeleThread != null )
				thMediaTeleThread.stop();
			if( thVideoThreadUtil != null )
				thVideoThreadUtil.stop();
			if( audioPlayer != null )
				audioPlayer.release();
				
			// Setting the fields to null makes the next call build new media objects, and the null
			// checks above skip objects that never existed.
			audioPlayer = null;
			thVideoThreadUtil = null;
			thMediaTeleThread = null;
		}
	}

	/**
	 * Same teardown as otherEndCall but run from the local side. On the old path it reports a
	 * disconnect and keeps the listener.
	 */
	public void selfEndCall(int callType) {
		if (CallStateChangeListener == null)
			return;

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}

		if (CURCENT_METHOD == OLD_METHOD) {
			VideoCallController.sendDone = true;
			AudioChannel.stopped = true;
			CallStateChangeListener.onCallStateChanged(
					EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
		} else {
			TeleMediaThread.terminated = true;
			MediaStreamSession.stopped = true;
			AudioEngine.stopped = true;
			CallStateChangeListener = null;

			
			if( thMediaTeleThread != null )
				thMediaTeleThread.running = false;
			
			if( thMediaTeleThread != null )
				thMediaTeleThread.stop();
			if( thVideoThreadUtil != null )
				thVideoThreadUtil.stop();
			if( audioPlayer != null )
				audioPlayer.release();

			audioPlayer = null;
			thVideoThreadUtil = null;
			thMediaTeleThread = null;
		}
	}

	/**
	 * Writes one control frame on its own thread through stream type 4 and skips the write when no
	 * media thread exists; an IOException is printed and any other exception is ignored.
	 */
	class SendThread extends Thread {
		int messageType = 0;

		SendThread(int nType) {
			messageType = nType;
		}

		@Override
		public void run() {

			try {
				byte[] data = new byte[8];
				data[0] = (byte) (messageType & 0xFF);
				data[4] = 0x3;
				data[5] = 0x5;
				data[6] = 0x7;
				data[7] = 0x9;

				OutputStream buf = null;
				try {
					buf = getOutputStream(4);
					if( buf != null) {
						buf.write(data);
						buf.flush();						
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * New transport only: frames are dropped until startSendThread has created a video session
	 * with a sender, and the whole array is queued.
	 */
	public void SendAudio(byte[] data) {
		if( CURCENT_METHOD != NEW_METHOD )
			return;
		
		if( thVideoThreadUtil == null )
			return;
		if( thVideoThreadUtil.sendThread == null )
			return;
		
		thVideoThreadUtil.sendThread.queueFrame(data, data.length);
	}

	/**
	 * The queued length comes from data.size(), and h and size are not read. The new path tags the
	 * stream with 1601 and the old path with 41.
	 */
	public void SendVideo(ByteArrayOutputStream data, int h, int size) {
		if( CURCENT_METHOD == NEW_METHOD ) {
			if( thVideoThreadUtil == null )
				return ;
			if( thVideoThreadUtil.sendThread == null )
				return ;
		
			thVideoThreadUtil.sendThread.queueStream(data, data.size(), 1601);
		} else {
			if( thVideoThread == null )
				return ;
			if( thVideoThread.sendThread == null )
				return ;
			
			thVideoThread.sendThread.offer( data, data.size(), 41);
		}
			
	}

	/**
	 * Stamps the message with the current time in whole seconds (for example, 5,000 ms becomes 5)
	 * and adds it to the conversation found for time with type 2, dropping it when no conversation
	 * exists.
	 */
	@SuppressWarnings("unused")
	public void saveMessage(EMMessage msg, int time, boolean usePullBack) {
		msg.setMsgTime((int) (new Date().getTime() / 1000L));
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(time, 2);
		if (conversation == null) {
			return;
		}
		conversation.addMessage(msg);
	}
}
