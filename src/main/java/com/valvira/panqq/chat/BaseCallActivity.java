/*
 * Base screen for voice and video calls: it works out the peer and local ids, turns call commands
 * into handler messages for EMTeleManager, switches audio routing and plays the waiting tone, and
 * stores a call record at the end. onCreate must run first because it sets audioManager, which
 * onDestroy and the audio helpers use. initCallInfo fills username and playid. Subclasses set
 * userid, callingState, callDruationText, isInComingCall and callmode, which saveCallRecord reads
 * to build the record.
 */
package com.valvira.panqq.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valvira.panqq.chat.entity.CallMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.pubqq.R;

import java.lang.ref.WeakReference;

/**
 * 音视频聊天页面的基类
 * 
 */
public class BaseCallActivity extends BaseActivity {
	/**
	 * In saveCallRecord this chooses between a received record, with the peer as sender, and a
	 * sent record, with the peer as recipient.
	 */
	protected boolean isInComingCall;
	protected Ringtone ringtone;
	protected SoundPool soundPool;
	/**
	 * Sound id inside soundPool that playMakeCallSounds loops; a subclass must load both before
	 * that call, or the call returns -1.
	 */
	protected int outgoing;
	protected AudioManager audioManager;
	/** 呼叫时长 */
	protected String callDruationText;
	protected String msgid;

	protected String username;
    /**
     * Peer id; the thresholds 10000 and 1004 below decide which local id goes with it.
     */
    protected int userid;
	/**
	 * Local id, used as the sender of sent call records.
	 */
	protected int playid;
	protected int chattype = 1;
	// 为0时通话记录标记为未读
	protected int callmode = 0;
	
	/**
	 * 通话状态
	 */
	public enum CallingState {
		/** 初始化状态 */
		CANCED,
		/** 正常通话 */
		NORMAL,
		/** 拒绝 */
		REFUESD,
		/** 被拒绝 */
		BEREFUESD,
		/** 未接听 */
		UNANSWERED,
		/** 不在线 */
		OFFLINE,
		/** 无应答 */
		NORESPONSE,
		/** 占线 */
		BUSY,
	}

	/**
	 * saveCallRecord picks the record text from this value; CANCED, the initial value, falls to
	 * the default cancelled text.
	 */
	protected CallingState callingState = CallingState.CANCED;
	
