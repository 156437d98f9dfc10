package com.valvira.panqq.main.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 树形链表（城市、部门）的基类：树按层展开成 ListView 的行，放在 ScrollView 中按全部行的高度测量
 */
public class MyTreeView extends ListView {

	public MyTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
