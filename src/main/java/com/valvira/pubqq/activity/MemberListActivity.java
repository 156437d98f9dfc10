/*
 * Lists the Member entries of the group given by the TypeType and TypeID extras. It uses
 * ExMemberList with the same setup order as the admin list: type and id, then the adapter and
 * shared list, then initData, the listeners and finally resetData. Tapping a row opens
 * EMChatActivity for that member, and the row button opens AddFriendDialog.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.edit.AddFriendDialog;
import com.valvira.panqq.list.ExMemberList;
import com.valvira.panqq.list.bean.Member;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.adpter.MemberListAdapter;
import com.valvira.pubqq.chat.EMChatActivity;

import java.util.List;

public class MemberListActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView img_back;
	private ImageView img_right;
	
	private ExMemberList mListView;
	
	private List<Member> userList;
	
	private MemberListAdapter mAdapter;
	private int groupId = 10058;
	private int groupType = 7;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memberlist);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		mListView = (ExMemberList) findViewById(R.id.user_xListView);
		mListView.setPullLoadEnable(true);
		groupType = getIntent().getIntExtra("TypeType", 7);
		// A missing extra gives type 7 and id 10001, overwriting the field defaults.
		groupId = getIntent().getIntExtra("TypeID", 10001);
		
		
		mListView.setTypeAndId(groupType, groupId); //设置群ID类型。
		
		mAdapter = new MemberListAdapter(this, userList);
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
		
		mAdapter.setButListener(new MemberListAdapter.OnMyButClickListener(){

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
				Utils.finish(MemberListActivity.this);
				break;
			default:
				break;
		}
	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			// The adapter index is position-1, so a tap at position 1 reads item 0. The chat
			// screen gets the member's user id and name, with Chat_Type fixed at 2.
			Member member = mAdapter.getItem(position-1);
				Intent intent = new Intent(MemberListActivity.this, EMChatActivity.class);
				intent.putExtra("Chat_ID", member.getUserId());
				intent.putExtra("Chat_Type", 2);
				intent.putExtra("Chat_Name",  member.getName());
				startActivity(intent);
		}
	}
	
	/**
	 * Unlike row taps, the button position is used without subtracting one. The member's id, name
	 * and image id are wrapped in an AskInfo for the dialog, and the select callback given here
	 * does nothing.
	 */
	public void onItemButtonClick(int position) {
		Member node = mAdapter.getItem(position);
		final int nUserId = node.userId;
		String szName = node.getName();
		int imageid = node.imageid;
			
		AskInfo info = new AskInfo(nUserId,szName,imageid);
		AddFriendDialog askDialog = new AddFriendDialog(MemberListActivity.this, info,
				new AddFriendDialog.OnSetListener() {

					@Override
					public void onSelect(AskInfo userInfo) {
					}
				});
		askDialog.show();
			
	}

}
