/*
 * Shows the shared recent-conversation list in a pull-to-load list view and opens a screen for the
 * tapped row. The layout is inflated and wired only on the first onCreateView, and later calls
 * return the same view. The adapter and the list view work on one list, so refresh and
 * refreshNewUser change its load state or contents and then call notifyDataSetChanged. Tapping the
 * error row calls NetUtil.openSetNetWork.
 */
package com.valvira.pubqq.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.NetUtil;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.list.ExRecentListView1;
import com.valvira.panqq.main.bean.RecentItem;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.InviteListActivity;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.main.adpter.RecentAdpter;

import java.util.List;

public class Fragment_Recent extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity ctx;

    private View layout;

    private View layout_head;

    protected ListView listView;

    public RelativeLayout errorItem;
    public TextView errorText;

    private RecentAdpter adpter;
    
    private ExRecentListView1 mListView;

    /**
     * This is the same list object as GloableParams.RecentList, so clearing it here also empties
     * the global list.
     */
    private List<RecentItem> recentList = GloableParams.RecentList;

	/**
	 * 加载界面
	 */
	private void initViews() {

		// The adapter and the list view get the same list, so the rows show whatever it holds when
		// notifyDataSetChanged runs.
		adpter = new RecentAdpter(getActivity(), recentList);
		listView.setAdapter(adpter);	
		mListView.setDataAdapter(recentList, adpter);
		
		mListView.setStatusListener(new listCallBack() {

			@Override
			public void onFailure(int arg0, String arg1) {
			}

			@Override
			public void onSuccess(int arg0, byte[] arg1) {
			}
			
		});

	}

	/**
	 * 设置监听
	 */
	private void setOnListener() {
		listView.setOnItemClickListener(this);
		errorItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_error_item:
			NetUtil.openSetNetWork(getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A cached layout still attached to its earlier container is removed from it first,
		// because adding a view that already has a parent throws IllegalStateException.
		if (layout == null) {
			ctx = getActivity();
			layout = ctx.getLayoutInflater().inflate(R.layout.fragment_msg,
					null);

			mListView = (ExRecentListView1) layout.findViewById(R.id.xListView);
			mListView.setPullLoadEnable(true);

			// listView and mListView name one object, and the plain ListView handle is used for
			// the adapter and click wiring.
			listView = mListView;
			errorItem = (RelativeLayout) layout.findViewById(R.id.rl_error_item);
			errorText = (TextView) errorItem
					.findViewById(R.id.tv_connect_errormsg);
			

			mListView.initData();
			initViews();
			setOnListener();
		} else {
			ViewGroup parent = (ViewGroup) layout.getParent();
			if (parent != null) {
				parent.removeView(layout);
			}
		}
		return layout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is ignored and list indexes run one below positions: tapping position 3 reads
		// recentList.get(2).
		if (position > 0) {
			((MainActivity) getActivity()).updateUnreadLabel();
			RecentItem reItem =recentList.get(position - 1);
			int ChatType = reItem.getChatType();
			int nUserID = reItem.getUserId();
			String szChatName = reItem.getName();
			reItem.getNewNum();
			Intent intent;
			// Both limits must hold for the invite list, which gets no extras: user 999 with type
			// 4 goes there, while user 1000 or type 5 opens the chat screen with id, type and
			// name.
			if(nUserID <1000 && ChatType <5 )
				intent = new Intent(getActivity(), InviteListActivity.class);
			else{
				intent = new Intent(getActivity(), EMChatActivity.class);	
				intent.putExtra("Chat_ID", nUserID);
				intent.putExtra("Chat_Type", ChatType);
				intent.putExtra("Chat_Name", szChatName);
			}
			Utils.start_Activity(getActivity(), intent);				
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		adpter.notifyDataSetChanged(); // rows as they are now: a chat opened meanwhile read its row (newNum 0)
	}
	
	
	public void refresh()
	{
		mListView.resetData();
		adpter.notifyDataSetChanged();	
	}
	
	public void refreshNewUser(){
		// The shared list is emptied before the view's data is reset, so no rows from the previous
		// account remain.
		recentList.clear();
		mListView.resetData();
		adpter.notifyDataSetChanged();
	}


}