	/**
	 * 获取对方id和昵称
	 */
	protected void initCallInfo() {
		// 已有会话时直接取会话中的信息
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(userid,2);
		// An existing conversation supplies both the name and playid, and the early return skips
		// setCallId.
		if (conversation != null) {
			//用户昵称
			username = conversation.getDestName();
			playid = conversation.playid;
			return;
		}
		else {
			// Traces: userid 20000 gives m_szUserId; userid 1003 gives 1000; userid 1006 gives the
			// recv id of the first near-people entry whose send id is 1006, or 1000 when there is
			// no such entry.
			if(userid > 10000) {
				playid = GloableParams.m_szUserId;
			}
			else {
				playid = 1000;
				// 在附近的人中查找本人的id
				if(userid > 1004) {
					if(GloableParams.NearPeoples != null && GloableParams.NearPeoples.size() > 0) {
						for(NearPeople _nearpeople : GloableParams.NearPeoples) {
							if(userid == _nearpeople.getSendId()) {
								playid = _nearpeople.getRecvId();// 本人系统id
								break;
							}
						}
					}
				}
			}
		}

		// Reached only when no conversation was found.
		EMTeleManager.getInstance().setCallId(userid, playid, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Resets the global send and receive counters so the new screen counts from zero.
		GloableParams.n_MediaSendCount = 0;
	    GloableParams.n_MediaRecvCount = 0;
	    GloableParams.n_AudioSendCount = 0;
	    GloableParams.n_AudioRecvCount = 0;
	}

	/**
	 * 结束通话
	 */
	protected static final int MSG_CALL_END_VIDEO = 7;
	protected static final int MSG_CALL_END_VOICE = 8;
	/**
	 * 拒绝通话
	 */
	protected static final int MSG_CALL_REJECT_VIDEO = 5;
	protected static final int MSG_CALL_REJECT_VOICE = 6;
	/**
	 * 接听通话
	 */
	protected static final int MSG_CALL_ANSWER_VIDEO = 3;
	protected static final int MSG_CALL_ANSWER_VOICE = 4;
	protected static final int MSG_CALL_MAKE_VIDEO = 1;
	protected static final int MSG_CALL_MAKE_VOICE = 2;

	/**
	 * 切换摄像头
	 */
	protected static final int MSG_CALL_SWITCH_CAMERA = 10;

	/** 释放handler */
	protected static final int MSG_CALL_RLEASE_HANDLER = 9;

	/**
	 * Subclasses post MSG_CALL_* codes here; for the two make-call codes, arg1 must hold the peer
	 * id.
	 */
	protected Handler stHandler = new MyHandler(this);

	/**
	 * Static with a weak reference, so queued messages do not keep the activity reachable.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<BaseCallActivity> activityRef;

		public MyHandler(BaseCallActivity activity) {
			activityRef = new WeakReference<BaseCallActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseCallActivity activity = activityRef.get();
			switch (msg.what) {
			case MSG_CALL_MAKE_VIDEO:
				int id = msg.arg1;
				EMTeleManager.getInstance().makeVideoCall(id);
				break;
			case MSG_CALL_MAKE_VOICE:
				int id2 = msg.arg1;
				EMTeleManager.getInstance().makeVoiceCall(id2);
				break;
			case MSG_CALL_ANSWER_VIDEO:
				// Answer, reject and end pass 2 for the video codes and 1 for the voice codes.
				EMTeleManager.getInstance().answerCall(2);
				break;
			case MSG_CALL_ANSWER_VOICE:
				EMTeleManager.getInstance().answerCall(1);
				break;
			case MSG_CALL_REJECT_VIDEO:
				// Any exception from a reject is swallowed, so the handler keeps dispatching later
				// messages.
				try {
					EMTeleManager.getInstance().rejectCall(2);
				} catch (Exception e) {
				}
				break;
			case MSG_CALL_REJECT_VOICE:
				try {
					EMTeleManager.getInstance().rejectCall(1);
				} catch (Exception e) {
				}
				break;
			case MSG_CALL_END_VIDEO:
				EMTeleManager.getInstance().endCall(2);
				break;
			case MSG_CALL_END_VOICE:
				EMTeleManager.getInstance().endCall(1);
				break;
			}
			super.handleMessage(msg);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundPool != null)
			soundPool.release();

		if (ringtone != null && ringtone.isPlaying())
			ringtone.stop();
		// Puts back the audio mode and microphone state that the helpers below change;
		// audioManager must be non-null, so onCreate has to have run.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
	}

	/**
	 * 等待接听音效 播放MAKE CALL的声音
	 * 
	 */
	protected int playMakeCallSounds() {

		// Switches to ringtone mode on the earpiece and loops the outgoing sound (loop -1) at
		// volume 0.3 on each side, priority 1, normal rate. It returns the SoundPool stream id for
		// stopping it later, or -1 if anything throws, for example when soundPool is still null.
		try {
			// 最大音量
			float audioMaxVolumn = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			// 当前音量
			audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(false);
			// 播放
			int id = soundPool.play(outgoing, (float) 0.3, (float) 0.3, 1, -1,
					(float) 1);
			return id;
		} catch (Exception e) {
			return -1;
		}
	}

	protected void closeSpeakerOn() {
		try {

			if (audioManager != null) {
				// The voice-call volume is read before the mode switch and written back after it
				// with no flags, so the level stays where it was.
				int curVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				if (audioManager.isSpeakerphoneOn())
					audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						curVolume, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void openSpeakerOn() {
		try {
			// A null audioManager here ends in the catch block, not in a crash.
			if (!audioManager.isSpeakerphoneOn())
				audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void saveCallRecord(int content) {
		// playid is worked out again from userid alone: above 10000 it is m_szUserId, otherwise
		// 1000. This replaces whatever initCallInfo set, so userid 1006 gives 1000 here.
		playid = GloableParams.m_szUserId;
		if(userid <= 10000) {
			playid = 1000;
		}
		EMMessage message;
		if (!isInComingCall) {
			message = EMMessage.createSendMessage(playid,8);
			message.setRecvId(userid);
		} else {
			message = EMMessage.createRecvMessage(8);
			message.setSendId(userid);
		}
		message.setChatType(1);
		CallMessageBody body = null;
		String strcall = getResources().getString(R.string.call_duration);
		String strrefuesd = getResources().getString(R.string.Refused);
		String strberefuesd = getResources().getString(R.string.The_other_party_has_refused_to);
		String stroffline = getResources().getString(R.string.The_other_is_not_online);
		String strbusy = getResources().getString(R.string.The_other_is_on_the_phone);
		String strnoresponse = getResources().getString(R.string.The_other_party_did_not_answer);
		String strnoanswered = getResources().getString(R.string.did_not_answer);
		String strcan = getResources().getString(R.string.Has_been_cancelled);
		// For NORMAL the text is the duration label followed by callDruationText; if that field is
		// still null, the text ends in "null".
		switch (callingState) {
		case NORMAL:
				body = new CallMessageBody(strcall + callDruationText);
			break;
		case REFUESD:
			body = new CallMessageBody(strrefuesd);
			break;
		case BEREFUESD:
			body = new CallMessageBody(strberefuesd);
			break;
		case OFFLINE:
			body = new CallMessageBody(stroffline);
			break;
		case BUSY:
			body = new CallMessageBody(strbusy);
			break;
		case NORESPONSE:
			body = new CallMessageBody(strnoresponse);
			break;
		case UNANSWERED:
			body = new CallMessageBody(strnoanswered);
			break;
		default:
			body = new CallMessageBody(strcan);
			break;
		}
			
		// A content of 1 titles the record as a video call; any other value titles it as a voice
		// call.
		if(content == 1)
			body.setTitle("[视频电话]");
		else
			body.setTitle("[语音电话]");
		// callmode 0 leaves the record unread, and any other value marks it read.
		if(callmode == 0)
			message.isRead = false;
		else
			message.isRead = true;

		message.addBody(body);
		// Stores the record through EMTeleManager, keyed by the peer id.
		EMTeleManager.getInstance().saveMessage(message,userid,false);
	}
}
