/*
 * Shows departments and their colleagues as an expandable tree inside a scroll view, with header
 * rows for notices, search, applications, meeting rooms and refresh. onCreateView inflates the
 * layout once, then initData builds the tree and adapter, initViews attaches the adapter's group
 * and child callbacks, initCaption sets labels and setOnListener wires the header rows. Department
 * and member lists come from GloableParams; the tree's status listener and refreshNewUser re-read
 * them, and the refresh row pushes them into the adapter. Row taps versus name taps are told apart
 * by the adapter's two callback kinds rather than by touch position.
 */
package com.valvira.pubqq.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.CaptionUtils;
import com.valvira.panqq.list.ExDepartListView;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.GroupSearchActivity;
import com.valvira.pubqq.activity.InformListActivity;
import com.valvira.pubqq.activity.InviteListActivity;
import com.valvira.pubqq.activity.MemberInfoActivity;
import com.valvira.pubqq.activity.MytypeInfoActivity;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.extend.PartyActivity;
import com.valvira.pubqq.main.adpter.DepartAdpter;

import java.util.List;

public class Fragment_Depart extends Fragment implements View.OnClickListener {

	private Activity ctx;
	private ScrollView qqScroll = null;
	private ExDepartListView TreeView;
	/**
	 * Both fields mirror the GloableParams references and are reassigned by the status listener
	 * and refreshNewUser; the adapter only sees new values through setData.
	 */
	private List<Depart> Departs = GloableParams.Departs;
	private List<DepartMent> DepartMents = GloableParams.DepartMents;
	private DepartAdpter departAdpter;
	private View layout;
    
	private String strCaption = "部门,搜索部门,部门通知,会议室,部门申请,新建部门,我的部门和同事,刷新我参加的部门";
	private String[] arrCaption = null;
	private String strTip = "刷新我参加的部门";


	/**
	 * Has to run before initViews, whose setAdpterListener calls methods on the departAdpter
	 * created here.
	 */
	private void initData() {
		// 初始化部门列表
		TreeView = (ExDepartListView) layout.findViewById(R.id.treeview);
		// On success the two fields are re-pointed at the global lists; nothing is pushed to the
		// adapter here, that happens on the refresh row or in refreshNewUser.
		TreeView.setStatusListener(new listCallBack() {
			@Override
			public void onFailure(int arg0, String arg1) {
			}

			@Override
			public void onSuccess(int arg0, byte[] arg1) {
				Departs = GloableParams.Departs;
				DepartMents = GloableParams.DepartMents;
			}
		});
		TreeView.initData();
		
		// Built straight from the global lists, which are the same references the fields hold at
		// this point.
		departAdpter = new DepartAdpter(getActivity(), GloableParams.Departs,GloableParams.DepartMents);
		ListUtil.setListViewHeightBasedOnChildren(TreeView);		// 动态计算高度 
		TreeView.setAdapter(departAdpter);
		TreeView.setDataAdapter(departAdpter);		
	}

	private void initViews() {
		
		setAdpterListener();
		
		qqScroll = (ScrollView) layout.findViewById(R.id.qq_scroll);
		qqScroll.smoothScrollTo(0, 0);
	}

