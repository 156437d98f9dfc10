package com.valvira.panqq.list.adpter;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

/**
 * 分组链表（MyExpandableListView：好友、群、班、俱乐部）的适配器基类
 */
public abstract class ExpandableLisAdapter extends BaseExpandableListAdapter {

	protected Context mContext;

	public ExpandableLisAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 设置分组数据和组内成员数据
	 */
	public abstract void setData(Object group, Object child);
}
