/*
 * Keeps a process-wide, lazily created LRU cache of bitmaps keyed by string, evicting least
 * recently used entries once their total byte size passes one eighth of the maximum heap.
 */
package com.valvira.panqq.chat.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class EMImageCache
{

	private LruCache<String, Bitmap> cache = null;
	private static EMImageCache instance = null;
	
	private EMImageCache()
	{
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize)
		{
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Measures entries in bytes to match the byte budget.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}
	
	public synchronized static EMImageCache getInstance()
	{
		if (instance == null)
		{
			instance = new EMImageCache();
		}
		return instance;
	}
	
	public Bitmap get(String key)
	{
		return cache.get(key);
	}
	
	public Bitmap put(String key, Bitmap bitmap)
	{
		return cache.put(key, bitmap);
	}
	
}
