/*
 * Shows the details of one grouping the user belongs to or can join, and offers actions on it.
 * groupType selects the kind: 5 department, 6 meeting room, 7 group, 8 class, 9 club, 11 region;
 * any other value gets the generic layout. onCreate binds views, sets the captions, fills the
 * screen from locally held data, registers clicks, and then asks the server for fresh data. That
 * reply overwrites the shared fields and redraws through reSetData. Clicks either start another
 * activity with the current fields as extras, or open a dialog whose callback runs one of the
 * server requests. Each request checks GloableParams.m_szServerIp first and shows a loading dialog
 * until its callback arrives.
 */
package com.valvira.pubqq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.EditClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getClient;
import com.valvira.panqq.client.markClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.EditResult;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.common.bean.GroupEditInfo;
import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.common.utils.CaptionUtils;
import com.valvira.panqq.common.utils.KeywordUtils;
import com.valvira.panqq.common.utils.OpenLevelUtils;
import com.valvira.panqq.common.utils.PowerUtils;
import com.valvira.panqq.edit.AskApplyDialog;
import com.valvira.panqq.edit.AskJoinDialog;
import com.valvira.panqq.edit.BanGroupDialog;
import com.valvira.panqq.edit.EditTypenameDialog;
import com.valvira.panqq.edit.MarkGroupDialog;
import com.valvira.panqq.edit.MoneyGiveGroupDialog;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.edit.SetupGuardDialog;
import com.valvira.panqq.edit.SetupSightDialog;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.GroupNode;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.list.utils.CityUtils;
import com.valvira.panqq.list.utils.CollegeUtils;
import com.valvira.panqq.list.utils.DepartUtils;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.list.utils.GroupManger;
import com.valvira.panqq.list.utils.UserUtil;
import com.valvira.panqq.picker.AddressPickerDialog;
import com.valvira.panqq.picker.CityPickerDialog;
import com.valvira.panqq.picker.DeptPickerDialog;
import com.valvira.panqq.picker.GradePickerDialog;
import com.valvira.panqq.picker.KeyPickerDialog;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.utils.MoneyUtil;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.EMChatActivity;

/**
 * One onClick serves every view registered in setListener and branches on the view id.
 */
