/*
 * Base for grid adapters that show member thumbnails from one static map shared by all instances.
 * Code that loads a bitmap stores it with the static putBitmaptoMemCache, which needs no adapter
 * instance, then calls updateItemThumb on an adapter with the user id to repaint just that cell if
 * it is visible. Subclasses provide mList and mListView and implement setData.
 */
package com.valvira.panqq.list.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valvira.panqq.list.bean.Member;
import com.valvira.pubqq.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseThumbAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<Member> mList;
    protected LayoutInflater mInflater;
    protected GridView mListView;

    /**
     * Private and static, so it is reached only through this class while every instance shares its
     * contents; keys are user ids as decimal strings.
     */
    private static Map<String, Bitmap> thumbBitmapCaches = new HashMap<String, Bitmap>();

    public BaseThumbAdapter(Context context, Object list) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    private Bitmap getThumbFromMemCache(String key) {
        return thumbBitmapCaches.get(key);
    }

    public static void putBitmaptoMemCache(String key, Bitmap bitmap) {
        thumbBitmapCaches.put(key, bitmap);
    }

    /**
     * Returns the first index whose member has this user id, or -1; mList must be set by the
     * subclass first.
     */
    public int getItemPosition(int userid) {

        for (int i = 0; i < mList.size(); i++) {

            Member member = mList.get(i);
            if (member.getUserId()==userid)
                return i;
        }

        return -1;
    }

    public void updateItemThumb(int uniqueKey) {
        if (mListView == null)
            return;

        int position = getItemPosition(uniqueKey);

        if (position < mListView.getFirstVisiblePosition() || position > mListView.getLastVisiblePosition()) {
            return;
        }

        /* 获取指定位置view对象 */
        int visiblePosition = mListView.getFirstVisiblePosition();
        // Turns the adapter position into a child index counted from the first visible cell; for
        // example, position 5 with first visible position 3 gives child 2.
        View view = mListView.getChildAt(position - visiblePosition);
        Bitmap bitmap = getThumbFromMemCache("" + uniqueKey);
        if (bitmap == null) {
            return;
        }
        ImageView imgIcon = (ImageView) view.findViewById(R.id.img_item_gridview);
        imgIcon.setImageBitmap(bitmap);
    }

    public BaseThumbAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public abstract void setData(Object list);
}
