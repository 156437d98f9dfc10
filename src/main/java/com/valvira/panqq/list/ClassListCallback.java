/*
 * Parses a group list reply and stores it both globally and directly in the owning class view's
 * field. No message is posted, so the view sees the new list only when its field is next read.
 */
package com.valvira.panqq.list;

import com.valvira.panqq.ListPacketParser;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.EMGroup;

import java.util.List;

class ClassListCallback implements updataCallBack {
    ExClassListView owner;

    @Override
    public void onFailure(int statusCode, String errMsg) {
    }

    @Override
    public void onSuccess(int statusCode, byte[] msg) {
        ListPacketParser listParser = new ListPacketParser(msg);
        List<EMGroup> crowds = listParser.getGroups();
        // A null parse leaves both the global list and the view's field unchanged.
        if (crowds == null) {
            return;
        }
        GloableParams.MyClasss = crowds;
        owner.classes = crowds;
    }
}
