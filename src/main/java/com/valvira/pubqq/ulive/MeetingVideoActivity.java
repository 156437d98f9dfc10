/*
 * Runs a group video meeting screen. onCreate loads the layout, asks for camera and phone-state
 * permissions, sets meetingMode to 2, then in order wires the views, starts the meeting, loads
 * group data, fills the caption and avatar grid, builds the paged member thumbnails, and registers
 * click and room-state listeners. Room events reach the screen only through roomStateTextView, and
 * each callback moves its update onto the UI thread. The start button builds the camera preview on
 * first use and starts capture. Exit and back post code 6 and finish, and onDestroy sends 6 again
 * and releases the preview.
 */
package com.valvira.pubqq.ulive;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvira.panqq.chat.BaseMeetingActivity;
import com.valvira.panqq.chat.EMMediaCallHelper;
import com.valvira.panqq.chat.EMMeetingManager;
import com.valvira.panqq.chat.entity.EMRoomStateChangeListener;
import com.valvira.panqq.chat.utils.CameraHelper;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.PermissionChecker;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.EMGroupManager;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.widget.ExpandGridView;
import com.valvira.pubqq.R;
import com.valvira.pubqq.ulive.adpter.MeetThumbGridAdapter;

import java.util.List;

/**
 * @说明: 视频会议
 */
public class MeetingVideoActivity extends BaseMeetingActivity implements View.OnClickListener {
	private EMMediaCallHelper callHelper;
	private TextView cap_groupid;
	private TextView cap_groupname;
	private CheckBox check_camera;
	private CheckBox check_speaker;
	private Button exitBtn;

	/**
	 * Stays null until showMembersHead runs from initView; refresh dereferences it without a
	 * check, so refresh must not be reached before initView.
	 */
	private HeadGridAdapter headadapter;

	private ExpandGridView headview;

	private SurfaceHolder surFaceHolder;

	/**
	 * Stays null until initSurface, which runs only on the first press of the start button.
	 */
	private SurfaceView surFaceView = null;

	private Button startBtn;
	private TextView tv_groupid;

	private TextView tv_groupname;

	private TextView txt_title;

	/**
	 * Created in initSurface and cleared in onDestroy; onClick uses whether it is null to tell if
	 * the preview surface has already been set up.
	 */
	private CameraHelper cameraHelper;
	private TextView roomStateTextView;

	/**
	 * 初始化页面
	 */
	private void initPageView() {
		// viewPager, ivGroup and onLineLists are inherited fields, and mPageSize is set before
		// initPageData runs; initGridView passes the same page size and a page index to each
		// page's MeetThumbGridAdapter.
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ivGroup = (LinearLayout) findViewById(R.id.points);
		// 获取当前分组所有组员
		onLineLists = EMGroupManager.getInstance().getGroupMembers(groupId, groupType);
		mPageSize = 9;
		initPageData();
	}

	/**
	 * 显示成员头像
	 */
	private void showMembersHead(List<Member> Members) {
		headadapter = new HeadGridAdapter(this, Members);
		headview.setAdapter(headadapter);
	}

