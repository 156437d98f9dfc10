package com.valvira.panqq.list;

import android.content.Context;
import android.util.AttributeSet;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.main.widght.MyListView;

/**
 * 办公页的通知列表：GloableParams.InformList
 */
public class ExInformListView extends MyListView {
	private ExListAdapter adapter;
	listCallBack statusListener;

	public ExInformListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initData() {
		if (GloableParams.InformList == null || GloableParams.InformList.size() == 0) {
			GloableParams.InformList = ExInformList.sampleMessages();
		}
		showData();
	}

	public void refreshData() {
		GloableParams.InformList = ExInformList.sampleMessages();
		showData();
	}

	private void showData() {
		statusListener.onSuccess(1, null);
		adapter.notifyDataSetChanged();
	}

	public void setDataAdapter(ExListAdapter informAdapter) {
		adapter = informAdapter;
	}

	public void setStatusListener(listCallBack listener) {
		this.statusListener = listener;
	}
}
