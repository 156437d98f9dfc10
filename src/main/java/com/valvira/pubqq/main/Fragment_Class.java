/*
 * Shows the user's classes, read from GloableParams.MyClasss, as an expandable list inside a
 * scroll view, with a header row of actions for search, create, invitations, the class structure
 * screen and refresh. A touch listener records where each touch lands, and the group and child
 * click handlers read that recorded x position to choose between opening an info screen and
 * opening a chat. The layout is inflated once and kept; later onCreateView calls detach it from
 * its old parent and return it again. initData must run before initViews and setOnListener,
 * because both use the list view it looks up.
 */
package com.valvira.pubqq.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.CaptionUtils;
import com.valvira.panqq.list.ExClassListView;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.utils.DensityUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.GroupSearchActivity;
import com.valvira.pubqq.activity.InviteListActivity;
import com.valvira.pubqq.activity.MemberInfoActivity;
import com.valvira.pubqq.activity.MytypeInfoActivity;
import com.valvira.pubqq.activity.NewGroupActivity;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.extend.ClassActivity;
import com.valvira.pubqq.main.adpter.GroupAdpter;

import java.util.List;

public class Fragment_Class extends Fragment implements View.OnClickListener {
    private View layout;
    private View layout_head;
    private ExClassListView ClassView;
    private Activity ctx;
    private ScrollView qqScroll = null;
    /**
     * Holds a reference to the global list taken at construction; it is re-read from GloableParams
     * in several places because the global may point to a new list later.
     */
    private List<EMGroup> MyClasss = GloableParams.MyClasss;
    private GroupAdpter classAdpter;
    /**
     * Last touch coordinates in raw view pixels; touch events arrive before the click callbacks
     * that read them.
     */
    private float curTouchPosx, curTouchPosy;
    /**********************************************************************************/
    // app Default Name
    private String strCaption = "班,搜索班,新建班,校结构,班申请,班通知,我加入的班,刷新我加入的班";
    /**
     * Filled by initCaption and used only if it has at least eight entries, since index 7 is read.
     */
    private String[] arrCaption = null;
    /**
     * Toast text shown on refresh; initCaption may replace it with entry 7 of the caption list.
     */
    private String strTip = "刷新我加入的班";

    /****************************************
     * 初始化控件，名称绑定
     ***************************************/
    private void initData() {

        ClassView = (ExClassListView) layout.findViewById(R.id.exlistclass);

        // The callback's onSuccess only re-reads the global list reference, and it does not touch
        // the adapter.
        ClassView.setStatusListener(new listCallBack() {

            @Override
            public void onFailure(int arg0, String arg1) {

            }

            @Override
            public void onSuccess(int arg0, byte[] arg1) {
                MyClasss = GloableParams.MyClasss;

            }
        });
        ClassView.initData();

        MyClasss = GloableParams.MyClasss;
        // The value 8 passed here is the same group type sent as Info_GroupType and Chat_Type in
        // the intents below.
        classAdpter = new GroupAdpter(getActivity(), MyClasss, 8);
        ClassView.setAdapter(classAdpter);

        ClassView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
        // Called once here and again on every expand or collapse, because the rows shown change
        // while the list sits inside qqScroll.
        ListUtil.setListViewHeightBasedOnChildren(ClassView);

        ClassView.setDataAdapter(classAdpter);

    }

