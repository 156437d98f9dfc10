/*
 * Holds decoded bitmaps in one process-wide LruCache keyed by string id, bounded to an eighth of
 * the maximum heap.
 */
package com.valvira.panqq.chat.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache {

    private static ImageCache instance;
    private LruCache<String, Bitmap> bitmapCache = null;

    private ImageCache() {

        bitmapCache = new LruCache<String, Bitmap>(
                (int) (Runtime.getRuntime().maxMemory() / 8)) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes entries in bytes to match the byte-based capacity; a 100x100 ARGB_8888
                // bitmap counts 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static ImageCache getInstance() {

        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;

    }

    public Bitmap get(String id) {
        return bitmapCache.get(id);
    }

    public Bitmap put(String id, Bitmap bitmap) {
        return bitmapCache.put(id, bitmap);
    }
}
