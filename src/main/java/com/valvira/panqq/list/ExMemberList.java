package com.valvira.panqq.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valvira.panqq.client.MemberClient;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.SearMemberList;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.EMGroupManager;
import com.valvira.panqq.widget.list.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 群（或好友分组）的成员列表：未登录时读本地数据，登录后向服务器取
 */
public class ExMemberList extends XListView implements XListView.IXListViewListener {

	protected static final String TAG = "ExMemberList";

	public ExMemberList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExMemberList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExMemberList(Context context) {
		super(context);
	}

	private ExListAdapter adapter;

	private List<Member> members;

	private int groupType = 7;
	private int groupId = 10058;

	listCallBack callback;
	private UIHandler handler;

	private void loadMembers() {
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			showMembers(EMGroupManager.getInstance().loadGroupMember(groupId, groupType));
			return;
		}
		handler = new UIHandler();
		MemberClient.updataMember(groupType, groupId, 0, new updataCallBack() {
			@Override
			public void onSuccess(int state, byte[] data) {
				handler.obtainMessage(1, data).sendToTarget();
			}

			@Override
			public void onFailure(int state, String errMsg) {
				handler.obtainMessage(0, errMsg).sendToTarget();
			}
		});
	}

	private void showMembers(List<Member> list) {
		members = list;
		adapter.setData(members);
		adapter.notifyDataSetChanged();
		callback.onSuccess(1, null);
		finishLoading(members == null ? 0 : members.size());
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showMembers(new SearMemberList((byte[]) msg.obj).getMemberList());
			} else {
				callback.onFailure(0, (String) msg.obj);
				finishLoading(-1);
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void finishLoading(int total) {
		stopRefresh();
		stopLoadMore();
		if (total >= 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
			setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
			setFooterCount(total, 0);
		}
		setPullLoadEnable(true);
		setPullRefreshEnable(true);
	}

	public void initData() {
		if (members == null || members.size() <= 0) {
			resetData();
		}
	}

	/**
	 * 服务器一次返回全部成员，没有更多可加载
	 */
	@Override
	public void onLoadMore() {
		finishLoading(members == null ? 0 : members.size());
	}

	@Override
	public void onRefresh() {
		resetData();
	}

	public void resetData() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		loadMembers();
	}

	public void setDataAdapter(List<Member> members, ExListAdapter adapter) {
		this.adapter = adapter;
		this.members = members;
	}

	public void setStatusListener(listCallBack callback) {
		this.callback = callback;
		this.setXListViewListener(this);
	}

	public void setTypeAndId(int type, int target) {
		groupType = type;
		groupId = target;
	}

}
