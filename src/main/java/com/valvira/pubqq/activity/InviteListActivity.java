/*
 * Shows the shared list of pending invitations and requests and lets the user answer each entry in
 * one of two ways. A row button agrees at once. A row tap opens a dialog that matches the entry's
 * datatype. Both paths turn the InviteMessage into an info object and call one of five ack
 * methods, each of which checks that a server address is set, shows a loading dialog and calls
 * AckClient. Each path then sets the entry's status, refreshes the adapter and passes the entry to
 * UserUtil.ackDealwithMessage. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, refreshes the list whenever the system message action arrives.
 */
package com.valvira.pubqq.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.valvira.panqq.client.AckClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.GroupEditInfo;
import com.valvira.panqq.common.bean.InviteMessage;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.edit.AckAddFriendDialog;
import com.valvira.panqq.edit.AckAskApplyDialog;
import com.valvira.panqq.edit.AckAskCreateDialog;
import com.valvira.panqq.edit.AckAskJoinDialog;
import com.valvira.panqq.edit.AckInviteDialog;
import com.valvira.panqq.list.ExInviteList;
import com.valvira.panqq.list.utils.UserUtil;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.adpter.InviteListAdapter;

import java.util.List;

public class InviteListActivity extends BaseActivity implements View.OnClickListener  {
	
	private ImageView img_back;  
	private ExInviteList mListView;	
	/**
	 * Starts as the same list object as GloableParams.InviteList; the list view's success callback
	 * reassigns it, so onItemButtonClick indexes whichever list was read last.
	 */
	private List<InviteMessage> InviteList = GloableParams.InviteList;	
	private InviteListAdapter mAdapter;
	
