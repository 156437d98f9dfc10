/*
 * Shows departments and their members as a tree, backed by GloableParams.Departs and DepartMents.
 * initData, when the global department list is empty, and refreshData each load local data if no
 * server IP is set, or else request departments from the server. The listener is told immediately.
 * A server reply reaches UIHandler, which rereads both global lists for any status code and tells
 * the listener again.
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
import com.valvira.panqq.list.adpter.ExTreeAdapter;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.main.widght.MyTreeView;

import java.util.List;

public class ExDepartListView extends MyTreeView {
    private ExTreeAdapter adapter;
    /**
     * Captured from the globals at construction and refreshed after each local load or handler
     * message.
     */
    private List<Depart> departs = GloableParams.Departs;
    private List<DepartMent> departMents = GloableParams.DepartMents;
    listCallBack statusListener;

    private void loadLocalData(int action) {
        // DataLoader fills both global department lists, which are then copied into the fields.
        DataLoader.loadDeparts(getContext());
        departs = GloableParams.Departs;
        departMents = GloableParams.DepartMents;
    }

    private void fetchDeparts(final int action) {
        // A new handler is made for each request on the calling thread's Looper. The callback
        // reads the handler field when the reply arrives, so it posts to whichever handler was
        // created last.
        handler = new UIHandler();
        UserTreeClient.updataDepart(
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

    public ExDepartListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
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
            // The status code read as "count" does not gate this. Both lists are reread on every
            // message.
            departs = GloableParams.Departs;
            departMents = GloableParams.DepartMents;
            statusListener.onSuccess(1, null);
        }
    }

    public void initData() {
        // This checks the global list, so once any view or loader has filled it with at least one
        // entry, no load happens.
        if (GloableParams.Departs != null && GloableParams.Departs.size() > 0) {
            return;
        }
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            loadLocalData(0);
        } else {
            fetchDeparts(0);
        }
        statusListener.onSuccess(1, null);

    }

    UIHandler handler;

    /**
     * Static, so one flag is shared by every ExDepartListView. Both branches return before any
     * reply, so it only blocks reentrant calls while refreshData runs.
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
            fetchDeparts(1);
        }
        // This fires before any server reply, so the listener may first see the previous lists.
        statusListener.onSuccess(1, null);
        refreshing = false;
    }

    public void setDataAdapter(final ExTreeAdapter treeAdapter) {
        adapter = treeAdapter;
    }

    public void setStatusListener(final listCallBack listener) {
        this.statusListener = listener;
    }
}
