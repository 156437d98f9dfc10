package com.valvira.panqq.client;

import com.valvira.panqq.ContactRecord;
import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.client.callback.askCallBack;

import java.util.List;

/** Asynchronous form of getGroupIPPort: fetches the group's members and reports my standing in it. */
public class getGroupIPClient extends Thread {
	private static boolean busy = false;
	private static long lastRunTime = 0;

	private int chatType;
	private int groupId;
	private askCallBack callback;

	public static boolean getGroupIPPort(int chatType, int groupId, askCallBack callback) {
		if (busy)
			return false;
		busy = true;
		getGroupIPClient client = new getGroupIPClient();
		client.chatType = chatType;
		client.groupId = groupId;
		client.callback = callback;
		client.start();
		return true;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		if (now - lastRunTime < 1000) {
			busy = false;
			callback.onFailure(0, "请求过于频繁, 请稍后再试!");
			return;
		}
		lastRunTime = now;
		busy = true;
		getGroupIPPort query = new getGroupIPPort(chatType, groupId);
		List<ContactRecord> members = query.fetchIpList();
		if (members != null)
			callback.onSuccess(query.code, EMConversation.getGroupReturn(members));
		else
			callback.onFailure(query.code, query.message);
		busy = false;
	}
}