public class MytypeInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView img_back,img_right,img_photo;
	/**
	 * What txt_type and txt_enyear show depends on groupType; setGroupInfo and the picker
	 * callbacks fill them.
	 */
	private TextView txt_title,txt_right, txt_groupid, txt_groupname, 
	    txt_nickname,txt_power,txt_index,txt_jointime,
	    txt_type,txt_enyear,txt_openlevel;
	/**
	 * setCaption fills the caption labels, from a loaded caption string or from built-in text.
	 */
	private TextView  cap_groupid, cap_groupname, cap_type, cap_enyear;
	private RelativeLayout lay_nickname, lay_power, lay_index, lay_type, lay_enyear;
	private Button btn_satrtchat,btn_askapply,btn_editgroup,btn_exitgroup, btn_setsight, btn_setguard;
	private Button  btn_listmember,  btn_adminmember,  btn_toblack, btn_markgroup, btn_liftgroup, btn_invite;
	private LinearLayout lay_right;
	private int nType=10100;
    /**
     * These starting values are overwritten by initView and initData before anything is shown.
     */
    private int nGroupId=10100;
    private String strGroupName="情已停机";
    private int groupType = 7;
    private int iImage = 10;
    private String strNickName = "张三";
    
    /**
     * iAddress is written by initData but is not read by the shown methods.
     */
    private int iAddress = 10;
    /**
     * Below 1 means the user is not a member; onClick and reSetData branch on this.
     */
    private int iPower = 1;
    private int iIndex = 10;
    
    /**
     * Their meaning depends on groupType, as setGroupInfo reads them. For a class (8), nKeyword is
     * a college and nAddress an enrolment year. For 5 and 6, nAddress is a department; for 9 and
     * 11 it is a city; otherwise the two are a keyword and an address.
     */
    private int nKeyword = 30; //关键字 
    private int nAddress = 2; //地点
    /**
     * The open level, shown through OpenLevelUtils. Only the offline branch of
     * getRemoteEditTypeInfo changes it; the server reply does not.
     */
    private int iLevel = 2;
    
    /**
     * loadCustomCaption fills both fields. arrCaption stays null unless a caption of more than 20
     * characters was loaded.
     */
    private String sCaption ="";
    private String[] arrCaption = null; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytypeinfo);
		
		// initControl must come first because every later step writes to the bound views. initView
		// sets groupType before setCaption needs it. getRemoteEditTypeInfo runs last so that its
		// results replace what initData filled in.
		initControl();		
		initView();	
		initData();	
		setListener();
		getRemoteEditTypeInfo();
	}
	
	@Override
	public void onClick(View v) {
		// Most branches replace this empty Intent with one that targets a specific activity.
		Intent intent = new Intent();
		int resId = v.getId();
		switch (resId) {
		case R.id.img_back:
			Utils.finish(this);
			break;
			
		// The chat is titled with strNickName, while the invite branch passes strGroupName.
		case R.id.btn_startchat:
			intent=new Intent(this, EMChatActivity.class);
			intent.putExtra("Chat_ID", nGroupId);
			intent.putExtra("Chat_Type", groupType);
			intent.putExtra("Chat_Name", strNickName);
			Utils.start_Activity(this, intent);
			break;	
			
		// Passes the current editable values to the editor: nKeyword as Info_Type, nAddress as
		// Info_Enyear and iLevel as Info_Open.
		case R.id.btn_editgroup:
			intent=new Intent(this, GroupEditActivity.class);
			intent.putExtra("Info_GroupId", nGroupId);
			intent.putExtra("Info_GroupType", groupType);
			intent.putExtra("Info_GroupName", strGroupName);
			intent.putExtra("Info_Type", nKeyword);
			intent.putExtra("Info_Enyear", nAddress);
			intent.putExtra("Info_Image", iImage);
			intent.putExtra("Info_Open", iLevel);
			Utils.start_Activity(this, intent);
			break;	
			
		case R.id.btn_exitgroup:
			String strTitle="";
			String strText="";
			// Types not listed here, such as 2, leave both strings empty, so the confirm dialog
			// shows no title or text.
			switch(groupType)
			{
			case 5:
				strTitle="退出该部门？";
				strText="你确定要退出该部门吗？";
				break;
			case 6:
				strTitle="退出该会议室？";
				strText="你确定要退出该会议室吗？";
				break;
			case 7:
				strTitle="退出该群？";
				strText="你确定要退出该群吗？";
				break;
			case 8:
				strTitle="退出该班？";
				strText="你确定要退出该班吗？";
				break;
			case 9:
				strTitle="退出该俱乐部？";
				strText="你确定要退出该俱乐部？";
				break;
			case 11:
				strTitle="退出该地区？";
				strText="你确定要退出该地区吗？";
				break;
			
			}
			// The confirm callback ignores its argument. It builds a GroupInfo from the fields as
			// they are at that moment and sends it to exitGroup.
			MyAlertDialog dialog= new MyAlertDialog(this, strTitle, strText, new MyAlertDialog.OnSetListener()
			{
				@Override
				public void onSelect(int nType) {
					GroupInfo info = new GroupInfo(nGroupId, strNickName, iImage, iPower, iIndex);
					exitGroup(info);
				}
			});
			
			dialog.show();
			break;	
			
		case R.id.btn_askapply: 
			AlertDialog dialogAsk=null;
			AskInfo askinfo = new AskInfo(nGroupId, strGroupName, iImage);			
			// A non-member (power below 1) gets the join dialog, which leads to joinGroup. A
			// member gets the apply dialog with the current power, which leads to applyGroup.
			if(iPower<1)
			    dialogAsk = new AskJoinDialog(this, askinfo, new AskJoinDialog.OnSetListener(){
				    @Override
				    public void onSelect(AskInfo info) {
					    joinGroup(info);
				    }
			    });
			else
		        dialogAsk = new AskApplyDialog(this, askinfo, iPower, new AskApplyDialog.OnSetListener(){
			        @Override
			        public void onSelect(AskInfo info) {
				        applyGroup(info);
			        }
			    });
			dialogAsk.show();
			break;	
			
		case R.id.btn_setsight:
			// The chosen option goes straight to setSight; btn_setguard below does the same
			// through setGuard.
			AlertDialog dialogSight=new SetupSightDialog(this, groupType, 10280 , new SetupSightDialog.OnSetListener(){
			    @Override
			    public void onSelect(int nOption) {
				    setSight(nOption);
			    }
			});
			dialogSight.show();
			break;	
			
		case R.id.btn_setguard:
			AlertDialog dialogGuard=new SetupGuardDialog(this, groupType, 10280 , new SetupGuardDialog.OnSetListener(){
			    @Override
			    public void onSelect(int nOption) {
				    setGuard(nOption);
			    }
			});
			dialogGuard.show();
			break;	
			
		case R.id.btn_listmember:
			intent=new Intent(this, MemberListActivity.class);
			intent.putExtra("TypeID", nGroupId);
			intent.putExtra("TypeType", groupType);
			startActivity(intent);
			break;	
			
		case R.id.btn_adminmember:
			intent=new Intent(this, MemberAdminListActivity.class);
			intent.putExtra("TypeID", nGroupId);
			intent.putExtra("TypeType", groupType);
			startActivity(intent);
			break;	
			
		case R.id.btn_toblack:
			// The callback writes the returned number into txt_power as raw digits, not through
			// PowerUtils text, and leaves iPower unchanged.
			AlertDialog dialogBan=new BanGroupDialog(this, groupType, nGroupId, strGroupName, new BanGroupDialog.OnSetListener(){
			    @Override
			    public void onSelect(int NowPower) {
			    	txt_power.setText(""+NowPower);
			    }
			});
			dialogBan.show();
			break;	
			
		case R.id.btn_markgroup:
			AlertDialog dialogMark=new MarkGroupDialog(this, groupType, nGroupId, strGroupName, new MarkGroupDialog.OnSetListener(){
			    @Override
			    public void onSelect(int nOption) {
			    	MarkGroup(nOption);
			    }
			});
			dialogMark.show();
			break;	
			
		case R.id.btn_liftgroup:
			AlertDialog dialogMoney=new MoneyGiveGroupDialog(this, groupType, nGroupId, strGroupName, new MoneyGiveGroupDialog.OnSetListener(){
			    @Override
			    public void onSelect(int option, int JinliType) {
			    	// Option 0 means an upgrade through LiftGroup. Options 1 to 4 are gifts
			    	// through GiveDiamond.
			    	if(option==0)
			    	    LiftGroup(option);
			    	else
			    		GiveDiamond(option - 1, JinliType); // the dialog counts the colours 1..4, GiveDiamond 0..3
			    	
			    }
			});
			dialogMoney.show();
			break;	
			
		case R.id.btn_invite:
			intent=new Intent(this, AddnewMemberActivity.class);
			intent.putExtra("Chat_ID", nGroupId);
			intent.putExtra("Chat_Type", groupType);
			intent.putExtra("Chat_Name", strGroupName);
			startActivity(intent);
			break;	
			
		case R.id.rl_user_nickname:
			// The dialog edits a copy built from the current fields. Its callback then writes the
			// result back into them.
			GroupInfo editinfo = new GroupInfo(nGroupId, strNickName, iImage, iPower, iIndex);
			AlertDialog dialogNickname = new EditTypenameDialog(this, editinfo, iIndex, new EditTypenameDialog.OnSetListener(){
				    @Override
				    public void onSelect(GroupInfo info) {
					    // The fields and labels change before editTypename runs, so the screen
					    // shows the new name even if the server later reports a failure.
					    strNickName = info.nickname;
					    iIndex = info.index;
					    
					    txt_nickname.setText(strNickName);
					    txt_index.setText("" + info.index);
					    
					    editTypename(info);
				    }
			    });
			    dialogNickname.show();
			break;	
			
		case R.id.rl_user_power:
			// Opens the same apply dialog that members get from btn_askapply.
			AskInfo apply = new AskInfo(nGroupId, strGroupName, iImage);
			AlertDialog dialogPower=new AskApplyDialog(this, apply, iPower, new AskApplyDialog.OnSetListener(){
			        @Override
			        public void onSelect(AskInfo info) {
				        applyGroup(info);
			        }
			    });
			    dialogPower.show();
			break;	
		}
	}
	
	/**
	 * Sends the guard option for this grouping. Without a server address it only shows a toast and
	 * returns, with no loading dialog.
	 */
	private void setGuard(int option) {
		int nAdminId = nGroupId;
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nAdminId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this,  "你还没有登录服务器!");
			
			return;
		}

		// The dialog is shown here and dismissed in either callback through getLoadingDialog with
		// the same text.
		getLoadingDialog("正在修改设置...").show();	
		markClient.setGuardOption(groupType, nGroupId, option, new getCallBack() {

				@Override
				public void onFailure(int errorType, final String errorMsg) 				
				{
					// Callbacks switch to the UI thread through runOnUiThread before touching the
					// dialog or showing a toast.
					runOnUiThread(new Runnable() {
						public void run() {
							getLoadingDialog("正在修改设置...").dismiss();
							Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
						}
					});
				}

				@Override
				public void onSuccess(int nType, byte[] package_bytes) 
				{
					
					runOnUiThread(new Runnable() {
						public void run() {
							getLoadingDialog("正在修改设置...").dismiss();	
							Utils.showLongToast(MytypeInfoActivity.this, "服务器修改成功!");
						}
					});
				}
			});
		
	}
	
	/**
	 * Same flow as setGuard, but it sends the sight option through markClient.setSightOption.
	 */
	private void setSight(int option) {
		int nAdminId = nGroupId;
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nAdminId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this,  "你还没有登录服务器!");
			
			return;
		}

		getLoadingDialog("正在修改设置...").show();	
		markClient.setSightOption(groupType, nGroupId, option, new getCallBack() {

				@Override
				public void onFailure(int errorType, final String errorMsg) 				
				{
					runOnUiThread(new Runnable() {
						public void run() {
							getLoadingDialog("正在修改设置...").dismiss();
							Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
						}
					});
				}

				@Override
				public void onSuccess(int nType, byte[] package_bytes) 
				{
					
					runOnUiThread(new Runnable() {
						public void run() {
							getLoadingDialog("正在修改设置...").dismiss();	
							Utils.showLongToast(MytypeInfoActivity.this, "服务器修改成功!");
						}
					});
				}
			});
		
	}
	
	/**
	 * Gifts one of four items to the grouping. Option 0 to 3 selects the item, and any other value
	 * leaves its name empty in the result text.
	 */
	private void GiveDiamond(int Option, int Type)
	{
		int nAdminId = nGroupId;
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nAdminId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this,  "你还没有登录服务器!");
			
			return;
		}
		
		getLoadingDialog("正在赠送中...").show();	
		
		// Only groupType, the id and Option reach the server; the Type argument is not passed on.
		markClient.putMoneyDiamond(groupType, nGroupId, Option, new getCallBack() {

			@Override
			public void onFailure(int errorType, final String errorMsg) 				
			{
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在赠送中...").dismiss();
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});
			}

			@Override
			public void onSuccess(int nType, byte[] package_bytes) 
			{
				
				// The reply must hold at least 12 bytes. Bytes 8 to 11 are printed as signed Java
				// bytes joined by colons, so each part ranges from -128 to 127.
				String strDiamond=""+(int)package_bytes[8]+":"+(int)package_bytes[9]+":"+(int)package_bytes[10]+":"+(int)package_bytes[11];
				// Adding 50 before dividing by 100 rounds non-negative amounts to the nearest
				// hundred. For example, 12345 becomes 12395 / 100 = 123, and 12350 becomes 124.
				int money=(MoneyUtil.ByteArrayToInt(package_bytes[4], package_bytes[5], package_bytes[6], package_bytes[7])+50)/100;
				final int balance=money;
				
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在赠送中...").dismiss();	
						// The message names the item, then gives the user's remaining balance and
						// the recipient's four byte values.
						String strResult="成功赠送"+((Option==0)?"绿卡":((Option==1)?"蓝盾":((Option==2)?"红运":((Option==3)?"金钻":"")))) + "。\n自己金钱余额:"+balance+"\n对方钻石:"+strDiamond;
						Utils.showLongToast(MytypeInfoActivity.this, strResult);


					}
				});

				
			}
		});
		
		
	}
	
	/**
	 * Upgrades the grouping through markClient.putMoneyLift. Option is not sent, and the caller
	 * always passes 0.
	 */
	private void LiftGroup(int Option)
	{
		int nAdminId = nGroupId;
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nAdminId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this,  "你还没有登录服务器!");
			
			return;
		}
		
		getLoadingDialog("正在赠送中...").show();	
		
		markClient.putMoneyLift(groupType, nGroupId, new getCallBack() {

			@Override
			public void onFailure(int errorType, final String errorMsg) 				
			{
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在赠送中...").dismiss();
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});
			}

			@Override
			public void onSuccess(int nType, byte[] package_bytes) 
			{
				
				// Same rounding as in GiveDiamond: bytes 4 to 7 are the user's balance in
				// hundredths, rounded to whole units.
				int money=(MoneyUtil.ByteArrayToInt(package_bytes[4], package_bytes[5], package_bytes[6], package_bytes[7])+50)/100;
				final int balance=money;
				// Bytes 8 to 11 go through the same rounding to give the level; a raw 300 becomes
				// 350 / 100 = 3.
				int opentype=(MoneyUtil.ByteArrayToInt(package_bytes[8], package_bytes[9], package_bytes[10], package_bytes[11])+50)/100;
				final int nLevel=opentype;
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在赠送中...").dismiss();	
						String strResult = "成功升级群组。\n自己金钱:"+balance+"\n对方级别:"+nLevel;
						Utils.showLongToast(MytypeInfoActivity.this, strResult);
					}
				});

				
			}
		});
		
		
	}
	
	/**
	 * Casts a vote for the grouping with the chosen option. The reply gives today's vote count and
	 * the daily allowance.
	 */
	private void MarkGroup(int Option)
	{
		int nAdminId = nGroupId;
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nAdminId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this,  "你还没有登录服务器!");
			
			return;
		}
		
		getLoadingDialog("正在投票中...").show();	
		
		markClient.putMarkVote(groupType, nGroupId, Option, new getCallBack() {

			@Override
			public void onFailure(int errorType, final String errorMsg) 				
			{
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在正在投票中...").dismiss();
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});
			}

			@Override
			public void onSuccess(int nType, byte[] package_bytes) 
			{
				
				// Bytes 4 and 8 are read as unsigned. A negative Java byte is shifted by 256, so
				// -20 becomes 236, and the range is 0 to 255.
				int voteCount = (int)package_bytes[4];
				voteCount=(voteCount<0)?(voteCount+256):voteCount;
				final int nCount=voteCount;
				int totalCount = (int)package_bytes[8];
				totalCount=(totalCount<0)?(totalCount+256):totalCount;
				final int nTotal=totalCount;
				
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在投票中...").dismiss();	
						String strResult="投票成功。\n你今天已经投票"+nCount+"次，";
						// For example, 5 votes out of 21 reports 16 left. Once the count reaches
						// the total, the message says the daily cap is 20 plus the gold-diamond
						// level and that each extra vote costs 0.2 PQ coins.
						if(nCount < nTotal)
						{
							strResult+="\n还可以投票"+(nTotal-nCount)+"次\n";
						}
						else
						{
							strResult+="\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n";
						}
						
						Utils.showLongToast(MytypeInfoActivity.this, strResult);


					}
				});

				
			}
		});
		
		
	}
	
	/**
	 * Sends a request for a different role in the grouping. The text returned by the server,
	 * success or failure, is shown as a toast.
	 */
	public void applyGroup(AskInfo apply)
	{
	
		int nAdminId = apply.destid;
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nAdminId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this,  "你还没有登录服务器!");
			
			return;
		}
		
		getLoadingDialog("正在发送请求...").show();	
		
		// The dismiss calls in these callbacks run directly on the callback thread; only the toast
		// is posted to the UI thread.
		AskClient.AskApplyGroup(groupType, apply, new askCallBack() {

			@Override
			public void onFailure(int errorType, final String errorMsg) 				
			{
				// In both callbacks the errorMsg parameter carries the server's message, so
				// success messages also arrive through it.
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});
			}

			@Override
			public void onSuccess(int nType, final String errorMsg) 
			{
				
				getLoadingDialog("正在发送请求...").dismiss();
				
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});

				
			}
		});
		
		
	}
	
	/**
	 * Same flow as applyGroup, but a non-member's join request goes through
	 * AskClient.AskJoinGroup.
	 */
	public void joinGroup(AskInfo apply)
	{
		int nAdminId = apply.destid;
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nAdminId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this,  "你还没有登录服务器!");
			
			return;
		}
		
		getLoadingDialog("正在发送请求...").show();	
		
		AskClient.AskJoinGroup(groupType, apply, new askCallBack() {

			@Override
			public void onFailure(int errorType, final String errorMsg) 				
			{
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});
			}

			@Override
			public void onSuccess(int nType, final String errorMsg) 
			{
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});

				
			}
		});	

	}
	
	

	/**
	 * Leaves the grouping described by info. Its groupid identifies the target and groupType gives
	 * the kind.
	 */
	public void exitGroup(GroupInfo info)
	{
		int nAdminId = info.groupid;
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nAdminId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			// Without a server address the GroupInfo is still passed to EditResult.ExitGroup
			// before the warning toast, so this step does not depend on the network.
			EditResult.ExitGroup(groupType, info);
			
			Utils.showLongToast(this,  "你还没有登录服务器!");
			
			return;
		}
		
		getLoadingDialog("正在发送请求...").show();	
		
		EditClient.exitGroup(groupType, info, new askCallBack() {

			@Override
			public void onFailure(int errorType, final String errorMsg) 				
			{
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});
			}

			@Override
			public void onSuccess(int nType, final String errorMsg) 
			{
				
				getLoadingDialog("正在发送请求...").dismiss();
				
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});

				
			}
		});
		
		
	}
	
	/**
	 * Sends the edited nickname and index. The screen has already been updated by the dialog
	 * callback in onClick.
	 */
	public void editTypename(GroupInfo info)
	{	
		
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			// Offline, the edit is handed to EditResult.EditTypeName, in the same way exitGroup
			// treats an exit.
			EditResult.EditTypeName(groupType, info);
			Utils.showLongToast(this,  "你还没有登录服务器!");
			return;
		}
		
		getLoadingDialog("正在发送请求...").show();	
		
		EditClient.EditTypeName(groupType, info, new askCallBack() {

			@Override
			public void onFailure(int errorType, final String errorMsg) 				
			{
				getLoadingDialog("正在发送请求...").dismiss();

				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});
			}

			@Override
			public void onSuccess(int nType, final String errorMsg) 
			{
				getLoadingDialog("正在发送请求...").dismiss();
				

				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});
				
			}
		});	
		
	}
	
	/**
	 * Refreshes the fields from the server, or from the locally stored GroupNode when no server
	 * address is set.
	 */
	private void getRemoteEditTypeInfo(){	
				
		int nAdminId = nGroupId;
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nAdminId);
		
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			// A null GroupNode leaves the fields as initData set them; only the toast follows.
			GroupNode group=UserUtil.readGroupNode(groupType, nGroupId);
			if(group != null)
			{
				strGroupName = group.classname;
				nKeyword=group.keyword;
				nAddress=group.address;
				iIndex=group.index;
				iImage=group.imageid;
				iLevel=group.openlevel;
				reSetData();
			}
			
			// The toast is shown whether or not local data was found.
			Utils.showLongToast(this,  "你还没有登录服务器!");
			return;
		}
		
		
		
		getLoadingDialog("正在刷新数据...").show();	
		
		// The reply replaces name, nickname, image, power, index, keyword and address. iLevel
		// keeps its earlier value.
		getClient.GetEditType(groupType, nGroupId, new getCallBack() {
			@Override
			public void onFailure(int errorType, final String errorMsg) 				
			{
				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
						Utils.showLongToast(MytypeInfoActivity.this, errorMsg);
					}
				});
			}

			@Override
			public void onSuccess(int errorType, byte[] package_bytes) 
			{
				// The bytes are parsed in the callback itself; only the field writes and the
				// redraw are posted to the UI thread.
				GroupEditInfo info = new GroupEditInfo(package_bytes);

				runOnUiThread(new Runnable() {
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
						// Field writes happen on the UI thread, the same thread as the click
						// handlers that read them, so reSetData sees a consistent set.
						strGroupName = info.groupname;				
						strNickName = info.nickname;
						iImage = info.imageid;
						iPower = info.power;
						iIndex = info.index;
						
						nKeyword = info.type;
						nAddress = info.enyear;
						
						reSetData();
					}
				});
				
			}
		});	

		
	}
	
	/**
	 * Picks the picker that matches groupType. It differs from Select_Type only in the default
	 * case, which edits the address here.
	 */
	protected void Select_Enyear()
	{
		switch(groupType)
		{
		case 5:
		case 6:
			change_depart();
			break;
		case 8:
			change_grade();
			break;
		case 9:
		case 11:
			change_city();
			break;
		default:
			change_address();
			break;
		}
	}
	
	/**
	 * Same dispatch as Select_Enyear, except that unlisted types edit the keyword.
	 */
	protected void Select_Type()
	{
		switch(groupType)
		{
		case 5:
		case 6:
			change_depart();
			break;
		case 8:
			change_grade();
			break;
		case 9:
		case 11:
			change_city();
			break;
		default:
			change_keyword();
			break;
		}
	}
	
	/**
	 * Changes only nAddress and the txt_enyear label. Nothing goes to the server here;
	 * btn_editgroup later passes nAddress on as Info_Enyear.
	 */
	public void change_address()
	{
		new AddressPickerDialog(this, 3, nAddress, false, new AddressPickerDialog.OnAddressSetListener(){
			@Override
			public void onAddressSelect(int address) {
				nAddress = address;
				txt_enyear.setText(AddressUtils.getAddress(address));
				Utils.showLongToast(MytypeInfoActivity.this, "" + address);
			}
		}).show();
	}
	
	public void change_city()
	{
		// The chosen city fills both labels in the same way as setGroupInfo does for types 9 and
		// 11: its type name in txt_type and its name in txt_enyear.
		new CityPickerDialog(this, 3, nAddress, false, new CityPickerDialog.OnCitySetListener(){
			@Override
			public void onCitySelect(int city) {
				nAddress = city;
				txt_type.setText(CityUtils.getCityTypeName(city));
				txt_enyear.setText(CityUtils.getCityName(city));
				Utils.showLongToast(MytypeInfoActivity.this, "" + city);
			}
		}).show();
	}
	
	public void change_depart()
	{
		// Mirrors setGroupInfo for types 5 and 6: the department name goes to txt_type and its
		// type name to txt_enyear.
		new DeptPickerDialog(this, 3, nAddress, false, new DeptPickerDialog.OnDeptSetListener(){
			@Override
			public void onDeptSelect(int dept) {
				nAddress = dept;
				txt_type.setText(DepartUtils.getDepartName(dept));
				txt_enyear.setText(DepartUtils.getDepartTypeName(dept));
				Utils.showLongToast(MytypeInfoActivity.this, "" + dept);
			}
		}).show();
	}
	
	public void change_grade()
	{
		// Sets both fields at once: college into nKeyword and year into nAddress. Choosing college
		// 3 and year 2015 shows the toast "3-2015".
		new GradePickerDialog(this, 3, nKeyword, nAddress, new GradePickerDialog.OnGradeSetListener(){
			@Override
			public void onGradeSelect(int college, int year) {
				nKeyword = college;
				nAddress = year;
				txt_type.setText(CollegeUtils.getCollege(nKeyword));
				txt_enyear.setText("" + nAddress);
				Utils.showLongToast(MytypeInfoActivity.this, college + "-" + year);
			}
		}).show();
	}
	
	public void change_keyword()
	{
		// Changes only nKeyword; the toast shows the keyword text rather than its number.
		new KeyPickerDialog(this, 3, nKeyword, new KeyPickerDialog.OnKeySetListener(){
			@Override
			public void onKeySelect(int key) {
				String keyword = KeywordUtils.getKeyword(key);
				nKeyword = key;
				txt_type.setText(KeywordUtils.getKeyword(nKeyword));
				Utils.showLongToast(MytypeInfoActivity.this, keyword);
			}
		}).show();
	}

	/**初始化操作*/
	protected void initControl() {
		// Binds every view field, which is why this must run before the other init steps.
		this.txt_title=(TextView)findViewById(R.id.txt_title);
		this.img_back=(ImageView)findViewById(R.id.img_back);
		// The back arrow is made visible here, and setListener routes its click to finish.
		this.img_back.setVisibility(View.VISIBLE);
		this.txt_groupid=(TextView)findViewById(R.id.tv_groupid);
		this.txt_groupname=(TextView)findViewById(R.id.tv_groupname);

		this.cap_groupid = (TextView)findViewById(R.id.tv_groupid_cap);
		this.cap_groupname = (TextView)findViewById(R.id.tv_groupname_cap);
		
		this.img_photo=(ImageView)findViewById(R.id.iv_user_image);
		this.txt_nickname=(TextView)findViewById(R.id.tv_user_nickname);
		this.txt_power=(TextView)findViewById(R.id.tv_user_power);
		this.txt_index=(TextView)findViewById(R.id.tv_user_index);
		this.txt_jointime=(TextView)findViewById(R.id.tv_user_jointime);
		
		this.lay_nickname=(RelativeLayout)findViewById(R.id.rl_user_nickname);
		this.lay_power=(RelativeLayout)findViewById(R.id.rl_user_power);
		this.lay_index=(RelativeLayout)findViewById(R.id.rl_user_index);
		

		this.lay_type=(RelativeLayout)findViewById(R.id.rl_type);
		this.lay_enyear=(RelativeLayout)findViewById(R.id.rl_enyear);                                              
		this.txt_type=(TextView)findViewById(R.id.tv_type);
		this.txt_enyear=(TextView)findViewById(R.id.tv_enyear);
		this.txt_openlevel=(TextView)findViewById(R.id.tv_openlevel);
	
		this.cap_type=(TextView)findViewById(R.id.tv_type_cap);
		this.cap_enyear=(TextView)findViewById(R.id.tv_enyear_cap);
		
		this.btn_satrtchat=(Button)findViewById(R.id.btn_startchat);
		this.btn_askapply=(Button)findViewById(R.id.btn_askapply);
		this.btn_editgroup=(Button)findViewById(R.id.btn_editgroup);
		this.btn_exitgroup=(Button)findViewById(R.id.btn_exitgroup);
		
		this.btn_setsight = (Button)findViewById(R.id.btn_setsight);
		this.btn_setguard = (Button)findViewById(R.id.btn_setguard);
		this.btn_listmember=(Button)findViewById(R.id.btn_listmember);
		this.btn_adminmember=(Button)findViewById(R.id.btn_adminmember);
		this.btn_toblack=(Button)findViewById(R.id.btn_toblack);
		this.btn_markgroup=(Button)findViewById(R.id.btn_markgroup);
		this.btn_liftgroup=(Button)findViewById(R.id.btn_liftgroup);
		this.btn_invite=(Button)findViewById(R.id.btn_invite);
		
			
		lay_right=(LinearLayout)findViewById(R.id.layout_right);
		txt_right=(TextView)findViewById(R.id.tv_right);	
	}
	
	/**初始化操作*/
	protected void initData() {
		// Fills the fields from locally held data and draws them.
		Intent intent =this.getIntent();
		// The id is read from the TypeID extra, replacing the Info_GroupId value that initView
		// stored. Default 10010.
		this.nGroupId =intent.getIntExtra("TypeID",10010);
		this.groupType=intent.getIntExtra("Info_GroupType",3);
		
		this.strNickName=intent.getStringExtra("Info_NickName");
		
		// Departments (5) and regions (11) come from getDepart; every other type comes from
		// getGroup.
		if(groupType == 5 || groupType==11)
		{
	        // The entity must already be known to GroupManger, because its result is used without
	        // a null check.
	        Depart depart = GroupManger.getDepart(groupType, nGroupId);
			strNickName = depart.getName();
			strGroupName = depart.getName();
			iImage = depart.imageid;
			nKeyword = depart.type;
			nAddress = depart.type;
			iAddress = depart.type;
			iPower = depart.getPower();
			iIndex = depart.index;
			
			
		}
        else
        {
		    // Here nAddress comes from the enyear value, not from the type as in the Depart
		    // branch.
		    EMGroup group = GroupManger.getGroup(groupType, nGroupId);
		    strNickName = group.getName();
		    strGroupName = group.getName();
		    iImage = group.imageid;
		    nKeyword = group.type;
		    nAddress = group.enyear;
		    iAddress = nAddress;
		    iPower = group.getPower();
		    iIndex = group.index;
        }
		
		
		txt_groupid.setText(""+nGroupId);
		txt_groupname.setText(strGroupName);
		
		txt_nickname.setText(strNickName);
		
		// Keeps the image index within the resource table. -85 becomes 85 and then 5; 160 becomes
		// 0; 80 stays 80, so ImagesUtils.images needs at least 81 entries.
		iImage=(iImage < 0)?(-iImage):iImage;
		iImage=(iImage > 80)?(iImage%80):iImage;		
		img_photo.setImageResource(ImagesUtils.images[iImage]);
		
		if(groupType == 5 || groupType==11)
		{
			iPower=PowerUtils.getMemberPower(groupType, nGroupId, GloableParams.m_szUserId);
		}
		
		// The current user's member power replaces any power read above, for every type, and is
		// also shown as text.
		int imemPower=PowerUtils.getMemberPower(groupType, nGroupId, GloableParams.m_szUserId);
		String strPower=PowerUtils.getPowerText(groupType, imemPower);

		iPower=imemPower;		
		txt_power.setText(strPower);
		txt_index.setText(""+iIndex);
		
		setGroupInfo();
		
	}
	
	/**初始化操作*/
	protected void initView() {
		// Reads id, name and type from the intent, then sets the captions, which depend on
		// groupType.
		Intent intent =this.getIntent();	
		
		this.nGroupId = intent.getIntExtra("Info_GroupId", 10010);
		this.strGroupName = intent.getStringExtra("Info_GroupName");
		this.groupType = intent.getIntExtra("Info_GroupType", 3);
		
		setCaption();
		
	}
	
	/**
	 * Redraws every label from the fields after getRemoteEditTypeInfo has changed them. Unlike
	 * initData, it shows the power text from iPower without looking it up again.
	 */
	protected void reSetData()
	{
		
		txt_groupid.setText(""+nGroupId);
		txt_groupname.setText(strGroupName);
		
		txt_nickname.setText(strNickName);
		
		iImage=(iImage < 0)?(-iImage):iImage;
		iImage=(iImage > 80)?(iImage%80):iImage;		
		img_photo.setImageResource(ImagesUtils.images[iImage]);

		txt_power.setText(PowerUtils.getPowerText(groupType, iPower));
		txt_index.setText(""+iIndex);
		// Only relabels the button for non-members; for members the text is left as it was.
		if(iPower < 1)
		    btn_askapply.setText("申请加入");
		
		setGroupInfo();

	}
	
	protected void setGroupInfo()
	{
		// The open level is shown for every type; the two rows below change with groupType.
		txt_openlevel.setText(OpenLevelUtils.getOpenLevelText(iLevel));

		// The same mapping is used by the picker callbacks, so the labels stay consistent after a
		// change.
		switch(groupType)
		{
		case 8: //班级
			txt_type.setText(CollegeUtils.getCollege(nKeyword));
			txt_enyear.setText(""+nAddress);

			break;
        case 5: //部门
        case 6: //会议室
        	txt_type.setText(DepartUtils.getDepartName(nAddress));
			txt_enyear.setText(DepartUtils.getDepartTypeName(nAddress));

			break;
        case 9: //俱乐部
        case 11: //地区
        	txt_type.setText(CityUtils.getCityTypeName(nAddress));
			txt_enyear.setText(CityUtils.getCityName(nAddress));

			break;
		case 2: //分类
        default:
			txt_type.setText(KeywordUtils.getKeyword(nKeyword));
			txt_enyear.setText(AddressUtils.getAddress(nAddress));
        	break;

		}
	}
	
	protected void setCaption()
	{
		loadCustomCaption();
		// A custom caption is used only when it has more than 10 entries. Entry 0 is the screen
		// title.
		if(arrCaption != null && arrCaption.length > 10) //使用自定义题头
		{
			this.txt_title.setText(arrCaption[0]);
			// Departments and regions read their labels from entries 6 to 9; all other types read
			// entries 5 to 8. For group type 7, entry 5 is the id caption.
			if(groupType==5 || groupType == 11)
			{

	            this.cap_groupid.setText(arrCaption[6]);
	            this.cap_groupname.setText(arrCaption[7]);
	            this.cap_type.setText(arrCaption[8]);
	            this.cap_enyear.setText(arrCaption[9]);
			}
			else
			{

	            this.cap_groupid.setText(arrCaption[5]);
	            this.cap_groupname.setText(arrCaption[6]);
	            this.cap_type.setText(arrCaption[7]);
	            this.cap_enyear.setText(arrCaption[8]);
			}
		}
		else
		{
			// Built-in captions apply when no usable custom caption exists, including every type
			// that loadCustomCaption skips.
			switch(groupType)
			{
			case 2: //分类
				this.txt_title.setText("分类");
	            this.cap_groupid.setText("分类ID");
	            this.cap_groupname.setText("分类名称");
	            this.cap_type.setText("关  键  字");
	            this.cap_enyear.setText("兴趣地域");
				break;
			case 7: //群
				this.txt_title.setText("群资料");
	            this.cap_groupid.setText("群ID");
	            this.cap_groupname.setText("群名称");
	            this.cap_type.setText("关  键  字");
	            this.cap_enyear.setText("兴趣地域");
				break;
			case 8: //班级
				this.txt_title.setText("班资料");
	            this.cap_groupid.setText("班ID");
	            this.cap_groupname.setText("班名称");
	            this.cap_type.setText("所属院系");
	            this.cap_enyear.setText("入学年份");
				break;
	        case 5: //部门
	        	this.txt_title.setText("部门资料");
	            this.cap_groupid.setText("部门ID");
	            this.cap_groupname.setText("部门名称");
	            this.cap_type.setText("所属父项");
	            this.cap_enyear.setText("主管部门");
				break;
	        case 6: //会议室
	        	this.txt_title.setText("会议室资料");
	            this.cap_groupid.setText("会议ID");
	            this.cap_groupname.setText("会议名称");
	            this.cap_type.setText("所属父项");
	            this.cap_enyear.setText("主管部门");
				break;
	        case 9: //俱乐部
	        	this.txt_title.setText("俱乐部资料");
	            this.cap_groupid.setText("输入部ID");
	            this.cap_groupname.setText("输入部名");
	            this.cap_type.setText("所属省份");
	            this.cap_enyear.setText("所在城市");
				break;
	        case 11: //地区
	        	this.txt_title.setText("地域资料");
	            this.cap_groupid.setText("地域ID");
	            this.cap_groupname.setText("地域名称");
	            this.cap_type.setText("所属省份");
	            this.cap_enyear.setText("所在城市");
				break;
	        default:
	        	this.txt_title.setText("类别资料");
	            this.cap_groupid.setText("分类ID");
	            this.cap_groupname.setText("分类名称");
	            this.cap_type.setText("关  键  字");
	            this.cap_enyear.setText("兴趣地域");
				break;

			}
		}

	  }
	
	 protected void loadCustomCaption()
	  {
		 // Each listed type maps to a fixed number passed to CaptionUtils.LoadCaption. Other types
		 // keep 0 and load nothing, so arrCaption stays null.
		 int indexCount = 0;
		 switch(groupType)
		 {
		 case 7://群
			 indexCount=3;
			 break;
		 case 9://俱乐部
			 indexCount=71;
			 break;
		 case 5://部门
			 indexCount=33;
			 break;
		 case 6://会议室
			 indexCount=46;
			 break;
		 case 8://班级
			 indexCount=17;
			 break;
		 case 11://地区
			 indexCount=59;
			 break;
		 default:					
			 break;		
		 }
		 //读取题头定义串
		  if(indexCount > 0)
		  {
			  // An empty result, or one of 20 characters or fewer, is not split, and arrCaption
			  // keeps its earlier value.
			  sCaption = CaptionUtils.LoadCaption(indexCount);
			  
			  if(!TextUtils.isEmpty(sCaption))
			  {
				  // Only captions longer than 20 characters are split into the array that
				  // setCaption indexes.
				  if(sCaption.length() > 20)
				   	arrCaption = CaptionUtils.SplitCaption(sCaption);
			  }
		  }
	  }
	
	/**初始化事件*/
	protected void setListener() {
		// Every view registered with this goes to the onClick switch; the right-hand layout gets
		// its own listener, whose body does nothing.
		img_back.setOnClickListener(this);	

		lay_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		btn_satrtchat.setOnClickListener(this);	
		btn_editgroup.setOnClickListener(this);	
		btn_exitgroup.setOnClickListener(this);	
		btn_askapply.setOnClickListener(this);	
		
		btn_setsight.setOnClickListener(this);
		btn_setguard.setOnClickListener(this);
		btn_listmember.setOnClickListener(this);
		btn_adminmember.setOnClickListener(this);
		btn_toblack.setOnClickListener(this);
		btn_markgroup.setOnClickListener(this);
		btn_liftgroup.setOnClickListener(this);
		btn_invite.setOnClickListener(this);	
		
		lay_nickname.setOnClickListener(this);
		lay_power.setOnClickListener(this);
		lay_index.setOnClickListener(this);
		
	}

}
