/*
 * Parses a group-list reply with ListPacketParser, replaces GloableParams.MyGroups with it and
 * posts count 1 to the owner's handler, so ExGroupListView re-reads the global. A null parse
 * changes nothing, and owner must already have a handler.
 */
package com.valvira.panqq.list;

import android.os.Bundle;
import android.os.Message;

import com.valvira.panqq.ListPacketParser;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.EMGroup;

import java.util.List;

class GroupListCallback implements updataCallBack{
	int action;
	ExGroupListView owner;
	@Override
	public void onSuccess(int status,byte[] data){
		List<EMGroup> list = new ListPacketParser(data).getGroups();
		if(list == null)
			return;
		
		GloableParams.MyGroups = list;
		Message m = new Message();

		Bundle b = new Bundle();
		b.putInt("action", action);
		b.putInt("count", 1);

		m.setData(b);
		owner.handler.sendMessage(m);
	}
	@Override
	public void onFailure(int status,String msg){
		
	}
}
