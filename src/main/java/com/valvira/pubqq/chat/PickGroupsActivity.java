/*
 * Shows the crowds as an expandable list of members, followed by the recent contacts. A tapped
 * member's user id goes to onListItemSelected with style 2. onCreate sets the layout and wires the
 * back image, then builds the crowd list before the recent list. onListItemSelected and
 * onListItemClick are empty here.
 */
package com.valvira.pubqq.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.pubqq.R;
import com.valvira.pubqq.main.adpter.RecentAdpter;
import com.valvira.pubqq.main.adpter.CrowdAdpter;

import java.util.List;

//选择我的分类，并显示最近联系人
public class PickGroupsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the list object MyCrowds referred to when this activity was created. Later reassigning
	 * MyCrowds does not change this field, though changes made inside that same list do show.
	 */
	private List<EMGroup> PickGroups = GloableParams.MyCrowds;
	private ListView listView;
	private ExpandableListView exlistView;
	public void back(View view) {
		finish();
	}
	protected void initRecent() {
		// The recent list is for display only here, since no item click listener is set on it.
		listView = (ListView) findViewById(R.id.list);
		RecentAdpter adapter = new RecentAdpter(this, GloableParams.RecentList);
		listView.setAdapter(adapter);
		ListUtil.setListViewHeightToFitChildren(listView);
	}
	protected void initView() {
		((TextView) findViewById(R.id.txt_title)).setText("选择我的分类"); 
		exlistView = (ExpandableListView) findViewById(R.id.exlist);
		CrowdAdpter mAdapter = new CrowdAdpter(this, PickGroups);
		exlistView.setAdapter(mAdapter);
		exlistView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
		// The height is fixed to the visible rows, so the expand and collapse listeners recompute
		// it when groups open or close.
		ListUtil.setListViewHeightBasedOnChildren(exlistView);
		
		exlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
				// The member is looked up by group position and then child position in the same
				// PickGroups list CrowdAdpter was built from.
				Member node = PickGroups.get(groupPosition).members.get(childPosition);
				int UserId = node.getUserId();
				String name = node.getName();
				int style = 2;
				onListItemSelected(UserId,style);
				return true;
			}
		});
		exlistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// 重新计算列表高度
				ListUtil.setListViewHeightBasedOnChildren(exlistView);
			}
		});
		exlistView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
				// 重新计算列表高度
				ListUtil.setListViewHeightBasedOnChildren(exlistView);
			}
		});
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.img_back){
			// The back image is the only view routed here; it closes the screen through
			// BaseActivity's finish overload.
			finish(PickGroupsActivity.this);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_groups); 
		((ImageView) findViewById(R.id.img_back)).setOnClickListener(this); 
		initView();
		//显示最近联系人
		initRecent();
	}
	
	// 供子类重写的列表项事件
	protected void onListItemClick(int position) {}
	/**
	 * Receives each selected member; here style is always 2.
	 */
	protected void onListItemSelected(int id,int style) {}
}