	/**
	 * Filled from the "mSendId" extra (default 0); passed to the list view and checked in the
	 * receiver.
	 */
	private int nSendId=0;
	/**
	 * Filled from the "mChatType" extra (default 0); used the same way as nSendId.
	 */
	private int nChatType=0;	
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
	 * paired, since unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private SysMessageBroadcastReceiver receiver;
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 20 reloads the list; cancelled results and other
        // request codes are ignored.
        if (resultCode == RESULT_OK){
            if (requestCode == 20){
            	mListView.onRefresh();
            }
        }
    }	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invitelist);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);		
		
		mListView = (ExInviteList) findViewById(R.id.user_xListView);
		mListView.setPullLoadEnable(true);
		// The extras are read and handed to setTypeAndId before initData runs at the end of setup.
		nChatType = getIntent().getIntExtra("mChatType",0);
		nSendId = getIntent().getIntExtra("mSendId",0);
		mListView.setTypeAndId(nChatType,nSendId);
		
		mAdapter = new InviteListAdapter(this, InviteList);
		mListView.setAdapter(mAdapter);
		// The same list object is given both to the adapter and to the list view, which updates it
		// and refreshes the adapter itself.
		mListView.setDataAdapter(InviteList, mAdapter);		
		mListView.setStatusListener(new listCallBack(){
			@Override
			public void onSuccess(int code, byte[] result){
				// Re-reads the global reference and rebinds the adapter, so the field, the adapter
				// and GloableParams point to the same list after each load.
				InviteList = GloableParams.InviteList;
				mAdapter.setData(InviteList);
			}
			@Override
			public void onFailure(int code, String msg){	
			}
		});		
		mListView.initData();
		// Passes the raw tapped position on; onItemListClick subtracts one before looking up the
		// item.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //针对数据点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				onItemListClick(position);				
			}
		});
		
		// Row buttons report their position through the adapter's listener, and that position
		// indexes InviteList directly.
		mAdapter.setButListener(new InviteListAdapter.OnMyButClickListener() { //针对按键点击进行监听
			@Override
			public void onButClicked(int nPosition) {			
				onItemButtonClick(nPosition);								
			}
		});		
		
		receiver=new SysMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(BaseApplication.getInstance().getSysMessageBroadcastAction());
		// With priority 5 and abortBroadcast in onReceive, an ordered broadcast of this action
		// stops here and does not reach receivers of lower priority while this activity is
		// registered.
		intentFilter.setPriority(5);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void ackAddFriend(final UserEditInfo UserInfo, int sType){
		// Every ack method first checks for a stored server IP; if it is empty, the method toasts
		// and returns before any loading dialog or network call. On success and on failure it
		// shows the server's message.
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			Utils.showLongToast(InviteListActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在提交...").show();
		AckClient.AckAddFriend(UserInfo, sType, new askCallBack(){
			@Override
			public void onSuccess(int code, final String msg){	
				// Dismissal calls getLoadingDialog again with the same text, so it acts on
				// whatever dialog that call returns. The toast is posted with runOnUiThread so it
				// runs on the main thread whatever thread delivers the callback.
				getLoadingDialog("正在提交...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(InviteListActivity.this, msg);
						return;
					}
				});										
			}
			@Override
			public void onFailure(int code, final String msg){	
				getLoadingDialog("正在提交...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(InviteListActivity.this, msg);
						return;
					}
				});			
			}
		});	
	}
	
	/**
	 * Same gate and dialog handling as ackAddFriend, but the target is passed as a UserInfo rather
	 * than a UserEditInfo.
	 */
	public void ackApplyGroup(final int chatType, UserInfo group, int sType){
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			Utils.showLongToast(InviteListActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在提交...").show();
		AckClient.AckApplyGroup(chatType, group, sType, new askCallBack(){
			@Override
			public void onSuccess(int code, final String msg){	
				getLoadingDialog("正在提交...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(InviteListActivity.this, msg);
						return;
					}
				});										
			}
			@Override
			public void onFailure(int code, final String msg){	
				getLoadingDialog("正在提交...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(InviteListActivity.this, msg);
						return;
					}
				});			
			}
		});	
	}
	
	/**
	 * Success posts an empty runnable, so only failures produce a toast here.
	 */
	public void ackCreateGroup(final int chatType, GroupEditInfo GroupInfo, int sType){
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			Utils.showLongToast(InviteListActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在提交...").show();
		AckClient.AckCreateGroup(chatType,GroupInfo, sType, new askCallBack(){
			@Override
			public void onSuccess(int code, final String msg){	
				getLoadingDialog("正在提交...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});										
			}
			@Override
			public void onFailure(int code, final String msg){	
				getLoadingDialog("正在提交...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(InviteListActivity.this, msg);
						return;
					}
				});			
			}
		});	
	}	
		
	/*
	 * 邀请用户入组
	 */
	public void ackInviteGroup(final int chatType, UserEditInfo UserInfo, int sType){
		// Same pattern as ackCreateGroup: silent on success and a toast with the server message on
		// failure.
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			Utils.showLongToast(InviteListActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在提交...").show();
		AckClient.AckInviteGroup(chatType,UserInfo, sType, new askCallBack(){
			@Override
			public void onSuccess(int code, final String msg){	
				getLoadingDialog("正在提交...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});										
			}
			@Override
			public void onFailure(int code, final String msg){	
				getLoadingDialog("正在提交...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(InviteListActivity.this, msg);
						return;
					}
				});			
			}
		});	
	}  
	
	/**
	 * Handles the same way as ackInviteGroup, with the call routed to AckClient.AckJoinGroup.
	 */
	public void ackJoinGroup(final int chatType, UserEditInfo UserInfo, int sType){
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			Utils.showLongToast(InviteListActivity.this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在提交...").show();
		AckClient.AckJoinGroup(chatType,UserInfo, sType, new askCallBack(){
			@Override
			public void onSuccess(int code, final String msg){	
				getLoadingDialog("正在提交...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});										
			}
			@Override
			public void onFailure(int code, final String msg){	
				getLoadingDialog("正在提交...").dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(InviteListActivity.this, msg);
						return;
					}
				});			
			}
		});	
	}	
	
	@Override
	public void onClick(View v) {
		// Only the back image is wired to this listener; it closes the activity through
		// Utils.finish.
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(InviteListActivity.this);
			break;
			
		}
	}	
	
	/*
	 * 刷新消息
	 */
	private class SysMessageBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads extras from the activity's own launch intent (getIntent), with 10002 and 0 as
			// defaults, and not from the broadcast intent it was given.
			int recvid = getIntent().getIntExtra("Chat_ID", 10002);
			int recvtype = getIntent().getIntExtra("Chat_Type", 0);
			if(nSendId != 0 && nChatType != 0 && nSendId == recvid){
				if( nChatType != recvtype){									
				}
			}
			mAdapter.refresh();																			
			// Scrolls to the last row after the refresh so the newest entry is visible.
			mListView.setSelection(mListView.getCount() - 1);						
			abortBroadcast();		//如果不需要将广播继续传递，可以调用abortBroadcast终止
		}
	}

	/*
	 * 不同组合发送方式按钮操作
	 */	
	public void onItemButtonClick(int nPosition) {
		// Button path: chattype 0 skips every server call but still marks the entry AGREED and
		// reports it with code 103. For example, datatype 9 with chattype 3 builds a UserInfo with
		// type 2 and power 2 and calls ackApplyGroup(3, info, 1).
		InviteMessage InviteInfo = InviteList.get(nPosition);
		int datatype = InviteInfo.datatype;
		int chattype = InviteInfo.chattype;
		if(chattype != 0){
			switch(datatype){	
			case 4:
				//邀请用户入组
				UserEditInfo UserInfo = new UserEditInfo();
				// For datatype 4 the destination comes from the message, while the sender id, name
				// and image come from the logged-in user in GloableParams.
				UserInfo.destid = InviteInfo.destid;
				UserInfo.nickname = InviteInfo.destname;
				UserInfo.type = 1;
				UserInfo.power = 1;
				UserInfo.userid = GloableParams.m_szUserId;
				UserInfo.username = GloableParams.m_szUserName;
				UserInfo.imageid = GloableParams.m_szImage;
				ackInviteGroup(chattype,UserInfo, 1);
				break;	
			case 8:
				//同意加入
				UserEditInfo UserInfo1 = new UserEditInfo();
				UserInfo1.userid = InviteInfo.userid;
				UserInfo1.destid = InviteInfo.destid;
				UserInfo1.username = InviteInfo.username;
				UserInfo1.nickname = InviteInfo.destname;
				UserInfo1.type = 1;
				UserInfo1.power = 1;
				UserInfo1.imageid = InviteInfo.imageid;
				ackJoinGroup(chattype,UserInfo1,1);			
				break;
			case 10:
				//同意创建群
				GroupEditInfo GroupInfo = new GroupEditInfo();
				// The group id is taken from the message's destid and the group name from
				// destname, with type and power both set to 2.
				GroupInfo.userid = InviteInfo.userid;
				GroupInfo.groupid = InviteInfo.destid;
				GroupInfo.nickname = InviteInfo.username;
				GroupInfo.groupname = InviteInfo.destname;
				GroupInfo.type = 2;
				GroupInfo.power = 2;
				GroupInfo.imageid = InviteInfo.imageid;
				ackCreateGroup(chattype,GroupInfo, 1);				
				break;	
			case 9:
				//同意加入群
				UserInfo userInfo = new UserInfo();
				userInfo.userid = InviteInfo.userid;
				userInfo.destid = InviteInfo.destid;
				userInfo.nickname = InviteInfo.username;
				userInfo.type = 2;
				userInfo.power = 2;
				userInfo.imageid = InviteInfo.imageid;
				ackApplyGroup(chattype,userInfo, 1);	
				break;			
			case 7:
				//同意添加对方为好友，但对方不知道，需要发送一条消息
				UserEditInfo UserInfo2 = new UserEditInfo();
				UserInfo2.userid = InviteInfo.userid;
				UserInfo2.destid = InviteInfo.destid;
				UserInfo2.username = InviteInfo.username;
				UserInfo2.nickname = InviteInfo.destname;
				UserInfo2.type = 1;
				UserInfo2.power = 4;
				ackAddFriend(UserInfo2,2);			
				break;			
			default:
				break;
			}
		}
		// Runs for every datatype, including unmatched ones, and runs before AckClient reports
		// back, so the row shows AGREED even if the request later fails.
		InviteInfo.setStatus(InviteMessage.InviteMesageStatus.AGREED);
		mAdapter.notifyDataSetChanged();                	//表示动态更新	
		// The button path always passes 103; the dialog path passes 103 for datatypes 4 and 7 and
		// 104 for 8, 9 and 10.
		UserUtil.ackDealwithMessage(this, InviteInfo, 103);
	}	
	
	/*
	 * 点击进行后续消息处理操作
	 */	
	public void onItemListClick(int nPosition) {
		// Looks up the adapter item at position minus one, so a tap at position 1 reads item 0.
		InviteMessage InviteInfo = mAdapter.getItem(nPosition-1);
		int datatype = InviteInfo.datatype;
		int chatType = InviteInfo.chattype;
		AlertDialog dlg;
		// Any datatype outside 4, 7, 8, 9 and 10 returns here, so dlg is always assigned when
		// dlg.show() is reached.
		switch(datatype){			
		case 4:
			dlg = new AckInviteDialog(this, InviteInfo, new AckInviteDialog.OnSetListener() {			
				@Override
				public void onSelect(UserEditInfo userInfo, int nResult) {					
					// The server ack is sent only when chatType > 0, but the status and the
					// UserUtil call run either way. nResult also serves as the sType, and a value
					// of 0 or less marks the entry REFUSED.
					if(chatType > 0 )
						ackInviteGroup(chatType,userInfo, nResult);			
					InviteInfo.setStatus(nResult > 0 ? InviteMessage.InviteMesageStatus.AGREED : InviteMessage.InviteMesageStatus.REFUSED);
					UserUtil.ackDealwithMessage(InviteListActivity.this, InviteInfo, 103);				
					// The refresh is posted to the UI thread because this listener updates the
					// adapter itself.
					runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.notifyDataSetChanged();
							return;
						}
					});
				}
			});			
			break;
		case 8:
			dlg = new AckAskJoinDialog(this,InviteInfo, new AckAskJoinDialog.OnSetListener() {
				@Override
				public void onSelect(UserEditInfo userInfo, int nResult) {
					
					if(chatType > 0 )
						ackJoinGroup(chatType,userInfo, nResult);		
					InviteInfo.setStatus(nResult > 0 ? InviteMessage.InviteMesageStatus.AGREED : InviteMessage.InviteMesageStatus.REFUSED);
					UserUtil.ackDealwithMessage(InviteListActivity.this, InviteInfo, 104);				
					runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.notifyDataSetChanged();
							return;
						}
					});
				}
			});			
			break;
		case 7:
			dlg = new AckAddFriendDialog(this,InviteInfo, new AckAddFriendDialog.OnSetListener(){
				@Override
				public void onSelect(UserEditInfo userInfo, int nResult) {
					if(chatType > 0 )
						ackAddFriend(userInfo,nResult);	
					InviteInfo.setStatus(nResult > 0 ? InviteMessage.InviteMesageStatus.AGREED : InviteMessage.InviteMesageStatus.REFUSED);
					UserUtil.ackDealwithMessage(InviteListActivity.this, InviteInfo, 103);				
					runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.notifyDataSetChanged();
							return;
						}
					});					
				}
			});	
			break;
		case 10:
			// This is the only dialog that returns a GroupEditInfo, which is routed to
			// ackCreateGroup with the user's nResult.
			dlg = new AckAskCreateDialog(this,InviteInfo, new AckAskCreateDialog.OnSetListener(){
				@Override
				public void onSelect(GroupEditInfo groupInfo, int nResult) {
					if(chatType > 0 )
						ackCreateGroup(chatType,groupInfo, nResult);	
					InviteInfo.setStatus(nResult > 0 ? InviteMessage.InviteMesageStatus.AGREED : InviteMessage.InviteMesageStatus.REFUSED);
					UserUtil.ackDealwithMessage(InviteListActivity.this, InviteInfo, 104);				
					runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.notifyDataSetChanged();
							return;
						}
					});					
				}
			});	
			break;			
		case 9:
			dlg = new AckAskApplyDialog(this,InviteInfo, new AckAskApplyDialog.OnSetListener(){
				@Override
				public void onSelect(UserInfo userInfo, int nResult) {
					if(chatType > 0 )
						ackApplyGroup(chatType,userInfo, nResult);	
					InviteInfo.setStatus(nResult > 0 ? InviteMessage.InviteMesageStatus.AGREED : InviteMessage.InviteMesageStatus.REFUSED);
					UserUtil.ackDealwithMessage(InviteListActivity.this, InviteInfo, 104);				
					runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.notifyDataSetChanged();
							return;
						}
					});
				}
			});	
			break;				
		default:
			return;
		}
		// The dialog is shown only after its listener is attached; the status changes later, when
		// the user makes a choice in it.
		dlg.show();		
	}			
}
