package com.valvira.panqq.utils;

import com.valvira.panqq.chat.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 列表里显示的时间
 */
public class TimeUtil {

	/**
	 * yy-MM-dd HH:mm（毫秒）
	 */
	public static String getMinTime(long millis) {
		return DateUtils.getMinTime(millis);
	}

	/**
	 * 消息时间：今天 HH:mm，昨天，今年 MM-dd，更早 yy-MM-dd。
	 * 最近会话记的是秒，通知记的是毫秒，两种都收。
	 */
	public static String getMsgTime(long time) {
		if (time < 10000000000L)
			time *= 1000;
		Calendar msg = Calendar.getInstance();
		msg.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		String pattern;
		if (now.get(Calendar.YEAR) != msg.get(Calendar.YEAR)) {
			pattern = "yy-MM-dd";
		} else {
			int days = now.get(Calendar.DAY_OF_YEAR) - msg.get(Calendar.DAY_OF_YEAR);
			if (days == 0)
				pattern = "HH:mm";
			else if (days == 1)
				pattern = "'昨天' HH:mm";
			else
				pattern = "MM-dd";
		}
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
