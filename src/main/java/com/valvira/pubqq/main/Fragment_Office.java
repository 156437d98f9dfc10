/*
 * Shows a list of notice messages with header buttons that open the member search, new notice and
 * new apply screens. The messages come from GloableParams.InformList. They are read again when the
 * list view reports success, on every onResume, and after a refresh through ExInformListView. Each
 * row has a button that opens a dialog chosen by the message type. The layout is inflated once and
 * reused. Every onCreateView scrolls it back to the top.
 */
package com.valvira.pubqq.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.InformMessage;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.list.ExInformListView;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.main.bean.RecentItem;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.MemberListActivity;
import com.valvira.pubqq.activity.adpter.InformListAdapter;
import com.valvira.pubqq.setup.ExamineDialog;
import com.valvira.pubqq.setup.NewApplyActivity;
import com.valvira.pubqq.setup.NewNoticeActivity;
import com.valvira.pubqq.setup.SigninDialog;
import com.valvira.pubqq.setup.VoteNoticeDialog;

import java.util.List;

public class Fragment_Office extends Fragment implements View.OnClickListener{
    private ExInformListView mListView;
    private View layout;
    private Activity ctx;
    private InformListAdapter informAdpter;
    /**
     * Reassigned from GloableParams.InformList whenever the data is refreshed. The row callbacks
     * index into it by position.
     */
    private List<InformMessage> InformList;
    private ScrollView qqScroll = null;
    /**
     * Builds the adapter from the current InformList field and hands it to the list view twice:
     * once as the view adapter and once as the data adapter it fills.
     */
    private void initViews() {

        mListView = (ExInformListView) layout.findViewById(R.id.treeview);

        informAdpter = new InformListAdapter(getActivity(), InformList);
        ListUtil.setListViewHeightBasedOnChildren(mListView);
        mListView.setAdapter(informAdpter);
        mListView.setDataAdapter(informAdpter);
        // onSuccess ignores the status code and the bytes, and reads the global list again; a
        // failure leaves the shown data unchanged.
        mListView.setStatusListener(new listCallBack() {

            @Override
            public void onSuccess(int statusCode, byte[] listContent) {
                InformList = GloableParams.InformList;
                informAdpter.setData(InformList);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }
        });
        // The listener is registered before initData, so any status that initData reports has a
        // listener to reach.
        mListView.initData();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                InformMessage user_temp = InformList.get(position);
                int nType=user_temp.getMsgType();
            }
        });
        // The per-row button passes its position on to onItemButtonClick.
        informAdpter.setButListener(new InformListAdapter.OnMyButClickListener() {
            @Override
            public void onButClicked(int position) {

                onItemButtonClick(position);
            }
        });

        qqScroll = (ScrollView) layout.findViewById(R.id.qq_scroll);
        //滚动到顶部
        qqScroll.smoothScrollTo(0, 0);

    }

    private void setOnListener() {

        layout.findViewById(R.id.layout_search).setOnClickListener(this);
        layout.findViewById(R.id.layout_notice).setOnClickListener(this);
        layout.findViewById(R.id.layout_handin).setOnClickListener(this);
        layout.findViewById(R.id.layout_signin).setOnClickListener(this);
        layout.findViewById(R.id.layout_apply).setOnClickListener(this);
        layout.findViewById(R.id.layout_affair).setOnClickListener(this);
        layout.findViewById(R.id.layout_order).setOnClickListener(this);
        layout.findViewById(R.id.layout_refresh).setOnClickListener(this);
    }

    /**
     * layout_signin, layout_affair and layout_order are registered but have no branch here, so a
     * tap on them does nothing. The hand-in entry calls startActivity directly rather than
     * Utils.start_Activity.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.layout_search) {
            //搜索
            intent.setClass(getActivity(), MemberListActivity.class);
            Utils.start_Activity(getActivity(), intent);
        } else if (id == R.id.layout_notice) {
            //通知
            intent.setClass(getActivity(), NewNoticeActivity.class);
            Utils.start_Activity(getActivity(), intent);
        } else if (id == R.id.layout_handin) {
            //上报
            intent.setClass(getActivity(), NewApplyActivity.class);
            getActivity().startActivity(intent);
        } else if (id == R.id.layout_apply) {
            //申请
            intent.setClass(getActivity(), NewApplyActivity.class);
            Utils.start_Activity(getActivity(), intent);
        } else if (id == R.id.layout_refresh) {

            Toast.makeText(ctx, "刷新我参加的部门", Toast.LENGTH_SHORT).show();
            // Asks the list view to reload. New data reaches the adapter through the onSuccess
            // callback.
            mListView.refreshData();
        }

    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_office, null);

            initViews();
            setOnListener();
        }
        else {
            ViewGroup parent = (ViewGroup)layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }

        // Runs on every call, including reuse, so a reattached layout also returns to the top.
        // scrollTo jumps there at once and smoothScrollTo then animates to the same place.
        qqScroll = (ScrollView) layout.findViewById(R.id.qq_scroll);
        //滚动到顶部
        qqScroll.scrollTo(0, 0);
        qqScroll.smoothScrollTo(0, 0);
        return layout;
    }

    /**
     * Reads the global list again on each resume, so notices added in another screen appear when
     * the user returns. This relies on onCreateView having created informAdpter.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 显示新发的通知（NewNoticeActivity）
        InformList = GloableParams.InformList;
        informAdpter.setData(InformList);
        informAdpter.notifyDataSetChanged();
    }

    /**
     * Type 1 opens a VoteNoticeDialog, type 3 a SigninDialog and type 4 an ExamineDialog. Each
     * dialog receives the notice and the value 2. Types 2 and 5, and any other type, open nothing.
     * The listeners only read the selected user's nickname.
     */
    public void onItemButtonClick(int position) {

        final InformMessage notice=InformList.get(position);
        int nType=notice.getMsgType();
        AlertDialog mDetailDialog;
        switch(nType){
            case 1:
                mDetailDialog = new VoteNoticeDialog(ctx, notice, 2,new VoteNoticeDialog.OnSetListener() {
                            @Override
                            public void onSelect(UserInfo user) {
                                String strName = user.nickname;
                            }
                        }
                );
                mDetailDialog.show();
                break;
            case 2:

                break;
            case 3:
                mDetailDialog = new SigninDialog(ctx, notice, 2,new SigninDialog.OnSetListener() {
                            @Override
                            public void onSelect(UserInfo user) {
                                String strName = user.nickname;
                            }
                        }
                );
                mDetailDialog.show();
                break;
            case 4:
                mDetailDialog = new ExamineDialog(ctx, notice, 2,new ExamineDialog.OnSetListener() {
                            @Override
                            public void onSelect(UserInfo user) {
                                String strName = user.nickname;

                            }
                        }
                );
                mDetailDialog.show();
                break;
            case 5:

                break;

            default:
                break;
        }
    }

}