	private void setAdpterListener() {
		// A group row opens the department chat with type 5, while a tap on its name opens the
		// department info screen; both return true.
		departAdpter.setGroupListener(new DepartAdpter.OnMyGroupClickListener() {
			@Override
			public boolean onGroupClicked(DepartAdpter.GroupView v, Depart group,
					int headIndex) {
				Intent intent = new Intent(getActivity(), EMChatActivity.class);
				intent.putExtra("Chat_ID", group.getId());
				intent.putExtra("Chat_Type", 5);
				intent.putExtra("Chat_Name", group.getName());
				Utils.start_Activity(getActivity(), intent);				
				return true;
			}
			
			@Override
			public boolean onGroupNameClicked(DepartAdpter.GroupView v, Depart group,
					int headIndex) {
				Intent intent = new Intent(getActivity(), MytypeInfoActivity.class);
				intent.putExtra("TypeID", group.getId());
				intent.putExtra("Info_GroupType", 5);
				intent.putExtra("Info_NickName", group.getName());
				Utils.start_Activity(getActivity(), intent);
				return true;
			}
			
		});
		
		// A member row shows a toast with the name and opens a one-to-one chat with type 2; a tap
		// on the name opens that member's info screen within the department.
		departAdpter.setChildListener(new DepartAdpter.OnMyChildClickListener() {
			@Override
			public void onChildClicked(DepartAdpter.ChildView v, DepartMent group,
					int headIndex) {
				Toast.makeText(ctx, "I am "+group.getName(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), EMChatActivity.class);
				intent.putExtra("Chat_ID", group.getId());
				intent.putExtra("Chat_Type", 2);
				intent.putExtra("Chat_Name", group.getName());
				Utils.start_Activity(getActivity(), intent);					
			}
			
			@Override
			public void onChildNameClicked(DepartAdpter.ChildView v, DepartMent group,
					int headIndex) {
				Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
				intent.putExtra("TypeID", group.type); //departId
				intent.putExtra("Info_GroupType", 5);
				intent.putExtra("Info_UserId", group.getId());
				intent.putExtra("Info_NickName", group.getName());
				Utils.start_Activity(getActivity(), intent);
			}
			
		});
		
	}

	private void setOnListener() {
		layout.findViewById(R.id.layout_addfriend).setOnClickListener(this);
		layout.findViewById(R.id.layout_search).setOnClickListener(this);
		layout.findViewById(R.id.layout_group).setOnClickListener(this);
		layout.findViewById(R.id.layout_public).setOnClickListener(this);
		layout.findViewById(R.id.layout_refresh).setOnClickListener(this);
	}
	
	/**
	 * Same caption rule as the crowd fragment: IDS_DEPART_WELCOME wins when longer than 20
	 * characters, otherwise strCaption, and labels change only if at least eight entries come
	 * back.
	 */
	protected void initCaption() {
		String str = CaptionUtils.LoadCaption("IDS_DEPART_WELCOME");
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
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_addfriend: //部门通知
			intent.setClass(getActivity(), InformListActivity.class);
			break;
		case R.id.layout_search: //搜索部门
			intent.setClass(getActivity(), GroupSearchActivity.class);
			intent.putExtra("REQUEST_FROM", 0);
			intent.putExtra("SEARCH_TYPE", 5);
			// Uses request code 20 so the result returns to this fragment, and returns so the
			// shared start below is skipped.
			startActivityForResult(intent, 20);	
			return;			
		case R.id.layout_refresh: //刷新部门
			Toast.makeText(ctx, strTip, Toast.LENGTH_SHORT).show();
			TreeView.refreshData();//调用刷新列表
			// Passes the lists currently in the fields, which the status listener replaces on a
			// successful load, then redraws.
			departAdpter.setData(Departs, DepartMents);
			departAdpter.notifyDataSetChanged();	
			return;
		case R.id.layout_public: //部门申请
			intent.setClass(getActivity(), InviteListActivity.class);
			intent.putExtra("mSendId", 0);
			intent.putExtra("mChatType", 5);
			break;
		case R.id.layout_group: //会议室
			intent.setClass(getActivity(), PartyActivity.class);
			break;
		default:
			return;
		}
		Utils.start_Activity(getActivity(), intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the view once and reuses it; a reused layout is removed from its previous parent
		// before being returned.
		if (layout == null) {
			ctx = getActivity();
			layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_depart, null);	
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
		//设置ScrollView滚动到顶部；
		qqScroll = (ScrollView) layout.findViewById(R.id.qq_scroll);
		qqScroll.smoothScrollTo(0, 0);
		return layout;
	}

	
	/**
	 * Redraws only the data the adapter already holds.
	 */
	public void refresh() { 
		departAdpter.notifyDataSetChanged();
	}
	
	/**
	 * Re-reads both global lists and passes them to the adapter before redrawing, so lists
	 * replaced in GloableParams reach the screen.
	 */
	public void refreshNewUser() {
		Departs = GloableParams.Departs;
		DepartMents = GloableParams.DepartMents;
		
		departAdpter.setData(Departs, DepartMents);
		
		departAdpter.notifyDataSetChanged();
	}
}
