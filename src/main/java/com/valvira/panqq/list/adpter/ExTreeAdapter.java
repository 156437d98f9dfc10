package com.valvira.panqq.list.adpter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 树形链表（MyTreeView：城市、部门）的适配器基类，树按层展开成一维列表
 */
public abstract class ExTreeAdapter extends BaseAdapter {

	protected Context mContext;

	public ExTreeAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 设置树的组数据和成员数据
	 */
	public abstract void setData(Object group, Object children);
}
