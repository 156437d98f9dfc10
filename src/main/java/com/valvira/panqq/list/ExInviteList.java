package com.valvira.panqq.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.InviteMessage;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.widget.list.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 系统消息（好友申请、入群邀请等）列表：GloableParams.InviteList
 */
public class ExInviteList extends XListView implements XListView.IXListViewListener {

	protected static final String TAG = "ExInviteList";

	public ExInviteList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExInviteList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExInviteList(Context context) {
		super(context);
	}

	private ExListAdapter adapter;

	private List<InviteMessage> messages;

	private int chatType = 0;
	private int sendId = 0;

	listCallBack callback;

	private void showMessages() {
		messages = GloableParams.InviteList;
		adapter.setData(messages);
		callback.onSuccess(1, null);
		adapter.notifyDataSetChanged();
		finishLoading(messages.size());
	}

	@SuppressLint("SimpleDateFormat")
	private void finishLoading(int total) {
		stopRefresh();
		stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
		setFooterCount(total, 0);
		setPullLoadEnable(true);
		setPullRefreshEnable(true);
	}

	public void initData() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		showMessages();
	}

	/**
	 * 系统消息都在本地，没有更多可加载
	 */
	@Override
	public void onLoadMore() {
		finishLoading(messages == null ? 0 : messages.size());
	}

	@Override
	public void onRefresh() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		showMessages();
	}

	public void setDataAdapter(List<InviteMessage> messages, ExListAdapter adapter) {
		this.adapter = adapter;
		this.messages = messages;
	}

	public void setStatusListener(listCallBack callback) {
		this.callback = callback;
		this.setXListViewListener(this);
	}

	public void setTypeAndId(int type, int target) {
		chatType = type;
		sendId = target;
	}

}
