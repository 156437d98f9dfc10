/*
 * An Android screen that shows one user's profile and the actions the viewer can take on that
 * user. onCreate binds the views, then fills them first from the launching intent (or from a local
 * user store by id when no server IP is set). It then asks the server for the full record, copies
 * that record's fields into the activity's fields on the UI thread, and redraws everything through
 * resetData. The activity's fields hold the state that initData, the server callbacks, resetData
 * and the click handlers all share. The buttons open chat, send a friend request, move the user to
 * a blacklist, or cast a vote through the server.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.chat.utils.ExPowerUtils;
import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getClient;
import com.valvira.panqq.client.getHeadClient;
import com.valvira.panqq.client.markClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.common.bean.UserAdminInfo;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.edit.AddFriendDialog;
import com.valvira.panqq.edit.MarkUserDialog;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.list.bean.UserNode;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.list.utils.UserUtil;
import com.valvira.panqq.main.EMContactManager;
import com.valvira.panqq.utils.IPUtils;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.EMChatActivity;

/**
 * Acts as the click listener for the back image and the four action buttons that setListener
 * wires.
 */
public class UserSuperInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView txt_title, txt_userid, txt_username,
			txt_sex, txt_age, txt_address, txt_ip, txt_timelong, txt_point,
			txt_score, txt_money, txt_market, txt_report, txt_flower, txt_ege,
			txt_save, txt_kick, txt_gold, txt_green, txt_blue, txt_red,
			txt_logip, txt_logtime, txt_visit, txt_speak;
	private Button btn_satrtchat, btn_addfriend, btn_toblack, btn_jubao,
			btn_setguard, btn_setsight;
	private ImageView img_back, img_photo;
	private ImageView img_right;
	private TextView txt_right;
	/**
	 * These starting values stay on screen only until initData or the server reply replaces them;
	 * the flower, egg, save, kick and four diamond counts are written by initData straight from
	 * these fields, so those numbers show until the reply arrives.
	 */
	private int nUserId = 10100;
	private String strUserName = "情已停机";
	private int image = 10;
	private long userHead = 0;
	private String strNickName = "赵八方";

	private int iSex = 1;
	private String Sex = "男";
	private int iAge = 20;
	private int iAddress = 10;
	// User other
	private String strAddress = "";
	private int iTimeLong = 0;
	private long dwLastTime = 0;
	private long dwLastIp = 0;
	private int iPoint = 0;
	private int iScore = 1000;
	private int iMoney = 100;
	private int iFlower = 0;
	private int iEge = 0;
	private int iSave = 0;
	private int iKick = 0;
	private int iGoldDiamond = 58;
	private int iGreenDiamond = 32;
	private int iBuleDiamond = 1000;
	private int iRedDiamond = 100;

	/**
	 * Zero until getRemoteMemberInfo's reply sets them.
	 */
	private int iVisitCount;
	private int iSpeakCount;
	/**
	 * Null until the server reply fills them; resetData is the only method that puts the first
	 * three on screen.
	 */
	private String m_TimeLong;
	private String m_Lastip;
	private String m_Lasttime;
	private String m_Address;

	/**
	 * Set to 1 by getPermitPower before it shows a confirmation dialog, and set to 2 by that
	 * dialog's listener when the dialog reports a choice; getPermitPower returns whatever it holds
	 * when the method ends.
	 */
	int ret1 = 1;

	/**
	 * Returns 0 after showing a refusal dialog, 3 when permitGreenDiamond is high enough, and
	 * otherwise ret1 after showing a payment dialog. Example: bluePower 50 and permitGreenDiamond
	 * 120 gives a gap of 70, which is at least 10, and 120 < 150, so the dialog shows; with 160
	 * the method returns 3.
	 */
	private int getPermitPower(int myid) {
		// 获取对方蓝钻的级别
		int bluePower = ExPowerUtils.getUserPower(myid, 1);
		int permitGreenDiamond = ExPowerUtils.getGreenDiamond();
		if (bluePower > 0) {
			// Refuses when bluePower is above 245 or the gap is below 10; for example, bluePower
			// 50 with permitGreenDiamond 55 is refused.
			if (bluePower > 245 || permitGreenDiamond - bluePower < 10) {
				MyAlertDialog dialog = new MyAlertDialog(this, "无权查看",
						"对方的蓝盾级别太高了！", new MyAlertDialog.OnSetListener() {
							@Override
							public void onSelect(int s) {
							}
						});
				dialog.show();
				return 0;
			}
			if (permitGreenDiamond - bluePower < 10) {
				MyAlertDialog dialog = new MyAlertDialog(this, "权限不够",
						"请升级自己的绿卡级别！", new MyAlertDialog.OnSetListener() {
					@Override
					public void onSelect(int s) {
					}
				});
				dialog.show();
				return 0;
			}

			// The threshold is 100 above bluePower; for example, bluePower 30 needs
			// permitGreenDiamond of at least 130 to get 3 with no dialog.
			if (permitGreenDiamond < 100 + bluePower) {
				ret1 = 1;
				MyAlertDialog dialog = new MyAlertDialog(this, "查看对方信息？",
						"你愿意支付3个PQ币吗？", new MyAlertDialog.OnSetListener() {
					@Override
					public void onSelect(int s) {
						ret1 = 2;
					}
				});
				dialog.show();
			} else {
				return 3;
			}
		} else {
			// Reached when bluePower is 0 or less, so the threshold is a flat 100: 99 shows the
			// dialog and 100 returns 3.
			if (permitGreenDiamond < 100) {
				ret1 = 1;
				MyAlertDialog dialog = new MyAlertDialog(this, "查看对方信息？",
						"你愿意支付3个PQ币吗？", new MyAlertDialog.OnSetListener() {
					@Override
					public void onSelect(int s) {
						ret1 = 2;
					}
				});
				dialog.show();
			} else {
				return 3;
			}
		}
		return ret1;
	}

	/**
	 * Must run before initView, initData, setListener and resetData, because all of them
	 * dereference the fields bound here.
	 */
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);

		txt_userid = (TextView) findViewById(R.id.tv_user_userid);
		txt_username = (TextView) findViewById(R.id.tv_user_username);
		img_photo = (ImageView) findViewById(R.id.iv_user_image);
		txt_sex = (TextView) findViewById(R.id.tv_user_sex);
		txt_age = (TextView) findViewById(R.id.tv_user_age);
		txt_address = (TextView) findViewById(R.id.tv_user_address);
		txt_ip = (TextView) findViewById(R.id.tv_user_ip);
		txt_timelong = (TextView) findViewById(R.id.tv_user_timelong);
		txt_point = (TextView) findViewById(R.id.tv_user_point);
		txt_score = (TextView) findViewById(R.id.tv_user_score);
		txt_money = (TextView) findViewById(R.id.tv_user_money);
		txt_market = (TextView) findViewById(R.id.tv_user_market);
		txt_report = (TextView) findViewById(R.id.tv_user_report);
		txt_flower = (TextView) findViewById(R.id.tv_user_flower);
		txt_ege = (TextView) findViewById(R.id.tv_user_ege);
		txt_save = (TextView) findViewById(R.id.tv_user_save);
		txt_kick = (TextView) findViewById(R.id.tv_user_kick);

		txt_gold = (TextView) findViewById(R.id.tv_user_gold);
		txt_green = (TextView) findViewById(R.id.tv_user_green);
		txt_blue = (TextView) findViewById(R.id.tv_user_blue);
		txt_red = (TextView) findViewById(R.id.tv_user_red);

		txt_logip = (TextView) findViewById(R.id.tv_user_logip);
		txt_logtime = (TextView) findViewById(R.id.tv_user_logtime);
		txt_visit = (TextView) findViewById(R.id.tv_user_visit);
		txt_speak = (TextView) findViewById(R.id.tv_user_speak);

		btn_satrtchat = (Button) findViewById(R.id.btn_startchat);
		btn_addfriend = (Button) findViewById(R.id.btn_addfriend);
		btn_toblack = (Button) findViewById(R.id.btn_toblack);
		btn_jubao = (Button) findViewById(R.id.btn_jubao);
		txt_right = (TextView) findViewById(R.id.tv_right);
	}

	/**
	 * Integer extras fall back to the given defaults; a missing string extra leaves its field
	 * null, since getStringExtra returns null for an absent key.
	 */
	protected void initData() {
		nUserId = getIntent().getIntExtra("Info_UserId", 10010);
		strUserName = getIntent().getStringExtra("Info_UserName");
		iAge = getIntent().getIntExtra("Info_Age", 20);
		iAddress = getIntent().getIntExtra("Info_Address", 10);
		strAddress = getIntent().getStringExtra("Info_strAddress");
		image = getIntent().getIntExtra("Info_Image", 23);
		Sex = getIntent().getStringExtra("Info_Sex");
		// With no server IP, getRemoteMemberInfo returns before asking the server, so the profile
		// is loaded from the local user store by id instead of relying on the intent alone.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {

			UserNode readOneUser = UserUtil.readOneUser(this, nUserId);
			strUserName = readOneUser.getName();
			iAge = readOneUser.age;
			iAddress = readOneUser.address;
			strAddress = readOneUser.straddress;
			image = readOneUser.imageid;
			Sex = readOneUser.sex;
		}
		txt_userid.setText("" + nUserId);
		txt_username.setText(strUserName);
		// Folds the image id into a non-negative index for ImagesUtils.images: -7 becomes 7, and
		// 163 becomes 163 % 80 = 3.
		if (image < 0) {
			image = -image;
		}
		if (image > 80) {
			image = image % 80;
		}
		img_photo.setImageResource(ImagesUtils.images[image]);
		txt_sex.setText(Sex);
		txt_age.setText("" + iAge);
		// A positive iAddress is a code that AddressUtils turns into text; zero or a negative
		// value falls back to the free-text strAddress.
		if (iAddress > 0) {
			txt_address.setText(AddressUtils.getAddress(iAddress));
		} else {
			txt_address.setText(strAddress);
		}

		txt_flower.setText("" + iFlower);
		txt_ege.setText("" + iEge);
		txt_save.setText("" + iSave);
		txt_kick.setText("" + iKick);

		txt_gold.setText("" + iGoldDiamond);
		txt_green.setText("" + iGreenDiamond);
		txt_blue.setText("" + iBuleDiamond);
		txt_red.setText("" + iRedDiamond);

		txt_logip.setText(strAddress);
		txt_logtime.setText(strAddress);
		txt_visit.setText("" + iVisitCount);
		txt_speak.setText("" + iSpeakCount);
	}

	/**
	 * Reads the id again because it runs before initData; when the shown user is the logged-in
	 * user, the right-hand label changes and all four action buttons are hidden.
	 */
	protected void initView() {
		nUserId = getIntent().getIntExtra("Info_UserId", 10010);
		if (nUserId == GloableParams.m_szUserId) {
			txt_right.setText("我的故事");
			btn_satrtchat.setVisibility(View.GONE);
			btn_addfriend.setVisibility(View.GONE);
			btn_toblack.setVisibility(View.GONE);
			btn_jubao.setVisibility(View.GONE);
		}

		FriendUtils.getFriendList(nUserId);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; only the ids wired in setListener reach here.
		switch (v.getId()) {
			case R.id.img_back:
				Utils.finish(this);
				break;

			case R.id.btn_startchat:
				// Chat_Name takes strNickName, which keeps its field default until the server
				// reply sets it.
				Intent chatintent = new Intent(UserSuperInfoActivity.this, EMChatActivity.class);
				chatintent.putExtra("Chat_ID", nUserId);
				chatintent.putExtra("Chat_Type", 2);
				chatintent.putExtra("Chat_Name", strNickName);
				startActivity(chatintent);
				break;

			case R.id.btn_addfriend:

				// The request is built from the currently shown id, name and image; the dialog
				// hands an AskInfo back to addFriend when it reports a selection.
				AskInfo askInfo = new AskInfo(nUserId, strUserName, image);

				AddFriendDialog dialog = new AddFriendDialog(this, askInfo, new AddFriendDialog.OnSetListener() {
					@Override
					public void onSelect(AskInfo askInfo) {
						UserSuperInfoActivity.this.addFriend(askInfo);
					}
				});
				dialog.show();
				break;

			case R.id.btn_toblack:
				// On confirmation, passes the numeric id to addUserToBlacklist as a decimal
				// string.
				MyAlertDialog dialogx = new MyAlertDialog(this, "移入到黑名单？", "你确定要将该成员移入到黑名单吗？", new MyAlertDialog.OnSetListener() {
					@Override
					public void onSelect(int s) {
						addUserToBlacklist(nUserId + "");
					}
				});
				dialogx.show();
				break;

			case R.id.btn_jubao:


				// The one-argument callback forwards the chosen value to MarkUser for a server
				// vote; the two-argument one only builds a toast from the count used, s, and the
				// daily limit, f.
				MarkUserDialog dialogy = new MarkUserDialog(this,nUserId,strUserName, new MarkUserDialog.OnSetListener() {
					@Override
					public void onSelect(int s) {
						UserSuperInfoActivity.this.MarkUser(s);
					}

					@Override
					public void onSelect(int s, int f) {
						String str = "投票成功。\n你今天已经投票" + s + "次，";
						int canGarden = f - s;
						// Example: s = 5 and f = 23 reports 18 votes left; once s reaches f, the
						// message about the daily maximum is shown instead.
						if (s < f) {
							str += "\n还可以投票" + canGarden + "次\n";
						} else {
							str += "\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n";
						}
						Utils.showLongToast(UserSuperInfoActivity.this, str);
					}
				});
				dialogy.show();
				break;

		}
	}

	/**
	 * Buttons hidden in initView still get the listener, but a GONE view receives no clicks.
	 */
	protected void setListener() {
		img_back.setOnClickListener(this);
		btn_satrtchat.setOnClickListener(this);
		btn_addfriend.setOnClickListener(this);
		btn_toblack.setOnClickListener(this);
		btn_jubao.setOnClickListener(this);
	}

	/**
	 * initControl comes first so the views exist; the server request goes last so that resetData
	 * has bound views to write into when the reply arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersuperinfo);

		initControl();
		initView();
		initData();
		setListener();

		getRemoteMemberInfo();
	}

	/**
	 * Redraws every field from the server-filled values. Unlike initData, the address here is
	 * always looked up through AddressUtils from iAddress, and the last IP comes from converting
	 * dwLastIp with IPUtils.longToIP.
	 */
	protected void resetData() {
		txt_userid.setText("" + nUserId);
		txt_username.setText(strUserName);
		if (image < 0) {
			image = -image;
		}
		if (image > 80) {
			image = image % 80;
		}
		img_photo.setImageResource(ImagesUtils.images[image]);
		txt_address.setText(AddressUtils.getAddress(iAddress));

		txt_sex.setText(Sex);
		txt_age.setText("" + iAge);
		txt_ip.setText(IPUtils.longToIP(dwLastIp));

		txt_point.setText("" + iPoint);
		txt_score.setText("" + iScore);
		txt_money.setText("" + iMoney);

		txt_timelong.setText(m_TimeLong);

		txt_flower.setText("" + iFlower);
		txt_ege.setText("" + iEge);
		txt_save.setText("" + iSave);
		txt_kick.setText("" + iKick);

		txt_gold.setText("" + iGoldDiamond);
		txt_green.setText("" + iGreenDiamond);
		txt_blue.setText("" + iBuleDiamond);
		txt_red.setText("" + iRedDiamond);

		txt_logip.setText(m_Lastip);
		txt_logtime.setText(m_Lasttime);
		txt_visit.setText("" + iVisitCount);
		txt_speak.setText("" + iSpeakCount);

		// A custom head is handled only when userHead is above 65536; a result above 1 from
		// showUserHead triggers a download through getRemoteUserHead, which then redraws.
		if (userHead > 65536) {
			int ret = UserheadUtils.showUserHead(nUserId, userHead, img_photo);
			if (ret > 1) {
				getRemoteUserHead();
			}
		}
	}

	/**
	 * 从服务器取好友的个人信息
	 */
	private void getRemoteMemberInfo() {

		// Shows a loading dialog, then parses the reply bytes into a UserAdminInfo on the
		// callback's thread; every field assignment and the redraw run inside runOnUiThread.
		int squareid = nUserId;
		int salveid = GloableParams.m_szUserId;
		FriendUtils.getFriendList(squareid);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}

		getLoadingDialog("正在刷新数据...").show();

		getClient.GetAdminUser(nUserId, salveid, new getCallBack() {

			@Override
			public void onSuccess(int successCode, byte[] usermessage) {
				// Parsed before posting so the Runnable can capture the finished object through
				// the final local.
				final UserAdminInfo userEditInfo = new UserAdminInfo(usermessage);
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
						strUserName = userEditInfo.username;
						strNickName = userEditInfo.nickname;
						iAddress = userEditInfo.address;
						iAge = userEditInfo.age;
						Sex = userEditInfo.sex;
						image = userEditInfo.imageid;
						userHead = userEditInfo.userhead;
						iTimeLong = userEditInfo.m_iTimeLong;
						dwLastIp = userEditInfo.m_iLastIP;
						iPoint = userEditInfo.m_iPoint;
						iScore = userEditInfo.m_iScore;
						// The stored amount is scaled down with integer division: 2500 becomes 2,
						// and anything below 1000 shows as 0.
						iMoney = userEditInfo.m_iMoney / 1000;
						iFlower = userEditInfo.m_iFlower;
						iEge = userEditInfo.m_iEge;
						iSave = userEditInfo.m_iSave;
						iKick = userEditInfo.m_iKick;

						iGoldDiamond = userEditInfo.m_iGoldDiamond;
						iGreenDiamond = userEditInfo.m_iGreenDiamond;
						iBuleDiamond = userEditInfo.m_iBlueDiamond;
						iRedDiamond = userEditInfo.m_iRedDiamond;

						iVisitCount = userEditInfo.m_iVisitCount;
						iSpeakCount = userEditInfo.m_iSpeakCount;

						m_TimeLong = userEditInfo.m_TimeLong;
						m_Lastip = userEditInfo.m_Lastip;
						m_Lasttime = userEditInfo.m_Lasttime;
						m_Address = userEditInfo.m_Address;
						resetData();
					}
				});
			}

			@Override
			public void onFailure(int failureCode, final String failuremsg) {

				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
						// The server's failure text is shown as is, and the fields keep their
						// earlier values.
						Utils.showLongToast(UserSuperInfoActivity.this, failuremsg);
					}
				});
			}
		});
	}

	/**
	 * 从服务器取用户头像并显示
	 */
	private void getRemoteUserHead() {
		// After a successful download, redraws by calling UserheadUtils.showUserHead again with
		// the stored userHead; a failure only closes the loading dialog and shows no message.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在刷新头像...").show();
		getHeadClient.GetUserHead(2, nUserId, new getCallBack() {
			@Override
			public void onSuccess(int successCode, byte[] userheadlist) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getLoadingDialog("正在刷新头像...").dismiss();
						UserheadUtils.showUserHead(nUserId, userHead, img_photo);
					}

				});
			}

			@Override
			public void onFailure(int failureCode, final String failuremsg) {
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在刷新头像...").dismiss();
					}
				});
			}
		});
	}

	/**
	 * Takes a View so it can serve as a click handler; the argument is ignored.
	 */
	public void back(View view) {
		Utils.finish(this);
	}

	/**
	 * Any exception from the contact manager is caught and reported as a failure toast, so a
	 * failed call does not leave this screen.
	 */
	private void addUserToBlacklist(String id) {
		try {
			EMContactManager.getInstance().addUserToBlackList(id, true);
			Toast.makeText(getApplicationContext(), "移入黑名单成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "移入黑名单失败", Toast.LENGTH_SHORT).show();
		}
	}

	//用户投票接口
	private void MarkUser(int virDigamond) {
		// Passes virDigamond through to putMarkVote with type 2 for the shown user; the call needs
		// a server IP to proceed.
		int square_Id = nUserId;
		int self_id = GloableParams.m_szUserId;
		FriendUtils.getFriendList(square_Id);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在投票中...").show();
		markClient.putMarkVote(2, nUserId, virDigamond, new getCallBack() {
			@Override
			public void onSuccess(int successCode, byte[] usermessage) {
				// The reply must hold at least 9 bytes. Both counts are read as single Java bytes,
				// which are signed and range from -128 to 127. Example: 3 at index 4 and 21 at
				// index 8 report 18 votes left.
				byte myMarkTime = usermessage[4];
				byte myMarkMaxTime = usermessage[8];
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在投票中...").dismiss();
						String str = "投票成功。\n你今天已经投票" + myMarkTime + "次，";
						int canGarden = myMarkMaxTime - myMarkTime;
						if (myMarkTime < myMarkMaxTime) {
							str += "\n还可以投票" + canGarden + "次\n";
						} else {
							str += "\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n";
						}
						Utils.showLongToast(UserSuperInfoActivity.this, str);
					}
				});
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在投票中...").dismiss();
						Utils.showLongToast(UserSuperInfoActivity.this, arg1);
					}
				});
			}
		});
	}


	/**
	 * Sends the request to askInfo.destid, not to nUserId; on both success and failure, the
	 * server's message is shown as a toast.
	 */
	public void addFriend(AskInfo askInfo) {
		int square_Id = askInfo.destid;
		int self_id = GloableParams.m_szUserId;
		FriendUtils.getFriendList(square_Id);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在发送请求...").show();

		AskClient.AskAddFriend(askInfo, new askCallBack() {
			@Override
			public void onSuccess(int successCode, String usermessage) {
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(UserSuperInfoActivity.this, usermessage);
					}
				});
			}

			@Override
			public void onFailure(int failurecode, final String failuremessage) {
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(UserSuperInfoActivity.this, failuremessage);
					}
				});
			}
		});
	}

}
