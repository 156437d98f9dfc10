/*
 * Lists the EMGroup entries of one group type, which comes from the TypeType extra. The
 * ExMytypeList is set up in the same order as the member lists: type, then the adapter and shared
 * list, then initData, the listeners and finally resetData. A row tap shows a short toast and
 * opens MytypeInfoActivity with that group's details. The row button opens AskJoinDialog built
 * from the group's id, name and image id.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.edit.AskJoinDialog;
import com.valvira.panqq.list.ExMytypeList;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.adpter.MytypeListAdapter;

import java.util.List;

public class MytypeListActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView img_back;
	private ImageView img_right;
	
	private ExMytypeList mListView;
	
	private List<EMGroup> typeList;
	
	private MytypeListAdapter mAdapter;
	private int groupType = 7;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytypelist);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		mListView = (ExMytypeList) findViewById(R.id.user_xListView);
		mListView.setPullLoadEnable(true);
		
		// Only the type is read here, and it stays 7 when the extra is absent.
		groupType = getIntent().getIntExtra("TypeType", 7);
		
		
		mListView.setType(groupType); //设置群ID类型。
		mAdapter = new MytypeListAdapter(this, typeList);
		mListView.setAdapter(mAdapter);
		mListView.setDataAdapter(typeList, mAdapter);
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
		
		mAdapter.setButListener(new MytypeListAdapter.OnMyButClickListener(){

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
				Utils.finish(MytypeListActivity.this);
				break;
			default:
				break;
		}
	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Toast.makeText( MytypeListActivity.this.context, "I am " , Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(MytypeListActivity.this, MytypeInfoActivity.class);
			// The adapter index is position-1, matching the other list screens, so a tap at
			// position 1 reads item 0.
			EMGroup	mTypeInfo = mAdapter.getItem(position-1);
				
			// The group id and name are each sent twice, under the Type keys and the Info_ keys.
			// groupType goes along as Info_GroupType, so the info screen gets the type this list
			// was opened with.
			intent.putExtra("TypeID", mTypeInfo.getId());
			intent.putExtra("Info_GroupType", groupType);
			intent.putExtra("TypeName", mTypeInfo.getName());
			
			intent.putExtra("Info_UserId", mTypeInfo.getId());
			intent.putExtra("Info_NickName", mTypeInfo.getName());
			// Info_Image is always 1 here rather than the group's own imageid, while mypower and
			// index are passed as stored on the group.
			intent.putExtra("Info_Image", 1);
			intent.putExtra("Info_Power", mTypeInfo.mypower);
			intent.putExtra("Info_Index", mTypeInfo.index);
			startActivity(intent);
		}
	}
	
	/**
	 * The button position is used without subtracting one, unlike row taps. The group's id, name
	 * and image id become an AskInfo for AskJoinDialog, whose select callback here is empty.
	 */
	public void onItemButtonClick(int position) {
		EMGroup node = mAdapter.getItem(position);
		final int nGId = node.getId();
		String szGTypeName = node.getName();
		int imageid = node.imageid;
			
		AskInfo info = new AskInfo(nGId,szGTypeName,imageid);
		AskJoinDialog askDialog = new AskJoinDialog(MytypeListActivity.this, info,
				new AskJoinDialog.OnSetListener() {

					@Override
					public void onSelect(AskInfo groupInfo) {
					}
				});
		askDialog.show();
			
	}
	
}
