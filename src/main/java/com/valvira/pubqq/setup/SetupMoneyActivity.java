/*
 * Shows the signed-in user's reading time, points, score, money balance and four diamond counts,
 * and lets the user exchange score for money or buy a diamond. onCreate binds the views, fills the
 * numeric fields from the cached GloableParams.myUserInfo, draws them, then asks the server for
 * fresh money data. Results come back either as a UIHandler message (money info) or through
 * runOnUiThread, and a successful refresh ends in initView redrawing from the fields. Each request
 * shows a loading dialog before the call and calls dismiss on one in both callbacks.
 */
package com.valvira.pubqq.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getInfoClient;
import com.valvira.panqq.client.markClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.UserDetailInfo;
import com.valvira.panqq.common.bean.UserDiamondInfo;
import com.valvira.panqq.common.bean.UserMoneyInfo;
import com.valvira.panqq.edit.MoneyDiamondDialog;
import com.valvira.panqq.edit.MoneyExchargeDialog;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.utils.MoneyUtil;
import com.valvira.pubqq.R;

import java.util.Date;

///--		我的金钱页面
public class SetupMoneyActivity extends BaseActivity implements
		View.OnClickListener {
	
///--		顶部按钮
	private ImageView img_back;
	private Button btn_modify;
	private Button btn_exit;
	
	private RelativeLayout lay_userpic;
	
///--	阅读时长
	private TextView txt_time; 
	private int iTimeLong = 0;
	
///--	充值积分
	private TextView txt_point; 
	private int iPoint = 0;
	
///--	兑换积分
	private RelativeLayout lay_score;
	private TextView txt_score; 
	/**
	 * The starting values 1000 here and 100 for iMoney are overwritten by initData in onCreate
	 * before anything is drawn.
	 */
	private int iScore = 1000;
	
///--	账户余额
	private RelativeLayout lay_money;
	private TextView txt_money; 
	private int iMoney = 100;
	
///--	绿卡
	private RelativeLayout lay_green;
	private TextView txt_green; 
	private int iGreenDiamond = 0;
	
///--	蓝盾
	private RelativeLayout lay_blue;
	private TextView txt_blue; 
	private int iBlueDiamond = 0;
	
///--	红运
	private RelativeLayout lay_red;
	private TextView txt_red; 
	private int iRedDiamond = 0;
	
///--	金钻
	private RelativeLayout lay_gold;
	private TextView txt_gold; 
	private int iGoldDiamond = 0;
	
///--	底部按钮
	private Button btn_logout;
	private Button btn_regoff;
	private TextView txt_title;
	
	/**
	 * Replaced with a new handler by each fetch method just before its request is sent.
	 */
	private UIHandler UIhandler;
	/**
	 * Starts as a default-constructed object and is replaced on every action-1 message; both the
	 * exchange and the diamond dialog are handed this object, so a dialog opened before the first
	 * refresh succeeds gets the default one.
	 */
	private UserMoneyInfo myMoneyInfo = new UserMoneyInfo();
	
	/**
	 * Handles messages posted by getRemoteMoneyInfo: for action 1 it decodes the byte array into a
	 * UserMoneyInfo, keeps it for the dialogs, copies its values into the fields and redraws;
	 * messages with any other action leave everything unchanged.
	 */
	private class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle=msg.getData();
			int action = bundle.getInt("action");
			int iCount = bundle.getInt("count");//消息
			byte[] ByteArray = bundle.getByteArray("ByteArray");

			if(action == 1){
			///--	我的金钱
				UserMoneyInfo userMoneyInfo = new UserMoneyInfo(ByteArray);
				myMoneyInfo = userMoneyInfo;
				
				iTimeLong = userMoneyInfo.m_iTimeLong;
				
				// Integer division truncates, so a raw 12399 becomes 123 here and for score and
				// money below.
				iPoint = userMoneyInfo.m_iPoint/100;
				
				iScore = userMoneyInfo.m_iScore/100;
				iMoney = userMoneyInfo.m_iMoney/100;
				
			///--	读取钻石
				long iDiamond = userMoneyInfo.m_iDiamond;
				// m_iDiamond packs one count per byte, lowest byte first: 0x04030201 gives green
				// 1, blue 2, red 3, gold 4, and bits above the fourth byte are ignored.
				iGreenDiamond = (int)(iDiamond & 0x000000ff);//1个字节
				iBlueDiamond = (int)(iDiamond>>8 & 0x000000ff);//1个字节
				iRedDiamond = (int)(iDiamond>>16 & 0x000000ff);//1个字节
				iGoldDiamond = (int)(iDiamond>>24 & 0x000000ff);//1个字节
				
				initView();
			}
		}
	}
	
	///--	获取余额
	private void getRemoteMoneyInfo(){
		// Without a server address no request is made, no dialog is shown and the fields keep the
		// values set by initData.
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			return ;
		}
		int iUserId = GloableParams.m_szUserId;
		int iUserMoneyType = GloableParams.myUserInfo.m_iUserId;
		int now = (int)new Date().getTime()/1000;
		getLoadingDialog("正在刷新数据...").show();

		// The no-argument Handler binds to the calling thread's looper; onCreate calls this on the
		// main thread, so handleMessage runs there and may update views.
		UIhandler = new UIHandler();
		
		getInfoClient.GetMoneyInfo(MoneyUtil.getMoneyCOUNT(), 0, new getCallBack() {
			
			@Override
			public void onSuccess(final int count,final byte[] data) {
				
				getLoadingDialog("正在刷新数据...").dismiss();
				
				// The raw bytes are passed on rather than parsed here, so decoding and field
				// updates happen on the handler's thread, not the callback's.
				Message msg=new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("action", 1);
				bundle.putInt("count", count);//消息
				bundle.putByteArray("ByteArray", data);
				msg.setData(bundle);
				UIhandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(final int statusCode,final String content) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
					}
				});
			}
		});
		
	}
	
