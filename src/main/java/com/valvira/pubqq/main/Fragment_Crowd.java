/*
 * Shows the user's crowd groups as an expandable list inside a scroll view, with header rows for
 * creating, searching, applying to, browsing and refreshing groups. onCreateView inflates the
 * layout once and then runs initData, initViews, initCaption and setOnListener in that order,
 * because each later step uses the list view or layout set up earlier. A touch listener records
 * the last touch coordinates, and the group and child click handlers read them to choose between
 * an info screen and a chat, so taps are split by horizontal position. The group list comes from
 * GloableParams.MyCrowds and is re-read when the list view reports success or when refreshNewUser
 * is called.
 */
package com.valvira.pubqq.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.CaptionUtils;
import com.valvira.panqq.list.ExCrowdListView;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.picker.MenuDialog;
import com.valvira.panqq.utils.DensityUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.GroupSearchActivity;
import com.valvira.pubqq.activity.InviteListActivity;
import com.valvira.pubqq.activity.MemberInfoActivity;
import com.valvira.pubqq.activity.MytypeInfoActivity;
import com.valvira.pubqq.activity.NewGroupActivity;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.extend.CrowdActivity;
import com.valvira.pubqq.main.adpter.GroupAdpter;

import java.util.List;

public class Fragment_Crowd extends Fragment implements View.OnClickListener{
	
	private Activity ctx;
	private ScrollView qqScroll = null;
	private ExCrowdListView CrowdView;
	/**
	 * Holds the same list reference as GloableParams.MyCrowds; it is reassigned, not edited,
	 * whenever the global list may have been replaced, and the click handlers index into it with
	 * the adapter's positions.
	 */
	private List<EMGroup> MyCrowds = GloableParams.MyCrowds;
	private GroupAdpter crowdAdpter;
	/**
	 * Last touch coordinates in view pixels, written by the touch listener before the click
	 * callbacks that read them.
	 */
	private float curTouchPosx, curTouchPosy;
	private View layout,layout_head;
	
	/**
	 * Fallback captions used when no loaded caption is usable; it is 35 characters long, so it
	 * passes the longer-than-20 check in initCaption.
	 */
	private String strCaption = "群,搜索群,新建群,关键字,群申请,群通知,我加入的群,刷新我加入的群";
	private String[] arrCaption = null;
	/**
	 * Toast text for the refresh row; initCaption replaces it with caption entry 7 when enough
	 * entries are available.
	 */
	private String strTip = "刷新我加入的群";
	
