/*
 * Serves as the abstract base for adapters over LivePerson rows, with one static bitmap cache
 * shared by every instance. Bitmaps are stored under string keys through putBitmaptoMemCache.
 * updateItemThumb finds a row by sendid and, if that row is on screen, sets its image from the
 * cache entry keyed by sendid as a decimal string. mListView is never set here, so subclasses must
 * assign it.
 */
package com.valvira.panqq.list.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.valvira.panqq.main.bean.LivePerson;
import com.valvira.pubqq.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseLiveAdapter extends BaseAdapter {
	private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	public BaseLiveAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	/**
	 * The listView argument is not stored, so mListView stays null unless a subclass sets it.
	 */
	public BaseLiveAdapter(Context context,Object listView) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<LivePerson> mList;
	protected ListView mListView;
	
	private Bitmap getBitmapFromCache(String name){
		return bitmapCache.get(name);
	}
	
	public static void putBitmaptoMemCache(String key,Bitmap bitmap) {
		bitmapCache.put(key, bitmap);
	}

	public abstract void setData(Object list);

	/**
	 * Linear search by sendid; returns the first match or -1.
	 */
	public int getItemPosition(int sendid) {
		for (int i = 0; i < mList.size(); i++) {
			LivePerson temp = mList.get(i);
			if (temp.sendid == sendid)
				return i;
		}

		return -1;
	}
	
	
	/**
	 * 更新头像
	 * 
	 * @param sendid
	 */
	public void updateItemThumb(int sendid) {

		if(mListView == null){
			return;
		}
		int last = getItemPosition(sendid);

		int first = mListView.getFirstVisiblePosition();
		// A -1 position is below every first visible position, so an unknown sendid changes
		// nothing.
		if (last >= first && last <= mListView.getLastVisiblePosition()) {
			// Children cover only visible rows, so the child index is position minus first
			// visible; e.g. first 10, item 13 gives child 3.
			int n = last - first;
			View v = mListView.getChildAt(n);
			String thumb = sendid + "";
			Bitmap bitmap = getBitmapFromCache(thumb);
			if (bitmap == null)
				return;
			ImageView img = (ImageView) v
					.findViewById(R.id.img_item_gridview);
			img.setImageBitmap(bitmap);

		}
	}
}
