/*
 * Runs a group media room: it reads the group from the launching intent, registers it with
 * EMMediaManager, and keeps two lists. One is players, a grid of 9 slots (16 when mediaMode is 1)
 * padded with userId-0 placeholders; the other is members, the rest of the group. Once a join
 * message is posted, a Timer fetches the server join list every five seconds and rebuilds or
 * updates both lists on the UI thread, then calls the onUpdateMember hook. Room actions go through
 * a Handler to EMMediaManager, and the audio helpers move the AudioManager between ringtone,
 * in-call and normal modes.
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

import com.valvira.panqq.ContactRecord;
import com.valvira.panqq.client.getGroupIPPort;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.EMGroupManager;
import com.valvira.panqq.widget.FlippingLoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseMediaActivity extends Activity {

	protected int groupId;
	protected String groupName;
	protected int groupType;
	/**
	 * Set from GloableParams.m_szUserId in initMedia.
	 */
	protected int mPlayId = 0;
	/**
	 * upTime and upCount are written by the poll on every tick that reaches the UI step; upCount 0
	 * selects the full rebuild.
	 */
	protected long upTime = 0;
	protected int upCount = 0;

	/**
	 * A value of 1 gives 16 grid slots and any other value gives 9; it is also passed to
	 * setMediaId.
	 */
	protected int mediaMode = 0;
	protected boolean isOpenCamera = false;
	protected boolean isOpenSpeaker = false;
	protected long mWatchTime = 0;

	protected List<Member> members;
	protected List<Member> players;
	protected AudioManager audioManager;

	protected String username;
	protected long calltime;
	protected FlippingLoadingDialog mLoadingDialog;

	/**
	 * The one Timer that carries the poll task; onDestroy cancels it, and a cancelled
	 * java.util.Timer throws IllegalStateException on any later schedule call.
	 */
	final Timer timer = new Timer();

	/**
	 * The first run comes 50 ms after scheduling, then one every 5000 ms. The fetch runs on the
	 * timer's background thread, and list changes are posted with runOnUiThread, so players and
	 * members are only touched on the UI thread. A tick with an empty server IP returns before the
	 * UI step and leaves upCount unchanged.
	 */
	private void openUpTimerTask() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
					return;
				}
				// Replaces the shared join list with the fresh result before the posted UI step
				// reads it.
				DefineMedia.MediaJoinList = new getGroupIPPort(groupType,
						groupId).fetchIpList();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The first tick rebuilds both lists; later ticks keep the current players
						// and only recompute members. upCount grows even when resetGroupData
						// returned early on a null or empty list, so a second full rebuild does
						// not follow.
						if (upCount == 0)
							resetGroupData();
						else
							updataGroupData();
						upCount++;
						upTime = new Date().getTime();
						onUpdateMember();
					}
				});
			}
		}, 50, 5 * 1000);
	}

	/**
	 * Splits the locally known group: up to four go to players, the rest to members, then
	 * placeholders pad players. With 3 members, index is 2, players gets items 0 and 1, members
	 * gets item 2, and 7 placeholders bring players to 9. With 10 members, 4 become players, 6
	 * become members and 5 placeholders are added. An empty list gives -1, clamped to 0.
	 */
	protected void initGroupData() {

		List<Member> listData = EMGroupManager.getInstance()
				.getGroupMembers(groupId, groupType);
		members = new ArrayList<Member>();
		players = new ArrayList<Member>();
		int iSize = listData.size();
		int index = 0;
		if (iSize > 4) {
			index = 4;
		} else {
			// With four or fewer, the last one stays in members, so a single-member group starts
			// with no real player.
			index = iSize - 1;
		}
		if (index < 0) {
			index = 0;
		}

		for (int i = 0; i < index; i++) {
			Member mMember = listData.get(i);
			players.add(mMember);
		}

		for (int j = index; j < listData.size(); j++) {
			Member mMember = listData.get(j);
			members.add(mMember);
		}

		int count = 9;
		if (mediaMode == 1) {
			count = 16;
		}

		// Placeholders carry userId 0, which addPlayerFromMembers looks for as a free slot and
		// deleteMemberFromPlayers puts back.
		while (index < count) {
			Member mMember = new Member();
			mMember.userId = 0;
			mMember.nickname = "nickname";
			mMember.imageid = 0;
			players.add(mMember);
			index++;
		}
	}

	/**
	 * Chat_ID defaults to 10002 and Chat_Type to 1 when the intent lacks them. mediaMode must
	 * already be set here, since this is the only place it reaches setMediaId.
	 */
	protected void initMedia() {
		groupId = getIntent().getIntExtra("Chat_ID", 10002);
		groupType = getIntent().getIntExtra("Chat_Type", 1);
		groupName = getIntent().getStringExtra("Chat_Name");
		mPlayId = GloableParams.m_szUserId;

		EMMediaManager.getInstance().setMediaId(groupId, groupType, mediaMode);

	}

	/**
	 * Switches to ringtone mode with the speakerphone off, then loops the outgoing sound without
	 * end (loop -1) at volume 0.3 on both channels. Returns the stream id for stopping it, or -1
	 * if any step throws, including when soundPool or audioManager is still null.
	 */
	protected int playMakeCallSounds() {
		try {
			audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			audioManager.getStreamVolume(AudioManager.STREAM_RING);
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(false);

			int id = soundPool.play(outgoing, (float) 0.3, (float) 0.3, 1, -1,
					1);
			return id;
		} catch (Exception e) {
			return -1;
		}
	}

	protected SoundPool soundPool;
	protected int outgoing;
	protected Ringtone ringtone;

	/**
	 * Reads the voice-call volume before the mode switch and writes it back afterwards, so the
	 * level is the same on both sides of the switch. It does nothing when audioManager is null.
	 */
	protected void closeSpeakerOn() {

		try {
			if (audioManager != null) {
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
	 * No null check here; any exception, including a NullPointerException before onCreate, is
	 * caught and printed.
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
		// The audio helpers and onDestroy all use this manager, so they depend on onCreate having
		// run.
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		GloableParams.n_MediaSendCount = 0;
		GloableParams.n_MediaRecvCount = 0;

		// A null join list means no poll result yet; resetGroupData and updataGroupData both
		// return early on it.
		DefineMedia.MediaJoinList = null;
		DefineMedia.SendMediaList = new ArrayList<>(); // emptied: their readers (meetings, calls, this room) iterate them
		DefineMedia.RecvMediaList = new ArrayList<>();

	}

	/**
	 * Assigns new empty send and receive lists instead of clearing the old ones, so any code still
	 * holding the old references keeps their contents.
	 */
	protected void deleGroupConnect() {
		DefineMedia.MediaJoinList = null;
		DefineMedia.SendMediaList = new ArrayList<>();
		DefineMedia.RecvMediaList = new ArrayList<>();
	}

	/**
	 * Same split and padding as initGroupData, but taken from the server's ContactRecord list,
	 * with userId, nickname and imageid copied into new Member objects. For example, 6 joined
	 * gives 4 players plus 5 placeholders and 2 members. A null or empty list keeps the previous
	 * lists.
	 */
	protected void resetGroupData() {

		if (DefineMedia.MediaJoinList == null)
			return;
		if (DefineMedia.MediaJoinList.size() == 0)
			return;
		members = new ArrayList<Member>();
		players = new ArrayList<Member>();
		int index = 0;
		if (DefineMedia.MediaJoinList.size() > 4) {
			index = 4;
		} else {
			index = DefineMedia.MediaJoinList.size() - 1;
		}
		if (index < 0) {
			index = 0;
		}
		for (int i = 0; i < index; i++) {
			ContactRecord mMember = DefineMedia.MediaJoinList.get(i);
			Member mMember1 = new Member();
			mMember1.userId = mMember.userId;
			mMember1.nickname = mMember.getNickname();
			mMember1.imageid = mMember.imageid;
			players.add(mMember1);
		}
		for (int i = index; i < DefineMedia.MediaJoinList.size(); i++) {
			ContactRecord mMember = DefineMedia.MediaJoinList.get(i);
			Member mMember1 = new Member();
			mMember1.userId = mMember.userId;
			mMember1.nickname = mMember.getNickname();
			mMember1.imageid = mMember.imageid;
			members.add(mMember1);
		}
		int count = 9;
		if (mediaMode == 1) {
			count = 16;
		}

		while (index < count) {
			Member mMember = new Member();
			mMember.userId = 0;
			mMember.nickname = "nickname";
			mMember.imageid = 0;
			players.add(mMember);
			index++;
		}

	}

	/**
	 * Builds members afresh from the whole join list, then drops anyone already in a player slot,
	 * so players stay as they are. Only slots with userId above 10000 count as filled, so
	 * placeholders (0) never match. Example: joined A, B, C with A in slot 0 gives members B and
	 * C. The loop reads the first count slots of players.
	 */
	protected void updataGroupData() {
		if (DefineMedia.MediaJoinList == null)
			return;
		if (DefineMedia.MediaJoinList.size() == 0)
			return;
		List<Member> memberList = new ArrayList<Member>();
		for (int i = 0; i < DefineMedia.MediaJoinList.size(); i++) {
			ContactRecord mMember = DefineMedia.MediaJoinList.get(i);
			Member mMember1 = new Member();
			mMember1.userId = mMember.userId;
			mMember1.nickname = mMember.getNickname();
			mMember1.imageid = mMember.imageid;
			memberList.add(mMember1);
		}
		int count = 9;
		if (mediaMode == 1) {
			count = 16;
		}

		// members already shown as players are left out of the member list
		for (int i = 0; i < count; i++) {
			if (players.get(i).userId > 10000) {
				int UserId = players.get(i).userId;
				for (Member members : memberList) {
					if (members.userId == UserId) {
						// The break right after the remove means the for-each iterator is never
						// advanced after the list changes, so no ConcurrentModificationException
						// occurs.
						memberList.remove(members);
						break;
					}
				}
			}
		}
		members = memberList;
	}

	/**
	 * Fills the first placeholder among the first 16 slots with the member. When no slot is free,
	 * the member is removed from members and put in no slot. refresh runs either way.
	 */
	protected void addPlayerFromMembers(Member member) {
		members.remove(member);
		for (int i = 0; i < 16 && i < players.size(); i++) {
			if (players.get(i).userId == 0) {
				players.set(i, member);
				break;
			}
		}
		refresh();
	}

	/**
	 * Returns the member to members and swaps its slot, matched by userId, for a new placeholder.
	 * The member is appended to members even if no slot matched.
	 */
	protected void deleteMemberFromPlayers(Member member) {
		members.add(member);
		int userId = member.userId;
		for (int i = 0; i < 16 && i < players.size(); i++) {
			if (players.get(i).userId == userId) {
				Member newMember = new Member();
				newMember.userId = 0;
				newMember.nickname = "nickname";
				newMember.imageid = 0;
				players.set(i, newMember);
				break;
			}
		}
		refresh();
	}

	/**
	 * Empty hook; subclasses redraw here after a slot change.
	 */
	protected void refresh() {

	}

	/**
	 * Empty hook, called on the UI thread after each poll tick.
	 */
	protected void onUpdateMember() {

	}

	/**
	 * Created once; later calls return the same dialog and ignore their message argument.
	 */
	public FlippingLoadingDialog getLoadingDialog(String message) {
		if (mLoadingDialog == null)
			mLoadingDialog = new FlippingLoadingDialog(this, message);
		return mLoadingDialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further poll runs; a run already in progress can still post its UI step. The sound
		// pool is then released, the ringtone stopped, and audio put back to normal mode with the
		// microphone unmuted.
		timer.cancel();
		if (soundPool != null)
			soundPool.release();
		if (ringtone != null && ringtone.isPlaying())
			ringtone.stop();

		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);

	}

	/**
	 * MyHandler acts only on codes 1 to 6; other codes reach Handler.handleMessage untouched.
	 */
	protected static final int MSG_MEDIA_JOINROOM = 1;
	protected static final int MSG_MEDIA_STARTSEND_VIDEO = 2;
	protected static final int MSG_MEDIA_STARTSEND_VOICE = 3;
	protected static final int MSG_MEDIA_STOPSEND_VIDEO = 4;
	protected static final int MSG_MEDIA_STOPSEND_VOICE = 5;
	protected static final int MSG_MEDIA_EXITROOM = 6;
	protected static final int MSG_MEDIA_CREATEROOM = 7;
	protected static final int MSG_MEDIA_CANCELROOM = 8;
	protected static final int MSG_MEDIA_CLOSEROOM = 9;
	protected static final int MSG_MEDIA_COMMITROOM = 10;
	protected static final int MSG_MEDIA_RLEASE_HANDLER = 11;
	protected static final int MSG_MEDIA_SWITCH_CAMERA = 12;
	protected static final int MSG_MEDIA_CALLUPROOM = 15;
	protected static final int MSG_MEDIA_LEAVEROOM = 16;

	/**
	 * Created during construction with no Looper argument, so it binds to the constructing
	 * thread's looper, the main thread for an activity.
	 */
	protected Handler stHandler = new MyHandler(this);

	/**
	 * Empty here; subclasses may override it.
	 */
	protected void postHanderMessage(int msgId, int type, int state) {
	}

	/**
	 * arg1 carries type. arg2 is a speaker flag set only for JOINROOM: 1, or 3 when isOpenSpeaker,
	 * and 0 for every other code. JOINROOM also starts polling, so each join call schedules one
	 * more task on the shared timer.
	 */
	protected void postHanderMessage(int msgId, int type) {
		int openSpeaker = 0;
		switch (msgId) {
		case MSG_MEDIA_JOINROOM:
			openSpeaker = 1;
			if (isOpenSpeaker)
				openSpeaker = 3;
			openUpTimerTask();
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
	 * Holds the activity through a WeakReference so queued messages do not keep a destroyed
	 * activity reachable. Each handled code passes type and 0 to EMMediaManager, and arg2 is never
	 * read.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<BaseMediaActivity> activityRef;

		public MyHandler(BaseMediaActivity activity) {
			super();
			activityRef = new WeakReference<BaseMediaActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseMediaActivity activity = activityRef.get();
			int type = msg.arg1;
			switch (msg.what) {
			case MSG_MEDIA_JOINROOM:
				EMMediaManager.getInstance().userJoinRoom(type, 0);
				break;
			case MSG_MEDIA_STARTSEND_VIDEO:
				EMMediaManager.getInstance().startSendVideo(type, 0);
				break;
			case MSG_MEDIA_STARTSEND_VOICE:
				EMMediaManager.getInstance().startSendVoice(type, 0);
				break;
			case MSG_MEDIA_STOPSEND_VIDEO:
				EMMediaManager.getInstance().stopSendVideo(type, 0);
				break;
			case MSG_MEDIA_STOPSEND_VOICE:
				EMMediaManager.getInstance().stopSendVoice(type, 0);
				break;
			case MSG_MEDIA_EXITROOM:
				// Passes a fixed 2 and ignores type.
				EMMediaManager.getInstance().exitGroupRoom(2);
				break;
			}
			super.handleMessage(msg);
		}
	}

}
