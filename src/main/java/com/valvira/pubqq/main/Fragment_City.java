/*
 * Shows the community tree, with top-level groups and their members beneath them, drawn by an
 * ExCityListView through a CityAdpter under a row of header actions. onCreateView inflates the
 * layout only once and reuses it, detaching it from any former parent first. On that first build,
 * initData must run before initViews, because the listeners are attached to the adapter that
 * initData creates. The Citys and CityMates fields hold the lists last read from GloableParams.
 * They are read again when the tree reports success or when refreshNewUser is called.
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
import com.valvira.panqq.list.ExCityListView;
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
import com.valvira.pubqq.extend.GroupActivity;
import com.valvira.pubqq.main.adpter.CityAdpter;

import java.util.List;

public class Fragment_City extends Fragment implements View.OnClickListener {
	private ScrollView qqScroll = null;
	private Activity ctx;
	private View layout;

	private ExCityListView TreeView;
	private CityAdpter cityAdpter;
	/**
	 * Captured at construction; these fields only follow later GloableParams reassignments through
	 * the tree's success callback or refreshNewUser.
	 */
	private List<Depart> Citys = GloableParams.Citys;
	private List<DepartMent> CityMates = GloableParams.CityMates;

	/**
	 * Fallback captions in display order; the string has eight comma-separated entries, matching
	 * the minimum count initCaption requires.
	 */
	private String strCaption = "社区,搜索社区,社区通知,俱乐部,社区申请,新建社区,我的社区,刷新我的社区";
	private String[] arrCaption = null;
	/**
	 * Toast text for the refresh action, replaced by caption entry 7 when a full caption set
	 * loads.
	 */
	private String strTip = "刷新我的社区";

	private void initData() {
		TreeView = (ExCityListView) layout.findViewById(R.id.treeview);
		TreeView.setStatusListener(new listCallBack() {
			@Override
			public void onSuccess(int errorCode, byte[] data) {
				// Only updates the fields; the adapter picks them up on the next refresh click or
				// refreshNewUser.
				Citys = GloableParams.Citys;
				CityMates = GloableParams.CityMates;
			}

			@Override
			public void onFailure(int errorCode, String message) {

			}
		});
		TreeView.initData();
		// The adapter starts from the global lists directly and is handed to the tree both as its
		// list adapter and as its data adapter.
		cityAdpter = new CityAdpter(getActivity(), GloableParams.Citys, GloableParams.CityMates);
		// 解决ScrollView里存在多个ListView的问题
		ListUtil.setListViewHeightBasedOnChildren(TreeView);
		TreeView.setAdapter(cityAdpter);
		TreeView.setDataAdapter(cityAdpter);
	}

	private void initViews() {
		setAdpterListener();
		qqScroll = (ScrollView) layout.findViewById(R.id.qq_scroll);
		qqScroll.smoothScrollTo(0, 0);
	}

	private void setAdpterListener() {
		// 二级部门展开列表，监听
		cityAdpter.setGroupListener(new CityAdpter.OnMyGroupClickListener() {
			// 社区(公共悦聊区)点击响应
			@Override
			public boolean onGroupClicked(final CityAdpter.GroupView groupView, Depart mDepart, int groupPosition) {
				// A group tap opens that group's shared chat with chat type 10, while a member tap
				// below opens a direct chat with type 2.
				Intent intent = new Intent(getActivity(), EMChatActivity.class);
				intent.putExtra("Chat_ID", mDepart.getId());
				intent.putExtra("Chat_Type", 10);
				intent.putExtra("Chat_Name", mDepart.getName());
				Utils.start_Activity(getActivity(), intent);

				return true;
			}

			// 社区(公共悦聊区)的成员登录图标响应
			@Override
			public boolean onGroupNameClicked(final CityAdpter.GroupView groupView, Depart mDepart, int groupPosition) {
				// The group's icon opens its info page, passing group type 11 and the group id as
				// TypeID.
				Intent intent = new Intent(getActivity(), MytypeInfoActivity.class);
				intent.putExtra("TypeID", mDepart.getId());
				intent.putExtra("Info_GroupType", 11);
				intent.putExtra("Info_NickName", mDepart.getName());
				intent.putExtra("Info_Image", 1);
				Utils.start_Activity(getActivity(), intent);

				return true;
			}
		});

		// 三级组员钮头部门展开列表，监听
		cityAdpter.setChildListener(new CityAdpter.OnMyChildClickListener() {
			// 组员布头点击响应
			@Override
			public void onChildClicked(final CityAdpter.ChildView childView, final DepartMent departMent, int childPosition) {
				// 创建EMChatActivity页面对象
				Intent intent = new Intent(getActivity(), EMChatActivity.class);
				intent.putExtra("Chat_ID", departMent.getId());
				intent.putExtra("Chat_Type", 2);
				intent.putExtra("Chat_Name", departMent.getName());
				Utils.start_Activity(getActivity(), intent);
			}

			// 组员头像点击响应
			@Override
			public void onChildNameClicked(CityAdpter.ChildView childView, final DepartMent departMent, int childPosition) {
				// A member's avatar opens the member page, with the member's type as TypeID and
				// the member's id as the user id.
				Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
				intent.putExtra("TypeID", departMent.type);
				intent.putExtra("Info_GroupType", 11);
				intent.putExtra("Info_UserId", departMent.getId());
				intent.putExtra("Info_NickName", departMent.getName());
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

	protected void initCaption() {
		String Caption = CaptionUtils.LoadCaption("IDS_CITY_WELCOME");
		// The loaded caption wins only if it is non-empty and longer than 20 characters; otherwise
		// the built-in strCaption is split instead.
		if (!TextUtils.isEmpty(Caption) && Caption.length() > 20)
			arrCaption = CaptionUtils.SplitCaption(Caption);
		else if (!TextUtils.isEmpty(strCaption) && strCaption.length() > 20) {
			arrCaption = CaptionUtils.SplitCaption(strCaption);
		}

		// Fewer than 8 entries leaves the default labels and tip untouched. With 8 or more,
		// entries 1 to 4, 6 and 7 are used, while entries 0 and 5 are not read here.
		if (null == arrCaption || arrCaption.length <= 7)
			return;
		((TextView) layout.findViewById(R.id.txt_search)).setText(arrCaption[1]);
		((TextView) layout.findViewById(R.id.cap_addfriend)).setText(arrCaption[2]);
		((TextView) layout.findViewById(R.id.cap_group)).setText(arrCaption[3]);
		((TextView) layout.findViewById(R.id.cap_public)).setText(arrCaption[4]);
		((TextView) layout.findViewById(R.id.cap_table)).setText(arrCaption[6]);
		strTip = arrCaption[7];
	}

	@Override
	public void onClick(View v) {
		// Cases that break fall through to the shared start_Activity call; search and refresh
		// return early because each starts or does its own work.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_group:
			// 跳转到群页面
			intent.setClass(getActivity(), GroupActivity.class);
			break;
		case R.id.layout_public:
			// 邀请组员
			intent.setClass(getActivity(), InviteListActivity.class);
			intent.putExtra("mSendId", 0);
			intent.putExtra("mChatType", 11);
			break;

		case R.id.layout_search:
			intent.setClass(getActivity(), GroupSearchActivity.class); // 跳转到群搜索页面
			intent.putExtra("REQUEST_FROM",0);
			intent.putExtra("SEARCH_TYPE",11);
			// Started for a result with request code 20, so the result is delivered to this
			// fragment's onActivityResult.
			startActivityForResult(intent, 20);
			return;
		case R.id.layout_addfriend:
			intent.setClass(getActivity(), InformListActivity.class); // 跳转到通知列表页面
			break;
		case R.id.layout_refresh:
			Toast.makeText(ctx, strTip, Toast.LENGTH_SHORT).show();
			// 刷新社区列表
			TreeView.refreshData();
			cityAdpter.setData(Citys, CityMates);
			cityAdpter.notifyDataSetChanged();
			return;
		default:
			return;
		}
		Utils.start_Activity(getActivity(), intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call builds the view. Later calls reuse it and must first remove it from its
		// old parent, because an Android view can have only one parent.
		if (layout == null) {
			ctx = getActivity();
			layout = ctx.getLayoutInflater().inflate(R.layout.fragment_city, null);
			initData();
			initViews();
			initCaption();
			setOnListener();
		} else {
			ViewGroup parent = (ViewGroup) layout.getParent();
			if (parent != null) {
				parent.removeView(layout);
			}
		}
		// Every call scrolls back to the top, including calls that reuse the cached layout.
		qqScroll = (ScrollView) layout.findViewById(R.id.qq_scroll);
		qqScroll.smoothScrollTo(0, 0);
		return layout;
	}

	/**
	 * 刷新社区列表
	 */
	public void refresh() {
		// Redraws from the lists the adapter already holds without re-reading GloableParams;
		// refreshNewUser is the method that re-reads them.
		cityAdpter.notifyDataSetChanged();
	}

	/**
	 * 重置列表新用户数据
	 */
	public void refreshNewUser() {

		Citys = GloableParams.Citys;
		CityMates = GloableParams.CityMates;
		cityAdpter.setData(Citys, CityMates);
		cityAdpter.notifyDataSetChanged();
	}
}
