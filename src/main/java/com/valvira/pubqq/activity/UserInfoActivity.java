/*
 * Shows another user's profile, passed in as Intent extras, and offers actions on it: chat, friend
 * request, blacklist, report vote, and opening the detail or admin screens. onCreate binds the
 * views, then initView hides the action buttons when the shown id is the logged-in user's own,
 * then initData reads the extras into fields and fills the views, and last the click handlers are
 * wired. onClick either starts another screen directly or opens a dialog whose callback runs
 * addFriend, addUserToBlacklist or MarkUser. The two network actions need a stored server address,
 * show a loading dialog, and report the server's reply as a toast on the main thread.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.markClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.edit.AddFriendDialog;
import com.valvira.panqq.edit.MarkUserDialog;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.main.EMContactManager;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.EMChatActivity;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private int nUserId = 10100;
	private String strUserName = "情已停机";
	private int image = 10;
	private long userHead = 0;
	/**
	 * Not read from the Intent; it only seeds myinfo in onClick, and every branch that starts a
	 * screen replaces it first.
	 */
	private String strNickName = "赵八方";
	private int iSex = 1;
	private String Sex = "男";
	private int iAge = 20;
	private int iAddress = 10;
	private String strAddress = "";


	// 控件
	private TextView txt_title;
	private TextView txt_userid;
	private TextView txt_username;
	private TextView txt_sex;
	private TextView txt_age;
	private TextView txt_address;
	private ImageView img_back, img_right, img_photo;
	private TextView txt_right;
	private LinearLayout lay_right;
	private Button btn_satrtchat, btn_addfriend, btn_toblack, btn_jubao,
			btn_setsight, btn_setguard, btn_detail, btn_admin;

	/**
	 * Request codes matched against requestCode in onActivityResult.
	 */
	public static final int REQUEST_CODE_ADD_TO_CONTACT = 226;
	public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 225;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// initControl must come first because initView, initData and setListener all dereference
		// the view fields it assigns.
		initControl();
		initView();
		initData();
		setListener();
	}

	public void back(View v) {
		Utils.finish(this);
	}

	/**
	 * 初始化控件
	 */
	protected void initControl() {
		// 根据名称获取组件ID
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);

		txt_userid = (TextView) findViewById(R.id.tv_user_userid);
		txt_username = (TextView) findViewById(R.id.tv_user_username);
		img_photo = (ImageView) findViewById(R.id.iv_user_image);
		txt_sex = (TextView) findViewById(R.id.tv_user_sex);
		txt_age = (TextView) findViewById(R.id.tv_user_age);
		txt_address = (TextView) findViewById(R.id.tv_user_address);
		btn_satrtchat = (Button) findViewById(R.id.btn_startchat);
		btn_addfriend = (Button) findViewById(R.id.btn_addfriend);
		btn_toblack = (Button) findViewById(R.id.btn_toblack);
		btn_jubao = (Button) findViewById(R.id.btn_jubao);
		btn_detail = (Button) findViewById(R.id.btn_detail);
		btn_admin = (Button) findViewById(R.id.btn_admin);

		lay_right = (LinearLayout) findViewById(R.id.layout_right);
		txt_right = (TextView) findViewById(R.id.tv_right);

	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// 从上一界面得到数据

		nUserId = getIntent().getIntExtra("Info_UserId", 10010);
		strUserName = getIntent().getStringExtra("Info_UserName");
		iAge = getIntent().getIntExtra("Info_Age", 20);
		iAddress = getIntent().getIntExtra("Info_Address", 10);
		strAddress = getIntent().getStringExtra("Info_strAddress");
		image = getIntent().getIntExtra("Info_Image", 23);
		Sex = getIntent().getStringExtra("Info_Sex");

		txt_userid.setText(nUserId + "");
		txt_username.setText(strUserName);

		// Maps the image extra onto an index into ImagesUtils.images: a negative value is negated,
		// and a value above 80 is reduced modulo 80, so 203 becomes 43 and -7 becomes 7, while 80
		// itself is kept.
		if (image < 0) {
			image = -image;
		}
		if (image > 80) {
			int iindex = image % 80;
			image = iindex;
		}
		img_photo.setImageResource(ImagesUtils.images[image]);
		if (iSex == 2) {
			txt_sex.setText("女");
		} else {
			txt_sex.setText("男");
		}
		txt_sex.setText(Sex);
		txt_age.setText(iAge + "");

		// A positive address code is turned into text by AddressUtils, so 10 shows getAddress(10);
		// zero or a negative code falls back to the free-text Info_strAddress extra.
		if (iAddress > 0)
			txt_address.setText(AddressUtils.getAddress(iAddress));
		else
			txt_address.setText(strAddress);
	}

	/**
	 * 查看自己的资料时隐藏操作按钮
	 */
	protected void initView() {
		// initView runs before initData, so it reads the user id from the Intent itself instead of
		// relying on the field.
		nUserId = getIntent().getIntExtra("Info_UserId", 10010);
		// On one's own profile, chat, add-friend, blacklist and report are hidden; the detail and
		// admin buttons stay visible.
		if (nUserId == GloableParams.m_szUserId) {
			txt_right.setText("我的故事");
			btn_satrtchat.setVisibility(View.GONE);
			btn_addfriend.setVisibility(View.GONE);
			btn_toblack.setVisibility(View.GONE);
			btn_jubao.setVisibility(View.GONE);
		}
		FriendUtils.getFriendList(nUserId);
	}

	/**
	 * 设置监听
	 */
	protected void setListener() {
		img_back.setOnClickListener(this);
		lay_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btn_satrtchat.setOnClickListener(this);
		btn_addfriend.setOnClickListener(this);
		btn_toblack.setOnClickListener(this);
		btn_jubao.setOnClickListener(this);
		btn_detail.setOnClickListener(this);
		btn_admin.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_TO_CONTACT:
				String username = data.getStringExtra("edittext");
				break;
			case REQUEST_CODE_ADD_TO_BLACKLIST:
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// myinfo and keyname carry the one extra that differs per target screen; the detail and
		// admin branches both set them to Sex under Info_Sex.
		String myinfo = strNickName;
		String keyname = "Chat_Name";

		int id = v.getId();
		if (id == R.id.img_back) {
			Utils.finish(this);
		} else if (id == R.id.btn_startchat) {
			intent = new Intent(UserInfoActivity.this, EMChatActivity.class);
			intent.putExtra("Chat_ID", nUserId);
			intent.putExtra("Chat_Type", 2);
			myinfo = strUserName;
			keyname = "Chat_Name";
			intent.putExtra(keyname, myinfo);
			startActivity(intent);
			// Returning here skips the shared extras block below, so the chat screen gets only
			// Chat_ID, Chat_Type 2 and Chat_Name.
			return;
		} else if (id == R.id.btn_addfriend) {
			// The request starts from the viewed user's id, name and normalized image index; the
			// AskInfo the dialog passes to onSelect is the one sent by addFriend.
			AskInfo asktemp = new AskInfo(nUserId, strUserName, image);
			AddFriendDialog dialog = new AddFriendDialog(UserInfoActivity.this,
					asktemp, new AddFriendDialog.OnSetListener() {
						@Override
						public void onSelect(AskInfo res) {
							addFriend(res);
						}
					});
			dialog.show();
		} else if (id == R.id.btn_toblack) {
			String st1 = "移入到黑名单？";
			String st2 = "你确定要将该成员移入到黑名单吗？";
			MyAlertDialog myDialog = new MyAlertDialog(UserInfoActivity.this,
					st1, st2, new MyAlertDialog.OnSetListener() {
						@Override
						public void onSelect(int ires) {
							// The callback runs for whatever int the dialog passes, and the
							// numeric id is turned into text because addUserToBlacklist takes a
							// user name string.
							addUserToBlacklist(nUserId + "");
						}
					});
			myDialog.show();
		} else if (id == R.id.btn_jubao) {
			MarkUserDialog dialog2 = new MarkUserDialog(UserInfoActivity.this,
					nUserId, strUserName, new MarkUserDialog.OnSetListener() {
						@Override
						public void onSelect(int mark) {
							// Only this single-argument callback acts; the two-argument variant
							// below is left empty.
							MarkUser(mark);
						}

						@Override
						public void onSelect(int count, int total) {
						}
					});
			dialog2.show();
		} else if (id == R.id.btn_detail) {
			intent = new Intent(UserInfoActivity.this,
					UserDetailInfoActivity.class);
			myinfo = Sex;
			keyname = "Info_Sex";
		} else if (id == R.id.btn_admin) {
			intent = new Intent(UserInfoActivity.this,
					UserSuperInfoActivity.class);
			myinfo = Sex;
			keyname = "Info_Sex";
		}
		// Only the detail and admin branches leave intent set, so both screens receive the same
		// profile extras plus Info_Sex.
		if (intent != null) {
			intent.putExtra("Info_UserId", nUserId);
			intent.putExtra("Info_UserName", strUserName);
			intent.putExtra("Info_Age", iAge);
			intent.putExtra("Info_Address", iAddress);
			intent.putExtra("Info_Image", image);
			intent.putExtra(keyname, myinfo);
			startActivity(intent);
		}
	}

	/**
	 * 申请添加好友
	 */
	public void addFriend(AskInfo info) {
		int destid = info.destid;
		int myid = GloableParams.m_szUserId;
		FriendUtils.getFriendList(destid);
		// Without a stored server address the request stops with a toast before the loading dialog
		// is shown, so there is nothing to dismiss.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在发送请求...").show();

		AskClient.AskAddFriend(info, new askCallBack() {

			@Override
			public void onSuccess(int statuscode, final String message) {
				getLoadingDialog("正在发送请求...").dismiss();
				// The toast is posted through runOnUiThread so it appears on the main thread
				// whichever thread delivers the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showLongToast(UserInfoActivity.this, message);
					}
				});

			}

			@Override
			public void onFailure(int statuscode, final String Message) {
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showLongToast(UserInfoActivity.this, Message);
					}
				});
			}
		});
	}

	/**
	 * 举报（投票）
	 */
	private void MarkUser(int mark) {
		FriendUtils.getFriendList(nUserId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在投票中...").show();
		// Like addFriend, voting is refused with a toast when no server address is stored, and the
		// loading dialog is shown only once that check passes.
		markClient.putMarkVote(2, nUserId, mark, new getCallBack() {
			@Override
			public void onSuccess(int code, byte[] data) {
				// The reply carries today's vote count at byte offset 4 and the daily maximum at
				// offset 8, each read as a single byte; with count 3 and max 20 the toast says 17
				// votes remain, while with count 20 and max 20 it shows the over-limit message
				// instead.
				final int iVoteCount = data[4];
				final int iMaxVote = data[8];
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Here the loading dialog is dismissed inside the posted Runnable together
						// with the toast, on both the success and the failure path.
						getLoadingDialog("正在投票中...").dismiss();
						String strText = "投票成功。\n你今天已经投票" + iVoteCount + "次，";
						if (iVoteCount < iMaxVote) {
							strText += "\n还可以投票" + (iMaxVote - iVoteCount) + "次\n";
						} else {
							strText += "\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n";
						}
						Utils.showLongToast(UserInfoActivity.this, strText);
					}
				});
			}

			@Override
			public void onFailure(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在投票中...").dismiss();
						Utils.showLongToast(UserInfoActivity.this, message);
					}
				});
			}
		});
	}

	private void addUserToBlacklist(String userName) {
		try {
			// The success toast appears only when this call returns normally; any exception it
			// throws is caught, its stack trace printed, and the failure toast shown instead.
			EMContactManager.getInstance().addUserToBlackList(userName, true);
			Toast.makeText(getApplicationContext(), "移入黑名单成功",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "移入黑名单失败",
					Toast.LENGTH_SHORT).show();
		}
	}

}
