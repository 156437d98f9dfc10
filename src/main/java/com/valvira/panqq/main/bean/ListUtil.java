/*
 * Sizes list views by writing a pixel height into their layout params. Two methods measure every
 * row the adapter yields, while one uses a fixed three-row height.
 */
package com.valvira.panqq.main.bean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListUtil {

	/**
	 * Builds each row view, measures it with no size limit (measure(0, 0) is an UNSPECIFIED spec),
	 * and adds one divider between each pair of rows. The rows counted are those that getAdapter()
	 * reports for the expandable list.
	 */
	public static void setListViewHeightBasedOnChildren(ExpandableListView mListView) {  
		ListAdapter adapter = mListView.getAdapter();   
		if (adapter == null) {   
			return;  
		}  
		int totalHeight = 0; 
		int count = adapter.getCount(); 
		for (int i = 0; i < count; i++) {   
			View listItem = adapter.getView(i, null,mListView);   
			listItem.measure(0, 0);   
			totalHeight += listItem.getMeasuredHeight();  
		}   
		ViewGroup.LayoutParams params = mListView.getLayoutParams();   
		params.height = totalHeight + (mListView.getDividerHeight() * (adapter.getCount() - 1));   
		mListView.setLayoutParams(params);  
	}

	public static void setListViewHeightBasedOnChildren(ListView mListView) {  
		ListAdapter adapter = mListView.getAdapter();   
		if (adapter == null) {   
			return;  
		}  
		// 固定为三行的高度（每行160）加上分隔线
		ViewGroup.LayoutParams params = mListView.getLayoutParams();   
		// With a 2 px divider this gives 480 + 6 = 486 px, whatever the adapter's row count.
		params.height = 160*3+mListView.getDividerHeight()*3;   
		mListView.setLayoutParams(params);  
	}

	public static void setListViewHeightToFitChildren(ListView mListView) {  
		ListAdapter adapter = mListView.getAdapter();   
		if (adapter == null) {   
			return;  
		}  
		int totalHeight = 0; 
		for (int i = 0; i < adapter.getCount(); i++) {   
			View listItem = adapter.getView(i, null, mListView);   
			listItem.measure(0, 0);   
			totalHeight += listItem.getMeasuredHeight();  
		}   
		ViewGroup.LayoutParams params = mListView.getLayoutParams();   
		// Adds top and bottom padding to the same sum as above: two 100 px rows, a 2 px divider
		// and 8 px padding on each side give 200 + 2 + 16 = 218.
		params.height=totalHeight + (mListView.getDividerHeight() * (adapter.getCount() - 1))+mListView.getPaddingTop()+mListView.getPaddingBottom();   
		mListView.setLayoutParams(params);  
	}


}