	/**
	 * Turns meeting events into status text. Any call state not listed in the switch leaves the
	 * text unchanged. Values are copied into final locals because the anonymous Runnables can only
	 * capture final variables.
	 */
	void addRoomStateListener() {
		EMMeetingManager.getInstance().addRoomStateChangeListener(new EMRoomStateChangeListener() {

			@Override
			public void onCallStateChanged(CallState callState, CallError error) {
				switch (callState) {
					case CONNECTING:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								roomStateTextView.setText("正在加入");
							}
						});
						break;
					case CONNECTED:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								roomStateTextView.setText("成功加入");
							}
						});
						break;
					case DISMISSED:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								roomStateTextView.setText("已经解散");
							}
						});

						break;
					case ONSPEAK:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								roomStateTextView.setText("正在发言");
							}
						});
						break;
					case DISCONNNECTED:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								roomStateTextView.setText("网络掉线");
							}
						});
						break;
				}
			}

			@Override
			public void onError(int error, String errorMsg) {
				final String string = errorMsg;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						roomStateTextView.setText(string);
					}
				});
			}

			@Override
			public void onOtherExitRoom(int userId, String userName) {
				// For a user named A with id 1002 this builds "A(1002)离开了"; onOtherJoinRoom and
				// the onUser* callbacks below format the same way.
				final String string = userName + "(" + userId + ")" + "离开了";
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						roomStateTextView.setText(string);
					}
				});
			}

			@Override
			public void onOtherJoinRoom(int userId, String userName) {
				final String string = userName + "(" + userId + ")" + "进入了";
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						roomStateTextView.setText(string);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				// Ignores progress and status and shows the global send and receive counters as
				// they stand when the Runnable runs on the UI thread, not when the event arrived.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String string = "发送" + GloableParams.n_MediaSendCount + " 接收" + GloableParams.n_MediaRecvCount;
						roomStateTextView.setText(string);
					}
				});
			}

			@Override
			public void onUserExitRoom(int exitid, String exitName) {
				final String string = exitName + "(" + exitid + ")" + "离开了";
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						roomStateTextView.setText(string);
					}
				});
			}

			@Override
			public void onUserJoinRoom(int joinid, String joinName) {
				final String string = joinName + "(" + joinid + ")" + "进入了";
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						roomStateTextView.setText(string);
					}
				});
			}
		});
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

	@Override
	protected GridView initGridView(int pageId) {
		// Each page is its own GridView with its own adapter, and clicks on its items do nothing.
		GridView gridView = (GridView) View.inflate(this, R.layout.live_gridview_video, null);
		gridView.setAdapter(new MeetThumbGridAdapter(this, onLineLists, pageId, mPageSize));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			}

		});
		return gridView;
	}

	/**
	 * Called lazily from onClick. The holder callback calls cameraHelper.startCapture on
	 * surfaceChanged, and cameraHelper is only assigned near the end of this method.
	 */
	protected void initSurface() {

		// 初始化用于预览的操作对象，就是surfaceview
		surFaceView = (SurfaceView) findViewById(R.id.local_surface);
		// 预览视频在最上层
		surFaceView.setZOrderMediaOverlay(true);
		// Both z-order calls keep the local preview drawn above the rest of the window's views.
		surFaceView.setZOrderOnTop(true);
		surFaceHolder = surFaceView.getHolder();
		surFaceHolder.addCallback(new localCallback());
		// 创建类型
		surFaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 网络视频传输类
		callHelper = EMMediaCallHelper.getInstance();

		// 初始化用于预览的控件
		callHelper.setSurfaceView(mPlayId, surFaceView);
		// 初始化摄像头预览模式
		cameraHelper = new CameraHelper(callHelper, surFaceHolder);

		// 先隐藏
		surFaceView.setVisibility(View.INVISIBLE);
	}

	/**
	 * offLineLists comes from the base class, so initGroupData must run before this, as it does in
	 * onCreate.
	 */
	protected void initView() {
		// 设置标题
		setCaption();
		// 显示参会人头像
		showMembersHead(offLineLists);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.btn_start_talk) {
			postHanderMessage(1, 10000);
			// On repeat presses the running capture is stopped before it restarts. On the first
			// press initSurface creates cameraHelper, so it is non-null when the next two lines
			// use it.
			if (cameraHelper != null) {
				cameraHelper.stopCapture();
			} else {
				initSurface();
			}
			cameraHelper.setStartFlag(true);
			cameraHelper.startCapture();
		} else if (i == R.id.btn_exit_talk) {
			postHanderMessage(6, 10000);
			try {
				// Blocks the UI thread for 200 ms between posting code 6 and finishing, and an
				// interruption is silently ignored.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			Utils.finish(this);
		} else if (i == R.id.img_back) {
			postHanderMessage(6, 10000);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			Utils.finish(this);
		} else if (i == R.id.check_camera) {
			// Only records the checkbox state in the inherited isOpenCamera and isOpenSpeaker
			// flags; nothing here acts on them directly.
			isOpenCamera = ((CheckBox) v).isChecked();
		} else if (i == R.id.check_speaker) {
			isOpenSpeaker = ((CheckBox) v).isChecked();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_activity_meetingvideo);
		// 权限检查，放在会议之前
		String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE };

		PermissionChecker permissionChecker = new PermissionChecker(this);
		permissionChecker.checkPermissions(this, permissions, new PermissionChecker.PermissionCheckCallback() {

			@Override
			public void onRequest() {
				try {
					// Sleeps three seconds on the thread that invokes onRequest. The three grant
					// callbacks are empty, so none of the setup below reacts to the grant result.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGranted() {
			}

			@Override
			public void onGrantFail() {
			}

			@Override
			public void onGrantSuccess() {
			}

		});

		// Set before initMeeting, which is inherited and presumably reads it.
		meetingMode = 2;

		// 初始化控制控件
		initControl();
		// 初始化会议
		initMeeting();
		// 初始化数据
		initGroupData();
		// 初始化view
		initView();
		// 初始化参加人的显示信息
		initPageView();
		// 注册监听
		setListener();
		// 添加状态监听
		addRoomStateListener();
	}

	@Override
	protected void onDestroy() {
		// Sends the same code 6 that the exit and back buttons post. Any exception while releasing
		// the preview is swallowed, so super.onDestroy still runs.
		stHandler.sendEmptyMessage(6);
		try {
			if (callHelper != null) {
				callHelper.setSurfaceView(10000, null);
			}
			if (cameraHelper != null) {
				cameraHelper.stopCapture();
			}
			cameraHelper = null;

		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public void refresh() {
		headadapter.notifyDataSetChanged();
	}

	/**
	 * 界面标题显示
	 */
	protected void setCaption() {
		// Appending an empty string converts the numeric groupId to text.
		tv_groupid.setText(groupId + "");
		tv_groupname.setText(groupName);

		// groupType selects the title and field captions. Type 2 and the default share the plain
		// title but use different captions, and unknown types fall back to group wording.
		switch (groupType) {
			case 5:// 部门
				// 主题
				txt_title.setText("部门视频会议");
				cap_groupid.setText("部门ID");
				cap_groupname.setText("部门名称");
				break;
			case 8:// 班
				// 主题
				txt_title.setText("班视频会议");
				cap_groupid.setText("班ID");
				cap_groupname.setText("班名称");
				break;
			case 6:// 会议室
				// 主题
				txt_title.setText("会议室视频会议");
				cap_groupid.setText("会议ID");
				cap_groupname.setText("会议名称");
				break;
			case 9:// 俱乐部
				// 主题
				txt_title.setText("俱乐部视频会议");
				cap_groupid.setText("俱乐部ID");
				cap_groupname.setText("俱乐部名");
				break;
			case 11:// 地域
				// 主题
				txt_title.setText("地域视频会议");
				cap_groupid.setText("地域ID");
				cap_groupname.setText("地域名称");
				break;
			case 7:// 群
				// 主题
				txt_title.setText("群视频会议");
				cap_groupid.setText("群ID");
				cap_groupname.setText("群名称");
				break;
			case 2:// 分类
				// 主题
				txt_title.setText("视频会议");
				cap_groupid.setText("分类ID");
				cap_groupname.setText("分类名称");
				break;
			default:
				// 主题
				txt_title.setText("视频会议");
				cap_groupid.setText("群ID");
				cap_groupname.setText("群名称");
				break;
		}
	}

	/**
	 * 注册监听
	 */
	protected void setListener() {
		// Both boxes start unchecked. The isOpen* flags only change when the user clicks a box.
		check_camera.setChecked(false);
		check_speaker.setChecked(false);
		exitBtn.setOnClickListener(this);
		startBtn.setOnClickListener(this);
		check_camera.setOnClickListener(this);
		check_speaker.setOnClickListener(this);
	}

	/**
	 * 显示成员头像
	 */
	private class HeadGridAdapter extends BaseAdapter {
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
			// Inflates a row only when no recycled view is supplied, then looks up both children
			// on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_meethead_gridview, null);
			}
			ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			TextView usernameTextView = (TextView) convertView.findViewById(R.id.tv_username);

			final Member item = Members.get(position);
			String username = item.getName();
			int numberId = item.getUserId();
			int imageYesId = item.getHeadImg();

			// Only ids above 1000 get a name, an avatar from ImagesUtils.images, and a tap
			// handler; all other members show empty_photo.
			if (numberId > 1000) {
				// Clamps the avatar index: -85 becomes 85 % 80 = 5, and 120 becomes 40. Values
				// from 0 through 80 are used as they are.
				if (imageYesId < 0 || imageYesId > 80) {
					imageYesId = Math.abs(imageYesId) % 80;
				}
				// 获取头像url地址
				item.getHeadUrl();
				usernameTextView.setText(username);
				avatar.setImageResource(ImagesUtils.images[imageYesId]);
				avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the tapped member to the inherited addPlayerFromMembers.
						addPlayerFromMembers(item);

					}
				});
			} else {
				avatar.setImageResource(R.drawable.empty_photo);
			}
			return convertView;
		}
	}

	/**
	 * Restarts capture on every surfaceChanged, including the first one after the surface becomes
	 * ready; creation and destruction are ignored.
	 */
	class localCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			cameraHelper.startCapture();
		}

		@Override
		public void surfaceCreated(SurfaceHolder arg0) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {

		}

	}
}
