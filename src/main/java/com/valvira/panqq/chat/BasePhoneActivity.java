/*
 * Base screen for voice and video calls, which subclasses extend. initPhone loads the call message
 * named by the launching intent, decides the call direction and the local id (playid), and
 * registers both with EMPhoneManager. The handler turns numeric message codes into answer, reject
 * and end calls on EMPhoneManager. Audio helpers switch ringtone, speaker and communication modes,
 * and onDestroy returns the device to normal mode. saveCallRecord stores a type 8 message whose
 * text comes from callingState, so subclasses must set callingState and callDruationText before
 * calling it.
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
import java.util.Iterator;

public class BasePhoneActivity extends BaseActivity {
    /**
     * True until initPhone finds an outgoing message, and it stays true if initPhone returns
     * early.
     */
    protected boolean isInComingCall = true;

    /**
     * Starts as CANCED, so saveCallRecord writes the cancelled text unless a subclass moves the
     * state on.
     */
    protected CallingState callingState = CallingState.CANCED;
    protected String msgid;
    protected int chattype = 1;
    protected String callDruationText;
    protected String destname;
    /**
     * 0 makes saveCallRecord store the record as unread, and any other value stores it as read.
     */
    protected int callmode = 0;
    protected long calltime;
    protected Ringtone ringtone;
    // 播放管理器
    protected AudioManager audioManager;
    protected SoundPool soundPool;
    /**
     * Sound ID that playMakeCallSounds passes to soundPool.play.
     */
    protected int outgoing;
    protected int destid;
    /**
     * Local side's id, used as the sender of call records and passed to EMPhoneManager.setCallId.
     */
    protected int playid;
    /**
     * Codes for stHandler; odd codes 3, 5 and 7 are video and even codes 4, 6 and 8 are voice.
     */
    protected static final int MSG_CALL_MAKE_VIDEO = 1;
    protected static final int MSG_CALL_MAKE_VOICE = 2;
    protected static final int MSG_CALL_ANSWER_VIDEO = 3;
    protected static final int MSG_CALL_ANSWER_VOICE = 4;
    protected static final int MSG_CALL_REJECT_VIDEO = 5;
    protected static final int MSG_CALL_REJECT_VOICE = 6;
    protected static final int MSG_CALL_END_VIDEO = 7;
    protected static final int MSG_CALL_END_VOICE = 8;
    protected static final int MSG_CALL_RLEASE_HANDLER = 9;
    protected static final int MSG_CALL_SWITCH_CAMERA = 10;

    protected void initPhone() {
        // Defaults are 10004 for the peer id and 2 for the message type when the intent lacks
        // them.
        int destid = getIntent().getIntExtra("destid", 10004);
        int msgType = getIntent().getIntExtra("message", 2);
        EMMessage callMsg = EMChatManager.getInstance().getMessage(destid, 2, msgType);
        // With no stored call message, nothing is registered with EMPhoneManager and the fields
        // keep their defaults.
        if (callMsg == null)
            return;
        calltime = callMsg.getMsgTime();

        // direct == 1 marks a received message, so the call is incoming; any other value means we
        // placed it.
        if (callMsg.direct == 1) {
            isInComingCall = true;
        } else {
            isInComingCall = false;
        }

        this.destid = destid;

        EMConversation emConversation = EMChatManager.getInstance().getConversation(destid, 2);

        // An existing conversation already knows its playid, so the lookup below runs only for new
        // peers.
        if (emConversation != null) {
            destname = emConversation.getDestName();
            playid = emConversation.playid;

        } else {
            // For ids up to 10000 the local id defaults to 1000. For ids above 1004 the nearby
            // list is scanned, so destid 2000 with an entry of sendId 2000 and recvId 1500 gives
            // playid 1500, while destid 1003 keeps 1000.
            if (destid <= 10000) {
                playid = 1000;
                if (destid > 1004 && GloableParams.NearPeoples != null && GloableParams.NearPeoples.size() > 0) {
                    Iterator<NearPeople> iterator = GloableParams.NearPeoples.iterator();
                    while (iterator.hasNext()) {
                        NearPeople nearPeople = iterator.next();
                        if (destid == nearPeople.getSendId()) {
                            playid = nearPeople.getRecvId();
                            break;
                        }
                    }
                }
            } else// 普通聊天使用
            {
                playid = GloableParams.m_szUserId;
            }
        }
        // Direction is set before the call ids, and both come from the values resolved above.
        EMPhoneManager.getInstance().setIncomingCall(isInComingCall);
        EMPhoneManager.getInstance().setCallId(destid, playid, calltime);
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a closed
     * screen alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BasePhoneActivity> activityRef;

        public MyHandler(BasePhoneActivity activity) {
            activityRef = new WeakReference<BasePhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BasePhoneActivity activity = activityRef.get();
            switch (msg.what) {
                case MSG_CALL_MAKE_VIDEO:
                    break;

                case MSG_CALL_MAKE_VOICE:
                    break;
                case MSG_CALL_ANSWER_VIDEO:
                    // EMPhoneManager methods take 2 for video and 1 for voice throughout this
                    // switch.
                    EMPhoneManager.getInstance().answerCall(2);
                    break;

                case MSG_CALL_ANSWER_VOICE:
                    EMPhoneManager.getInstance().answerCall(1);
                    break;
                case MSG_CALL_REJECT_VIDEO:
                    EMPhoneManager.getInstance().rejectCall(2);
                    break;
                case MSG_CALL_REJECT_VOICE:
                    EMPhoneManager.getInstance().rejectCall(1);
                    break;
                case MSG_CALL_END_VIDEO:
                    EMPhoneManager.getInstance().endCall(2);
                    break;
                case MSG_CALL_END_VOICE:
                    EMPhoneManager.getInstance().endCall(1);
                    break;
                case MSG_CALL_RLEASE_HANDLER:

                    break;
                case MSG_CALL_SWITCH_CAMERA:

                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created when the activity object is built, so it is usable before onCreate.
     */
    protected Handler stHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, because onDestroy and the audio helpers use audioManager.
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

        // Clears the global media and audio send/receive counters each time a call screen is
        // created.
        GloableParams.n_MediaSendCount = 0;
        GloableParams.n_MediaRecvCount = 0;
        GloableParams.n_AudioSendCount = 0;
        GloableParams.n_AudioRecvCount = 0;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases sound and ringtone before restoring the normal audio mode and unmuting the
        // microphone, so a finished call leaves no call routing behind.
        if (soundPool != null)
            soundPool.release();
        if (ringtone != null && ringtone.isPlaying())
            ringtone.stop();

        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
    }

    /**
     * 播放拨打电话的声音文件
     */
    protected int playMakeCallSounds() {
        try {
            // 最大音量
            float audioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            // 当前音量
            float volumnCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            // Ringtone mode with the speaker off sends the dialing tone to the earpiece.
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(false);
            // Loop -1 repeats the tone until stopped, at 0.3 volume per channel and rate 1.
            // Returns the stream ID, or -1 if any step throws.
            return soundPool.play(outgoing, 0.3f, 0.3f, 1, -1, 1f);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 开启扬声器通话
     */
    protected void openSpeakerOn() {
        try {
            if (!audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(true);
            // Communication mode is set after the speaker switch, whether or not the speaker was
            // already on.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭扬声器
     */
    protected void closeSpeakerOn() {
        try {
            if (audioManager != null) {
                // Reads the voice call volume first and writes it back after the mode change, so
                // turning off the speaker keeps the user's level; flag 0 shows no volume UI.
                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                if (audioManager.isSpeakerphoneOn())
                    audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, curVolume, 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建通话聊天记录
     */
    protected void saveCallRecord(int callType) {
        // playid is recomputed here without the nearby-people lookup that initPhone uses: 1000 for
        // peers up to 10000, else the current user id.
        playid = GloableParams.m_szUserId;
        if (destid <= 10000)
            playid = 1000;

        // 发送通话记录消息内容
        EMMessage message;
        // Outgoing calls make a sent message from playid to destid, and incoming calls make a
        // received message whose sender is destid.
        if (!isInComingCall) {
            message = EMMessage.createSendMessage(playid, 8);
            message.setRecvId(destid);
        } else {
            message = EMMessage.createRecvMessage(8);
            message.setSendId(destid);
        }
        message.setChatType(1);
        CallMessageBody txtBody;
        String call = getResources().getString(R.string.call_duration);
        String refused = getResources().getString(R.string.Refused);
        String otherRefused = getResources().getString(R.string.The_other_party_has_refused_to);
        String offLine = getResources().getString(R.string.The_other_is_not_online);
        String busy = getResources().getString(R.string.The_other_is_on_the_phone);
        String noResponse = getResources().getString(R.string.The_other_party_did_not_answer);
        String noanswered = getResources().getString(R.string.did_not_answer);
        String cased = getResources().getString(R.string.Has_been_cancelled);
        switch (callingState) {
            case NORMAL:
                // Only a normal call shows a duration, for example the call_duration text followed
                // by callDruationText.
                txtBody = new CallMessageBody(call + callDruationText);
                break;
            case REFUESD:
                txtBody = new CallMessageBody(refused);
                break;
            case BEREFUESD:
                txtBody = new CallMessageBody(otherRefused);
                break;
            case OFFLINE:
                txtBody = new CallMessageBody(offLine);
                break;
            case BUSY:
                txtBody = new CallMessageBody(busy);
                break;
            case NORESPONSE:
                txtBody = new CallMessageBody(noResponse);
                break;
            case UNANSWERED:
                txtBody = new CallMessageBody(noanswered);
                break;
            case CANCED:
                txtBody = new CallMessageBody(cased);
                break;
            default:
                txtBody = new CallMessageBody(cased);
                break;
        }

        // callType 1 gives the video title, and any other value gives the voice title.
        String title = callType == 1 ? "[视频电话]" : "[语音电话]";
        txtBody.setTitle(title);
        if (callmode == 0)
            message.isRead = false;
        else
            message.isRead = true;
        message.addBody(txtBody);
        // Saves under the peer's id, with false as the third argument.
        EMTeleManager.getInstance().saveMessage(message, destid, false);
    }

    /**
     * Outcomes of a call, each mapped to one text resource in saveCallRecord.
     */
    public enum CallingState {
        CANCED, NORMAL, REFUESD, BEREFUESD, UNANSWERED, OFFLINE, NORESPONSE, BUSY
    }
}
