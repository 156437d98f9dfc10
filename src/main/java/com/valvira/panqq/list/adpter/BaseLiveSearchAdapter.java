/*
 * Extends ExListAdapter with a LivePerson list from the constructor and a per-instance bitmap
 * cache keyed by string. Subclasses read bitmaps through getBitmapFromMemCache.
 */
package com.valvira.panqq.list.adpter;

import android.content.Context;
import android.graphics.Bitmap;

import com.valvira.panqq.main.bean.LivePerson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseLiveSearchAdapter extends ExListAdapter {
	/**
	 * Per instance, unlike the static caches of the other live adapters, so each search adapter
	 * keeps its own bitmaps.
	 */
	protected Map<String, Bitmap> liveBitmapCaches = new HashMap<String, Bitmap>();
	protected List<LivePerson> mList;

	public BaseLiveSearchAdapter(Context context, List<LivePerson> list) {
		super(context);
		mList = list;
	}

	private void addBitmaptoMemCache(String key, Bitmap bitmap) {
		// Keeps the first non-null bitmap for a key, whereas putBitmaptoMemCache overwrites.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			liveBitmapCaches.put(key, bitmap);
		}
	}

	private void putBitmaptoMemCache(String key, Bitmap bitmap) {
		liveBitmapCaches.put(key, bitmap);
	}

	protected Bitmap getBitmapFromMemCache(String key) {
		return liveBitmapCaches.get(key);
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
}