///--	获取远程的钻石信息
	private void getRemoteDiamondInfo(){
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			return ;
		}
		int iUserId = GloableParams.m_szUserId;
		int iUserMoneyType = GloableParams.myUserInfo.m_iUserId;
		int now = (int)new Date().getTime()/1000;
		getLoadingDialog("正在刷新数据...").show();

		UIhandler = new UIHandler();
		
		getInfoClient.GetMoneyInfo(MoneyUtil.getMoneyDIAMOND(), 0, new getCallBack() {
			
			@Override
			public void onSuccess(final int count,final byte[] data) {
				
				final UserDiamondInfo userDiamondInfo = new UserDiamondInfo(data);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();

						// On success the screen is rebuilt from GloableParams.myUserInfo through
						// initData then initView, replacing any values the money handler set.
						initData();
						initView();
					}
				});
			}
			
			@Override
			public void onFailure(final int statusCode,final String content) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
					}
				});
			}
		});
		
	}
	
///--	获取远程的钻石信息
	private void getRemoteUserDiamondInfo(){
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			return ;
		}
		int iUserId = GloableParams.m_szUserId;
		int iUserMoneyType = GloableParams.myUserInfo.m_iUserId;
		int now = (int)new Date().getTime()/1000;
		getLoadingDialog("正在刷新数据...").show();

		UIhandler = new UIHandler();
		
		// Same flow as getRemoteDiamondInfo, but the request goes through GetDiamondInfo with
		// fixed arguments.
		getInfoClient.GetDiamondInfo(2, 10001, new getCallBack() {
			
			@Override
			public void onSuccess(final int count,final byte[] data) {
				
				final UserDiamondInfo userDiamondInfo = new UserDiamondInfo(data);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();

						initData();
						initView();
					}
				});
			}
			
			@Override
			public void onFailure(final int statusCode,final String content) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
					}
				});
			}
		});
		
	}
	
