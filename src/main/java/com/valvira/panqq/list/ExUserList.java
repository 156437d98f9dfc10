/*
 * Shows a pull-to-refresh list of user nodes. It fills a shared adapter from "area.json" through
 * UserNodeLoader when no server IP is set, and otherwise from a server request whose bytes are
 * parsed on a Handler. setDataAdapter must run before initData or any pull gesture, since every
 * load path uses adapter and userList. setStatusListener stores the failure callback and routes
 * the list's own refresh and load-more gestures back to this class. Each load disables both pull
 * gestures, and finishLoad turns them back on.
 */
package com.valvira.panqq.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ListView;

import com.valvira.panqq.UserListParser;
import com.valvira.panqq.UserNodeLoader;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.LookUserFor;
import com.valvira.panqq.client.searUserClient;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.list.bean.UserNode;
import com.valvira.panqq.widget.list.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 用户精简层链表
 */
public class ExUserList extends XListView implements XListView.IXListViewListener {

	protected static final String TAG = "ExUserList";

	/**
	 * 从服务器请求数据的次数索引
	 */
	private static int loadCount = 0;
	/**
	 * 每次从服务器请求数据后，存放数据的容器
	 */
	private List<UserNode> userList;

	protected Context context;
	protected ListView listView;
	private ExListAdapter adapter;

	public final static int FRIST_GET_DATE = 111;
	public final static int REFRESH_GET_DATE = 112;
	public final static int LOADMORE_GET_DATE = 113;

	public ExUserList(Context context) {
		super(context);
	}

	public ExUserList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExUserList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Loads only when the list is null or empty. The first page always comes from the local
	 * loader, even when a server IP is set.
	 */
	public void initData() {
		if (userList != null && userList.size() > 0)
			return;
		this.setPullLoadEnable(false);// 停止从服务器拉去数据
		this.setPullRefreshEnable(false);// 此时不能刷新

		loadData(FRIST_GET_DATE);
	}

	/**
	 * 加载数据 type = FRIST_GET_DATE || REFRESH_GET_DATE 重新查询数据 type = LOADMORE_GET_DATE
	 * list + 用户节点
	 */
	private void loadData(int type) {

		// count is the number of nodes fetched by this call, and stays 0 when the loader returns
		// null. A reload replaces userList, while load-more appends to it.
		List<UserNode> recentList = null;
		int count = 0;
		if (type == REFRESH_GET_DATE || type == FRIST_GET_DATE) {
			recentList = UserNodeLoader.reloadUserNodes(this.getContext(),
					"area.json");
			userList = recentList;
			adapter.setData(recentList);
			if (recentList != null)
				count += recentList.size();// 需要加载的总数目
		} else {
			recentList = UserNodeLoader.loadUserNodes(this.getContext(),
					"area.json");
			if (recentList != null)
				count += recentList.size();
			if (recentList != null)
				for (int i = 0; i < recentList.size(); i++)
					userList.add(recentList.get(i));
		}
		// For example, 20 nodes held plus 10 fetched gives pullCount 30 and count 10, which go to
		// the footer.
		int pullCount = userList.size();// 已加载的总数目
		if (type == REFRESH_GET_DATE || type == FRIST_GET_DATE) {
			finishLoad(pullCount, count);
			// loadCount is static, so every ExUserList shares it. A reload resets it to 1 and each
			// append adds one.
			loadCount = 1;
		} else {
			// Appending changes the existing list in place, so the adapter is notified here. The
			// reload path passes its list through setData instead.
			adapter.notifyDataSetChanged();
			finishLoad(pullCount, count);
			loadCount++;
		}

	}

