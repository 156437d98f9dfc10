package com.valvira.panqq.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valvira.panqq.ListPacketParser;
import com.valvira.panqq.client.MyTypeClient;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.main.EMGroupManager;
import com.valvira.panqq.widget.list.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我加入的某类群的列表：未登录时读本地数据，登录后向服务器取
 */
public class ExMytypeList extends XListView implements XListView.IXListViewListener {

	protected static final String TAG = "ExMytypeList";

	public ExMytypeList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExMytypeList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExMytypeList(Context context) {
		super(context);
	}

	private ExListAdapter adapter;

	private List<EMGroup> groups;

	private int groupType = 7;

	listCallBack callback;
	private UIHandler handler;

	private void loadGroups() {
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			showGroups(EMGroupManager.getInstance().loadMytype(groupType));
			return;
		}
		handler = new UIHandler();
		MyTypeClient.updataMyType(groupType, GloableParams.m_szUserId, 0, new updataCallBack() {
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

	private void showGroups(List<EMGroup> list) {
		groups = list;
		adapter.setData(groups);
		adapter.notifyDataSetChanged();
		callback.onSuccess(1, null);
		finishLoading(groups == null ? 0 : groups.size());
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showGroups(new ListPacketParser((byte[]) msg.obj).getGroups());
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
		if (groups == null || groups.size() <= 0) {
			resetData();
		}
	}

	/**
	 * 服务器一次返回全部，没有更多可加载
	 */
	@Override
	public void onLoadMore() {
		finishLoading(groups == null ? 0 : groups.size());
	}

	@Override
	public void onRefresh() {
		resetData();
	}

	public void resetData() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		loadGroups();
	}

	public void setDataAdapter(List<EMGroup> groups, ExListAdapter adapter) {
		this.adapter = adapter;
		this.groups = groups;
	}

	public void setStatusListener(listCallBack callback) {
		this.callback = callback;
		this.setXListViewListener(this);
	}

	public void setType(int groupType) {
		this.groupType = groupType;
	}

}
