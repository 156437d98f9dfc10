package com.valvira.panqq.list.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * 下拉刷新链表（XListView 一族）的适配器基类
 */
public abstract class ExListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;

	public ExListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * 链表加载数据后交给适配器
	 */
	public abstract void setData(Object data);
}
