/*
 * Drives a repeating wake-up alarm that broadcasts to this receiver about every three seconds.
 * scheduleAlarm and cancelAlarm build PendingIntents that match each other, and onReceive bumps
 * the shared counters in NetConfig and GloableParams on each delivery. cancelAlarm only removes an
 * alarm set by scheduleAlarm, because both use the same component, the same action and request
 * code 0.
 */
package com.valvira.panqq.thread.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.NetConfig;

public class AlarmManagerReceiver extends BroadcastReceiver {
	private Context lastContext;

	/**
	 *
	 * 方法体：@param context 配置每3秒重复触发的闹钟广播
	 */
	static public void scheduleAlarm(Context context) {
		AlarmManager sysTimer = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long timeInterval = 3 * 1000;
		// The first firing comes one interval after now on the elapsed-realtime clock, 3000 ms
		// later, and this clock keeps counting while the device sleeps.
		long triggerTime = SystemClock.elapsedRealtime() + timeInterval;
		Intent alarmIntent = new Intent(context, AlarmManagerReceiver.class);
		alarmIntent.setAction("cn.sunflyer.simplenetkeeper.svc.startService");
		PendingIntent sysPIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

		// The wakeup type lets the alarm wake the device to deliver the broadcast, and scheduling
		// again with an equal PendingIntent replaces the earlier alarm instead of adding a second
		// one.
		sysTimer.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, timeInterval, sysPIntent);
	}

	/**
	 *
	 * 方法体：@param context 取消闹钟广播
	 */
	static public void cancelAlarm(Context context) {
		AlarmManager sysTimer = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// 与 scheduleAlarm 使用相同的 Intent，才能匹配并取消
		Intent alarmIntent = new Intent(context, AlarmManagerReceiver.class);
		alarmIntent.setAction("cn.sunflyer.simplenetkeeper.svc.startService");
		PendingIntent sysPIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
		sysTimer.cancel(sysPIntent);
	}

	// 闹钟广播，3秒触发一次
	@Override
	public void onReceive(Context context, Intent intent) {
		lastContext = context;// 保存上下文

		NetConfig.heartbeatInterval++;// 心跳数量
		GloableParams.n_SystemAlarmCount++;// 系统统计
	}
}
