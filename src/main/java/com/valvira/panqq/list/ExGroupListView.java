/*
 * Shows the user's groups in an expandable list that reads GloableParams.MyGroups. With no server
 * address set, the groups are reloaded through DataLoader; otherwise they are fetched through
 * UserTreeClient.updataMyGroup. A server success posts the reply status to UIHandler, which
 * re-reads the global and tells the status listener. setStatusListener must run before initData or
 * refreshData.
 */
package com.valvira.panqq.list;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valvira.panqq.DataLoader;
import com.valvira.panqq.client.UserTreeClient;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExpandableLisAdapter;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.main.widght.MyExpandableListView;

import java.util.List;

public class ExGroupListView extends MyExpandableListView {
	/**
	 * Static guard against re-entry; it is cleared before refreshData returns, so it only blocks a
	 * nested call made during the same refresh.
	 */
	private static boolean refreshing = false;

	public ExGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ExpandableLisAdapter adapter;

	private List<EMGroup> groups = GloableParams.MyGroups;

	private void reloadGroups(final int action) {
		DataLoader.loadGroups(getContext());
		// Re-read after loading because the field holds a reference, and GroupListCallback shows
		// the global being replaced by a new list.
		groups = GloableParams.MyGroups;
	}

	private void fetchGroups(final int action) {
		handler = new UIHandler();
		UserTreeClient.updataMyGroup(GloableParams.m_szUserId,
				new updataCallBack() {

					@Override
					public void onSuccess(int state, byte[] data) {
						Message m = new Message();
						Bundle b = new Bundle();
						b.putInt("action", action);
						b.putInt("count", state);

						m.setData(b);
						handler.sendMessage(m);
					}

					@Override
					public void onFailure(int errorCode, String error) {

					}

				});

	}

	public void initData() {
		if (groups != null && groups.size() > 0) {
		} else {
			reloadGroups(0);
			callback.onSuccess(1, null);
		}
	}

	public void refreshData() {
		if (refreshing)
			return;

		refreshing = true;
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			reloadGroups(1);
		} else {
			fetchGroups(1);
		}

		// The listener is told of success at once, before any server reply; UIHandler tells it
		// again when the reply arrives.
		callback.onSuccess(1, null);

		refreshing = false;
	}

	public void setDataAdapter(ExpandableLisAdapter adapter) {
		this.adapter = adapter;
	}

	listCallBack callback;
	UIHandler handler;

	public void setStatusListener(listCallBack callback) {
		this.callback = callback;
	}

	class UIHandler extends Handler {

		private UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();

			int action = b.getInt("action");
			int count = b.getInt("count");

			// A status of 1 from updataMyGroup is taken to mean that new groups are in the global
			// list.
			if (count == 1) {
				groups = GloableParams.MyGroups;
			}
			callback.onSuccess(1, null);

		}

	}

}
