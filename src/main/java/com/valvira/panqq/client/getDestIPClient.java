package com.valvira.panqq.client;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.client.callback.askCallBack;

/** Asynchronous form of getDestIPPort: refreshes the peer's address and reports its state to the callback. */
public class getDestIPClient extends Thread {
	private static boolean busy = false;
	private static long lastRunTime = 0;

	private int destId;
	private askCallBack callback;

	public static boolean getDestIPPort(int destId, askCallBack callback) {
		if (busy)
			return false;
		busy = true;
		getDestIPClient client = new getDestIPClient();
		client.destId = destId;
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
		getDestIPPort query = new getDestIPPort(destId);
		if (query.checkPort() == 1)
			callback.onSuccess(query.code, EMConversation.getFriendReturn(destId));
		else
			callback.onFailure(query.code, query.message);
		busy = false;
	}
}
