/*
 * Serves a fixed list of prebuilt page views to a ViewPager: a page is added to the pager when
 * instantiated and removed when destroyed, and the view itself serves as the page key.
 */
package com.valvira.panqq.chat.emojicon;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * emoji PagerAdapter
 * 
 */
public class EmojiconPagerAdapter extends PagerAdapter {
    
    private List<View> pageViews;
    
    public EmojiconPagerAdapter(List<View> pageViews) {
        super();
        this.pageViews = pageViews;
    }

    @Override
    public void destroyItem(View container, int position, Object object){
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        // Identity comparison works because instantiateItem returns the very view it added.
        return container == object;
    }

}
