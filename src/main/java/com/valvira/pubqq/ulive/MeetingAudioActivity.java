/*
 * Runs the audio group meeting screen. onCreate looks up the views, runs the meeting and group
 * setup, fills the captions and a head grid from offLineLists, builds paged grids of online
 * members, and then registers a room listener. Each member's head index picks an image from
 * ImagesUtils.images, and tapping a head passes that member to addPlayerFromMembers. Room
 * callbacks go through runOnUiThread before they write to roomStateTextView. Button clicks post
 * handler messages with 10000 as the second argument, and the exit button and onDestroy both send
 * message 6.
 */
package com.valvira.pubqq.ulive;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.chat.BaseMeetingActivity;
import com.valvira.panqq.chat.EMMeetingManager;
import com.valvira.panqq.chat.entity.EMRoomStateChangeListener;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.EMGroupManager;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.widget.ExpandGridView;
import com.valvira.pubqq.R;
import com.valvira.pubqq.ulive.adpter.MeetHeadGridAdapter;

import java.util.List;

/**
 * Handles clicks on its own buttons and check boxes; onClick chooses the action by view id.
 */
public class MeetingAudioActivity extends BaseMeetingActivity implements View.OnClickListener {

	private TextView txt_title, cap_groupname, tv_groupname, cap_groupid, tv_groupid;
	private ExpandGridView headview;
	private CheckBox check_camera, check_speaker;
	private Button exitBtn, startBtn;
	private RelativeLayout re_groupname;

