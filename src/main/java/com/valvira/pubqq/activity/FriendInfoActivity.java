/*
 * Shows one other user's profile and lets the signed-in user chat with them, delete them, change
 * their nickname, group or rank, set sight and guard options, vote for them, or give them PQ coins
 * or diamonds. onCreate binds the views, fills the fields from the intent, the cached friend list
 * and the local user database, and then asks the server for fresh data. Each server action follows
 * the same pattern. It first checks GloableParams.m_szServerIp and stops, or falls back to local
 * data, when it is empty. Otherwise it shows a loading dialog and calls a client with a callback,
 * which posts its dialog and toast work through runOnUiThread.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.client.EditClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getClient;
import com.valvira.panqq.client.getHeadClient;
import com.valvira.panqq.client.markClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.EditResult;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.edit.AddFriendDialog;
import com.valvira.panqq.edit.EditFriendPowerDialog;
import com.valvira.panqq.edit.EditNicknameDialog;
import com.valvira.panqq.edit.MarkUserDialog;
import com.valvira.panqq.edit.MoneyGiveUserDialog;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.edit.SetupGuardDialog;
import com.valvira.panqq.edit.SetupSightDialog;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.UserNode;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.list.utils.FriendUtil;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.list.utils.UserUtil;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.utils.MoneyUtil;
import com.valvira.panqq.utils.TimeUtil;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.EMChatActivity;

/**
 * Activity that keeps the viewed user's profile in its fields and pushes them into the views
 * through initData and reSetData; the fields start as placeholders and are replaced in initData
 * before the screen shows.
 */