///--	获取远程的群钻石信息
	private void getRemoteGroupDiamondInfo(){
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			return ;
		}
		int iUserId = GloableParams.m_szUserId;
		int iUserMoneyType = GloableParams.myUserInfo.m_iUserId;
		int now = (int)new Date().getTime()/1000;
		getLoadingDialog("正在刷新数据...").show();

		UIhandler = new UIHandler();
		
		getInfoClient.GetDiamondInfo(7, 10001, new getCallBack() {
			
			@Override
			public void onSuccess(final int count,final byte[] data) {
				
				final UserDiamondInfo userDiamondInfo = new UserDiamondInfo(data);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();

						initData();
						initView();
					}
				});
			}
			
			@Override
			public void onFailure(final int statusCode,final String content) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
					}
				});
			}
		});
		
	}

///--	积分兑换钱币
	private void moneyExcharge(int money){
		
		int iUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(iUserId);
		
		// With no server address the user gets a toast and no request is sent; the loading dialog
		// is never shown in that case.
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			Utils.showLongToast(SetupMoneyActivity.this, "你还没有登录服务器!");
			return ;
		}
		getLoadingDialog("正在兑换中...").show();
		markClient.putMoneyExchange(money, iUserId, new getCallBack() {
			
			@Override
			public void onSuccess(int statusCode, byte[] content) {
				// The reply must hold at least 12 bytes: bytes 4 to 7 carry the new balance and
				// bytes 8 to 11 the exchanged points, each joined into an int by
				// MoneyUtil.ByteArrayToInt.
				final int iUserCount = MoneyUtil.ByteArrayToInt(content[4], content[5], content[6], content[7]);
				// Adding 50 before dividing rounds to the nearest unit: 12349 gives 123 and 12350
				// gives 124. This local shadows the iMoney field, which the exchange leaves
				// unchanged.
				int iMoney = (iUserCount+50)/100;
				int iUserPoint = MoneyUtil.ByteArrayToInt(content[8], content[9], content[10], content[11]);
				int iUserScore = (iUserPoint+50)/100;

				final int iFinalMoney = iMoney;
				final int iFinalUserPoint = iUserScore;
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在兑换中...").dismiss();

						// Only the balance view is updated; the score view keeps its previous
						// text.
						txt_money.setText(""+iFinalMoney);
						String strSuc = "成功兑换PQ币。\n现有金钱:"+iFinalMoney+"\n已兑积分:"+iFinalUserPoint;
						Utils.showLongToast(SetupMoneyActivity.this, strSuc);
					}
				});
				
			}
			
			@Override
			public void onFailure(final int statusCode,final String content) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在兑换中...").dismiss();
						
						Utils.showLongToast(SetupMoneyActivity.this, content);
					}
				});
				
				
			}
		});
		
	}
	
