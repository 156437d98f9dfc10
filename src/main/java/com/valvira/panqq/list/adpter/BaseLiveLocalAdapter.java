/*
 * Serves as the abstract base for adapters over LivePerson rows, with a static bitmap cache and a
 * static list of update records shared across instances. Each store into the cache also calls
 * updataHeadBitmap, which counts updates. updateItemThumb finds a row by sendid and, if it is
 * visible, sets its image from the cache entry keyed by sendid as a decimal string. mListView must
 * be set by a subclass for that update to run.
 */
package com.valvira.panqq.list.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.valvira.panqq.CacheUpdateRecord;
import com.valvira.panqq.main.bean.LivePerson;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseLiveLocalAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of every subclass reads and writes the same bitmaps.
	 */
	private static Map<String, Bitmap> liveBitmapCaches = new HashMap<String, Bitmap>();
	private static List<CacheUpdateRecord> headUpdataList = new ArrayList<CacheUpdateRecord>();

	public BaseLiveLocalAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	/**
	 * Stores the given list as the rows that getItemPosition searches.
	 */
	public BaseLiveLocalAdapter(Context context,List<LivePerson> data) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = data;
	}

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<LivePerson> mList;
	protected ListView mListView;
	
	protected Bitmap getBitmapFromMemCache(String key) {
		return liveBitmapCaches.get(key);
	}
	
	private void addBitmaptoMemCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap for a key and ignores null bitmaps; only an actual insert is
		// recorded.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			liveBitmapCaches.put(key, bitmap);
			updataHeadBitmap(key);
		}
	}

	public static void putBitmaptoMemCache(String key,Bitmap bitmap) {
		// Overwrites any bitmap under the key and records the update on every call.
		liveBitmapCaches.put(key, bitmap);
		updataHeadBitmap(key);
	}

	private void recycleBitmapCaches(int start, int end) {
		for (int i = start; i < end; i++) {
			Bitmap bmp = liveBitmapCaches.get(mList.get(i));
			if (bmp != null) {
				liveBitmapCaches.remove(mList.get(i));
				bmp.recycle();
			}
		}
	}
	
	/**
	 * 记录头像缓存的更新时间和次数，只检查第一条记录
	 * @param thumb
	 */
	private static CacheUpdateRecord updataHeadBitmap(String thumb){
		long now = (new Date()).getTime();
		// Only the first record is examined and a new one is added only while the list is empty,
		// so it holds at most one record and each later call raises its count by one whatever the
		// key.
		if(headUpdataList != null && headUpdataList.size() > 0){
			Iterator<CacheUpdateRecord> iterator = headUpdataList.iterator();
			if(iterator.hasNext()){
				CacheUpdateRecord r1 = iterator.next();
				// The time is refreshed only when the key is the same String object as the stored
				// one.
				if(r1.key == thumb)
					r1.time = now;
				r1.count++;
				return r1;
			}
		}
		
		CacheUpdateRecord record = new CacheUpdateRecord();
		record.key = thumb;
		record.time = now;
		record.count = 1;
		headUpdataList.add(record);
		return record;
		
	}

	public abstract void setData(Object list);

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
		// Only a visible row is repainted; an unknown sendid gives -1 and fails this check.
		if (last >= first && last <= mListView.getLastVisiblePosition()) {
			int n = last - first;
			View v = mListView.getChildAt(n);
			String thumb = sendid + "";
			Bitmap bitmap = getBitmapFromMemCache(thumb);
			if (bitmap == null)
				return;
			ImageView img = (ImageView) v
					.findViewById(R.id.img_item_gridview);
			img.setImageBitmap(bitmap);

		}
	}
}