	private HeadGridAdapter headadapter;
	private TextView roomStateTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_activity_meetingaudio);
		
		// This is set before any init step runs, so the setup that follows later in onCreate sees
		// mode 1.
		meetingMode = 1;

		// initControl must run before initView, setListener and the room listener, since they all
		// use the view fields it fills; a view left null would throw at its first setText or
		// setOnClickListener.
		initControl();
		initMeeting();
		initGroupData();
		initView();
		initPageView();
		setListener();

		// Registered last, after roomStateTextView is bound, because the join and leave callbacks
		// write to it.
		addRoomStateListener();
	}
	
	private void initPageView(){
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ivGroup = (LinearLayout) findViewById(R.id.points);
		// Set before initPageData; initGridView hands this same list to every page's
		// MeetHeadGridAdapter.
		onLineLists = EMGroupManager.getInstance().getGroupMembers(groupId, groupType);
		// Each page holds 16 members; mPageSize goes to every MeetHeadGridAdapter together with
		// its page index.
		mPageSize = 16;
		initPageData();
	}

	@Override
	protected void onDestroy() {
		// Sends message 6 on stHandler before the base teardown, the same code the exit button
		// posts.
		stHandler.sendEmptyMessage(6);
		super.onDestroy();
	}

	/**
	 * Builds a new adapter on each call; refresh notifies whichever adapter is current, so later
	 * changes must be made to the list passed here.
	 */
	private void showMembersHead(List<Member> meettingsHeads) {
		headadapter = new HeadGridAdapter(this, meettingsHeads);
		headview.setAdapter(headadapter);
	}

	/**
	 * 决定Grid中视图的内容，同时设置点击监听事件
	 */

	private class HeadGridAdapter extends BaseAdapter {
		/**
		 * Held by reference rather than copied, so notifyDataSetChanged shows changes made to the
		 * caller's list.
		 */
		private List<Member> Members;
		Context context;

		public HeadGridAdapter(Context context, List<Member> Members) {
			this.Members = Members;
			this.context = context;
			
		}

		@Override
		public int getCount() {

			return Members.size();
		}

		@Override
		public Object getItem(int position) {

			return Members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override

		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the recycled view when the grid supplies one, and inflates the item layout
			// otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_meethead_gridview, null);
			}

			ImageView headimage = (ImageView) convertView.findViewById(R.id.iv_avatar);
			TextView username = (TextView) convertView.findViewById(R.id.tv_username);

			final Member user = Members.get(position);
			String jid = user.getName();
			int userid = user.getUserId();
			int imgindex = user.getHeadImg();
			int photoindex = 0;

			// User ids up to 1000 get only the placeholder image; this branch sets no name and
			// attaches no click listener.
			if (userid <= 1000) {
				headimage.setImageResource(R.drawable.empty_photo);

			} else {
				// Indexes 0 to 80 are used as they are, and larger ones wrap with % 80. For
				// example, head index 85 gives 85 % 80 = 5, so ImagesUtils.images[5] is shown.
				if (imgindex >= 0 && imgindex <= 80)
					photoindex = imgindex;
				else
					photoindex = imgindex % 80;
				user.getHeadUrl();
				username.setText(jid);
				headimage.setImageResource(ImagesUtils.images[photoindex]);
				headimage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The final local captures this row's member, so a tap acts on the member
						// that was bound when the view was built.
						addPlayerFromMembers(user);

					}
				});
			}

			return convertView;

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		cap_groupname = (TextView) findViewById(R.id.cap_groupname);
		tv_groupname = (TextView) findViewById(R.id.txt_groupname);
		cap_groupid = (TextView) findViewById(R.id.cap_groupid);
		tv_groupid = (TextView) findViewById(R.id.txt_groupid);
		headview = (ExpandGridView) findViewById(R.id.headview);
		check_camera = (CheckBox) findViewById(R.id.check_camera);
		check_speaker = (CheckBox) findViewById(R.id.check_speaker);
		exitBtn = (Button) findViewById(R.id.btn_exit_talk);
		startBtn = (Button) findViewById(R.id.btn_start_talk);
		roomStateTextView = (TextView) findViewById(R.id.tv_room_state);
	}

	protected void initView() {
		setCaption();
		showMembersHead(offLineLists);
	}

	/**
	 * 根据会议类型，来初始化各种标题、按钮等无差项。
	 */
	protected void setCaption() {
		// Concatenating with "" turns groupId into its text form before setText.
		tv_groupid.setText(groupId + "");
		tv_groupname.setText(groupName);

		// Only the title and the two captions depend on groupType. For example, type 6 gives the
		// meeting room labels, and any type not listed falls through to the generic group labels.
		switch (groupType) {
		case 11:
			txt_title.setText("地域语音群聊");
			cap_groupid.setText("地域ID");
			cap_groupname.setText("地域名称");
			break;
		case 2:
			txt_title.setText("语音群聊");
			cap_groupid.setText("分类ID");
			cap_groupname.setText("分类名称");
			break;
		case 6:
			txt_title.setText("会议室语音群聊");
			cap_groupid.setText("会议ID");
			cap_groupname.setText("会议名称");
			break;
		case 5:
			txt_title.setText("部门语音群聊");
			cap_groupid.setText("部门ID");
			cap_groupname.setText("部门名称");
			break;
		case 8:
			txt_title.setText("班语音群聊");
			cap_groupid.setText("班ID");
			cap_groupname.setText("班名称");
			break;
		case 9:
			txt_title.setText("俱乐部语音群聊");
			cap_groupid.setText("俱乐部ID");
			cap_groupname.setText("俱乐部名");
			break;
		default: // 未知群
			txt_title.setText("语音群聊");
			cap_groupid.setText("群ID");
			cap_groupname.setText("群名称");
			break;
		}
	}

	/**
	 * 设置监听事件。
	 */
	protected void setListener() {
		// Both boxes start unchecked. isOpenCamera and isOpenSpeaker change only when a box is
		// clicked, because setChecked does not fire onClick.
		check_camera.setChecked(false);
		check_speaker.setChecked(false);

		exitBtn.setOnClickListener(this);
		startBtn.setOnClickListener(this);
		check_camera.setOnClickListener(this);
		check_speaker.setOnClickListener(this);
	}

	@Override
	protected GridView initGridView(final int index) {
		// Each page gets its own GridView and adapter. The adapter receives the shared
		// onLineLists, this page index and mPageSize, for example index 1 with size 16.
		GridView gv = (GridView) View.inflate(this, R.layout.live_gridview_audio, null);
		
		MeetHeadGridAdapter adapter = new MeetHeadGridAdapter(this, onLineLists, index, mPageSize);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		return gv;
	}
	
	/**
	 * 注册房间状态监听，显示成员进入、离开的提示。
	 */
	void addRoomStateListener(){
		// An anonymous listener is added to the meeting manager singleton; every callback that
		// updates the screen posts its work through runOnUiThread.
		EMMeetingManager.getInstance().addRoomStateChangeListener(new EMRoomStateChangeListener(){

			@Override
			public void onCallStateChanged(CallState state, CallError error) {				
			}

			@Override
			public void onError(int error, String errorMsg) {
				runOnUiThread(new Runnable() {
					public void run() {
						
					}
				});
			}

			@Override
			public void onOtherExitRoom(final int memberID, final String userName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Shows text such as name(42)离开了; each new event replaces the previous
						// message instead of adding to it.
						String message = userName + "("+memberID+")"+"离开了";
						roomStateTextView.setText(message);
					}
				});
			}

			@Override
			public void onOtherJoinRoom(final int memberID, final String userName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						String message = userName + "("+memberID+")"+"进入了";
						roomStateTextView.setText(message);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int sendfps =  GloableParams.n_MediaSendCount ;
						int recfps  =  GloableParams.n_MediaRecvCount ;
					}
				});
			}

			@Override
			public void onUserCustomCome(int msgID, byte[] pData, int datalen) {
			}

			@Override
			public void onUserExitRoom(final int memberID, final String userName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String message = userName + "("+memberID+")"+"离开了";
						roomStateTextView.setText(message);
					}
				});
			}

			@Override
			public void onUserJoinRoom(final int memberID, final String userName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String message = userName + "("+memberID+")"+"进入了";
						roomStateTextView.setText(message);
					}
				});
			}

			@Override
			public void onUserTextCome(int memberID, String strText) {
			}

		});

	}

	@Override
	public void refresh() {
		// Needs initView to have created headadapter during onCreate; an earlier call would find
		// it null.
		headadapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Picks the action by the clicked view's id; an id not listed here does nothing.
		switch (v.getId()) {
		case R.id.img_back:
			postHanderMessage(6, 10000);

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			Utils.finish(MeetingAudioActivity.this);
			break;
		case R.id.btn_start_talk:	// 开始对讲
			// Posts message 1 with the same 10000 argument the exit path uses.
			postHanderMessage(1, 10000);
			break;
		case R.id.btn_exit_talk:	// 退出对讲
			// Posts message 6, pauses 200 ms, then finishes the activity through Utils.finish;
			// onDestroy later sends message 6 once more.
			postHanderMessage(6, 10000);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			Utils.finish(MeetingAudioActivity.this);
			
			break;
		case R.id.check_camera:
			// Copies the box's new checked state into isOpenCamera; isChecked already shows the
			// toggled value when onClick runs.
			isOpenCamera = ((CheckBox) v).isChecked();
			break;
		case R.id.check_speaker:
			isOpenSpeaker = ((CheckBox) v).isChecked();
			break;
		}
	}

}
