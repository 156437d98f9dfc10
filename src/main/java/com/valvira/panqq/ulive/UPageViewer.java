/*
 * Shows a member list as swipeable pages of grid views with a row of dots marking the current
 * page. setPageViewData stores the members and page size, works out the page count and builds the
 * dots. setGridViewControl then uses those values to build one grid per page and hand them to the
 * pager, so it must run after setPageViewData. Both methods share the members, pageSize and
 * pageCount fields.
 */
package com.valvira.panqq.ulive;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvira.panqq.list.adpter.ExGridViewAdapter;
import com.valvira.panqq.list.adpter.ExViewPagerAdapter;
import com.valvira.panqq.list.bean.Member;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 成员分页视图
 *
 */
public class UPageViewer extends RelativeLayout {

    private Context layoutContext;
    private ViewPager viewPager;
    private LinearLayout pointsLayout;
    private int pageCount;
    private List<View> gridViews;
    private ImageView[] pointViews;

    private List<Member> members;
    private Callback callback = null;

    /**
     * Default page size, replaced by setPageViewData.
     */
    private int pageSize = 16;

    private Handler uiHandler = new UiHandler();

    public UPageViewer(Context context) {
        // Chains to the two-argument constructor, which inflates the layout.
        this(context, null);

    }

    public UPageViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);

    }

    public UPageViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 用来处理事件的
     */
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        }

    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(Context context) {
        this.layoutContext = context;
        LayoutInflater.from(context).inflate(R.layout.live_layout_memberpage_view, this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointsLayout = (LinearLayout) findViewById(R.id.points);

    }

    /**
     * 生成GridView列表
     * @param value
     * @param baseAdapter
     * @param uiHandler
     */
    public void setGridViewControl(int value, BaseAdapter baseAdapter, int uiHandler) {
        gridViews = new ArrayList<View>();

        // Builds one grid per page; pageCount is zero until setPageViewData has run, which leaves
        // the pager with no pages.
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView)View.inflate(layoutContext,R.layout.abc_view,null);
            // Each adapter gets the whole member list plus its page index and page size, leaving
            // it to select that page's slice.
            ExGridViewAdapter adapter = new ExGridViewAdapter(this.layoutContext,members, i, pageSize);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            gridViews.add(gridView);
        }

        viewPager.setAdapter(new ExViewPagerAdapter(gridViews));
    }

    /**
     * 根据设定的页页成员信息
     * @param members
     * @param pageSize
     */
    public void setPageViewData(List<Member> members,int pageSize) {
        this.members = members;
        this.pageSize = pageSize;
        // Rounds up so a partial last page still gets a page: 35 members at 16 per page gives
        // ceil(2.1875) = 3 pages. An empty list gives 0 pages and no dots.
        pageCount = (int) Math.ceil(members.size() * 1.0 / pageSize);
        pointViews = new ImageView[pageCount];
        // Clears dots from any earlier call before adding the new set.
        pointsLayout.removeAllViews();

        for (int i = 0; i < pageCount; i++) {
            pointViews[i] = new ImageView(layoutContext);
            // The first dot starts highlighted because the pager opens on page 0.
            pointViews[i].setImageResource(i == 0 ? R.drawable.page_now : R.drawable.page);
            // Padding is in pixels, so spacing between dots varies with screen density.
            pointViews[i].setPadding(8, 8, 8, 8);
            pointsLayout.addView(pointViews[i]);
        }
        // 翻页时更新页码指示点
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                for (int i = 0; i < pageCount; i++) {
                    // Exactly one dot, the selected page's, is drawn as current; the rest are
                    // reset.
                    pointViews[i].setImageResource(i == pos ? R.drawable.page_now : R.drawable.page);
                }
            }
        });
    }


    public interface Callback {
        // 返回值表示是否响应事件，true 将调用系统的事件响应，false 不响应系统事件
        boolean onPlayButtonClick(View view);

        boolean onVolumeButtonClick(View view);

        boolean onBrightnessButtonClick(View view);
    }
}
