/*
 * Base activity for live-stream screens that turns stream commands into calls on the EMLiveManager
 * singleton and handles call audio. initLive reads the publish id, watch id and room name from the
 * launching Intent. postHanderMessage updates the mode, link and publish-id fields, then queues a
 * message that MyHandler maps to a publish, watch or end call. saveCallRecord builds a call-record
 * message whose text depends on callingState. onCreate resets the global media counters, and
 * onDestroy releases sounds and restores normal audio mode.
 */
package com.valvira.panqq.chat;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valvira.panqq.chat.entity.CallMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.widget.FlippingLoadingDialog;
import com.valvira.pubqq.R;

import java.lang.ref.WeakReference;

/**
 * 直播页面的基类
 * 
 */
public class BaseLiveActivity extends Activity {
	/** 加载对话框 */
	protected FlippingLoadingDialog mLoadingDialog;

	protected boolean isInComingCall = true;
	protected Ringtone ringtone;
	protected SoundPool soundPool;
	/**
	 * Sound ID played by playMakeCallSounds. It must be loaded into soundPool first; with a null
	 * soundPool the call throws and that method returns -1.
	 */
	protected int outgoing;
	protected AudioManager audioManager;
	/** 呼叫时长 */
	protected String callDruationText;

	protected String username;
	protected long calltime;
	
	/**
	 * Starts true but initLive sets it to false. saveCallRecord uses it to decide which side sent
	 * the record.
	 */
	protected boolean isInPublish = true;
	protected int nLiveMode = 0;
	protected int nLiveLink = 0;
	/**
	 * Both ids default to 0 here. initLive replaces them with the Intent extras, which default to
	 * 1001 and 10000.
	 */
	protected int mPublishId = 0;
	protected int mWatchId = 0;
	/**
	 * Replaced only by a non-empty "RommName" extra.
	 */
	protected String mRommName = "调试";
	protected long mWatchTime = 0;
	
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
	 * saveCallRecord maps this state to the record text. CANCED, and any state without its own
	 * case, gets the cancelled text.
	 */
	protected CallingState callingState = CallingState.CANCED;
	
	/**
	 * 从Intent中读取直播参数
	 */
	protected void initLive() {
		mPublishId = getIntent().getIntExtra("Publishid",1001);
		mWatchId = getIntent().getIntExtra("Watchid",10000);
		String szRomm = getIntent().getStringExtra("RommName");
		if(!TextUtils.isEmpty(szRomm)) {
			mRommName = szRomm;
		}
		isInPublish = false;
		// Publish ids below 1005 return here, so setCallId is skipped and mWatchTime stays 0. For
		// example, the default id 1001 takes this path.
		if(mPublishId < 1005) {
			return;
		}
		
		getIntent().getIntExtra("destid",10000);
		getIntent().getIntExtra("message",2);
		
		// nLiveMode is still 0 at this point unless a subclass changed it earlier.
		EMLiveManager.getInstance().setCallId(mPublishId, mWatchId, nLiveMode);
		mWatchTime = System.currentTimeMillis();
	}
	protected void postHanderMessage(int type, int cli_id) {
		// Types 1 and 2 clear the publish id, while types 5 and 6 set it to cli_id. The server
		// variants (2 and 6) set the link to 1. Any other type leaves the fields unchanged but is
		// still queued. For example, (6, 42) gives link 1 and publish id 42, and MyHandler then
		// calls askServerLiveWatch(42, 0).
		switch(type) {
		case 1:
			nLiveMode = 0;
			nLiveLink = 0;
			mPublishId = 0;
			break;
		case 2:
			nLiveMode = 0;
			nLiveLink = 1;
			mPublishId = 0;
			break;
		case 5:
			nLiveMode = 0;
			nLiveLink = 0;
			mPublishId = cli_id;
			break;
		case 6:
			nLiveMode = 0;
			nLiveLink = 1;
			mPublishId = cli_id;
			break;
		}
		// The message is handled later on the looper of the thread that created the activity, not
		// inside this call.
		Message msg = stHandler.obtainMessage();
		msg.what = type;
		msg.arg1 = cli_id;
		stHandler.sendMessage(msg);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// These shared counters restart each time an activity of this kind is created.
		GloableParams.n_MediaSendCount = 0;
	    GloableParams.n_MediaRecvCount = 0;
	    GloableParams.n_AudioSendCount = 0;
	    GloableParams.n_AudioRecvCount = 0;
	}

