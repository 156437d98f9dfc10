/*
 * Base screen for a group voice or video meeting that subclasses extend. It reads the group from
 * the launching intent, splits the group's members into an on-screen roster padded with
 * placeholder slots and an off-screen list, and pages that roster through a ViewPager with dot
 * indicators. It switches the device audio between ringtone, speaker and earpiece modes and writes
 * a call-record message into the group conversation when a call ends. Meeting commands are posted
 * as Message objects to a handler that forwards them to EMMeetingManager.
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvira.panqq.chat.entity.CallMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExViewPagerAdapter;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.EMGroupManager;
import com.valvira.panqq.widget.FlippingLoadingDialog;
import com.valvira.pubqq.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseMeetingActivity extends Activity {

	protected int groupId;
	protected String groupName;
	protected int groupType;
	/**
	 * 0 gives 9 roster slots in initGroupData and 1 gives 16; it is also passed to
	 * EMMeetingManager in initMeeting.
	 */
	protected int meetingMode = 0;
	protected int mPlayId = 0;

	protected String callDruationText;
	protected String username;
	protected long calltime;
	protected FlippingLoadingDialog mLoadingDialog;

	/**
	 * Members not on the roster; filled by initGroupData, then moved to and from onLineLists.
	 */
	protected List<Member> offLineLists;
	/**
	 * Roster shown in the grid pages: real members followed by placeholder members with userId 0.
	 */
	protected List<Member> onLineLists;
	protected AudioManager audioManager;

	/**
	 * Must run after onCreate, since it reads the intent; missing extras fall back to group 10002
	 * and type 1, and groupName may then be null.
	 */
	protected void initMeeting() {
		groupId = getIntent().getIntExtra("Chat_ID", 10002);
		groupType = getIntent().getIntExtra("Chat_Type", 1);
		groupName = getIntent().getStringExtra("Chat_Name");
		mPlayId = GloableParams.m_szUserId;
		EMMeetingManager.getInstance().setMeetingId(groupId, groupType,
				meetingMode);
	}

	/**
	 * Needs soundPool and outgoing to be set beforehand; any exception, including a null
	 * soundPool, yields -1 instead of a stream id.
	 */
	protected int playMakeCallSounds() {
		try {
			audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			audioManager.getStreamVolume(AudioManager.STREAM_RING);
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(false);

			// Loop count -1 repeats the outgoing tone until the returned stream is stopped, at 0.3
			// volume on both channels and normal rate.
			int id = soundPool.play(outgoing, (float) 0.3, (float) 0.3, 1, -1,
					1);
			return id;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Records the call as a type 8 message from this user to the group, adding it to the group
	 * conversation, which is created if absent.
	 */
	protected void saveCallRecord(int callType) {
		EMMessage message = EMMessage.createSendMessage(mPlayId, 8);
		message.setRecvId(groupId);
		message.setChatType(groupType);

		String st1 = getResources().getString(R.string.call_duration);
		String st10 = getResources().getString(R.string.Refused);
		String st11 = getResources().getString(
				R.string.The_other_party_has_refused_to);
		String st12 = getResources().getString(
				R.string.The_other_is_not_online);
		String st13 = getResources().getString(R.string.The_other_is_on_the_phone);
		String st14 = getResources().getString(
				R.string.The_other_party_did_not_answer);
		String st15 = getResources().getString(R.string.did_not_answer);
		String st16 = getResources().getString(R.string.Has_been_cancelled);
		CallMessageBody txtBody;
		// CANCED, the initial value of callingState, has no case and takes the default "cancelled"
		// text.
		switch (callingState) {
		case NORMAL:
			txtBody = new CallMessageBody(st1 + callDruationText);
			break;
		case REFUESD:
			txtBody = new CallMessageBody(st10);
			break;
		case BEREFUESD:
			txtBody = new CallMessageBody(st11);
			break;
		case OFFLINE:
			txtBody = new CallMessageBody(st12);
			break;
		case BUSY:
			txtBody = new CallMessageBody(st13);
			break;
		case NORESPONSE:
			txtBody = new CallMessageBody(st14);
			break;
		case UNANSWERED:
			txtBody = new CallMessageBody(st15);
			break;
		default:
			txtBody = new CallMessageBody(st16);
			break;
		}
		// callType 1 is titled as a video call; every other value is titled as a voice call.
		txtBody.setTitle(callType == 1 ? "[视频电话]" : "[语音电话]");
		message.addBody(txtBody);
		EMChatManager.getInstance().getornewConversation(groupId, groupType).addMessage(message);
	}

	protected SoundPool soundPool;
	protected int outgoing;
	protected Ringtone ringtone;

	/**
	 * Switches routing to the earpiece in communication mode, keeping the voice-call volume the
	 * user had.
	 */
	protected void closeSpeakerOn() {

		try {
			if (audioManager != null) {
				// The volume is read before setMode so it can be written back after the mode
				// change; flag 0 shows no volume UI.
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

	/**
	 * Unlike closeSpeakerOn there is no null check; any exception, including a null audioManager,
	 * is only printed.
	 */
	protected void openSpeakerOn() {
		try {
			if (!audioManager.isSpeakerphoneOn())
				audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// Resets the shared media and audio send/receive counters so each meeting screen starts
		// counting from zero.
		GloableParams.n_MediaSendCount = 0;
		GloableParams.n_MediaRecvCount = 0;
		GloableParams.n_AudioSendCount = 0;
		GloableParams.n_AudioRecvCount = 0;
	}

	/**
	 * Requires onLineLists, viewPager and ivGroup to be set first; for example 9 roster entries
	 * with mPageSize 16 give one page, 17 give two.
	 */
	protected void initPageData() {
		totalPage = (int) Math.ceil(onLineLists.size() * 1.0 / mPageSize);
		viewPagerList = new ArrayList<View>();
		GridView gv = null;
		for (int i = 0; i < totalPage; i++) {
			gv = initGridView(i);
			viewPagerList.add(gv);

		}
		ExViewPagerAdapter mAdapter = new ExViewPagerAdapter(viewPagerList);
		viewPager.setAdapter(mAdapter);
		ivPoints = new ImageView[totalPage];
		for (int i = 0; i < totalPage; i++) {

			ivPoints[i] = new ImageView(this);

			// Only the first dot starts highlighted, matching the ViewPager's initial page 0.
			if (i == 0) {

				ivPoints[i].setImageResource(R.drawable.page_now);

			} else {

				ivPoints[i].setImageResource(R.drawable.page);

			}
			ivPoints[i].setPadding(8, 8, 8, 8);

			ivGroup.addView(ivPoints[i]);

		}
		// On each page change every dot is reset, so exactly the selected page's dot shows
		// page_now.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < totalPage; i++) {

					if (i == position) {

						ivPoints[i].setImageResource(R.drawable.page_now);

					} else {

						ivPoints[i].setImageResource(R.drawable.page);

					}
				}
			}
		});
	}

	protected int totalPage;
	protected ImageView[] ivPoints;
	protected ViewPager viewPager;
	protected List<View> viewPagerList;
	protected LinearLayout ivGroup;
	protected int mPageSize = 16;

	/**
	 * Builds the grid for one page of onLineLists; this base version returns null.
	 */
	protected GridView initGridView(int page) {
		return null;
	}

	protected void initGroupData() {

		List<Member> listData = EMGroupManager.getInstance()
				.getGroupMembers(groupId, groupType);
		offLineLists = new ArrayList<Member>();
		onLineLists = new ArrayList<Member>();
		int iSize = listData.size();
		int index = 0;
		// Number of members placed on the roster: at most 4, otherwise one fewer than the group
		// size, never below 0.
		if (iSize > 4) {
			index = 4;
		} else {
			index = iSize - 1;
		}
		if (index < 0) {
			index = 0;
		}

		// For example 10 members give index 4, so members 0 to 3 go on the roster and 4 to 9 go
		// off; 3 members give index 2, so two on and one off.
		for (int i = 0; i < index; i++) {
			Member mMember = listData.get(i);
			onLineLists.add(mMember);
		}

		for (int j = 0; j < listData.size() - index; j++) {
			Member mMember = listData.get(j + index);
			offLineLists.add(mMember);
		}

		int count = 9;
		if (meetingMode == 1) {
			count = 16;
		}

		// Pads the roster with placeholders up to 9 slots (16 in mode 1), counting only the real
		// members placed: 4 real plus 5 placeholders give 9.
		while (index < count) {
			Member mMember = new Member();
			mMember.userId = 0;
			mMember.nickname = "nickname";
			mMember.imageid = 0;
			onLineLists.add(mMember);
			index++;
		}
	}

	/**
	 * List.remove drops the first equal entry; the member is appended to the roster even if it was
	 * not in offLineLists.
	 */
	protected void addPlayerFromMembers(Member member) {
		offLineLists.remove(member);
		onLineLists.add(member);
		refresh();
	}

	protected void deleteMemberFromPlayers(Member member) {
		onLineLists.remove(member);
		offLineLists.add(member);
		refresh();
	}

	/**
	 * No-op here; called after every roster change so views can be refreshed.
	 */
	protected void refresh() {

	}

	/**
	 * Created once; later calls return the existing dialog and ignore their message argument.
	 */
	public FlippingLoadingDialog getLoadingDialog(String message) {
		if (mLoadingDialog == null)
			mLoadingDialog = new FlippingLoadingDialog(this, message);
		return mLoadingDialog;
	}

	protected boolean isOpenCamera = false;
	protected boolean isOpenSpeaker = false;
	protected long mWatchTime = 0;
	protected CallingState callingState = CallingState.CANCED;

	public enum CallingState {

		CANCED, NORMAL, REFUESD, BEREFUESD, UNANSWERED, OFFLINE, NORESPONSE, BUSY
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundPool != null)
			soundPool.release();
		// The ringtone is stopped only if it is still playing, and the audio mode and microphone
		// are reset so other apps get normal audio back.
		if (ringtone != null && ringtone.isPlaying())
			ringtone.stop();

		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);

	}

	protected static final int MSG_MEETING_JOINROOM = 1;
	protected static final int MSG_MEETING_STARTSEND_VIDEO = 2;
	protected static final int MSG_MEETING_STARTSEND_VOICE = 3;
	protected static final int MSG_MEETING_STOPSEND_VIDEO = 4;
	protected static final int MSG_MEETING_STOPSEND_VOICE = 5;
	protected static final int MSG_MEETING_EXITROOM = 6;
	protected static final int MSG_MEETING_CREATEROOM = 7;
	protected static final int MSG_MEETING_CANCELROOM = 8;
	protected static final int MSG_MEETING_CLOSEROOM = 9;
	protected static final int MSG_MEETING_COMMITROOM = 10;
	protected static final int MSG_MEETING_RLEASE_HANDLER = 11;
	protected static final int MSG_MEETING_SWITCH_CAMERA = 12;
	protected static final int MSG_MEETING_CALLUPROOM = 15;
	protected static final int MSG_MEETING_LEAVEROOM = 16;

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread constructing
	 * the activity.
	 */
	protected Handler stHandler = new MyHandler(this);

	/**
	 * arg1 carries the caller's type; arg2 is 1 for a join, 3 for a join with the speaker open,
	 * and 0 for every other message.
	 */
	protected void postHanderMessage(int msgId, int type) {
		int openSpeaker = 0;
		switch (msgId) {
		case MSG_MEETING_JOINROOM:
			openSpeaker = 1;
			if (isOpenSpeaker)
				openSpeaker = 3;
			break;
		default:
			break;
		}
		Message message = stHandler.obtainMessage();
		message.what = msgId;
		message.arg1 = type;
		message.arg2 = openSpeaker;
		stHandler.sendMessage(message);
	}

	/**
	 * Holds the activity only through a WeakReference, so messages still queued do not keep the
	 * finished activity reachable.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<BaseMeetingActivity> activityRef;

		public MyHandler(BaseMeetingActivity activity) {
			super();
			activityRef = new WeakReference<BaseMeetingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseMeetingActivity activity = activityRef.get();
			int type = msg.arg1;
			int opent = msg.arg2;
			// Only join, start or stop of video or voice, and exit are forwarded; every other code
			// falls through to the default Handler behaviour.
			switch (msg.what) {
			case MSG_MEETING_JOINROOM:
				// The join uses arg1 as the room type; the speaker flag in arg2 is not passed on.
				EMMeetingManager.getInstance().userJoinRoom(type, 0);
				break;
			case MSG_MEETING_STARTSEND_VIDEO:
				EMMeetingManager.getInstance().changeVideoListen(opent);
				break;
			case MSG_MEETING_STARTSEND_VOICE:
				EMMeetingManager.getInstance().changeAudioListen(opent);
				break;
			case MSG_MEETING_STOPSEND_VIDEO:
				EMMeetingManager.getInstance().changeVideoListen(opent);
				break;
			case MSG_MEETING_STOPSEND_VOICE:
				EMMeetingManager.getInstance().changeAudioListen(opent);
				break;
			case MSG_MEETING_EXITROOM:
				// Start and stop share one call per media type above, with arg2 as the argument;
				// exit always passes 2.
				EMMeetingManager.getInstance().exitGroupMeeting(2);
				break;
			}
			super.handleMessage(msg);
		}
	}

}
