/*
 * Feeds a fixed list of prebuilt views to a ViewPager, using each view itself as the page key.
 */
package com.valvira.panqq.list.adpter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ExViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public ExViewPagerAdapter(List<View> views) {
		this.views = views;
	}
	//销毁position位置的界面
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Casting the key back to a View holds because instantiateItem returns the view itself.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null list reads as zero pages.
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	//初始化position位置的界面
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view is added to the container and returned as the key that isViewFromObject
		// and destroyItem later receive.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
