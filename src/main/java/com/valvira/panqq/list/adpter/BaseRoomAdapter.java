/*
 * Backs grid adapters that show group members, keeping two process-wide bitmap maps, one for head
 * images and one for thumbnails, keyed by strings, plus per-instance lists of update records.
 * Subclasses must fill mList and mGridView and implement setData. Callers store bitmaps through
 * the put or add methods, then call updateItemHead or updateItemThumb with a user id to redraw
 * only that member's cell while it is on screen, instead of refreshing the whole grid. Because
 * both maps are static, every adapter instance reads and writes the same bitmaps, and eraseMap
 * empties them for all of them.
 */
package com.valvira.panqq.list.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valvira.panqq.CacheUpdateRecord;
import com.valvira.panqq.list.bean.Member;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRoomAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<Member> mList;
    protected LayoutInflater mInflater;
    protected GridView mGridView;

    /**
     * Per-instance records returned by updataHeadBitmap and updataThumbBitmap; unlike the bitmap
     * maps, these lists are not shared between adapters.
     */
    private List<CacheUpdateRecord> headUpdataList = new ArrayList<>();
    private List<CacheUpdateRecord> thumbUpdataList = new ArrayList<>();

    /**
     * Static, so cached bitmaps outlive any single adapter and are seen by every instance and
     * subclass.
     */
    public static Map<String, Bitmap> headBitmapCaches = new HashMap<String, Bitmap>();
    public static Map<String, Bitmap> ThumbBitmapCaches = new HashMap<String, Bitmap>();


    public BaseRoomAdapter(Context context, List<Member> listVideo) {

    }


    /**
     * Leaves mList and mGridView null; a subclass must assign mList before getItemPosition is
     * called, while the update methods return early as long as mGridView is null.
     */
    public BaseRoomAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Linear scan that returns the index of the first member with the given user id, or -1 when
     * none matches or the list is empty; with duplicate ids, later entries are never found.
     */
    public int getItemPosition(int userid) {

        for (int i = 0; i < mList.size(); i++) {

            Member member = mList.get(i);
            if (member.getUserId()==userid)
                return i;
        }

        return -1;
    }

    /**
     * Clears both shared maps for every adapter instance without recycling the bitmaps, and always
     * returns 1.
     */
    public int eraseMap(){
        headBitmapCaches.clear();
        ThumbBitmapCaches.clear();
        return 1;
    }

    /**
     * Walks adapter positions from fromPosition up to but not including toPosition, so equal
     * bounds do nothing.
     */
    protected void recycleBitmapCaches(int fromPosition, int toPosition) {
        Bitmap delBitmap = null;
        for (int del = fromPosition; del < toPosition; del++) {
            delBitmap = ThumbBitmapCaches.get(mList.get(del));
            if (delBitmap != null) {
                // 将此suo源对象删除
                ThumbBitmapCaches.remove(mList.get(del));
                delBitmap.recycle();
            }
        }
    }

    protected void recycleHeadCaches(int fromPosition, int toPosition) {
        Bitmap delBitmap = null;
        for (int del = fromPosition; del < toPosition; del++) {
            delBitmap = headBitmapCaches.get(mList.get(del));
            if (delBitmap != null) {
                // 将此suo源对象删除
                headBitmapCaches.remove(mList.get(del));
                delBitmap.recycle();
            }
        }
    }


    /**
     * Keeps the first bitmap stored under a key and ignores null, unlike putHeadtoMemCache, which
     * overwrites and accepts null.
     */
    protected void addHeadtoMemCache(String key, Bitmap bitmap) {
        if (getHeadFromMemCache(key) == null && bitmap != null) {
            headBitmapCaches.put(key, bitmap);
        }
    }

    public void putHeadtoMemCache(String key, Bitmap bitmap) {

        headBitmapCaches.put(key, bitmap);
    }

    /**
     * Converts the id to its decimal string, the same key form the update methods build with "" +
     * uniqueKey; for example, 1234 becomes "1234".
     */
    protected void removeBitmapCaches(int key) {
        ThumbBitmapCaches.remove("" + key);
    }

    protected Bitmap getHeadFromMemCache(String key) {
        return headBitmapCaches.get(key);
    }


    public void putBitmaptoMemCache(String key, Bitmap bitmap) {

        ThumbBitmapCaches.put(key, bitmap);
    }

    protected void addBitmaptoMemCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            ThumbBitmapCaches.put(key, bitmap);
        }
    }

    protected Bitmap getBitmapFromMemCache(String key) {
        return ThumbBitmapCaches.get(key);
    }

    public CacheUpdateRecord updataHeadBitmap(String uniqueKey) {
        CacheUpdateRecord updateRecord = null;
        long now = new Date().getTime();

        if (headUpdataList != null && headUpdataList.size() > 0) {
            for(CacheUpdateRecord item:headUpdataList)
            {
                if (item.key == uniqueKey) {
                    item.time = now;
                }
                item.count++;
                updateRecord = item;
                return updateRecord;
            }
        }

        // Reached when no record exists yet: the new record starts with count 1 and the current
        // time in epoch milliseconds, and is appended to the list.
        updateRecord = new CacheUpdateRecord();
        updateRecord.key = uniqueKey;
        updateRecord.time = now;
        updateRecord.count = 1;
        headUpdataList.add(updateRecord);

        return updateRecord;
    }

    public CacheUpdateRecord updataThumbBitmap(String uniqueKey) {
        CacheUpdateRecord updateRecord = null;
        long now = new Date().getTime();

        if (thumbUpdataList != null && thumbUpdataList.size() > 0) {
            for(CacheUpdateRecord item:thumbUpdataList)
            {
                if(item.key == uniqueKey)
                {
                    item.time = now;
                }
                item.count++;
                updateRecord = item;
                return updateRecord;
            }
        }


        updateRecord = new CacheUpdateRecord();
        updateRecord.key = uniqueKey;
        updateRecord.time = now;
        updateRecord.count = 1;
        thumbUpdataList.add(updateRecord);

        return updateRecord;
    }
    public void updateItemHead(int uniqueKey) {
        if (mGridView == null)
            return;

        int position = getItemPosition(uniqueKey);

        // Only cells on screen have child views; a -1 from getItemPosition also returns here,
        // because the first visible position is never below 0.
        if (position < mGridView.getFirstVisiblePosition() || position > mGridView.getLastVisiblePosition()) {
            return;
        }

        /* 获取指定位置view对象 */
        int visiblePosition = mGridView.getFirstVisiblePosition();
        // Grid children are indexed from the first visible cell; for example, position 12 with
        // first visible position 9 gives child 3.
        View view = mGridView.getChildAt(position - visiblePosition);

        Bitmap bitmap = getHeadFromMemCache("" + uniqueKey);
        // Without a cached bitmap, the cell keeps whatever it shows now.
        if (bitmap == null) {
            return;
        }
        // Head and thumbnail updates draw into the same img_item_gridview view, so whichever runs
        // last decides what the cell shows.
        ImageView imgIcon = (ImageView) view.findViewById(R.id.img_item_gridview);
        imgIcon.setImageBitmap(bitmap);
    }


    public void updateItemThumb(int uniqueKey) {
        if (mGridView == null)
            return;

        int position = getItemPosition(uniqueKey);

        if (position < mGridView.getFirstVisiblePosition() || position > mGridView.getLastVisiblePosition()) {
            return;
        }
        /* 获取指定位置view对象 */
        int visiblePosition = mGridView.getFirstVisiblePosition();
        View view = mGridView.getChildAt(position - visiblePosition);

        Bitmap bitmap = getBitmapFromMemCache("" + uniqueKey);
        if (bitmap == null) {
            return;
        }
        ImageView imgIcon = (ImageView) view.findViewById(R.id.img_item_gridview);
        imgIcon.setImageBitmap(bitmap);
    }


    public abstract void setData(Object list);

}
