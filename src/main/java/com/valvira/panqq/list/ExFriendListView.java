/*
 * Shows friends grouped by type in an expandable list, backed by GloableParams.FriendTypes and
 * Friends. initData runs when the global type list is empty. It and refreshData load local data
 * when no server IP is set and otherwise request friends from the server. A reply reaches
 * UIHandler, which rereads both global lists and tells statusListener. The listener is also told
 * at once after every load or request.
 */
package com.valvira.panqq.list;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valvira.panqq.AssetJsonLoader;
import com.valvira.panqq.DataLoader;
import com.valvira.panqq.client.UserTreeClient;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExpandableLisAdapter;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.main.widght.MyExpandableListView;

import java.util.List;

public class ExFriendListView extends MyExpandableListView {

    private ExpandableLisAdapter adapter;
    /**
     * These fields hold the same list objects as the globals, so adding to them also changes
     * GloableParams.FriendTypes and Friends.
     */
    private List<FriendType> friendTypes = GloableParams.FriendTypes;
    private List<Friend> friends = GloableParams.Friends;
    listCallBack statusListener;

    private void loadLocalData(int action) {
        DataLoader.loadFriends(getContext());
        friendTypes = GloableParams.FriendTypes;
        friends = GloableParams.Friends;
        // The address list is reloaded from "area.json" on every local load, both initial and
        // refresh.
        GloableParams.AddressList = AssetJsonLoader.loadAddressList(getContext(), "area.json");
        // initial local load also adds sample debug and local entries
        if (action == 0) {
            // The added entries go into the shared global lists, so those lists must be non-null
            // and allow add after DataLoader runs.
            FriendType friendType = new FriendType();
            friendType.typeId = 5;
            friendType.typename = "调试";
            friendTypes.add(friendType);
            // Type 5 receives generated friends. For i from 0 to 19, the userIds run from 10001 to
            // 10020 and the nickname suffixes from 1 to 20.
            for (int i = 0; i < 20; i++) {
                Friend newFriend = new Friend();
                newFriend.userId = 10001 + i;
                newFriend.type = 5;
                newFriend.nickname = "好友" + (i + 1);
                friends.add(newFriend);
            }
            // Type 6 receives four fixed friends with userIds 1001 to 1004, each with its own
            // imageid.
            FriendType myFriendType = new FriendType();
            myFriendType.typeId = 6;
            myFriendType.typename = "本机";
            friendTypes.add(myFriendType);
            Friend SecondSign = new Friend();
            SecondSign.userId = 1001;
            SecondSign.type = 6;
            SecondSign.imageid = 16;
            SecondSign.nickname = "应声虫";
            friends.add(SecondSign);
            Friend OneSign = new Friend();
            OneSign.userId = 1002;
            OneSign.type = 6;
            OneSign.imageid = 13;
            OneSign.nickname = "你的影子";
            friends.add(OneSign);
            Friend Sign3 = new Friend();
            Sign3.userId = 1003;
            Sign3.type = 6;
            Sign3.imageid = 52;
            Sign3.nickname = "叶三多";
            friends.add(Sign3);
            Friend Sign4 = new Friend();
            Sign4.userId = 1004;
            Sign4.type = 6;
            Sign4.imageid = 57;
            Sign4.nickname = "温柔一小刀";
            friends.add(Sign4);

        }
    }

    private void fetchFriends(final int action) {
        // The handler binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        handler = new UIHandler();
        UserTreeClient.updataFriend(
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

    public ExFriendListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData() {
        // Once action 0 has added its types, the global list is non-empty, so a second initData
        // returns here and the sample entries are not added twice.
        if (GloableParams.FriendTypes != null && GloableParams.FriendTypes.size() > 0) {
            return;
        }
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            loadLocalData(0);
        } else {
            fetchFriends(0);
        }
        statusListener.onSuccess(1, null);

    }

    private UIHandler handler;

    /**
     * Unlike the city, crowd and department views, there is no guard flag here. Refreshing with
     * action 1 does not add the sample entries.
     */
    public void refreshData() {
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            loadLocalData(1);
        } else {
            fetchFriends(1);
        }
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
            // Both lists are reread from the globals for every status code.
            friendTypes = GloableParams.FriendTypes;
            friends = GloableParams.Friends;
            statusListener.onSuccess(1, null);
        }
    }


    public void setStatusListener(final listCallBack listener) {
        this.statusListener = listener;
    }
}
