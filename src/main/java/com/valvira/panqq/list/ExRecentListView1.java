/*
 * Shows the recent-chat list in a pull-to-refresh view and rebuilds it from the "area.json" source
 * through RecentFileUtil. initData fills the list once and adds eight demo chats. onRefresh and
 * resetData clear the list and rescan it, and onLoadMore loads more without clearing. Every pass
 * first disables both pull gestures, then sorts newest first and applies looked-up names and head
 * images. finishLoad then stamps the time, updates the footer and turns the gestures back on.
 */
package com.valvira.panqq.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.valvira.panqq.RecentFileUtil;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.bean.RecentItem;
import com.valvira.panqq.widget.list.XListView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 查看最近的聊天链表
 */
public class ExRecentListView1 extends XListView implements
		XListView.IXListViewListener {
	protected static final String TAG = "ExUserList";
	protected Context context;
	protected ListView listView;
	private ExListAdapter adapter;
	/**
	 * 最近消息列表
	 */
	private List<RecentItem> recentList = GloableParams.RecentList;

	public final static int FRIST_GET_DATE = 111;
	public final static int REFRESH_GET_DATE = 112;
	public final static int LOADMORE_GET_DATE = 113;

	public ExRecentListView1(Context context) {
		super(context);
	}

	public ExRecentListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExRecentListView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initData() {
		List<RecentItem> list = GloableParams.RecentList;
		// A non-empty shared list returns at once, so repeated calls keep the existing items and
		// only an empty list is rebuilt.
		if (list != null && list.size() > 0)
			return;

		// Gestures stay off while the list is rebuilt; finishLoad switches both back on.
		this.setPullLoadEnable(false);// 停止从服务器拉去数据
		this.setPullRefreshEnable(false);// 此时不能刷新
		recentList.clear();
		RecentFileUtil.scanRecentMessages(getContext(), "area.json");
		// Demo rows are added before sorting so they take their place by time, and
		// applyRecentNames runs after both so looked-up names can replace the demo ones.
		addDemoItems();
		sortByTime(recentList);
		applyRecentNames();

		int count = recentList.size();
		int pullCount = recentList.size();
		// Loaded and total counts are equal here; e.g. eight demo rows and nothing scanned gives
		// finishLoad(8, 8).
		finishLoad(pullCount, count);
	}

	private void addDemoItems() {
		String[] messages = {
				"有大吗",
				"有！你呢？",
				"我也有",
				"那上吧",
				"打啊！你放大啊",
				"你tm咋不放大呢？留大抢人头那！Cao的。你个菜b",
				"2B不解释", "尼滚...." };
		String[] dates = {
				"2012-09-01 18:00",
				"2012-09-01 18:10",
				"2012-09-01 18:11",
				"2012-09-01 18:20",
				"2012-09-01 18:30",
				"2012-09-01 18:35",
				"2012-09-01 18:40",
				"2012-09-01 18:50"
		};

		int m = 8;
		// Adds eight demo chats with user IDs 2000 to 2007 and skips any ID already present, so a
		// second call adds no duplicates.
		for (int i = 0; i < m; i++) {
			boolean exeist = false;
			for (RecentItem item : recentList)
				if (item.userId == i + 2000)
					exeist = true;
			if (exeist == true)
				continue;

			RecentItem item = new RecentItem();
			item.setDate(dates[i]);
			item.setName("小黑" + i);
			item.setMessage(messages[i]);
			// Odd indexes get one unread message and even ones none; e.g. i = 3 yields user 2003,
			// name 小黑3, head image 3, unread 1.
			item.setNewNum(0 + (i % 2));
			item.setHeadImg(i);
			item.setUserId(2000 + i);
			item.type = 1;

			recentList.add(item);
		}
	}

	/**
	 * Ends a load pass: stops both spinners, writes the current time in the shown format to the
	 * header, sets the footer counts, then re-enables both gestures.
	 */
	@SuppressLint("SimpleDateFormat")
	private void finishLoad(int pullCount, int count) {
		this.stopRefresh();// 停止刷新
		this.stopLoadMore();// 停止加载更多
		// The callers pass list sizes or a fixed 20, never a negative value, so this block runs
		// for every call here.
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
	public void setDataAdapter(List<RecentItem> list, ExListAdapter adapter) {
		// Must run before onRefresh or onLoadMore, which call adapter.notifyDataSetChanged.
		this.adapter = adapter;
		recentList = list;
	}

	/**
	 * 触发加载更多
	 */
	@Override
	public void onLoadMore() {
		this.setPullLoadEnable(false);// 停止从服务器拉去数据
		this.setPullRefreshEnable(false);// 此时不能刷新
		// Unlike onRefresh, the list is not cleared before this load.
		RecentFileUtil.loadRecentMessages(getContext(), "area.json");
		sortByTime(recentList);
		applyRecentNames();
		adapter.notifyDataSetChanged();
		// The footer receives the current size as the loaded count and a fixed 20 as the count.
		finishLoad(recentList.size(), 20);
	}

	/**
	 * 触发刷新
	 */
	@Override
	public void onRefresh() {
		this.setPullLoadEnable(false);// 停止从服务器拉去数据
		this.setPullRefreshEnable(false);// 此时不能刷新
		// Rebuilds from the scan only; unlike initData, no demo rows are added.
		recentList.clear();
		RecentFileUtil.scanRecentMessages(getContext(), "area.json");
		sortByTime(recentList);
		applyRecentNames();
		adapter.notifyDataSetChanged();
		int count = recentList.size();
		int pullCount = recentList.size();
		finishLoad(pullCount, count);

	}

	/**
	 * 重新加载数据
	 */
	public void resetData() {
		// Same steps as onRefresh but without notifying the adapter, so it can run before
		// setDataAdapter has supplied one.
		this.setPullLoadEnable(false);// 停止从服务器拉去数据
		this.setPullRefreshEnable(false);
		recentList.clear();
		RecentFileUtil.scanRecentMessages(getContext(), "area.json");
		sortByTime(recentList);
		applyRecentNames();
		int count = recentList.size();
		int pullCount = recentList.size();
		finishLoad(pullCount, count);
	}

	/**
	 * 根据时间排序
	 */
	private void sortByTime(List<RecentItem> list) {
		// Newest first: a larger getTime() sorts earlier; e.g. items with times 5 and 9 give
		// compare(5-item, 9-item) = 1, so the 9 item comes first.
		Collections.sort(list, new Comparator<RecentItem>() {
			@Override
			public int compare(final RecentItem object1, final RecentItem object2) {
				if (object2.getTime() == object1.getTime())
					return 0;
				else if (object2.getTime() > object1.getTime())
					return 1;
				return -1;
			}
		});

	}

	/**
	 * 从联系人列表中检索最近联系人，并设置名称
	 */
	private void applyRecentNames() {
		// Reads GloableParams.RecentList rather than the recentList field, so after setDataAdapter
		// swaps in another list the names go to the shared list.
		List<RecentItem> recents = GloableParams.RecentList;
		for (RecentItem recent : recents) {
			String s = BaseApplication.getInstance()
					.getRecentName(recent.userId, recent.type).toString();
			// The looked-up value is split into a name and a head index at the comma; e.g. "abc,3"
			// sets name abc and head image 3.
			String[] names = s.split("\\,");
			// Fewer than two parts ends the whole loop, leaving this item and all later ones
			// unchanged.
			if (names.length < 2)
				return;
			String name = names[0];
			// A non-numeric second part makes parseInt throw NumberFormatException.
			int head = Integer.parseInt(names[1]);

			recent.setName(name);
			recent.setHeadImg(head);

		}

	}
	

	/**
	 * Also registers this view as its own pull listener, so the gestures reach onRefresh and
	 * onLoadMore.
	 */
	public void setStatusListener(listCallBack callback) {
		this.statusCallback = callback;
		this.setXListViewListener(this);
	}

	listCallBack statusCallback;

}
