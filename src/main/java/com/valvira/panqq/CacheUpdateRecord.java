package com.valvira.panqq;

/**
 * Last refresh time and refresh count of one cached bitmap (keyed by its cache key).
 */
public class CacheUpdateRecord {
	public String key;
	public long time;
	public int count;
}
