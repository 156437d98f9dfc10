/*
 * Shows classes in an expandable list, backed by GloableParams.MyClasss and Colleges. initData
 * always loads local data, whatever the server IP, and only when the view's class field is empty.
 * refreshData loads locally or sends a server request depending on whether a server IP is set.
 * Server replies come back through UIHandler, which rereads the global class list only for status
 * code 1 and then notifies statusListener.
 */
package com.valvira.panqq.list;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valvira.panqq.DataLoader;
import com.valvira.panqq.UserDataFile;
import com.valvira.panqq.client.UserTreeClient;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExpandableLisAdapter;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.main.widght.MyExpandableListView;

import java.util.List;

public class ExClassListView extends MyExpandableListView {

    private ExpandableLisAdapter adapter;
    private List<FriendType> colleges = GloableParams.Colleges;
    /**
     * Package-private so that ClassListCallback can assign it directly.
     */
    List<EMGroup> classes = GloableParams.MyClasss;
    listCallBack statusListener;

    private void loadLocalData(int action) {
        // A chained assignment stores the types loaded from "area.json" in both the global and
        // this field.
        colleges = GloableParams.Colleges = UserDataFile.loadFriendTypes(getContext(), "area.json");
        DataLoader.loadClasses(getContext());
        classes = GloableParams.MyClasss;
    }

    private void fetchClasses(final int action) {
        // The handler binds to the calling thread's Looper and is kept in the field declared
        // further down, so the reply callback can reach it.
        handler = new UIHandler();
        UserTreeClient.updataMyClass(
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

    public ExClassListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData() {
        // This checks the instance field rather than the global. A view whose field was captured
        // non-empty at construction never loads here.
        if (classes != null && classes.size() > 0) {
            return;
        }
        loadLocalData(0);
        statusListener.onSuccess(1, null);

    }

    private UIHandler handler;

    public void refreshData() {
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            loadLocalData(1);
        } else {
            fetchClasses(1);
        }
        // The listener is told immediately, before any server reply. The handler notifies it again
        // when the reply arrives.
        statusListener.onSuccess(1, null);
    }

    public void setDataAdapter(ExpandableLisAdapter listAdapter) {
        adapter = listAdapter;
    }

    private class UIHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final Bundle data = msg.getData();
            final int action = data.getInt("action");
            final int flag = data.getInt("count");
            // The "count" value carries the server status code. For example, a reply with code 1
            // rereads the global list, while any other code leaves the field as it was but still
            // notifies the listener.
            switch (flag) {
                case 1:
                    classes = GloableParams.MyClasss;
                    break;
            }
            statusListener.onSuccess(1, null);
        }
    }


    public void setStatusListener(final listCallBack listener) {
        this.statusListener = listener;
    }
}
