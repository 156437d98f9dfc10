/*
 * Shows a list of nearby people together with header buttons that open the scan, hotspot,
 * bluetooth and setup screens. initData loads the people from NearbyUtil, using the name
 * "area.json". It stores the list in GloableParams.NearPeoples, and the same list is passed to
 * NearbyAdapter. Tapping a row opens a chat, and tapping a name opens a detail screen, both keyed
 * by the person's send id. The refresh button shows a caption-driven tip and starts the
 * application's heart thread. Outside code can call refresh or refreshNewuser to re-sort or reload
 * the list in place.
 */
package com.valvira.pubqq.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.CaptionUtils;
import com.valvira.panqq.list.utils.NearbyUtil;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.main.widght.MyListView;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.main.adpter.NearbyAdapter;
import com.valvira.pubqq.nearby.DevicesListActivity;
import com.valvira.pubqq.nearby.NearbyInfoActivity;
import com.valvira.pubqq.nearby.NearbySetupActivity;
import com.valvira.pubqq.nearby.ScanListActivity;
import com.valvira.pubqq.nearby.WifiListActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Fragment_Nearby extends Fragment implements View.OnClickListener{
    private MyListView lvNearby;
    private View layout;
    private Activity ctx;
    private ScrollView qqScroll = null;
    /**
     * This list is shared with the adapter and GloableParams.NearPeoples. refreshNewuser changes
     * it in place instead of replacing it.
     */
    private List<NearPeople> nearbys=null;
    private NearbyAdapter adpter;
    private float curTouchPosx,curTouchPosy;

    /**
     * Keeps a list that is already filled. A null or empty list is loaded again.
     */
    private void initData() {
        if(nearbys!=null&&nearbys.size()>0)
            return;
        nearbys = NearbyUtil.initNearbyPeoples(ctx,"area.json");
        GloableParams.NearPeoples=nearbys;
    }
    private void initHeartThread() {
        BaseApplication application=BaseApplication.getInstance();
        application.startHeartThread();
    }
    /**
     * Must run after initData, because the adapter and the click handlers read nearbys.
     */
    private void initViews() {

        lvNearby = (MyListView)layout.findViewById(R.id.lvNearby);
        adpter = new NearbyAdapter(getActivity(), nearbys);
        lvNearby.setAdapter(adpter);
        // Runs after setAdapter, so the helper works on the rows the adapter now supplies.
        ListUtil.setListViewHeightBasedOnChildren(lvNearby);
        adpter.setMyClickListener(new NearbyAdapter.OnMyClickListener() {

            @Override
            public void onMyClicked(View v, int position) {
                // 聊天
                final NearPeople nears = nearbys.get(position);
                Intent intent = new Intent(getActivity(), EMChatActivity.class);
                intent.putExtra("Chat_ID", nears.getSendId());
                intent.putExtra("Chat_Type",2);
                intent.putExtra("Chat_Name", nears.getName());
                Utils.start_Activity(getActivity(), intent);
            }

            @Override
            public void onMyNameClicked(View v, int position) {
                // 附近详情
                final NearPeople nears = nearbys.get(position);
                Intent intent1 = new Intent(getActivity(), NearbyInfoActivity.class);
                intent1.putExtra("Info_UserId", nears.getSendId());
                // Passes the list position as well, so the detail screen knows which entry it came
                // from.
                intent1.putExtra("Info_Position", position);
                Utils.start_Activity(getActivity(), intent1);
            }
        });

        qqScroll = (ScrollView) layout.findViewById(R.id.qq_scroll);
        //滚动到顶部
        qqScroll.smoothScrollTo(0, 0);

    }
    private void setOnListener() {
        layout.findViewById(R.id.layout_addfriend).setOnClickListener(this);
        layout.findViewById(R.id.layout_search).setOnClickListener(this);
        layout.findViewById(R.id.layout_group).setOnClickListener(this);
        layout.findViewById(R.id.layout_public).setOnClickListener(this);
        layout.findViewById(R.id.layout_refresh).setOnClickListener(this);
    }
    /**
     * Sorts in place with newer online time first; equal times are ordered by ascending send id.
     * For example, times 9 and 5 place 9 first, and equal times with ids 3 and 7 place 3 first.
     */
    private void sortNearPeopleByLastTime(List<NearPeople> neaes) {
        Collections.sort(neaes, new Comparator<NearPeople>() {

            public int compare(NearPeople p1, NearPeople p2) {
                if(p2.getOnlineTime()==p1.getOnlineTime()){
                    if(p2.getSendId()>p1.getSendId())
                    {
                        return -1;
                    }else{
                        return 1;
                    }
                }else{
                    if(p2.getOnlineTime()>p1.getOnlineTime())
                    {
                        return 1;
                    }else{
                        return -1;
                    }
                }

            }
        });
    }
    /**
     * Fallback captions with eight comma-separated entries. Entries 1 to 4 label the header
     * buttons and entry 7 becomes strTip.
     */
    private String strCaption="附近,扫描局域网,发现热点,蓝牙连接,附近的我,热点保存,附近的人,接收附近的人";
    private String[] arrCaption=null;
    private String strTip="接收附近的人";

    /**
     * Prefers the loaded IDS_NEARBY_WELCOME caption when it has more than 20 characters, and
     * otherwise falls back to strCaption. Labels change only when the split gives at least 8
     * entries; otherwise the layout text and the default strTip stay as they are.
     */
    protected void initCaption()
    {
        String strMessage=CaptionUtils.LoadCaption("IDS_NEARBY_WELCOME");
        if (!TextUtils.isEmpty(strMessage) && strMessage.length()>20)
        {
            arrCaption = CaptionUtils.SplitCaption(strMessage);
        }
        else if(!TextUtils.isEmpty(strCaption) && strCaption.length()>20)
        {
            arrCaption = CaptionUtils.SplitCaption(strCaption) ;
        }

        if(arrCaption!=null && arrCaption.length>7)
        {
            ((TextView) layout.findViewById(R.id.txt_search)).setText(arrCaption[1]);
            ((TextView) layout.findViewById(R.id.cap_addfriend)).setText(arrCaption[2]);
            ((TextView) layout.findViewById(R.id.cap_group)).setText(arrCaption[3]);
            ((TextView) layout.findViewById(R.id.cap_public)).setText(arrCaption[4]);
            strTip=arrCaption[7];
        }

    }
    /**
     * Dispatches on the view id set in setOnListener. The first four ids open their screen through
     * Utils.start_Activity. Refresh shows strTip and asks the application to start its heart
     * thread.
     */
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.layout_search) {
            // 扫描局域网
            intent.setClass(getActivity(), ScanListActivity.class);
            Utils.start_Activity(getActivity(), intent);
        } else if (id == R.id.layout_addfriend) {
            // 网络热点
            intent.setClass(getActivity(), WifiListActivity.class);
            Utils.start_Activity(getActivity(), intent);
        } else if (id == R.id.layout_group) {
            // 蓝牙设置
            intent.setClass(getActivity(), DevicesListActivity.class);
            Utils.start_Activity(getActivity(), intent);
        } else if (id == R.id.layout_public) {
            // 我的附近
            intent.setClass(getActivity(), NearbySetupActivity.class);
            Utils.start_Activity(getActivity(), intent);
        } else if (id == R.id.layout_refresh) {
            // 查看附近的人，热点，蓝牙
            Toast.makeText(ctx,strTip, Toast.LENGTH_SHORT).show();
            initHeartThread();
        }
    }

    /**
     * Inflates once; initData runs before initViews and initCaption, which need both the list and
     * the layout. On later calls the cached layout is detached from its old parent so it can be
     * added again.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_nearby, null);
            initData();
            initViews();
            initCaption();
            setOnListener();
        }
        else {
            ViewGroup parent = (ViewGroup)layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }

        return layout;
    }
    /**
     * Needs onCreateView to have run first, since adpter is created there. It only re-sorts the
     * current entries and redraws.
     */
    public void refresh()
    {
        sortNearPeopleByLastTime(nearbys);
        adpter.notifyDataSetChanged();
    }
    /**
     * Uses clear and addAll, not reassignment, so the adapter and GloableParams keep pointing at
     * the same list that now holds the reloaded people.
     */
    public void refreshNewuser()
    {
        nearbys.clear();;
        nearbys.addAll(NearbyUtil.initNearbyPeoples(ctx,"area.json"));
        GloableParams.NearPeoples=nearbys;
        sortNearPeopleByLastTime(nearbys);
        adpter.notifyDataSetChanged();
    }
}
