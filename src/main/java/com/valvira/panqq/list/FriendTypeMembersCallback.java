/*
 * Parses a member reply into a friend list and replaces GloableParams.Friends with it. No view is
 * notified here. A null parse keeps the previous global list.
 */
package com.valvira.panqq.list;

import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.SearMemberList;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Friend;

import java.util.List;

class FriendTypeMembersCallback implements updataCallBack {
    @Override
    public void onFailure(int statusCode, String errMsg) {
    }

    @Override
    public void onSuccess(int statusCode, byte[] msg) {
        List<Friend> friends = new SearMemberList(msg).getFriendList();
        if (friends == null) {
            return;
        }
        GloableParams.Friends = friends;
    }
}
