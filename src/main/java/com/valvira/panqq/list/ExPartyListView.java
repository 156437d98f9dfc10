package com.valvira.panqq.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valvira.panqq.DataLoader;
import com.valvira.panqq.client.UserTreeClient;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExpandableLisAdapter;
import com.valvira.panqq.main.widght.MyExpandableListView;

/**
 * 我的会议室（党派群）列表：GloableParams.MyPartys
 */
public class ExPartyListView extends MyExpandableListView {

    private ExpandableLisAdapter adapter;
    listCallBack statusListener;

    private void loadLocalData() {
        DataLoader.loadParties(getContext());
    }

    private void fetchParties() {
        handler = new UIHandler();
        UserTreeClient.updataMyParty(
                GloableParams.m_szUserId,
                new updataCallBack() {
                    @Override
                    public void onFailure(int statusCode, String errMsg) {
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] msg) {
                        handler.sendEmptyMessage(statusCode);
                    }
                });
    }

    public ExPartyListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData() {
        if (GloableParams.MyPartys != null && GloableParams.MyPartys.size() > 0) {
            return;
        }
        loadLocalData();
        statusListener.onSuccess(1, null);
    }

    UIHandler handler;

    private static boolean refreshing = false;

    public void refreshData() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            loadLocalData();
        } else {
            fetchParties();
        }
        statusListener.onSuccess(1, null);
        refreshing = false;
    }

    public void setDataAdapter(ExpandableLisAdapter listAdapter) {
        adapter = listAdapter;
    }

    class UIHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            statusListener.onSuccess(1, null);
        }
    }

    public void setStatusListener(final listCallBack listener) {
        this.statusListener = listener;
    }
}