	private void requestData(final int type) {
		int action = type;
		if (action == REFRESH_GET_DATE) {
			// 从服务器请求数据，重置开始ID
			LookUserFor.SetStartId(0, 0, 0);
		} else if (action == LOADMORE_GET_DATE) {
			// 从服务器请求数据，获取开始ID
			int count = userList.size();
			// The start IDs are the user IDs of the last three entries, newest first, with 0 where
			// the list is shorter. For example, IDs 5 and 9 give SetStartId(9, 5, 0).
			int id1 = count > 0 ? userList.get(count - 1).getUserId() : 0;
			int id2 = count > 1 ? userList.get(count - 2).getUserId() : 0;
			int id3 = count > 2 ? userList.get(count - 3).getUserId() : 0;
			LookUserFor.SetStartId(id1, id2, id3);
		}

		// The no-argument Handler binds to the calling thread's looper. Both callbacks read this
		// field when they run, so they use the handler created most recently.
		uiHandler = new UIHandler();

		// 向服务器请求数据
		searUserClient.searUser(action, new updataCallBack() {
			@Override
			public void onSuccess(int statusCode, byte[] data) {

				// This is always 0 here, because the handler replaces it with the parsed list
				// size.
				int count = 0;

				Message m = new Message();
				Bundle b = new Bundle();
				b.putInt("action", type);
				b.putInt("count", count);
				b.putByteArray("ByteArray", data);
				m.setData(b);
				uiHandler.sendMessage(m);

			}

			@Override
			public void onFailure(int statusCode, String content) {
				// After reporting the failure, finishLoad(0, -1) runs on the handler's thread. The
				// negative count skips the timestamp and footer but still re-enables both
				// gestures.
				statusCallback.onFailure(statusCode, content);
				uiHandler.post(new Runnable() {
					public void run() {
						finishLoad(0, -1);
					}
				});
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void finishLoad(int pullCount, int count) {
		this.stopRefresh();// 停止刷新
		this.stopLoadMore();// 停止加载更多
		// A negative count marks a failed load.
		if (count >= 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
			String time = sdf.format(new Date(System.currentTimeMillis()));
			this.setRefreshTime(time);// 刷新日期
			this.setFooterCount(pullCount, count);
		}
		this.setPullLoadEnable(true);
		this.setPullRefreshEnable(true);
	}

	/**
	 * 设置数据和适配器
	 * 
	 * @param list
	 * @param adapter
	 */
	public void setDataAdapter(List<UserNode> list, ExListAdapter adapter) {
		this.adapter = adapter;
		userList = list;
	}

	/**
	 * 触发加载更多
	 */
	@Override
	public void onLoadMore() {
		this.setPullLoadEnable(false);// 停止从服务器拉去数据
		this.setPullRefreshEnable(false);// 此时不能刷新
		// An empty or null server IP selects local loading.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp) == true)
			loadData(LOADMORE_GET_DATE);
		else
			requestData(LOADMORE_GET_DATE);// 请求数据
	}

	/**
	 * 触发刷新
	 */
	@Override
	public void onRefresh() {
		this.setPullLoadEnable(false);// 停止从服务器拉去数据
		this.setPullRefreshEnable(false);// 此时不能刷新
		if (TextUtils.isEmpty(GloableParams.m_szServerIp) == true)
			loadData(REFRESH_GET_DATE);
		else
			requestData(REFRESH_GET_DATE);// 请求数据
	}

	/**
	 * 重新加载数据
	 */
	public void resetData() {
		// Does the same as onRefresh, but is called directly rather than by a gesture.
		this.setPullLoadEnable(false);// 停止从服务器拉去数据
		this.setPullRefreshEnable(false);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp) == true)
			loadData(REFRESH_GET_DATE);
		else
			requestData(REFRESH_GET_DATE);// 请求数据
	}

	public void setStatusListener(listCallBack callback) {
		this.statusCallback = callback;
		// Registers this list as its own listener, so gestures reach onRefresh and onLoadMore.
		this.setXListViewListener(this);
	}

	listCallBack statusCallback;

	// ==== 网络请求 ===========================

	private UIHandler uiHandler;

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			Bundle b = m.getData();
			int action = b.getInt("action");
			int count = b.getInt("count");

			byte[] data = b.getByteArray("ByteArray");
			UserListParser parse = new UserListParser(data);
			List<UserNode> list = parse.getUsers();
			// A null parse result returns before finishLoad, so both pull gestures stay disabled.
			if (list == null)
				return;
			count = list.size();

			if (action == REFRESH_GET_DATE || action == FRIST_GET_DATE) {
				userList = list;
				adapter.setData(list);
			} else {
				for (int i = 0; i < list.size(); i++)
					userList.add(list.get(i));
				// The same, already-extended list is passed back to the adapter, and
				// notifyDataSetChanged follows below.
				adapter.setData(userList);
			}
			int pullCount = userList.size();// 已加载的总数目
			if (action == FRIST_GET_DATE || action == REFRESH_GET_DATE) {
				// Only a refresh notifies the adapter, while the first-load branch relies on
				// setData alone.
				if (action == REFRESH_GET_DATE)
					adapter.notifyDataSetChanged();
				finishLoad(pullCount, count);
				loadCount = 1;
			} else if (action == LOADMORE_GET_DATE) {
				adapter.notifyDataSetChanged();
				finishLoad(pullCount, count);
				loadCount++;
			}
		}
	}
}
