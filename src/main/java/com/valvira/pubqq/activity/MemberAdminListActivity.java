/*
 * Shows a pageable list of UserAdminNode entries for the group whose type and id arrive as intent
 * extras, and lets the user open a member's profile or score them. onCreate gives
 * ExMemberAdminList the group type and id, the adapter and the shared userList, calls initData,
 * attaches the item and button listeners, and calls resetData last. A row tap sends the node's
 * fields to UserSuperInfoActivity. A row button opens MarkUserDialog, whose score choice goes
 * through MarkUser to markClient.putMarkVote and ends in a toast with today's vote count.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.client.markClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.edit.MarkUserDialog;
import com.valvira.panqq.list.ExMemberAdminList;
import com.valvira.panqq.list.bean.UserAdminNode;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.adpter.MemberAdminListAdapter;

import java.util.List;

public class MemberAdminListActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView img_back;
	private ImageView img_right;
	
	private ExMemberAdminList mListView;
	
	private List<UserAdminNode> userList;
	
	private MemberAdminListAdapter mAdapter;
	private int groupId = 10058;
	private int groupType = 7;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_memberlist);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		mListView = (ExMemberAdminList) findViewById(R.id.user_xListView);
		mListView.setPullLoadEnable(true);
		// These extras replace the field defaults, so a missing TypeID gives 10001 rather than
		// 10058.
		groupType = getIntent().getIntExtra("TypeType", 7);
		groupId = getIntent().getIntExtra("TypeID", 10001);
		
		
		mListView.setTypeAndId(groupType, groupId); //设置群ID类型。
		
		mAdapter = new MemberAdminListAdapter(this, userList);
		mListView.setAdapter(mAdapter);
		mListView.setDataAdapter(userList, mAdapter);
		mListView.setStatusListener(new listCallBack(){

			@Override
			public void onSuccess(int cmdId, byte[] cmdData) {
				
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				
			}
			
		});
		
		mListView.initData();
		
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		
		mAdapter.setButListener(new MemberAdminListAdapter.OnMyButClickListener(){

			@Override
			public void onButClicked(int position) {
				onItemButtonClick(position);
			}
	    	
	    });
		mListView.resetData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				Utils.finish(MemberAdminListActivity.this);
				break;
			default:
				break;
		}
	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			// Row taps look up position-1, while button clicks in onItemButtonClick use the
			// position unchanged; a tap at position 1 opens adapter item 0.
			UserAdminNode node = mAdapter.getItem(position-1);
				Intent intent = new Intent(MemberAdminListActivity.this, UserSuperInfoActivity.class);
				intent.putExtra("Info_UserId", node.getUserId());
				intent.putExtra("Info_UserName", node.getName());
				intent.putExtra("Info_Age", node.age);
				intent.putExtra("Info_Address", node.address);
				intent.putExtra("Info_strAddress", node.straddress);
				intent.putExtra("Info_Image",node.imageid );
				intent.putExtra("Info_Sex",node.sex);
				startActivity(intent);
		}
	}
	
	/**
	 * Its one-argument callback votes through MarkUser, while the two-argument callback only
	 * reports the counts the dialog passes in.
	 */
	public void onItemButtonClick(int position) {
		UserAdminNode node = mAdapter.getItem(position);
		final int nUserId = node.userId;
		String szName = node.getName();

		MarkUserDialog chooseDialog = new MarkUserDialog(MemberAdminListActivity.this,nUserId, szName,
				new MarkUserDialog.OnSetListener() {

					@Override
					public void onSelect(int nScore) {
						MarkUser(nUserId, nScore);
					}

					
					@Override
					public void onSelect(int nVote, int nVoteMax) {
						final String msg = "投票成功。\n你今天已经投票"+nVote+"次，";
						String strinfo = "";
						// With nVote 3 and nVoteMax 20 the toast says 17 votes remain; at 20 of 20
						// the else branch says the daily cap is 20 plus the gold-diamond level and
						// that each extra vote costs 0.2 PQ coins.
						if(nVote < nVoteMax){
							strinfo = msg+"\n还可以投票"+ (nVoteMax - nVote) +"次\n";
						}else{
							strinfo = msg+"\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n"; 
						}
						Utils.showLongToast(MemberAdminListActivity.this, strinfo);
					}
				});
		chooseDialog.show();
	}
	
	/**
	 * Without a known server IP it only shows a not-logged-in toast and sends nothing; otherwise a
	 * loading dialog is shown, and both the success and failure callbacks dismiss it.
	 */
	private void MarkUser(int ntoUserId,int nScore){
		final int nUserId = GloableParams.m_szUserId;
		
    	FriendUtils.getFriendList(ntoUserId);
  	
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			Utils.showLongToast(MemberAdminListActivity.this, "你还没有登录服务器!");
		}else{
			getLoadingDialog("正在投票中...").show();
			markClient.putMarkVote(2,ntoUserId,nScore, new getCallBack(){

				@Override
				public void onSuccess(int cmdId, byte[] cmdData) {
					// votes used today at byte 4, daily maximum at byte 8
					final int vote = cmdData[4];
					final int voteMax = cmdData[8];
					// The dialog and toast are posted with runOnUiThread, so they run on the main
					// thread whichever thread delivers the callback.
					runOnUiThread(new Runnable(){
						
						@Override
						public void run() {
							getLoadingDialog("正在投票中...").dismiss();
							
							final String msg = "投票成功。\n你今天已经投票"+vote+"次，";
							String strinfo = "";
							// This builds the same message as the dialog's count callback; with
							// vote 5 and voteMax 20 it reports 15 left.
							if(vote < voteMax){
								strinfo = msg+"\n还可以投票"+ (voteMax - vote) +"次\n";
							}else{
								strinfo = msg+"\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n"; 
							}
							
							Utils.showLongToast(MemberAdminListActivity.this, strinfo);
						}
						
					});
				}

				@Override
				public void onFailure(int errorCode, final String errorMsg) {
					// errorMsg is final so the Runnable can read it, and it becomes the toast text
					// as given.
					runOnUiThread(new Runnable(){
						
						@Override
						public void run() {
							getLoadingDialog("正在正在投票中...").dismiss();
							Utils.showLongToast(MemberAdminListActivity.this, errorMsg);
						}
						
					});
				}});
		}
	}

	
}