public class FriendInfoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Captured from GloableParams when the activity is constructed, so a later change to the
	 * signed-in id does not reach this screen.
	 */
	private int nOursId = GloableParams.m_szUserId;
	private int nUserId = 10100; // 用户ID
	private String strUserName = "情已停机"; // 用户QQ号码
	private int image = 10; // 用户头像
	private long userHead = 0L; // 用户头像
	private String strNickName = "赵八方"; // 用户昵称
	private int iSex = 1; // 用户性别
	private String Sex = "男"; // 用户性别
	private int iAge = 20; // 用户年龄
	private int iAddress = 10; // 用户地址
	private int iPower = 1; // 用户权限
	private int iIndex = 10; // 用户排名

	/**
	 * Seconds; reSetData multiplies it by 1000 before formatting it.
	 */
	private long addTime = 0L; // 加入时间(秒)

	private ImageView img_back, img_photo, img_right;
	private TextView txt_title, txt_userid, txt_username, txt_nickname, txt_right;
	private TextView txt_sex, txt_age, txt_address, txt_power, txt_index, txt_jointime;
	private RelativeLayout lay_nickname, lay_power, lay_index;
	private Button btn_satrtchat, btn_delfriend, btn_setsight, btn_setguard;
	private Button btn_markuser, btn_givemoney, btn_detail, btn_admin;

	private LinearLayout lay_right;

	//赠送钻石
	private void GiveDiamond(int diamond, int money)
	{
		// The gift target is always the viewed user, nUserId.
		int name = nUserId;
		int nName = GloableParams.m_szUserId;
		FriendUtils.getFriendList(name);

		// No server address means not logged in, so nothing is sent and no dialog is shown.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(FriendInfoActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在赠送中...").show();
		// The diamond argument is the 0-based colour index that the switch below turns into a
		// name.
		markClient.putMoneyDiamond(2, name, diamond, new getCallBack() {
			@Override
			public void onFailure(int type, String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在赠送中...").dismiss();
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
			}

			@Override
			public void onSuccess(int type, byte[] array) {
                    /*
                    byte[4-7]  自己金钱余额
                    byte[8-11] 对方钻石
                     */
				int Monkey1 = MoneyUtil.ByteArrayToInt(array[4], array[5], array[6], array[7]);
				// Each of the four bytes is a Java signed byte, so each prints as a value from
				// -128 to 127, joined with colons.
				String msgKey = array[8] + ":" + array[9] + ":" + array[10] + ":" + array[11];

                    /*
                    50表示四舍五入
                    */
				Monkey1 = (Monkey1 + 50) / 100;
				// Copied into final locals so the anonymous Runnable can capture them.
				final int saveM1 = Monkey1;
				final String msgstg = msgKey;
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在赠送中...").dismiss();
						String strDiamond = "";
						// Only indexes 0..3 have a name; any other value leaves strDiamond empty
						// and the toast still reports success.
						switch(diamond)
						{
							case 0:
								strDiamond = "绿卡";
								break;
							case 1:
								strDiamond = "蓝盾";
								break;
							case 2:
								strDiamond = "红运";
								break;
							case 3:
								strDiamond = "金钻";
								break;

						}
						String msg = "成功赠送" + strDiamond + "。\n自己金钱余额:" + saveM1 + "\n对方钻石:" + msgstg;
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
			}
		});
	}

    //赠送pq币
	private void GiveMoney(int option) {
		int name = nUserId;
		int hand = GloableParams.m_szUserId;
		FriendUtils.getFriendList(name);

		//... 服务器地址为空
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(FriendInfoActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在赠送中...").show();
		// Unlike GiveDiamond, no amount is passed; only the target id goes to the server.
		markClient.putMoneyLift(2, name, new getCallBack() {
			@Override
			public void onFailure(int type, String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在赠送中...").dismiss();
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
			}

			@Override
			public void onSuccess(int type, byte[] array) {

				// Both balances come back in hundredths at bytes 4..7 (sender) and 8..11
				// (receiver), and are rounded the same way as in GiveDiamond.
				int Monkey1 = MoneyUtil.ByteArrayToInt(array[4], array[5], array[6], array[7]);
				int Monkey2 = MoneyUtil.ByteArrayToInt(array[8], array[9], array[10], array[11]);

				Monkey1 = (Monkey1 + 50) / 100;
				Monkey2 = (Monkey2 + 50) / 100;

				final int saveM1 = Monkey1;
				final int saveM2 = Monkey2;

				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在赠送中...").dismiss();
						// The shown amounts are balances after the transfer, not the amount given.
						String msg = "成功赠送PQ币。\n自己金钱:" + saveM1 + "\n对方金钱:" + saveM2;
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
			}
		});
	}
	//投票
	private void MarkUser(int option)
	{
		int name = nUserId;
		int hand = GloableParams.m_szUserId;
		FriendUtils.getFriendList(name);

		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(FriendInfoActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在投票中...").show();
		// The option is the value chosen in MarkUserDialog and is sent unchanged together with the
		// target id.
		markClient.putMarkVote(2, nUserId, option, new getCallBack() {
			@Override
			public void onFailure(int type, String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在正在投票中...").dismiss();
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
			}

			@Override
			public void onSuccess(int type, byte data[]) {

				// Reading one byte through a short and adding 256 when it is negative gives the
				// unsigned value 0..255; a byte of -20 becomes 236. Only the lowest byte of each
				// 4-byte slot is read.
				int mark_int = (short) (data[4]); //共投了多少次
				if (mark_int < 0)
					mark_int += 256;
				// Daily vote limit, decoded the same way from byte 8.
				int mark_mac = (short) (data[8]); //最多可以投多少次
				if (mark_mac < 0)
					mark_mac += 256;

				final int m = mark_int;
				final int n = mark_mac;
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在投票中...").dismiss();
						String msg = "投票成功。\n你今天已经投票" + m + "次，";
						// With 5 votes used and a limit of 25 this adds "还可以投票20次"; once the limit
						// is reached the message explains the limit rule instead.
						if (m < n)
							msg += "\n还可以投票" + (n - m) + "次\n";
						else
							msg += "\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n";
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
			}
		});
	}
	//从服务器获取朋友信息
	private void getRemoteFriendInfo() {

		int name = nUserId;
		int hand = GloableParams.m_szUserId;
		FriendUtils.getFriendList(name);

		// Offline, only username, address, age, sex and image are taken from the local record;
		// nickname, power, index, head and join time keep their current values.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {// 断网状态，读取数据库
			UserNode ltmp = UserUtil.readOneUser(FriendInfoActivity.this, nUserId);
			if (ltmp != null) {
				strUserName = ltmp.username;
				iAddress = ltmp.address;
				iAge = ltmp.age;
				Sex = ltmp.sex;
				image = ltmp.imageid;
				// Runs only when a local record exists, but the not-logged-in toast is shown in
				// both cases.
				reSetData();
			}
			Utils.showLongToast(FriendInfoActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在刷新数据...").show();
		// Asks for the viewed user's editable profile, sending both the viewed id and our own id.
		getClient.GetEditUser(2, nUserId, nOursId, new getCallBack() {
			@Override
			public void onFailure(int type, String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
			}

			@Override
			public void onSuccess(int type, byte[] data) {
				// Parsed on the callback's thread; only the assignments to fields and views are
				// posted to the UI thread.
				UserEditInfo ltmp = new UserEditInfo(data);
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
						strUserName = ltmp.username;
						strNickName = ltmp.nickname;
						iAddress = ltmp.address;
						iAge = ltmp.age;
						Sex = ltmp.sex;
						image = ltmp.imageid;
						userHead = ltmp.userhead;
						//处理好友权限...
						iPower = ltmp.power;
						iIndex = ltmp.index;
						addTime = ltmp.jointime;

						// reSetData may call getRemoteUserHead, so a large userHead value from the
						// server can start a second request here.
						reSetData();
					}
				});
			}
		});
	}
	//从服务器刷新头像...
	private void getRemoteUserHead() {
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(FriendInfoActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在刷新头像...").show();

		// Only reached from reSetData, after showUserHead has returned more than 1.
		getHeadClient.GetUserHead(1, nUserId, new getCallBack() {
			@Override
			public void onFailure(int type, String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						// A failed head download only closes the dialog and shows no message.
						getLoadingDialog("正在刷新头像...").dismiss();
					}
				});
			}

			@Override
			public void onSuccess(int type, byte[] data) {
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在刷新头像...").dismiss();
						// The response bytes are not read here; showUserHead is called again with
						// the same id and head value as before.
						UserheadUtils.showUserHead(nUserId, userHead, img_photo);
					}
				});
			}
		});
	}
	//设置守护选项...
	private void setGuard(int option)
	{
		int name = nUserId;
		int hand = GloableParams.m_szUserId;
		FriendUtils.getFriendList(name);

		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(FriendInfoActivity.this, "你还没有登录服务器!");
			return;
		}

		getLoadingDialog("正在修改设置...").show();

		// The option comes from SetupGuardDialog; the reply payload is ignored and any success
		// gives the same toast.
		markClient.setGuardOption(2, nUserId, option, new getCallBack() {
			@Override
			public void onFailure(int type, String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在修改设置...").dismiss();
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
			}

			@Override
			public void onSuccess(int type, byte data[]) {
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在修改设置...").dismiss();
						String msg = "服务器修改成功!";
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
			}
		});
	}
	//设置可见选项...
	private void setSight(int option)
	{
		int name = nUserId;
		int hand = GloableParams.m_szUserId;
		FriendUtils.getFriendList(name);

		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(FriendInfoActivity.this, "你还没有登录服务器!");
			return;
		}

		getLoadingDialog("正在修改设置...").show();

		// Same flow as setGuard but for the sight option chosen in SetupSightDialog.
		markClient.setSightOption(2, nUserId, option, new getCallBack() {
			@Override
			public void onFailure(int type, String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在修改设置...").dismiss();
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
			}

			@Override
			public void onSuccess(int type, byte data[]) {
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在修改设置...").dismiss();
						String msg = "服务器修改成功!";
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
			}
		});
	}

	public void deleteFriend(UserInfo ltmp) {

		// The friend to delete is identified by destid of the passed UserInfo.
		int name = ltmp.destid;
		int hand = GloableParams.m_szUserId;
		FriendUtils.getFriendList(name);

		// Offline, the deletion is applied only to local data through EditResult and nothing
		// reaches the server.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			EditResult.DeleteMember(2, ltmp);
			Utils.showLongToast(FriendInfoActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在发送请求...").show();
		// Request code 2068 deletes the friend; editNickname and editPower both use 2066.
		EditClient.EditFriend(ltmp, 2068,
				new askCallBack() {
					@Override
					public void onFailure(int type, String msg) {
						// The dialog is dismissed directly in the callback, and only the toast is
						// posted to the UI thread.
						getLoadingDialog("正在发送请求...").dismiss();
						final String tmpmsg = msg;
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showLongToast(FriendInfoActivity.this, tmpmsg);
							}
						});
					}

					@Override
					public void onSuccess(int type, String msg) {
						getLoadingDialog("正在发送请求...").dismiss();
						final String tmpmsg = msg;
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showLongToast(FriendInfoActivity.this, tmpmsg);
							}
						});
					}
				});
	}

	public void editNickname(UserInfo ltmp) {
		int name = ltmp.destid;
		int hand = GloableParams.m_szUserId;
		FriendUtils.getFriendList(name);

		// Offline, the new nickname is stored only locally.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			EditResult.EditMemberName(2, ltmp);
			Utils.showLongToast(FriendInfoActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在发送请求...").show();
		// Nickname and index changes share request code 2066 with editPower; the server tells them
		// apart only by the UserInfo contents.
		EditClient.EditFriend(ltmp, 2066,
				new askCallBack() {
					@Override
					public void onFailure(int type, String msg) {
						getLoadingDialog("正在发送请求...").dismiss();
						final String tmpmsg = msg;
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showLongToast(FriendInfoActivity.this, tmpmsg);
							}
						});
					}

					@Override
					public void onSuccess(int type, String msg) {
						getLoadingDialog("正在发送请求...").dismiss();
						final String tmpmsg = msg;
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showLongToast(FriendInfoActivity.this, tmpmsg);
							}
						});
					}
				});
	}

	public void editPower(UserInfo ltmp) {

		int name = ltmp.destid;
		int hand = GloableParams.m_szUserId;
		FriendUtils.getFriendList(name);

		// Offline, the new group is stored only locally.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			EditResult.EditMemberType(2, ltmp);
			Utils.showLongToast(FriendInfoActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在发送请求...").show();
		EditClient.EditFriend(ltmp, 2066,
				new askCallBack() {
					@Override
					public void onFailure(int type, String msg) {
						getLoadingDialog("正在发送请求...").dismiss();
						final String tmpmsg = msg;
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showLongToast(FriendInfoActivity.this, tmpmsg);
							}
						});
					}

					@Override
					public void onSuccess(int type, String msg) {
						getLoadingDialog("正在发送请求...").dismiss();
						final String tmpmsg = msg;
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showLongToast(FriendInfoActivity.this, tmpmsg);
							}
						});
					}
				});
	}

	protected void initControl() {
		// Must run before initView, initData, setListener and reSetData, since all of them use
		// these view fields.
		txt_title = (TextView) this.findViewById(R.id.txt_title);

		img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);

		txt_userid = (TextView) this.findViewById(R.id.tv_user_userid);
		txt_username = (TextView) this.findViewById(R.id.tv_user_username);
		img_photo = (ImageView) this.findViewById(R.id.iv_user_image);
		txt_nickname = (TextView) this.findViewById(R.id.tv_user_nickname);
		txt_sex = (TextView) this.findViewById(R.id.tv_user_sex);
		txt_age = (TextView) this.findViewById(R.id.tv_user_age);
		txt_address = (TextView) this.findViewById(R.id.tv_user_address);
		txt_power = (TextView) this.findViewById(R.id.tv_user_power);
		txt_index = (TextView) this.findViewById(R.id.tv_user_index);
		txt_jointime = (TextView) this.findViewById(R.id.tv_user_jointime);

		lay_nickname = (RelativeLayout) this.findViewById(R.id.rl_user_nickname);
		lay_power = (RelativeLayout) this.findViewById(R.id.rl_user_power);
		lay_index = (RelativeLayout) this.findViewById(R.id.rl_user_index);

		btn_satrtchat = (Button) this.findViewById(R.id.btn_startchat);
		btn_delfriend = (Button) this.findViewById(R.id.btn_delfriend);
		btn_setsight = (Button) this.findViewById(R.id.btn_setsight);
		btn_setguard = (Button) this.findViewById(R.id.btn_setguard);

		btn_markuser = (Button) this.findViewById(R.id.btn_markuser);
		btn_givemoney = (Button) this.findViewById(R.id.btn_givemoney);
		btn_detail = (Button) this.findViewById(R.id.btn_detail);
		btn_admin = (Button) this.findViewById(R.id.btn_admin);

		// The right-hand header area; initView sets its text only for the user's own profile.
		lay_right = (LinearLayout) this.findViewById(R.id.layout_right);
		txt_right = (TextView) this.findViewById(R.id.tv_right);
	}

	protected void initData() {
		// Defaults to 10010 when the caller passes no id.
		nUserId = this.getIntent().getIntExtra("Info_UserId", 10010);
		// Both username and nickname start from the same "Info_NickName" extra; the username can
		// later be replaced by local or server data.
		strUserName = this.getIntent().getStringExtra("Info_NickName");
		strNickName = this.getIntent().getStringExtra("Info_NickName");
		image = this.getIntent().getIntExtra("Info_Image", 23);

		// Cached friend data overrides the intent values but leaves the names untouched.
		Friend friend = FriendUtil.getFriend(nUserId);
		if (friend != null) {
			image = friend.imageid;
			userHead = friend.userhead;
			iAge = friend.age;
			iAddress = friend.address;
			Sex = friend.sex;
			iPower = friend.getPower();
			iIndex = friend.index;
		}
		// Offline, the local user database has the final say over the friend cache for name, age,
		// address, image and sex.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {// 断网状态，读取数据库
			UserNode ltmp = UserUtil.readOneUser(FriendInfoActivity.this, nUserId);
			if (ltmp != null) {
				strUserName = ltmp.getName();
				iAge = ltmp.age;
				iAddress = ltmp.address;
				image = ltmp.imageid;
				Sex = ltmp.sex;
			}
		}

		txt_userid.setText("" + nUserId);
		txt_username.setText(strUserName);
		txt_nickname.setText(strNickName);
		// Turns image into an index into ImagesUtils.images: -95 becomes 95, then 95 % 80 = 15. 80
		// is not reduced, so the table must have at least 81 entries.
		if (image < 0)
			image = -image;
		if (image > 80)
			image = (image % 80);
		img_photo.setImageResource(ImagesUtils.images[image]);
		// Sex, age and join time are not shown here; reSetData fills them after the server or
		// local data arrives.
		txt_address.setText(AddressUtils.getAddress(iAddress));
		txt_power.setText(FriendUtil.getGroupName(iPower));
		txt_index.setText("" + iIndex);
	}

	protected void initView() {
		// Reads the id again because initView runs before initData.
		nUserId = this.getIntent().getIntExtra("Info_UserId", 10010);

		// Viewing your own profile changes the header's right-hand label.
		if (nUserId == GloableParams.m_szUserId) {
			txt_right.setText("我的故事");
		}
		FriendUtils.getFriendList(nUserId);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
			case R.id.img_back:
				Utils.finish(FriendInfoActivity.this);
				break;
			case R.id.btn_startchat:// 发送消息
				intent = new Intent(FriendInfoActivity.this, EMChatActivity.class);
				intent.putExtra("Chat_ID", nUserId);
				intent.putExtra("Chat_Type", 2);
				// The nickname is preferred as the chat title and the username is used when it is
				// empty.
				String tmpname = strNickName;
				if (TextUtils.isEmpty(tmpname))
					tmpname = strUserName;
				intent.putExtra("Chat_Name", tmpname);
				startActivity(intent);
				break;
			case R.id.btn_addfriend:
				AskInfo tmp1 = new AskInfo(nUserId, strNickName, image);
				// The listener's onSelect is empty, so nothing on this screen changes after the
				// dialog closes.
				AddFriendDialog tmp2 = new AddFriendDialog(FriendInfoActivity.this, tmp1, new AddFriendDialog.OnSetListener() {
					@Override
					public void onSelect(AskInfo minfo) {
					}
				});
				tmp2.show();
				break;
			case R.id.btn_delfriend:
				MyAlertDialog tmp3 = new MyAlertDialog(FriendInfoActivity.this, "删除好友？", "你确定要从好友列表中删除该好友吗？", new MyAlertDialog.OnSetListener() {
					@Override
					public void onSelect(int mresult) {
						// Built from the current field values at the moment of confirmation, not
						// when the dialog opened.
						UserInfo tmp = new UserInfo(nUserId, nUserId, strNickName, image, iPower, iIndex);
						deleteFriend(tmp);
					}
				});
				tmp3.show();

				break;
			case R.id.btn_setsight:
				// The 2 and 10280 are passed to the dialog as they are; the chosen option goes to
				// setSight.
				SetupSightDialog tmp4 = new SetupSightDialog(FriendInfoActivity.this, 2, 10280, new SetupSightDialog.OnSetListener() {
					@Override
					public void onSelect(int option) {
						setSight(option);
					}
				});
				tmp4.show();

				break;
			case R.id.btn_setguard:
				SetupGuardDialog tmp5 = new SetupGuardDialog(FriendInfoActivity.this, 2, 10280, new SetupGuardDialog.OnSetListener() {
					@Override
					public void onSelect(int option) {
						setGuard(option);
					}
				});
				tmp5.show();

				break;
			case R.id.btn_markuser:
				// The dialog calls back in two ways: with one value, to send a vote through
				// MarkUser, or with two counts, to show them directly.
				MarkUserDialog tmp6 = new MarkUserDialog(FriendInfoActivity.this, nUserId, strNickName, new MarkUserDialog.OnSetListener() {
					@Override
					public void onSelect(int mms) {
						MarkUser(mms);
					}

					@Override
					public void onSelect(int m, int n) {
						// Builds the same message as MarkUser's success handler, using counts the
						// dialog already has.
						String msg = "投票成功。\n你今天已经投票" + m + "次，";
						if (m < n)
							msg += "\n还可以投票" + (n - m) + "次\n";
						else
							msg += "\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n";
						Utils.showLongToast(FriendInfoActivity.this, msg);
					}
				});
				tmp6.show();

				break;
			case R.id.btn_givemoney:

				MoneyGiveUserDialog tmp7 = new MoneyGiveUserDialog(FriendInfoActivity.this, nUserId, strNickName, new MoneyGiveUserDialog.OnSetListener() {
					@Override
					public void onSelect(int mms, int nns) {
						// Valid types are 0..4: 0 gives PQ coins and 1..4 give diamonds, so 4
						// becomes GiveDiamond(3), which is named 金钻.
						if (mms < 0 || mms > 4) {
							Utils.showLongToast(FriendInfoActivity.this, "你没有选中赠送类别！");
						} else {
							if (mms == 0) {
								GiveMoney(mms);
							} else {
								GiveDiamond(mms - 1, nns); // the dialog counts the colours 1..4, GiveDiamond 0..3
							}
						}
					}
				});
				tmp7.show();

				break;
			case R.id.btn_detail:
				// The detail and admin screens receive the same set of extras from the current
				// fields.
				intent = new Intent(FriendInfoActivity.this, UserDetailInfoActivity.class);
				intent.putExtra("Info_UserId", nUserId);
				intent.putExtra("Info_UserName", strUserName);
				intent.putExtra("Info_Age", iAge);
				intent.putExtra("Info_Address", iAddress);
				intent.putExtra("Info_Image", image);
				intent.putExtra("Info_Sex", Sex);
				startActivity(intent);
				break;
			case R.id.btn_admin:
				intent = new Intent(FriendInfoActivity.this, UserSuperInfoActivity.class);
				intent.putExtra("Info_UserId", nUserId);
				intent.putExtra("Info_UserName", strUserName);
				intent.putExtra("Info_Age", iAge);
				intent.putExtra("Info_Address", iAddress);
				intent.putExtra("Info_Image", image);
				intent.putExtra("Info_Sex", Sex);
				startActivity(intent);
				break;
			case R.id.rl_user_nickname:
				// Our own id goes first and the viewed user's id second.
				UserInfo ltmp11 = new UserInfo(nOursId, nUserId, strNickName, image, iPower, iIndex);

				EditNicknameDialog mListDialog1 = new EditNicknameDialog(FriendInfoActivity.this, ltmp11, strUserName, iIndex, new EditNicknameDialog.OnSetListener() {
					@Override
					public void onSelect(UserInfo user) {
						// Only the views are updated before the request is sent; the strNickName
						// and iIndex fields keep their old values.
						txt_nickname.setText(user.nickname);
						txt_index.setText("" + user.index);

						editNickname(user);
					}
				});
				mListDialog1.show();
				break;
			case R.id.rl_user_power:
				UserInfo ltmp12 = new UserInfo(nOursId, nUserId, strNickName, image, iPower, iIndex);

				EditFriendPowerDialog mListDialog2 = new EditFriendPowerDialog(FriendInfoActivity.this, ltmp12, iPower, new EditFriendPowerDialog.OnSetListener() {
					@Override
					public void onSelect(UserInfo user) {
						txt_power.setText(FriendUtil.getGroupName(user.power));
						editPower(user);
					}
				});
				mListDialog2.show();
				break;
			case R.id.rl_user_index:
				UserInfo ltmp13 = new UserInfo(nOursId, nUserId, strNickName, image, iPower, iIndex);
				// The index row opens the same nickname dialog as the nickname row, because the
				// dialog edits both the nickname and the index.
				EditNicknameDialog mListDialog3 = new EditNicknameDialog(FriendInfoActivity.this, ltmp13, strUserName, iIndex, new EditNicknameDialog.OnSetListener() {
					@Override
					public void onSelect(UserInfo user) {
						txt_nickname.setText(user.nickname);
						txt_index.setText("" + user.index);

						editNickname(user);
					}
				});
				mListDialog3.show();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initControl looks up the views.
		setContentView(R.layout.activity_friendinfo);

		initControl();
		initView();
		initData();
		setListener();

		// Runs after the views are filled from local data, so the screen shows cached values until
		// the server answers.
		getRemoteFriendInfo();
	}

	/**
	 * Pushes every profile field into the views; it is called after local or server data changes
	 * the fields.
	 */
	protected void reSetData() {
		txt_username.setText(strUserName);
		txt_nickname.setText(strNickName);
		// Same image index rule as in initData: a negative index becomes positive and values above
		// 80 wrap modulo 80.
		if (image < 0)
			image = -image;
		if (image > 80)
			image = (image % 80);
		img_photo.setImageResource(ImagesUtils.images[image]);
		txt_address.setText(AddressUtils.getAddress(iAddress));
		txt_power.setText(FriendUtil.getGroupName(iPower));
		txt_index.setText("" + iIndex);

		txt_sex.setText(Sex);
		txt_age.setText("" + iAge);
		// Values of 1,000,000 seconds or less are treated as not set and leave the join time text
		// unchanged.
		if (addTime > 1000 * 1000) { // 超过1000000秒才认为合法
			// TimeUtil.getMinTime is given milliseconds, so 1,600,000,000 seconds becomes
			// 1,600,000,000,000 ms.
			txt_jointime.setText(TimeUtil.getMinTime(addTime * 1000L));
		}

		// Only head values above 65,536 are looked up as a custom head; smaller ones keep the
		// built-in image set just above.
		if (userHead > 64 * 1024) {
			// A result above 1 from showUserHead triggers a download from the server.
			if (UserheadUtils.showUserHead(nUserId, userHead, img_photo) > 1)
				getRemoteUserHead();
		}
	}

	protected void setListener() {
		img_back.setOnClickListener(this);
		// The right-hand area gets its own listener that does nothing, so a click there never
		// reaches onClick.
		lay_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Every view registered here must have a matching case in onClick; ids without one fall
		// through to the default case.
		btn_satrtchat.setOnClickListener(this);
		btn_delfriend.setOnClickListener(this);
		btn_setsight.setOnClickListener(this);
		btn_setguard.setOnClickListener(this);
		btn_markuser.setOnClickListener(this);
		btn_givemoney.setOnClickListener(this);
		btn_detail.setOnClickListener(this);
		btn_admin.setOnClickListener(this);
		lay_nickname.setOnClickListener(this);
		lay_power.setOnClickListener(this);
		lay_index.setOnClickListener(this);
	}

}
