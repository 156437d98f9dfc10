/*
 * Lists users in an ExUserList backed by UserListAdapter. Tapping a row opens UserInfoActivity
 * with that user's fields as extras, under the keys UserInfoActivity reads in initData. Each row's
 * button opens AddFriendDialog, and its result is sent through addFriend. The right-hand toolbar
 * icon opens UserSearchActivity with request code 20, and a successful result refreshes the list.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.edit.AddFriendDialog;
import com.valvira.panqq.list.ExUserList;
import com.valvira.panqq.list.bean.UserNode;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.adpter.UserListAdapter;

import java.util.List;

public class UserListActivity extends BaseActivity implements View.OnClickListener {
	private UserListAdapter mAdapter;
	/**
	 * Not assigned anywhere in this class, so null is what the adapter and the list view are
	 * given.
	 */
	private List<UserNode> userList;
	private ExUserList mListView;
	private ImageView img_back, img_right;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Matches the request code passed to startActivityForResult for the search screen.
			case 20:
				mListView.onRefresh();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlist);

		img_back = (ImageView) findViewById(R.id.img_back);
		img_right = (ImageView) findViewById(R.id.img_right);
		img_back.setOnClickListener(this);
		img_right.setOnClickListener(this);
		mListView = (ExUserList) findViewById(R.id.user_xListView);
		// The adapter is attached and registered with the list view before initData; resetData
		// runs last, after every listener is in place.
		mListView.setPullLoadEnable(true);
		mAdapter = new UserListAdapter(this, userList);
		mListView.setAdapter(mAdapter);
		mListView.setDataAdapter(userList, mAdapter);
		// Both status callbacks are empty, so load success and failure produce no reaction here.
		mListView.setStatusListener(new listCallBack() {
			@Override
			public void onSuccess(int statuscode, byte[] data) {
			}

			@Override
			public void onFailure(int statuscode, String Message) {
			}
		});
		mListView.initData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserListActivity.this,
						UserInfoActivity.class);
				// The row position is reduced by one before indexing the adapter, while
				// onItemButtonClick uses its position unchanged.
				UserNode item = mAdapter.getItem(position - 1);
				intent.putExtra("Info_UserId", item.userId);
				intent.putExtra("Info_UserName", item.getName());
				intent.putExtra("Info_Age", item.age);
				intent.putExtra("Info_Address", item.address);
				intent.putExtra("Info_strAddress", item.straddress);
				intent.putExtra("Info_Image", item.imageid);
				intent.putExtra("Info_Sex", item.sex);
				startActivity(intent);
			}
		});
		mAdapter.setButListener(new UserListAdapter.OnMyButClickListener() {
			@Override
			public void onButClicked(int position) {
				onItemButtonClick(position);
			}
		});
		mListView.resetData();
	}

	public void onItemButtonClick(int position) {
		// position comes straight from the adapter's button callback and indexes the adapter
		// without adjustment.
		UserNode item = mAdapter.getItem(position);
		int destid = item.userId;
		String destname = item.getName();
		int destimageid = item.imageid;
		AskInfo info = new AskInfo(destid, destname, destimageid);
		AddFriendDialog dialog = new AddFriendDialog(UserListActivity.this,
				info, new AddFriendDialog.OnSetListener() {
					@Override
					public void onSelect(AskInfo strReason) {
						addFriend(strReason);
					}
				});
		dialog.show();
	}

	/**
	 * 申请添加好友
	 */
	public void addFriend(AskInfo info) {
		// Same flow as UserInfoActivity.addFriend: friend-list lookup, server-address check,
		// loading dialog, asynchronous request, toast on the main thread.
		int destid = info.destid;
		int myid = GloableParams.m_szUserId;
		FriendUtils.getFriendList(destid);
		// Without a server address the user gets a toast and no request or loading dialog is
		// started.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在发送请求...").show();
		AskClient.AskAddFriend(info, new askCallBack() {
			@Override
			public void onSuccess(int statuscode, final String message) {
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showLongToast(UserListActivity.this, message);
					}
				});
			}

			@Override
			public void onFailure(int statuscode, final String Message) {
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showLongToast(UserListActivity.this, Message);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			Utils.finish(this);
		} else if (id == R.id.img_right) {
			Intent intent = new Intent();
			intent.setClass(this, UserSearchActivity.class);
			// Marks the search screen as opened from this list; a RESULT_OK reply under code 20
			// refreshes the list.
			intent.putExtra("REQUEST_FROM", 1);
			startActivityForResult(intent, 20);
		}
	}
}
