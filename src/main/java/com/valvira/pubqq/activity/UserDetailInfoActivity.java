/*
 * Shows a member's profile screen and its actions. onCreate binds the views, hides the action
 * buttons when the profile is the user's own, and fills the fields from intent extras, or from the
 * locally stored user when no server address is set. It then requests the full profile from the
 * server and repaints it through resetData. The private fields hold the displayed profile and are
 * shared by initData, the server callback and resetData. Buttons start a chat, send a friend
 * request, blacklist the member, or open a mark dialog whose choice is posted as a vote.
 */
package com.valvira.pubqq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.chat.utils.ExPowerUtils;
import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getHeadClient;
import com.valvira.panqq.client.getInfoClient;
import com.valvira.panqq.client.markClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.common.bean.UserDetailInfo;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.edit.AddFriendDialog;
import com.valvira.panqq.edit.MarkUserDialog;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.list.bean.UserNode;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.list.utils.UserUtil;
import com.valvira.panqq.main.EMContactManager;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.EMChatActivity;

public class UserDetailInfoActivity extends BaseActivity implements View.OnClickListener{
	private ImageView img_back,img_right;
	private TextView txt_title,txt_right;
	private TextView txt_userid,txt_username,txt_sex,txt_age,txt_address,txt_timelong,txt_point,txt_score,txt_money,txt_star;
	private TextView txt_realname,txt_school,txt_employ,txt_profess,txt_blood,txt_animal,txt_birthyear,txt_birthday;
	private TextView txt_tele,txt_phone,txt_email,txt_page;
	private ImageView img_photo;
	
	private Button btn_satrtchat,btn_addfriend,btn_toblack,btn_jubao;
	
