/*
 * Parses a city list reply, stores it as the global city list, and posts a message to the owning
 * city view's handler so the view rereads the shared lists. The owner and action fields must be
 * set before a reply arrives.
 */
package com.valvira.panqq.list;

import android.os.Bundle;
import android.os.Message;

import com.valvira.panqq.ListPacketParser;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Depart;

import java.util.List;

class CityListCallback implements updataCallBack {
    int action;
    ExCityListView owner;

    @Override
    public void onFailure(int statusCode, String errMsg) {
    }

    @Override
    public void onSuccess(int statusCode, byte[] msg) {
        ListPacketParser listParser = new ListPacketParser(msg);
        List<Depart> Departs = listParser.getDeparts();
        // A null parse keeps the previous global list, but the message below is still posted.
        if (Departs != null) {
            GloableParams.Citys = Departs;
        }
        Message msgToUi = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        // The "count" of 1 marks a list reply. The matching members callback posts 2.
        bundle.putInt("count", 1);
        msgToUi.setData(bundle);
        owner.handler.sendMessage(msgToUi);
    }
}
