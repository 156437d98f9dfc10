/*
 * Lists groups of one type, taken from the launching intent, in a pull-to-load list view. From the
 * list the user can open a group's details, ask to join a group, or open a search screen. onCreate
 * links the adapter and the list view and starts loading. Tapping a row opens GroupInfoActivity
 * with that row's node fields. A row button opens AskJoinDialog, and choosing in it calls
 * joinGroup, which sends the request through AskClient. The groupType field is shared by the list,
 * the detail screen, the join request and the search screen.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.edit.AskJoinDialog;
import com.valvira.panqq.list.ExGroupList;
import com.valvira.panqq.list.bean.GroupNode;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.adpter.GroupListAdapter;

import java.util.List;

public class GroupListActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView img_back;
	private ImageView img_right;
	private ExGroupList mListView;
	private GroupListAdapter mAdapter;
	private List<GroupNode> groupList;
	/**
	 * The initial 7 is always replaced in onCreate, by 3 when the extra is absent.
	 */
	private int groupType = 7;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplist);
		img_back = (ImageView)findViewById(R.id.img_back);
		img_right = (ImageView)findViewById(R.id.img_right);
		img_back.setOnClickListener(this);
		img_right.setOnClickListener(this);
		mListView = (ExGroupList)findViewById(R.id.group_xListView);
		mListView.setPullLoadEnable(true);
		// groupType must be read before setType and the listeners below so every later use sees
		// the intent's value.
		groupType = getIntent().getIntExtra("Info_GroupType", 3);
		mListView.setType(groupType);
		mAdapter = new GroupListAdapter(this, groupList);
		mListView.setAdapter(mAdapter);
		mListView.setDataAdapter(groupList, mAdapter);
		// Load status results are received but ignored.
		mListView.setStatusListener(new listCallBack() {
			@Override
			public void onSuccess(int code, byte[] data) {}
			@Override
			public void onFailure(int code, String message) {}
		});
		mListView.initData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(GroupListActivity.this.context, "I am ", 0).show();
				Intent intent = new Intent(GroupListActivity.this, GroupInfoActivity.class);
				// The click position is lowered by one before the adapter lookup, so list position
				// 1 reads adapter item 0.
				GroupNode item = mAdapter.getItem(position-1);
				intent.putExtra("Info_GroupId", item.classId);
				intent.putExtra("Info_GroupName", item.classname);
				intent.putExtra("Info_GroupType",groupType);
				intent.putExtra("Info_Type", item.keyword);
				intent.putExtra("Info_Enyear", item.address);
				intent.putExtra("Info_Number", item.number);
				// The extra names do not match the node fields they carry, so GroupInfoActivity
				// must read them by these keys.
				intent.putExtra("Info_Open", item.maxcount);
				startActivity(intent);
			}
		});
		mAdapter.setButListener(new GroupListAdapter.OnMyButClickListener() {
			@Override
			public void onButClicked(int position) {
				onItemButtonClick(position);
			}
		});
		mListView.resetData();
	}
	public void onItemButtonClick(int position) {
		// Unlike row clicks, the button position is used unchanged as the adapter index.
		GroupNode item = mAdapter.getItem(position);
		int classId = item.getClassId();
		String name =  item.getName();
		int imageid = item.imageid;
		AskInfo askInfo = new AskInfo(classId, name, imageid);
		AskJoinDialog dialog = new AskJoinDialog(this, askInfo, new AskJoinDialog.OnSetListener() {
			@Override
			public void onSelect(AskInfo info) {
				joinGroup(info);
			}
		});
		dialog.show();
	}
	public void joinGroup(AskInfo info)
	{
		int classId =	info.destid;
		int destId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(classId);
		
		// With no server address the user gets a toast and the method returns before any loading
		// dialog appears or any request is sent.
		if(TextUtils.isEmpty(GloableParams.m_szServerIp))
		{
			Utils.showLongToast(this, "你还没有登录服务器!");
			return;
		}
		getLoadingDialog("正在发送请求...").show();
		AskClient.AskJoinGroup(groupType,info, new askCallBack()
		{
			@Override
			public void onSuccess(int code, final String message) {
				// The toast is posted through runOnUiThread so it is shown on the UI thread,
				// whichever thread runs the callback.
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Utils.showLongToast(GroupListActivity.this, message);
					}
				});
			}
			@Override
			public void onFailure(int errCode, final String message) {
				// Failure handling mirrors success: the same dialog is dismissed and the server
				// message is shown.
				getLoadingDialog("正在发送请求...").dismiss();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Utils.showLongToast(GroupListActivity.this, message);
					}
				});
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is refreshed only for RESULT_OK with request code 20, the code used to start
		// GroupSearchActivity in onClick.
		if(resultCode ==RESULT_OK)
		{
			switch (requestCode) {
			case 20:
				mListView.onRefresh();
				break;

			default:
				break;
			}
		}
	}
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.img_right:
			Intent intent = new Intent();
			intent.setClass(this, GroupSearchActivity.class);
			// REQUEST_FROM 1 and the current groupType tell the search screen its caller and which
			// group type to search.
			intent.putExtra("REQUEST_FROM", 1);
			intent.putExtra("SEARCH_TYPE", groupType);
			startActivityForResult(intent, 20);
			break;

		default:
			break;
		}
	}
	
}