	/**
	 * These defaults only last until initData replaces them with intent extras or local data, and
	 * the server response later replaces them again.
	 */
	private int nUserId = 10100;
	private String strUserName = "情已停机";
	private int	iImage = 10;
	private long iUserHead = 0;
	private String strSex = "男";
	private int 	iAge = 20;
	private int iAddress = 10;
	private String strAddress = "";
	private String strRealName = "";
	private String strSchool = "";
	private String strEmploy = "";
	private String strProFess = "";
	private String strAnimal = "";
	private String strBlood = "";
	private String strStar = "";//星座序号
	private String strEmail = "";
	private String strSignaTure = "";
	private int iYear = 0;
	private int iDay = 0;
	private String strTele = "";
	private String strPhone = "";
	private int iTimeLong = 0;
	private int iPoint = 0;
	private int iScore = 0;
	private int iMoney = 0;

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdetailinfo);
		initControl();
		initView();
		initData();
		setListener();
		//获取最新数据
		getRemoteMemberInfo();
    }
	/**
	 * Posts a vote of the given mark for the shown member and reports the day's tally. Without a
	 * server address it only shows a toast and never calls markClient.
	 */
	private void MarkUser(int mark){
		FriendUtils.getFriendList(nUserId);
		
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在投票中...").show();
		markClient.putMarkVote(2, nUserId, mark, new getCallBack() {
			public void onSuccess(int id,byte[] receivedBytes) {
				// Reads single bytes at offsets 4 and 8 of the reply, so each count is limited to
				// a signed byte's range.
				final int iVoteCount = receivedBytes[4];
				final int iMaxVote = receivedBytes[8];
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在投票中...").dismiss();
						String strText = "投票成功。\n你今天已经投票" + iVoteCount + "次，";
						// Example: 5 votes with a limit of 21 reports 16 remaining. At or above
						// the limit, the message switches to the extra-cost text.
						if(iVoteCount < iMaxVote){
							strText += "\n还可以投票" + (iMaxVote - iVoteCount) + "次\n";
						}
						else{
							strText += "\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n";
						}
						Utils.showLongToast(UserDetailInfoActivity.this, strText); //投票成功了
					}
				});
			}
			@Override
			public void onFailure(int errCode, String errMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Dismisses the dialog with the same label it was shown with, then shows
						// the server's error text.
						getLoadingDialog("正在投票中...").dismiss();
						Utils.showLongToast(UserDetailInfoActivity.this, errMsg);
					}
				});
			}
		});
	}
	/**
	 * Result slot for getPermitPower. It is reset to 1 before the pay dialog is shown, and the
	 * dialog's listener sets it to 2.
	 */
	int ret1 = 1;


	/**
	 * Compares the target's level from ExPowerUtils with the user's own level to decide access. It
	 * returns 0 and shows a refusal dialog when the target's level is above 245 or the own level
	 * is less than 10 higher. It returns 3 when the gap is at least 100, or when the target has no
	 * level and the own level is at least 100. Example: own 150 against target 40 gives a gap of
	 * 110, so 3; own 45 against 40 gives a gap of 5, so 0.
	 */
	private int getPermitPower(int iId){//0无权限，1才要询问原因，
		int iUserPower = ExPowerUtils.getUserPower(iId, 1);//获取用户的蓝盾级别
		int iPower = ExPowerUtils.getGreenDiamond();//获取自己的绿钻级别
		if(iUserPower > 0){//已有权限
			if((iUserPower > 245) || ((iPower - iUserPower) < 10) ){//权限太高了。
				MyAlertDialog dialog = new MyAlertDialog(this, "无权查看", "对方的蓝盾级别太高了！", new MyAlertDialog.OnSetListener() {
					@Override
					public void onSelect(int id) {
					}
				});
				dialog.show();
				return 0;
			}
			if((iPower - iUserPower) < 10){//权限不够
				MyAlertDialog dialog = new MyAlertDialog(this, "权限不够", "请升级自己的绿卡级别！", new MyAlertDialog.OnSetListener() {
					@Override
					public void onSelect(int id) {
					}
				});
				dialog.show();	
				return 0;
			}
			if((iPower - iUserPower) >= 100){
				return 3;
			}
		}
		else{
			if(iPower >= 100){
				return 3;
			}
		}
		ret1 = 1;
		// Otherwise it shows the pay dialog and returns whatever ret1 holds when show() returns.
		MyAlertDialog dialog = new MyAlertDialog(this, "查看对方信息？", "你愿意支付3个PQ币吗？", new MyAlertDialog.OnSetListener() {
			@Override
			public void onSelect(int id) {
				ret1 = 2;
			}
		});
		dialog.show();
		return ret1;
	}
	/**
	 * Fetches the member's full profile and repaints the screen. Without a server address it stops
	 * after a toast.
	 */
	private void getRemoteMemberInfo(){//得到成员的信息
		int iUserId = nUserId;
		int iMyId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(iUserId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在刷新数据...").show();
		getInfoClient.GetUserInfo(1001, nUserId, 1, new getCallBack() {
			public void onSuccess(int type,byte[] bRet){
				// The reply bytes are parsed on the callback's thread. Only the copy into fields
				// and resetData run on the UI thread.
				final UserDetailInfo mUser = new UserDetailInfo(bRet);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
						// nUserId is replaced with the id the server returned. strAddress is not
						// updated here.
						nUserId = mUser.m_iUserId;
						strUserName = mUser.m_cUserName;
						iImage = mUser.m_imyIcon;
						strSex = mUser.m_cSex;
						iAge = mUser.m_iAge;
						iAddress = mUser.m_iCity;
						iUserHead = mUser.m_iUserHead;
						strRealName = mUser.m_cRealName;
						strSchool = mUser.m_strCollEge;
						strEmploy = mUser.m_strEmploy;
						strProFess = mUser.m_strProFess;
						strAnimal = mUser.m_cAnimal;
						strBlood = mUser.m_cBlood;
						strStar = mUser.m_cStar;
						strSignaTure = mUser.m_strSignaTure;
						iYear = mUser.m_iYear;
						iDay = mUser.m_iBirthDay;
						strTele = mUser.m_strTele;
						strPhone = mUser.m_strPhone;
						strEmail = mUser.m_strMail;
						iTimeLong = mUser.m_iTimeLong;
						iPoint = mUser.m_iPoint;
						iScore = mUser.m_iScore;
						iMoney = mUser.m_iMoney;
						// resetData always maps iAddress through AddressUtils, unlike initData,
						// which falls back to strAddress when iAddress is not positive.
						resetData();
					}
				});
			}
			@Override
			public void onFailure(int type, String strMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
						Utils.showLongToast(UserDetailInfoActivity.this, strMsg);
					}
				});
			}			
		});
	}
		
	/**
	 * Asks the server for the member's avatar. On success it ignores the reply bytes and redraws
	 * img_photo from nUserId and the iUserHead already stored. Failure only closes the dialog.
	 */
	private void getRemoteUserHead(){//得到成员的头像
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}
			getLoadingDialog("正在刷新头像...").show();
			getHeadClient.GetUserHead(2, nUserId, new getCallBack() {
			public void onSuccess(int type,byte[] bRet){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在刷新头像...").dismiss();
						UserheadUtils.showUserHead(nUserId, iUserHead, img_photo);
					}
				});
			}
			@Override
			public void onFailure(int type, String strMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在刷新头像...").dismiss();
					}
				});
			}			
		});
		
	}
	/**
	 * Calls finish() and then Utils.finish on the same activity.
	 */
	public void back(View v) {
        this.finish();
        Utils.finish(this);
    }
	/**
	 * Must run first in onCreate, because initView, initData and setListener all dereference these
	 * views.
	 */
	protected void initControl() {
		txt_title = (TextView)findViewById(R.id.txt_title);
        img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);

		txt_userid = (TextView)findViewById(R.id.tv_user_userid);//用户ID
		txt_username = (TextView)findViewById(R.id.tv_user_username);//用户名
		img_photo = (ImageView)findViewById(R.id.iv_user_image);//头像
		txt_sex = (TextView)findViewById(R.id.tv_user_sex);//性别
		txt_age = (TextView)findViewById(R.id.tv_user_age);//年龄
		txt_address = (TextView)findViewById(R.id.tv_user_address);//地址
		txt_timelong = (TextView)findViewById(R.id.tv_user_timelong);
		txt_point = (TextView)findViewById(R.id.tv_user_point);//积分
		txt_score = (TextView)findViewById(R.id.tv_user_score);
		txt_money = (TextView)findViewById(R.id.tv_user_money);//PQ币
	
		txt_animal = (TextView)findViewById(R.id.tv_user_animal);//生肖
		txt_blood = (TextView)findViewById(R.id.tv_user_blood);
		txt_star = (TextView)findViewById(R.id.tv_user_star); 
		txt_realname = (TextView)findViewById(R.id.tv_user_realname);
		txt_school = (TextView)findViewById(R.id.tv_user_school);
		txt_employ = (TextView)findViewById(R.id.tv_user_employ);
		txt_profess = (TextView)findViewById(R.id.tv_user_profess);
		txt_birthyear = (TextView)findViewById(R.id.tv_user_birthyear);
		txt_birthday = (TextView)findViewById(R.id.tv_user_birthday);
		txt_tele = (TextView)findViewById(R.id.tv_user_tele);
		txt_phone = (TextView)findViewById(R.id.tv_user_phone);
		txt_email = (TextView)findViewById(R.id.tv_user_email);
		txt_page = (TextView)findViewById(R.id.tv_user_page);
		btn_satrtchat = (Button) findViewById(R.id.btn_startchat); 
		btn_addfriend = (Button) findViewById(R.id.btn_addfriend);
		btn_toblack = (Button) findViewById(R.id.btn_toblack);
		btn_jubao = (Button) findViewById(R.id.btn_jubao); 
		txt_right = (TextView) findViewById(R.id.tv_right);
	}
	
	/**
	 * Takes extras first. The defaults 10010, 20, 10 and 23 apply when the starter left out a key.
	 */
	protected void initData() {
		nUserId = getIntent().getIntExtra("Info_UserId", 10010); //此处为编号
		strUserName = getIntent().getStringExtra("Info_UserName"); //名字
		iAge = getIntent().getIntExtra("Info_Age", 20); //年龄
		iAddress = getIntent().getIntExtra("Info_Address", 10);  //居住地
		iImage = getIntent().getIntExtra("Info_Image", 23);  //头像
		strSex = getIntent().getStringExtra("Info_Sex"); //性别
		

		// With no server address, the locally stored user overrides every extra except the id.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			UserNode mUser = UserUtil.readOneUser(this, nUserId);
			strUserName = mUser.getName();
			iAge = mUser.age;
			iAddress = mUser.address;
			strAddress = mUser.straddress;
			iImage = mUser.imageid;
			strSex = mUser.sex;
		}

		txt_userid.setText(nUserId + "");
		txt_username.setText(strUserName);
		// Forces the picture index into the images array. Example: -5 becomes 5, and 170 becomes
		// 170 % 80 = 10.
		if(iImage < 0){
			iImage = -iImage;
		}
		if(iImage > 80){
			iImage = iImage % 80;
		}
		img_photo.setImageResource(ImagesUtils.images[iImage]);
		txt_sex.setText(strSex);
		txt_age.setText(iAge+"");
		if(iAddress > 0){
			txt_address.setText(AddressUtils.getAddress(iAddress));//需要转换
		}
		else{
		txt_address.setText(strAddress);

		}
		txt_realname.setText(strRealName);
		txt_school.setText(strSchool);
		txt_employ.setText(strEmploy);
		txt_profess.setText(strProFess);
		txt_animal.setText(strAnimal);
		txt_blood.setText(strBlood);
		txt_star.setText(strStar);
		txt_birthyear.setText(iYear+"");
		// Birthday is packed as month times 100 plus day, so 1225 shows as month 12, day 25. A
		// value of 0 leaves the field untouched.
		if(iDay > 0){
			txt_birthday.setText((iDay / 100) + "月" + (iDay % 100) + "日");
		}
		txt_tele.setText(strTele);
		txt_phone.setText(strPhone);
		txt_email.setText(strEmail);
		txt_page.setText(strProFess);
	}

	/**
	 * Repaints every profile view from the fields after a server refresh. Unlike initData, it also
	 * fills the time, point, score and money views.
	 */
	protected void resetData() {
		txt_userid.setText(nUserId + "");
		txt_username.setText(strUserName);
		if(iImage < 0){
			iImage = -iImage;
		}
		if(iImage > 80){
			iImage = iImage % 80;
		}
		img_photo.setImageResource(ImagesUtils.images[iImage]);
		txt_address.setText(AddressUtils.getAddress(iAddress));
		txt_sex.setText(strSex);
		txt_age.setText(iAge+"");
		txt_realname.setText(strRealName);
		txt_school.setText(strSchool);
		txt_employ.setText(strEmploy);
		txt_profess.setText(strProFess);
		txt_animal.setText(strAnimal);
		txt_blood.setText(strBlood);
		txt_star.setText(strStar);
		txt_birthyear.setText(iYear+"");
		if(iDay > 0){
			txt_birthday.setText((iDay / 100) + "月" + (iDay % 100) + "日");
		}
		txt_tele.setText(strTele);
		txt_phone.setText(strPhone);
		txt_email.setText(strEmail);
		txt_page.setText(strProFess);
		txt_timelong.setText(iTimeLong+"");
		txt_point.setText(iPoint+"");
		txt_score.setText(iScore+"");
		txt_money.setText(iMoney+"");
		//自定义头像：显示结果大于1时从服务器重新获取
		if(iUserHead > 65536 && UserheadUtils.showUserHead(nUserId, iUserHead, img_photo) > 1){
			getRemoteUserHead();
		}
	}

	/**
	 * Reads the id from the intent itself because it runs before initData. When the id equals the
	 * logged-in user's id, it hides all four action buttons and sets the right-hand title text.
	 */
	protected void initView() {

		nUserId = getIntent().getIntExtra("Info_UserId", 10010);
		if(nUserId == GloableParams.m_szUserId){//自己
			txt_right.setText("我的故事"); 
			btn_satrtchat.setVisibility(View.GONE);
			btn_addfriend.setVisibility(View.GONE);
			btn_toblack.setVisibility(View.GONE);
			btn_jubao.setVisibility(View.GONE);
		}
		//初始化会员界面
		FriendUtils.getFriendList(nUserId);
	}
	
	/**
	 * Only the back image and the four buttons get this activity as their listener.
	 */
	protected void setListener(){
		img_back.setOnClickListener(this);
		btn_satrtchat.setOnClickListener(this);
		btn_addfriend.setOnClickListener(this);
		btn_toblack.setOnClickListener(this);
		btn_jubao.setOnClickListener(this);
	}
	
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.btn_startchat:
			// Opens the chat screen with the member's id, name and a chat type of 2.
			Intent intent = new Intent(UserDetailInfoActivity.this,EMChatActivity.class);
			intent.putExtra("Chat_ID",nUserId);
			intent.putExtra("Chat_Type", 2);
			intent.putExtra("Chat_Name", strUserName);
			startActivity(intent); //聊天
	        break;
	    case R.id.btn_addfriend:
	    	// Uses iImage after initData's normalization, so the request carries an in-range
	    	// picture index.
	    	AskInfo mAskInfo = new AskInfo(nUserId,strUserName,iImage);
	    	AddFriendDialog ddialog = new AddFriendDialog(this, mAskInfo, new AddFriendDialog.OnSetListener() {
				@Override
				public void onSelect(AskInfo mAsk) {
					addFriend(mAsk);
				}
			});
	    	ddialog.show();
	        break;
	    case R.id.btn_toblack:
			MyAlertDialog dialog2 = new MyAlertDialog(this, "移入到黑名单？", "你确定要将该成员移入到黑名单吗？", new MyAlertDialog.OnSetListener() {
				@Override
				public void onSelect(int id) {
					// Blacklists the member by the id's decimal string, then confirms with a
					// toast.
					EMContactManager.getInstance().addUserToBlackList(nUserId + "", true);
					Utils.showShortToast(UserDetailInfoActivity.this, "移入黑名单成功");
				}
			});
			dialog2.show();	
	        break;
	    case R.id.btn_jubao:
			// The dialog reports either a chosen mark, which is sent as a vote by MarkUser, or a
			// finished count and total. The second case builds the same tally text locally,
			// without a server call.
			MarkUserDialog ddialog1 = new MarkUserDialog(this, nUserId, strUserName, new MarkUserDialog.OnSetListener() {
				@Override
				public void onSelect(int mark) {
					MarkUser(mark);//打分
				}
				@Override
				public void onSelect(int count, int total) {
					String strText = "投票成功。\n你今天已经投票" + count + "次，";
					if(count < total){
						strText += "\n还可以投票" + (total - count) + "次\n";
					}
					else{
						strText += "\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n";
					}
					Utils.showLongToast(UserDetailInfoActivity.this, strText); //投票成功了
				}
			});
			ddialog1.show();
	        break;
	        
		}	
	}
	/**
	 * Sends a friend request built by AddFriendDialog. Both outcomes show the message text passed
	 * to the callback. Without a server address it stops after a toast.
	 */
	public void addFriend(AskInfo mAsk){
		int iDestId = mAsk.destid;
		int iMyId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(iDestId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在发送请求...").show();
		AskClient.AskAddFriend(mAsk, new askCallBack() {
			public void onSuccess(int type,String strMsg){
				// The dismiss happens on the callback's thread, while the toast is posted to the
				// UI thread.
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showLongToast(UserDetailInfoActivity.this, strMsg);
					}
				});
			}
			public void onFailure(int type,String strMsg){
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showLongToast(UserDetailInfoActivity.this, strMsg);
					}
				});
			}
		});	
	}
}