	/**
	 * Must run before initViews and setOnListener, which attach listeners to the CrowdView found
	 * here.
	 */
	private void initData() {
		// 初始化群列表
		CrowdView = (ExCrowdListView) layout.findViewById(R.id.exlistcrowd);
		// On success the field is re-pointed at the global list; failures are ignored and the
		// field keeps its old reference.
		CrowdView.setStatusListener(new listCallBack(){
			@Override
			public void onFailure(int arg0, String arg1) {
			}

			@Override
			public void onSuccess(int arg0, byte[] arg1) {
				MyCrowds = GloableParams.MyCrowds;
			}
		});
		CrowdView.initData();
		
		MyCrowds = GloableParams.MyCrowds;
		// The adapter is built from the current global list; the 7 is the same group type this
		// fragment sends in its intents.
		crowdAdpter = new GroupAdpter(getActivity(), MyCrowds , 7);
		CrowdView.setAdapter(crowdAdpter);
		
		CrowdView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder)); // 去除默认样式		
		// Height is recomputed from the children so the list can sit inside the ScrollView; the
		// expand and collapse listeners repeat this because the content height changes.
		ListUtil.setListViewHeightBasedOnChildren(CrowdView);// 动态计算高度

		CrowdView.setDataAdapter(crowdAdpter);	
	}


	private void initViews() {
		
		// Returning false only records the position and lets the list handle the touch normally,
		// so clicks and long clicks still fire afterwards.
		CrowdView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				curTouchPosx = event.getX();
				curTouchPosy = event.getY();
				return false;
			}
		});

		//设置groupView、childView展开事件
		CrowdView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				ListUtil.setListViewHeightBasedOnChildren(CrowdView);
			}
		});
		//设置groupView、childView收缩事件
		CrowdView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
			@Override
			public void onGroupCollapse(int groupPosition) {
				ListUtil.setListViewHeightBasedOnChildren(CrowdView);
			}
		});

		qqScroll = (ScrollView) layout.findViewById(R.id.qq_scroll);
		// Starts the view at the top after the list height has been set.
		qqScroll.smoothScrollTo(0, 0);		
	}	

	private void setOnListener() {
		layout.findViewById(R.id.layout_addfriend).setOnClickListener(this);
		layout.findViewById(R.id.layout_search).setOnClickListener(this);
		layout.findViewById(R.id.layout_group).setOnClickListener(this);
		layout.findViewById(R.id.layout_public).setOnClickListener(this);
		layout.findViewById(R.id.layout_refresh).setOnClickListener(this);
		
		CrowdView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return onMyItemLongClick(parent, view, position, id); // ListView 长按点击
			}		
		});
		// Taps with raw x below 100 pixels return false so the list does its default expand or
		// collapse; anything further right goes to onMyGroupClick and is consumed. Example: x = 60
		// toggles the group, x = 300 opens a group screen.
		CrowdView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			int ret = 0;
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (curTouchPosx < 100) { //左侧点击交给默认展开处理
				return false;
				} else {
					onMyGroupClick(parent, v, groupPosition, id);
					return true;
				}
			}			
		});
		CrowdView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return onMyChildClick(parent, v, groupPosition, childPosition, id);
			}			
		});
	}

	/**
	 * Uses the loaded IDS_CROWD_WELCOME caption when it is longer than 20 characters, otherwise
	 * the built-in strCaption; labels are applied only if splitting gives at least eight entries,
	 * since index 7 is read. Entries 1 to 4 and 6 label the header rows and entry 7 becomes the
	 * refresh toast.
	 */
	protected void initCaption() {
		String str = CaptionUtils.LoadCaption("IDS_CROWD_WELCOME");
        if(!TextUtils.isEmpty(str) && str.length() > 20){
        	arrCaption = CaptionUtils.SplitCaption(str);
        }else if(!TextUtils.isEmpty(strCaption) && strCaption.length() > 20)
        	arrCaption=CaptionUtils.SplitCaption(strCaption);
        
        if (arrCaption != null && arrCaption.length > 7) {
			((TextView) layout.findViewById(R.id.txt_search)).setText(arrCaption[1]);
			((TextView) layout.findViewById(R.id.cap_addfriend)).setText(arrCaption[2]);
			((TextView) layout.findViewById(R.id.cap_group)).setText(arrCaption[3]);
			((TextView) layout.findViewById(R.id.cap_public)).setText(arrCaption[4]);
			((TextView) layout.findViewById(R.id.cap_table)).setText(arrCaption[6]);	
			strTip = arrCaption[7];
        }		
	}
	
	@Override
	public void onClick(View v) {
		// Cases that break share the final Utils.start_Activity call; cases that return either
		// start nothing or use their own launch.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_addfriend: //新建群
			intent.setClass(getActivity(), NewGroupActivity.class);
			intent.putExtra("Info_GroupType", 7);
			break;
		case R.id.layout_search: //搜索群
			intent.setClass(getActivity(), GroupSearchActivity.class);
			intent.putExtra("REQUEST_FROM", 0);
			intent.putExtra("SEARCH_TYPE", 7);
			// Launched for a result with request code 20 so the result returns to this fragment,
			// then returns to skip the shared start below.
			startActivityForResult(intent, 20);	
			return;
		case R.id.layout_refresh: //刷新群
			Toast.makeText(ctx, strTip, Toast.LENGTH_SHORT).show();
			// This call does not touch crowdAdpter or MyCrowds; the reloaded global list reaches
			// the adapter through refreshNewUser.
			CrowdView.refreshData();//调用刷新列表
			return;
		case R.id.layout_public: //群申请
			intent.setClass(getActivity(), InviteListActivity.class);
			intent.putExtra("mSendId", 0);
			intent.putExtra("mChatType", 7);
			break;
		case R.id.layout_group:
			intent.setClass(getActivity(), CrowdActivity.class);
			break;
		default:
			return;
		}
		Utils.start_Activity(getActivity(), intent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept across view re-creation so the list and its listeners are
		// built once; a reused layout is first detached from its old parent, because a view
		// already attached to one parent cannot be added to another.
		if (layout == null) {
			ctx = getActivity();
			layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_crowd, null);
			initData();
			initViews();		//需先加载初始数据再加载画面
			initCaption();
			setOnListener();
		} else {
			ViewGroup parent = (ViewGroup) layout.getParent();
			if (parent != null) {
				parent.removeView(layout);
			}
		}
		return layout;
	}
	
	public boolean onMyItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Converts the flat list position into a packed group/child position for the branches
		// below.
		long pos = ((ExpandableListView) parent).getExpandableListPosition(position);
		if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
			int childPosition = ExpandableListView.getPackedPositionChild(pos);
			
			final String items[] = {"刷新成员","保密设置","接待设置","退出该群"};

			// Both branches show a menu whose selection only goes to MyOnClickListener; returning
			// true consumes the long click so no normal click follows.
			MenuDialog.Builder dialog = new MenuDialog.Builder(getActivity())
					.setItems(items, new MyOnClickListener());
			
			dialog.show();			
			return true;
		} else if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {      
            int groupPosition = ExpandableListView.getPackedPositionGroup(pos);      
            int childPosition = ExpandableListView.getPackedPositionChild(pos);      
			
			final String items[] = {"个人资料","加为好友","赠送礼物","给Ta评价","修改昵称","聘撤群委","删除群友"};

			MenuDialog.Builder dialog = new MenuDialog.Builder(getActivity())
					.setItems(items, new MyOnClickListener());
			
			dialog.show();				
			return true;			
		}
		// Rows that are neither group nor child rows are not consumed.
		return false;
	}
	

	/** ChildClicklistener响应事件;*/
	public boolean onMyChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {		
        // Assumes MyCrowds holds the same groups and members at the adapter's indices; if the list
        // was replaced without refreshNewUser, this can pick a different member or throw
        // IndexOutOfBoundsException.
        Member c = MyCrowds.get(groupPosition).members.get(childPosition);
        int chatType = 2;
        int userId = c.getUserId();
        String chatName = c.getName();
		// The raw touch x is converted to dip before comparing with 200; for example, if pxToDip
		// gives 150 the member info screen opens, and at 250 a one-to-one chat opens.
		if (DensityUtils.pxToDip(getActivity(), curTouchPosx) < 200) { //头像
			int ID = MyCrowds.get(groupPosition).getId();
			MyCrowds.get(groupPosition).getGroupName();
			Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
			intent.putExtra("TypeID", ID);
			intent.putExtra("Info_GroupType", 7);
			intent.putExtra("Info_UserId", c.userId);
			intent.putExtra("Info_NickName", c.getName());
			Utils.start_Activity(getActivity(), intent);			
		}else {
			Intent intent = new Intent(getActivity(), EMChatActivity.class);
			intent.putExtra("Chat_ID", userId); //单聊
			intent.putExtra("Chat_Type", chatType); 
			intent.putExtra("Chat_Name", chatName); 
			Utils.start_Activity(getActivity(), intent);
		}		
		return false;
	}	
	
	public boolean onMyGroupClick(ExpandableListView parent, View v, int groupPosition,
			long id) {		
		
        EMGroup c = MyCrowds.get(groupPosition);
        int chatType = 7;
        int ID = c.getId();
        String chatName = c.getName();
		// Reached only when the raw touch x was at least 100 pixels; the dip value then picks the
		// group info screen below 240 or the group chat from 240 up. Example: a pxToDip result of
		// 180 opens MytypeInfoActivity.
		if (DensityUtils.pxToDip(getActivity(), curTouchPosx) < 240) { //头像
			Intent intent = new Intent(getActivity(), MytypeInfoActivity.class);
			intent.putExtra("TypeID", ID); 
			intent.putExtra("Info_NickName", c.getName());
			intent.putExtra("Info_GroupType", 7);
			Utils.start_Activity(getActivity(), intent);			
		}else {
			Intent intent = new Intent(getActivity(), EMChatActivity.class);
			intent.putExtra("Chat_ID", ID); //群聊
			intent.putExtra("Chat_Type", chatType); 
			intent.putExtra("Chat_Name", chatName); 
			Utils.start_Activity(getActivity(), intent);
		}		
		return false;
	}	
		
	/**
	 * Receives the index of the chosen long-click menu entry and only shows it in a toast,
	 * whichever menu was shown.
	 */
	class MyOnClickListener implements DialogInterface.OnClickListener{

		//菜单项被单击时调用
		//参量：dialog代表对话框，which代表哪一项被单击
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Toast.makeText(ctx, "I am "+which, Toast.LENGTH_SHORT).show();
		}
		
	}	
		

	/**
	 * Redraws with the data the adapter already holds.
	 */
	public void refresh() {
		crowdAdpter.notifyDataSetChanged();
	}
	
	/**
	 * Re-reads the global list reference, hands it to the adapter and redraws, so a list replaced
	 * in GloableParams reaches the screen.
	 */
	public void refreshNewUser() {
		MyCrowds = GloableParams.MyCrowds;
		
		crowdAdpter.setData(MyCrowds);
		
		crowdAdpter.notifyDataSetChanged();
	}
	

}
