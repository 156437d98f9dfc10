/*
 * On each broadcast it advances the shared heartbeat counter and updates the run time measured
 * from MyOnTimerService.startTime. Once the counter passes 100 while a login token is held, it
 * clears the login state and broadcasts a mode-0 user-login event.
 */
package com.valvira.panqq.thread.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.NetConfig;

import java.util.Date;

public class MyOnTimerCastReceiver extends BroadcastReceiver {
	private Context lastContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		lastContext = context;// 保存上下文

		NetConfig.heartbeatInterval++;// 心跳数量

		int now = (int)(new Date().getTime() / 1000);// 当前时间（秒）
		GloableParams.n_SystemRunCount = now - MyOnTimerService.startTime;// 系统已运行时间

		// For example, heartbeatInterval 101 with a nonempty token and udpSendCount 5 enters here,
		// and emptying loginToken below keeps later calls out until a token is set again.
		if (NetConfig.heartbeatInterval > 100 && !TextUtils.isEmpty(NetConfig.loginToken)
				&& NetConfig.udpSendCount != 2048) {
			NetConfig.localUdpPort = 10000;
			NetConfig.defaultNick = "阳关故人";
			NetConfig.loginToken = "";

			Intent broad1 = new Intent(BaseApplication.getInstance().getNewUserLoginBroadcastAction());
			broad1.putExtra("mode", 0);
			BaseApplication.getInstance().sendBroadcast(broad1);
		}
	}
}
