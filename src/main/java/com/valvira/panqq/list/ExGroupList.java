/*
 * Backs a pull-to-refresh list of groups of one type, filling a shared GroupNode list and its
 * adapter either from the local EMGroupManager store, when no server IP is configured, or from a
 * server search whose reply bytes are parsed on the handler's thread. Refresh replaces the list
 * and load-more appends to it. The success paths end in finishLoading, which stops the indicators
 * and re-enables both pull gestures that the entry points disable first. setDataAdapter must run
 * before any load, and setStatusListener wires the pull callbacks and supplies the failure
 * callback.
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

import com.valvira.panqq.client.entity.AdminGroupList;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.LookGroupFor;
import com.valvira.panqq.client.adminGroupClient;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.list.bean.GroupNode;
import com.valvira.panqq.main.EMGroupManager;
import com.valvira.panqq.widget.list.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExGroupList extends XListView implements XListView.IXListViewListener {
	/**
	 * Group type passed to both the local loader and the server search; setType changes it for
	 * later loads.
	 */
	private int groupType = 7;
	protected static final String TAG = "ExGroupList";

	public ExGroupList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExGroupList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExGroupList(Context context) {
		super(context);
	}

	private ExListAdapter adapter;

	private List<GroupNode> groups;

	/**
	 * Action codes carried through each load, including in the message Bundle under "action", to
	 * choose replace or append and how pageIndex moves.
	 */
	public static final int FRIST_GET_DATE = 111;
	public static final int REFRESH_GET_DATE = 112;
	public static final int LOADMORE_GET_DATE = 113;

	/**
	 * Static, so this page counter is shared by every ExGroupList instance.
	 */
	private static int pageIndex;

	/**
	 * Loads from the local EMGroupManager synchronously. First and refresh replace the list and
	 * hand it to the adapter; load-more appends the returned nodes into the existing list, so that
	 * list must be non-null and accept adds.
	 */
	private void loadGroups(final int action) {
		int newCount = 0;

		if (action == FRIST_GET_DATE) {
			groups = EMGroupManager.getInstance().loadGroup(groupType);
			adapter.setData(groups);
			if (groups != null) {
				newCount = groups.size();
			}
		} else if (action == REFRESH_GET_DATE) {
			groups = EMGroupManager.getInstance().loadGroup(groupType);
			adapter.setData(groups);
			if (groups != null) {
				newCount = groups.size();
			}
		} else {
			List<GroupNode> groups = EMGroupManager.getInstance().loadGroup(
					groupType);
			if (groups != null) {
				newCount = groups.size();
				for (int i = 0; i < groups.size(); i++) {
					this.groups.add(groups.get(i));
				}
			}
		}

		final int count = newCount;
		// total is the list size after the load, while newCount is only what this call returned;
		// e.g. 5 appended to 20 gives finishLoading(25, 5).
		int total = groups == null ? 0 : groups.size();

		if (action == FRIST_GET_DATE) {
			finishLoading(total, count);
			pageIndex = 1;
		} else if (action == REFRESH_GET_DATE) {
			finishLoading(total, count);
			pageIndex = 1;
		}

		else if (action == LOADMORE_GET_DATE) {
			adapter.notifyDataSetChanged();
			finishLoading(total, count);
			pageIndex = pageIndex + 1;

		}
	}

	/**
	 * Sets the search start point, then issues the server search; a successful reply is handed to
	 * UIHandler for parsing.
	 */
	private void requestGroups(final int action) {
		int oldCount = 0;

		if (action == REFRESH_GET_DATE) {
			LookGroupFor.SetStartId(0, 0, 0);
		} else if (action == LOADMORE_GET_DATE) {
			oldCount = groups.size();
			int startclassId1, startclassId2, startclassId3;
			// Load-more continues after the last three loaded groups, passing their class ids
			// newest first and 0 where the list has fewer than three entries; refresh starts from
			// all zeros.
			startclassId1 = oldCount > 0 ? groups.get(oldCount - 1).getClassId() : 0;
			startclassId2 = oldCount > 1 ? groups.get(oldCount - 2).getClassId() : 0;
			startclassId3 = oldCount > 2 ? groups.get(oldCount - 3).getClassId() : 0;
			LookGroupFor.SetStartId(startclassId1, startclassId2, startclassId3);
		}

		// A no-argument Handler binds to the calling thread's Looper, so this must run on a thread
		// that has one, normally the UI thread, where replies are then processed.
		handler = new UIHandler();

		adminGroupClient.searGroup(groupType, 0, new updataCallBack() {
			@Override
			public void onSuccess(int state, byte[] data) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("action", action);
				b.putInt("count", 0);
				b.putByteArray("ByteArray", data);
				msg.setData(b);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int state, String errMsg) {
				// A count of -1 makes finishLoading skip the time and footer update while still
				// re-enabling both gestures.
				callback.onFailure(state, errMsg);
				handler.post(new Runnable() {
					public void run() {
						finishLoading(0, -1);
					}
				});
			}
		});
	}

	/**
	 * Stops both indicators; a non-negative second argument, which callers pass as the number of
	 * items just loaded, also stamps the refresh time and the footer counts.
	 */
	@SuppressLint("SimpleDateFormat")
	private void finishLoading(int total, int oldCount) {
		stopRefresh();
		stopLoadMore();
		if (oldCount >= 0) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy年MM月dd日   HH:mm:ss"); // 可以方便地修改日期格式
			String time = formatter.format(new Date(System.currentTimeMillis()));
			setRefreshTime(time);
			setFooterCount(total, oldCount);
		}

		setPullLoadEnable(true);
		setPullRefreshEnable(true);
	}

	public void initData() {
		// Loads only while the list is empty, so repeat calls keep existing data; pulls stay
		// disabled until finishLoading.
		if (groups == null || groups.size() <= 0) {
			setPullLoadEnable(false);
			setPullRefreshEnable(false);
			loadGroups(FRIST_GET_DATE);
		}
		return;
	}

	@Override
	public void onLoadMore() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		// An empty server IP selects the local store instead of the network.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			loadGroups(LOADMORE_GET_DATE);
		} else {
			requestGroups(LOADMORE_GET_DATE);
		}
	}

	@Override
	public void onRefresh() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			loadGroups(REFRESH_GET_DATE);
		} else {
			requestGroups(REFRESH_GET_DATE);
		}
	}

	/**
	 * Same path as onRefresh, for callers outside the pull gesture.
	 */
	public void resetData() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			loadGroups(REFRESH_GET_DATE);
		} else {
			requestGroups(REFRESH_GET_DATE);
		}
	}

	/**
	 * Stores the caller's list and adapter as the shared state that every load reads and changes.
	 */
	public void setDataAdapter(List<GroupNode> groups, ExListAdapter adapter) {
		this.adapter = adapter;
		this.groups = groups;
	}

	protected Context context;
	protected ListView listView;
	listCallBack callback;
	private UIHandler handler;

	/**
	 * Registers this view as its own pull listener, so onRefresh and onLoadMore only fire after
	 * this call.
	 */
	public void setStatusListener(listCallBack callback) {
		this.callback = callback;
		this.setXListViewListener(this);
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int newCount = 0;

			Bundle b = msg.getData();
			int action = b.getInt("action");
			b.getInt("count");
			// 数据包
			byte[] data = b.getByteArray("ByteArray");
			// 组列表解析类
			AdminGroupList packet = new AdminGroupList(data);
			List<GroupNode> list = packet.getGroupList();
			if (list != null) {
				newCount = list.size();
			} else {
				newCount = 0;
			}

			// 服务器没有数据直接显示为空，不从本地数据加载了
			if (action == FRIST_GET_DATE || action == REFRESH_GET_DATE) {
				// First and refresh replace the list with whatever was parsed, so an empty reply
				// clears the view instead of falling back to local data.
				groups = list;
				adapter.setData(groups);
			} else {
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						groups.add(list.get(i));
					}
				}
			}

			final int count = newCount;
			int total = groups.size();

			switch (action) {
			case FRIST_GET_DATE:
				finishLoading(total, count);
				pageIndex = 1;
				break;

			case REFRESH_GET_DATE:
				adapter.notifyDataSetChanged();
				finishLoading(total, count);
				pageIndex = 1;
				break;

			// Load-more example: 20 existing and 10 parsed gives finishLoading(30, 10) and
			// advances pageIndex by one.
			case LOADMORE_GET_DATE:
				adapter.notifyDataSetChanged();
				finishLoading(total, count);
				pageIndex = pageIndex + 1;
				break;

			}
		}

	}

	public void setType(int groupType) {
		this.groupType = groupType;
	}

}
