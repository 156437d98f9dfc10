/*
 * Shows the user's crowds in an expandable list, backed by GloableParams.MyCrowds. initData loads
 * only local data, and only when the crowd field is empty. refreshData loads locally when no
 * server IP is set and otherwise sends a server request. The reply reaches UIHandler, which
 * rereads the global crowd list when the status code is 1 and then tells statusListener.
 */
package com.valvira.panqq.list;

import android.content.Context;
import android.os.Bundle;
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
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.main.widght.MyExpandableListView;

import java.util.List;

public class ExCrowdListView extends MyExpandableListView {

    private ExpandableLisAdapter adapter;
    /**
     * Captured from the global at construction. It is replaced after a local load or after a
     * handler message with status code 1.
     */
    private List<EMGroup> crowds = GloableParams.MyCrowds;
    listCallBack statusListener;

    private void loadLocalData(int action) {
        DataLoader.loadCrowds(getContext());
        crowds = GloableParams.MyCrowds;
    }

    private void fetchCrowds(final int action) {
        // The handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the UI thread.
        handler = new UIHandler();
        UserTreeClient.updataMyCrowd(
                GloableParams.m_szUserId,
                new updataCallBack() {
                    @Override
                    public void onFailure(int statusCode, String errMsg) {
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] msg) {
                        Message msgToUi = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", action);
                        bundle.putInt("count", statusCode);
                        msgToUi.setData(bundle);
                        handler.sendMessage(msgToUi);
                    }
                });
    }

    public ExCrowdListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData() {
        // This checks the instance field, not the global, so a non-empty list captured at
        // construction skips loading.
        if (crowds != null && crowds.size() > 0) {
            return;
        }
        loadLocalData(0);
        statusListener.onSuccess(1, null);

    }

    UIHandler handler;

    /**
     * Static, so one flag is shared by every ExCrowdListView. It is cleared before any server
     * reply arrives, so it only blocks reentrant calls while refreshData runs.
     */
    private static boolean refreshing = false;

    public void refreshData() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            loadLocalData(1);
        } else {
            fetchCrowds(1);
        }
        // The listener is notified at once on both paths, so with a server request it first sees
        // the old list.
        statusListener.onSuccess(1, null);
        refreshing = false;
    }

    public void setDataAdapter(ExpandableLisAdapter listAdapter) {
        adapter = listAdapter;
    }

    class UIHandler extends Handler {
        private UIHandler() {
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final Bundle data = msg.getData();
            final int action = data.getInt("action");
            final int flag = data.getInt("count");
            // Only status code 1 rereads the global list, but the listener is notified for every
            // code.
            switch (flag) {
                case 1:
                    crowds = GloableParams.MyCrowds;
                    break;
            }
            statusListener.onSuccess(1, null);
        }
    }


    public void setStatusListener(final listCallBack listener) {
        this.statusListener = listener;
    }
}
