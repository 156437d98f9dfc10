/*
 * Parses a member reply into department groupings, stores them as the global department members,
 * and notifies the owning department view with a "count" of 2. The owner and action fields must be
 * set first.
 */
package com.valvira.panqq.list;

import android.os.Bundle;
import android.os.Message;

import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.SearMemberList;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.DepartMent;

import java.util.List;

class DepartMembersCallback implements updataCallBack {
    int action;
    ExDepartListView owner;

    @Override
    public void onFailure(int statusCode, String errMsg) {
    }

    @Override
    public void onSuccess(int statusCode, byte[] msg) {
        List<DepartMent> mates = new SearMemberList(msg).getDepartMents();
        // A null parse returns before posting, so the view gets no message and the previous global
        // list stays.
        if (mates == null) {
            return;
        }
        GloableParams.DepartMents = mates;
        Message msgToUi = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putInt("count", 2);
        msgToUi.setData(bundle);
        owner.handler.sendMessage(msgToUi);
    }
}
