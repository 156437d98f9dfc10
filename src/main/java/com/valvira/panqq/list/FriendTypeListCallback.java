/*
 * Parses a friend type list reply and replaces GloableParams.FriendTypes with it. No view is
 * notified, so the new list shows only when a view next rereads the global. A null parse leaves
 * the previous list in place.
 */
package com.valvira.panqq.list;

import com.valvira.panqq.ListPacketParser;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.FriendType;

import java.util.List;

class FriendTypeListCallback implements updataCallBack {
    @Override
    public void onFailure(int statusCode, String errMsg) {
    }

    @Override
    public void onSuccess(int statusCode, byte[] msg) {
        ListPacketParser listParser = new ListPacketParser(msg);
        List<FriendType> friendTypes = listParser.getFriendTypes();
        if (friendTypes == null) {
            return;
        }
        GloableParams.FriendTypes = friendTypes;
    }
}