///--	购买钻石
	private void BuyDiamond(final int type){
		
		int iUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(iUserId);
		
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			Utils.showLongToast(SetupMoneyActivity.this, "你还没有登录服务器!");
			return ;
		}
		getLoadingDialog("正在升级中...").show();
		// type is 0 to 3, as passed down from the diamond dialog callback in change_diamond.
		markClient.putBuyDiamond(type, iUserId, new getCallBack() {
			
			@Override
			public void onSuccess(int statusCode, byte[] content) {
				int iUserCount = MoneyUtil.ByteArrayToInt(content[4], content[5], content[6], content[7]);
				iUserCount = (iUserCount+50)/100;
				final int iCurrentUserCount = iUserCount;
				
				// Bytes 8 to 11 are single-byte counts shown in green, blue, red, gold view order,
				// whatever the local names say: type 0 puts byte 8 in txt_green and type 3 puts
				// byte 11 in txt_gold.
				byte iUserRed = content[8];
				byte iUserBlue = content[9];
				byte iUserWhite = content[10];
				byte iUserBlack = content[11];
				
				int iResultValue = 0;
				
				if(type ==0){
					iResultValue = iUserRed;
				}else if(type == 1){
					iResultValue = iUserBlue;
				}else if(type == 2){
					iResultValue = iUserWhite;
				}else if(type == 3){
					iResultValue = iUserBlack;
				}
				
				// The toast lists all four counts as signed decimals, so bytes 2, 0, 1, 0 give
				// "2:0:1:0".
				final String strDiamond = content[8]+":"+content[9]+":"+content[10]+":"+content[11];

				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在升级中...").dismiss();

						String strSuc0 = "";
						
						// Only the view for the bought colour changes; the iGreenDiamond to
						// iGoldDiamond fields are not touched here.
						if(type ==0){
							txt_green.setText(""+iUserRed);
						}else if(type == 1){
							txt_blue.setText(""+iUserBlue);
						}else if(type == 2){
							txt_red.setText(""+iUserWhite);
						}else if(type == 3){
							txt_gold.setText(""+iUserBlack);
						}
						
						if(type ==0){
							strSuc0 = "绿卡";
						}else if(type == 1){
							strSuc0 = "蓝盾";
						}else if(type == 2){
							strSuc0 = "红运";
						}else if(type == 3){
							strSuc0 = "金钻";
						}
						
						String strSuc = "成功升级"+strSuc0+"。\n金钱余额:"+iCurrentUserCount+"\n钻石:"+strDiamond;
						Utils.showLongToast(SetupMoneyActivity.this, strSuc);
					}
				});
				
			}
			
			@Override
			public void onFailure(final int statusCode,final String content) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在正在投票中...").dismiss();
						
						Utils.showLongToast(SetupMoneyActivity.this, content);
					}
				});
				
				
			}
		});
		
	}
	
	@Override
	protected void initControl() {
		
		// Looks up every view that initView and setListener use; findViewById yields null for an
		// id absent from R.layout.setup_money.
		img_back = (ImageView) findViewById(R.id.img_back);
		btn_modify = (Button)findViewById(R.id.btn_modify);
		btn_logout = (Button)findViewById(R.id.btn_logout);
		btn_exit = (Button)findViewById(R.id.btn_exit);
		btn_regoff = (Button)findViewById(R.id.btn_regoff);
	

	///--	阅读时长
		txt_time = (TextView)findViewById(R.id.tv_user_time);
		
	///--	充值积分
		txt_point = (TextView)findViewById(R.id.tv_user_point);
		
	///--	兑换积分
		txt_score = (TextView)findViewById(R.id.tv_user_score);
		lay_score = (RelativeLayout) findViewById(R.id.rl_user_score);
		
	///--	账户余额
		txt_money = (TextView)findViewById(R.id.tv_user_money);
		lay_money = (RelativeLayout) findViewById(R.id.rl_user_money);
		
	///--	绿卡
		txt_green = (TextView)findViewById(R.id.tv_diamond_green);
		lay_green = (RelativeLayout) findViewById(R.id.rl_diamond_green);
	
	///--	蓝盾
		txt_blue = (TextView)findViewById(R.id.tv_diamond_blue);
		lay_blue = (RelativeLayout) findViewById(R.id.rl_diamond_blue);
	

	///--	红运
		txt_red = (TextView)findViewById(R.id.tv_diamond_red);
		lay_red = (RelativeLayout) findViewById(R.id.rl_diamond_red);
	
	///--	金钻
		txt_gold = (TextView)findViewById(R.id.tv_diamond_gold);
		lay_gold = (RelativeLayout) findViewById(R.id.rl_diamond_gold);
		
	}

	/**
	 * Seeds the fields from the cached global user record, dividing point, score and money by 100
	 * as the handler does; the diamond counts come from four separate fields instead of one packed
	 * value.
	 */
	@Override
	protected void initData() {
		 
		 UserDetailInfo theUser = GloableParams.myUserInfo;
 	///--  读取在线时长
		 
		 iTimeLong = theUser.m_iTimeLong;
		 
		 iPoint = theUser.m_iPoint/100;
		 
		 iScore = theUser.m_iScore/100;
		 iMoney = theUser.m_iMoney/100;
		 
		 iGreenDiamond = theUser.m_green;
		 iBlueDiamond = theUser.m_blue;
		 iRedDiamond = theUser.m_red;
		 iGoldDiamond = theUser.m_gold;
	}

	@Override
	protected void initView() {
		
		// Point and score add MoneyUtil's locally held amounts to the stored values, while money
		// is shown as stored.
		int iPointReal = iPoint + MoneyUtil.getMyPoint();
		int iScoreReal = iScore + MoneyUtil.getMyScore();
		int iMoneyReal = iMoney;
		// Overwritten below by the hours:minutes:seconds form.
		txt_time.setText(""+iTimeLong);
		txt_point.setText(""+iPointReal);
		txt_score.setText(""+iScoreReal);
		txt_money.setText(""+iMoneyReal);
		
		txt_green.setText(""+iGreenDiamond);
		txt_blue.setText(""+iBlueDiamond);
		txt_red.setText(""+iRedDiamond);
		txt_gold.setText(""+iGoldDiamond);
		
		// Total seconds are the stored time plus MoneyUtil.getTimelong(); 3725 seconds shows as
		// 1:2:5, with no zero padding.
		int iSec = iTimeLong + MoneyUtil.getTimelong();
		
		int iHour = iSec/3600;
		int iMin = (iSec%3600)/60;
		int iSec1 = iSec%60;
		txt_time.setText(""+iHour+":"+iMin+":"+iSec1);
		
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setup_money);
		super.onCreate(savedInstanceState);
		// initControl must come first because initData, initView and setListener all use the
		// views; the cached values are drawn at once and replaced when getRemoteMoneyInfo gets an
		// answer.
		initControl();
		initData();
		initView();
		setListener();
		
		getRemoteMoneyInfo();
	}

	/**
	 * Every listener is this activity, and onClick dispatches on the view id.
	 */
	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		btn_regoff.setOnClickListener(this);
		lay_score.setOnClickListener(this);
		lay_money.setOnClickListener(this);
		lay_gold.setOnClickListener(this);
		lay_green.setOnClickListener(this);
		lay_blue.setOnClickListener(this);
		lay_red.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.btn_modify:
			intent = new Intent(this,SetupMoneyPswActivity.class);
			startActivity(intent);
			break;
			
		case R.id.btn_logout:
			 BaseApplication.getInstance().userLogOffline(0);
			break;
			
		case R.id.btn_exit:
			Utils.finish(this);
			// The activity is finished before the application-wide exit call.
			BaseApplication.getInstance().exit();
			break;
			
		case R.id.btn_regoff:
			intent = new Intent(this,SetupRegoutActivity.class);
			startActivity(intent);
			break;
			
			
		case R.id.rl_user_score:
			// The amount chosen in the dialog is passed straight to moneyExcharge.
			MoneyExchargeDialog moneyExchargeDialog =new MoneyExchargeDialog(this,myMoneyInfo,new MoneyExchargeDialog.OnSetListener() {
				
				@Override
				public void onSelect(final int money) {
					 moneyExcharge(money);
				}
			});
			moneyExchargeDialog.show();
			
			break;
			
		case R.id.rl_user_money:
			
			break;
			
			
		// The diamond rows pass 1 to 4 in green, blue, red, gold order.
		case R.id.rl_diamond_green:
			change_diamond(1);
			break;
			
		case R.id.rl_diamond_blue:
			change_diamond(2);
			break;
		case R.id.rl_diamond_red:
			change_diamond(3);
			break;
			
		case R.id.rl_diamond_gold:
			change_diamond(4);
			break;
		}
		
	}
	
	/**
	 * Opens the diamond dialog for the tapped colour; the purchase uses the _type the dialog
	 * reports rather than the type passed in here.
	 */
	public void change_diamond(final int type){

		MoneyDiamondDialog moneyDiamondDialog =new MoneyDiamondDialog(this,type,myMoneyInfo,new MoneyDiamondDialog.OnSetListener() {
			
			@Override
			public void onSelect(final int _type) {
				BuyDiamond(_type - 1); // the dialog counts the colours 1..4, BuyDiamond 0..3
			}
		});
		moneyDiamondDialog.show();
	}
}