    private void initViews() {

        ClassView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                curTouchPosx = event.getX();
                curTouchPosy = event.getY();
                // Returning false leaves the event to the list's own handling, so clicks and
                // expansion still work after the position is stored.
                return false;
            }
        });

        ClassView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                ListUtil.setListViewHeightBasedOnChildren(ClassView);
            }
        });
        ClassView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int i) {
                ListUtil.setListViewHeightBasedOnChildren(ClassView);
            }
        });
        qqScroll = (ScrollView) layout.findViewById(R.id.qq_scroll);
        // Returns the scroll view to the top after the list has been set up.
        qqScroll.smoothScrollTo(0, 0);
    }

    private void setOnListener() {
        layout.findViewById(R.id.layout_addfriend).setOnClickListener(this);
        layout.findViewById(R.id.layout_search).setOnClickListener(this);
        layout.findViewById(R.id.layout_group).setOnClickListener(this);
        layout.findViewById(R.id.layout_public).setOnClickListener(this);
        layout.findViewById(R.id.layout_refresh).setOnClickListener(this);

        ClassView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Declared in the listener but never read.
            int ret = 0;

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                // touches near the left edge keep the default expand/collapse behaviour
                if (curTouchPosx < 100)
                    return false;

                // Returning true consumes the click, so tapping beyond the 100-pixel edge opens a
                // screen instead of toggling the group.
                onMyGroupClick(parent, v, position, id);
                return true;
            }
        });
        ClassView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return onMyChildClick(parent, v, groupPosition, childPosition, id);
            }
        });

    }

    protected void initCaption() {

        // A loaded caption wins only if it is non-empty and longer than 20 characters; otherwise
        // the built-in comma-separated default is split instead.
        String strTmp = CaptionUtils.LoadCaption("IDS_CLASS_WELCOME");
        if (!TextUtils.isEmpty(strTmp) && strTmp.length() > 20)
            arrCaption = CaptionUtils.SplitCaption(strTmp);
        else if (!TextUtils.isEmpty(strCaption) && strCaption.length() > 20)
            arrCaption = CaptionUtils.SplitCaption(strCaption);

        // Entries 0 and 5 are not applied to any view; entries 1 to 4 and 6 set labels, and entry
        // 7 becomes the refresh tip.
        if (arrCaption != null && arrCaption.length > 7) {
            ((TextView) layout.findViewById(R.id.txt_search)).setText(arrCaption[1]);
            ((TextView) layout.findViewById(R.id.cap_addfriend)).setText(arrCaption[2]);
            ((TextView) layout.findViewById(R.id.cap_group)).setText(arrCaption[3]);
            ((TextView) layout.findViewById(R.id.cap_public)).setText(arrCaption[4]);
            ((TextView) layout.findViewById(R.id.cap_table)).setText(arrCaption[6]);
            strTip = arrCaption[7];
        }
    }

    /****************************************
     * 开启相应的业务中心
     ***************************************/
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        // Search is the only action started for a result (request code 20), so it returns before
        // the shared start_Activity call at the end.
        if (id == R.id.layout_search) {
            intent.setClass(getActivity(), GroupSearchActivity.class);
            intent.putExtra("REQUEST_FROM", 0);
            intent.putExtra("SEARCH_TYPE", 8);
            startActivityForResult(intent, 20);
            return;
        } else if (id == R.id.layout_addfriend) {
            intent.setClass(getActivity(), NewGroupActivity.class);
            intent.putExtra("Info_GroupType", 8);
        } else if (id == R.id.layout_public) {
            intent.setClass(getActivity(), InviteListActivity.class);
            intent.putExtra("mSendId", 0);
            intent.putExtra("mChatType", 8);
        } else if (id == R.id.layout_group) {
            intent.setClass(getActivity(), ClassActivity.class);
        } else if (id == R.id.layout_refresh) {

            // Refresh reloads through the list view, then hands the adapter whatever MyClasss
            // currently references, which the status callback may have replaced.
            Toast.makeText(ctx, strTip, Toast.LENGTH_SHORT).show();
            ClassView.refreshData();
            classAdpter.setData(MyClasss);
            classAdpter.notifyDataSetChanged();

            return;
        } else {
            // Ids without a branch return here, so the empty intent is never started.
            return;
        }
        // Reached only by the create, invitation and class-structure branches, which set a target
        // class.
        Utils.start_Activity(getActivity(), intent);
    }

    /****************************************
     * 设置主页面
     ***************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds everything; the initData, initViews, initCaption, setOnListener
        // order matters because each later step uses views found earlier.
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_class, null);

            initData();

            initViews();

            initCaption();
            setOnListener();
        } else {
            // A view can have only one parent, so the kept layout is removed from its old
            // container before being returned again.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    /******************************************************************************************
     * 单击子项
     ******************************************************************************************/
    public boolean onMyChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Positions come straight from the list; group index selects the class and child index
        // selects a member within that class's members list.
        Member member = MyClasss.get(groupPosition).members.get(childPosition);
        int mUserId = member.getUserId();
        String mName = member.getName();

        // The x position is converted with DensityUtils.pxToDip before comparing: below 200 opens
        // the member's info screen with the class id, and anything else opens a chat with
        // Chat_Type 2.
        if (DensityUtils.pxToDip(getActivity(), curTouchPosx) < 200) {
            int rootId = MyClasss.get(groupPosition).getId();
            String rootName = MyClasss.get(groupPosition).getGroupName();

            Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
            intent.putExtra("TypeID", rootId);
            intent.putExtra("Info_GroupType", 8);
            intent.putExtra("Info_UserId", member.userId);
            intent.putExtra("Info_NickName", member.getName());
            Utils.start_Activity(getActivity(), intent);
        } else {

            Intent intent = new Intent(getActivity(), EMChatActivity.class);
            intent.putExtra("Chat_ID", mUserId);
            intent.putExtra("Chat_Type", 2);
            intent.putExtra("Chat_Name", mName);
            Utils.start_Activity(getActivity(), intent);
        }

        return false;
    }

    /******************************************************************************************
     * 单击组项
     ******************************************************************************************/
    public boolean onMyGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        EMGroup grp = MyClasss.get(groupPosition);
        int mTypeId = grp.getId();
        String mTypeName = grp.getName();

        // The same recorded x is converted and compared with 240; this handler is reached only
        // when the raw-pixel check in onGroupClick found x at least 100.
        if (DensityUtils.pxToDip(getActivity(), curTouchPosx) < 240) {
            Intent intent = new Intent(getActivity(), MytypeInfoActivity.class);
            intent.putExtra("TypeID", mTypeId);
            intent.putExtra("Info_GroupType", 8);
            intent.putExtra("Info_NickName", grp.getName());
            Utils.start_Activity(getActivity(), intent);
        } else {

            Intent intent = new Intent(getActivity(), EMChatActivity.class);
            intent.putExtra("Chat_ID", mTypeId);
            intent.putExtra("Chat_Type", 8);
            intent.putExtra("Chat_Name", mTypeName);
            Utils.start_Activity(getActivity(), intent);

        }
        return false;
    }

    /******************************************************************************************
     * 刷新群列表
     ******************************************************************************************/
    public void refresh() {
        // Only redraws the adapter with its current data and does not re-read the global list.
        classAdpter.notifyDataSetChanged();
    }

    public void refreshNewUser() {
        // Unlike refresh, this picks up a replaced global list before redrawing.
        MyClasss = GloableParams.MyClasss;
        classAdpter.setData(MyClasss);
        classAdpter.notifyDataSetChanged();
    }
}
