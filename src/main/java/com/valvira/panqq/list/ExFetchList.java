package com.valvira.panqq.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.widget.list.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 未登录时读本地数据、登录后向服务器一次取全部的列表（成员、管理成员、某类群列表共用）
 */
public abstract class ExFetchList<T> extends XListView implements XListView.IXListViewListener {

	public ExFetchList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExFetchList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExFetchList(Context context) {
		super(context);
	}

	private ExListAdapter adapter;

	private List<T> items;

	protected int groupType = 7;

	listCallBack callback;
	private UIHandler handler;

	/** 未登录时的本地数据 */
	protected abstract List<T> loadLocal();

	/** 向服务器取，结果交给 callback */
	protected abstract void request(updataCallBack callback);

	/** 解析服务器返回的数据 */
	protected abstract List<T> parse(byte[] data);

	private void loadItems() {
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			showItems(loadLocal());
			return;
		}
		handler = new UIHandler();
		request(new updataCallBack() {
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

	private void showItems(List<T> list) {
		items = list;
		adapter.setData(items);
		adapter.notifyDataSetChanged();
		callback.onSuccess(1, null);
		finishLoading(items == null ? 0 : items.size());
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showItems(parse((byte[]) msg.obj));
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
		if (items == null || items.size() <= 0) {
			resetData();
		}
	}

	/**
	 * 服务器一次返回全部，没有更多可加载
	 */
	@Override
	public void onLoadMore() {
		finishLoading(items == null ? 0 : items.size());
	}

	@Override
	public void onRefresh() {
		resetData();
	}

	public void resetData() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		loadItems();
	}

	public void setDataAdapter(List<T> items, ExListAdapter adapter) {
		this.adapter = adapter;
		this.items = items;
	}

	public void setStatusListener(listCallBack callback) {
		this.callback = callback;
		this.setXListViewListener(this);
	}

}