	public  FlippingLoadingDialog getLoadingDialog(String msg)  
    {  
        // Creates the dialog once. Later calls return the same dialog and ignore msg.
        if(mLoadingDialog == null)  
        {  
            mLoadingDialog = new FlippingLoadingDialog(this, msg);  
        }  
        
        return mLoadingDialog;  
    }
	/**
	 * 结束直播
	 */
	protected static final int MSG_LIVE_PUBLISH_END = 10;
	protected static final int MSG_LIVE_PUBLISH_LOCAL = 1;
	protected static final int MSG_LIVE_PUBLISH_SERVER = 2;
	protected static final int MSG_LIVE_PUBLISH_WEB = 3;
	protected static final int MSG_LIVE_PUBLISH_OTHER = 4;

	/**
	 * 观看直播
	 */
	protected static final int MSG_LIVE_WATCH_LOCAL = 5;
	protected static final int MSG_LIVE_WATCH_SERVER = 6;
	protected static final int MSG_LIVE_WATCH_WEB = 7;
	protected static final int MSG_LIVE_WATCH_OTHER = 8;
	
	/**
	 * 离开直播
	 */
	protected static final int MSG_LIVE_WATCH_LEAVE = 9;

	/**
	 * 切换摄像头
	 */
	protected static final int MSG_LIVE_SWITCH_CAMERA = 12;

	/** 释放handler */
	protected static final int MSG_LIVE_RLEASE_HANDLER = 11;

	protected Handler stHandler = new MyHandler(this);

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<BaseLiveActivity> activityRef;

		public MyHandler(BaseLiveActivity activity) {
			activityRef = new WeakReference<BaseLiveActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseLiveActivity activity = activityRef.get();
			int id = msg.arg1;
			// Codes 3, 4, 7, 8, 11 and 12 have no case here, so they only reach the base handler.
			switch (msg.what) {
			case MSG_LIVE_PUBLISH_LOCAL:
				EMLiveManager.getInstance().makeLocalLivePublish(id,0);
				break;
			case MSG_LIVE_PUBLISH_SERVER:
				EMLiveManager.getInstance().makeServerLiveUpload(id,0);
				break;
			
			case MSG_LIVE_WATCH_LOCAL:
				EMLiveManager.getInstance().joinLocalLiveWatch(id,0);
				break;
			case MSG_LIVE_WATCH_SERVER:
				EMLiveManager.getInstance().askServerLiveWatch(id,0);
				break;
				
			case MSG_LIVE_WATCH_LEAVE:
				EMLiveManager.getInstance().endWatch(2);
				break;
			case MSG_LIVE_PUBLISH_END:
				EMLiveManager.getInstance().endPublish(2);
				break;
			}
			super.handleMessage(msg);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// audioManager is set in onCreate, so the audio calls below rely on onCreate having run.
		if (soundPool != null)
			soundPool.release();

		if (ringtone != null && ringtone.isPlaying())
			ringtone.stop();
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
	}

	/**
	 * 等待接听音效 播放MAKE CALL的声音
	 * 
	 */
	protected int playMakeCallSounds() {

		// Plays at 0.3 volume on both channels with priority 1. A loop count of -1 repeats the
		// sound until it is stopped. Returns the stream ID, or -1 on any exception.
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
				// The voice-call volume is read before the mode change and written back
				// afterwards. Flag 0 means no volume UI is shown.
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
		// Switches to speakerphone and communication mode. Exceptions are only printed.
		try {
			if (!audioManager.isSpeakerphoneOn())
				audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void saveCallRecord(int content) {
		
		// When publishing, the record is a sent message from mPublishId to mWatchId. Otherwise it
		// is a received message whose sender is mWatchId.
		int user = mWatchId;
		int id = mPublishId;
		if(isInPublish) {
			user = mPublishId;
			id = mWatchId;
		}
		
		EMMessage message;
		if (isInPublish) {
			message = EMMessage.createSendMessage(user,8);
			message.setRecvId(id);
		} else {
			message = EMMessage.createRecvMessage(8);
			message.setSendId(user);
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
		switch (callingState) {
		case NORMAL:
				// Only a normal call includes a duration: the duration label followed by
				// callDruationText.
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
			
		// Content 1 gives the video-call title. Any other value gives the voice-call title.
		if(content == 1)
			body.setTitle("[视频电话]");
		else
			body.setTitle("[语音电话]");

		message.addBody(body);
	}
	protected void sendCustomMessage(final byte[] Param,int nLen) {
		// A null array, or one shorter than nLen, is ignored, so the manager never gets a length
		// larger than the array.
		if(Param == null)
			return;
		if(Param.length < nLen)
			return;
		EMLiveManager.getInstance().sendCustomMessage(Param,nLen);
	}
}
