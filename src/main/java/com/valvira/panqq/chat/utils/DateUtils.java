/*
 * Converts between timestamps and display strings for a chat screen. It formats absolute times,
 * builds "seconds/minutes/days ago" labels, and picks today, yesterday or day-before prefixes from
 * elapsed time. Only the pattern constant is shared; each formatter is created per call with the
 * default locale and time zone. Some methods take seconds and multiply by 1000, others take
 * milliseconds, so callers must pass the matching unit.
 */
package com.valvira.panqq.chat.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{

    public static String FORMATTIMESTR = "yyyy年MM月dd日 HH:mm:ss";
    public static String toTimeBySecond(int timeInSeconds)
    {
        return null;
    }
    public static CharSequence toTime(int timeInSeconds) {

        // Adds 500 before integer division so the value rounds to the nearest thousand units: 1499
        // gives 1, 1500 gives 2.
        return ( (timeInSeconds + 500) / 1000 )+"秒";
    }

    public static boolean isCloseEnough(long sendTimestamp, long myLastMsgTimstamp) {
        // True only when the first timestamp is more than 10000 ms after the second; equal or
        // earlier values give false.
        return sendTimestamp - myLastMsgTimstamp > 10 * 1000;//超过10秒，现实时间
    }

    public static String formatDate(Context context, long timestamp) {
        return android.text.format.DateUtils.formatDateTime(context, timestamp, 527121);
    }

    /**
     * 当前时间戳（毫秒）
     */
    public static long getNowtimestamp() {
        Date date = new Date();// 取时间
        long s = date.getTime();// 得到时间戳
        return s;
    }

    /**
     * 获取当前格式化时间
     */
    public static String getNowtime() {
        Date date = new Date();// 取时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String data = simpleDateFormat.format(date);// 得到格式化时间
        return data;
    }

    public static String getBetweentime(String time)
    {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                DateUtils.FORMATTIMESTR);
        // Returned as is when parsing fails, since the catch block leaves it unchanged.
        String data = "TimeError";
        try {
            Date date = new Date();// 取时间
            Date date2 = simpleDateFormat.parse(time);

            long s = date2.getTime();// 聊天记录发送时间时间戳
            long now = date.getTime();// 当前时间戳
            // Absolute difference, so a parsed time in the future is also labelled as past.
            long l = Math.abs(now - s);
            long timeright = l / 1000;
            if (timeright < 60) {
                data = timeright + "秒前";
            } else if (timeright < 60 * 60) {
                data = (timeright / 60) + "分钟前";
            } else if (timeright < 60 * 60 * 24) {
                data = (timeright / 60 / 60) + "小时前";
            } else if (timeright < 60 * 60 * 24 * 30) {
                // Months are fixed 30-day blocks and years 360 days; e.g. 90000 s passes 86400, so
                // it reads as 1 day.
                data = (timeright / 60 / 60 / 24) + "天前";
            } else if (timeright < 60 * 60 * 24 * 30 * 12) {
                data = (timeright / 60 / 60 / 24 / 30) + "个月前";
            } else {
                data = (timeright / 60 / 60 / 24 / 30 / 12) + "年前";
            }
        } catch (ParseException e) {

        }

        return data;

    }

    public static Date getDate(String timestamp) {// YYYYMMDD
        // Current time is the fallback returned when the text does not match yyyyMMdd.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            date = simpleDateFormat.parse(timestamp);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }

    }

    public static String getChatTime(long timesamp) {

        String result = getMinTime(timesamp);

        return result;
    }

    public static String converTime(long time) {
        long currentSeconds = System.currentTimeMillis() / 1000;
        // Input here is in seconds, so the gap is in seconds and each formatter call multiplies
        // back to milliseconds.
        long timeGap = currentSeconds - time;// 与现在时间相差秒数
        String timeStr = null;
        if (timeGap > 3L * 24 * 60 * 60) {
            timeStr = getDayTime(time * 1000) + " " + getMinTime(time * 1000);

        } else if (timeGap > 24 * 60 * 60 * 2) {// 2天以上
            timeStr = "前天 " + getMinTime(time * 1000);
        } else if (timeGap > 24 * 60 * 60) {// 1天以上
            timeStr = "昨天 " + getMinTime(time * 1000);
        } else if (timeGap > 60 * 60) {// 1小时-24小时
            timeStr = "今天 " + getMinTime(time * 1000);
        } else if (timeGap > 60) {// 1分钟-59分钟
            timeStr = "今天 " + getMinTime(time * 1000);
        } else {// 1秒钟-59秒钟
            timeStr = "今天 " + getMinTime(time * 1000);
        }

        return timeStr;

    }

    public static String getDayTime(long timesamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
        Date date = new Date(timesamp);
        return formatter.format(date);
    }

    public static long getTimeSpace(long timestamp) {
        long currentSeconds = System.currentTimeMillis() / 1000;
        return currentSeconds - timestamp;
    }

    public static long getTimeSequence(long lastAddTimestamp) {

        long currentSeconds = System.currentTimeMillis() / 1000;
        // Returns the larger of now in seconds and the previous value, so successive results never
        // go backwards even if the clock does.
        if (currentSeconds > lastAddTimestamp) {
            return currentSeconds;
        }
        return lastAddTimestamp;
    }

    public static String getMinTime(long timesamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm");
        Date date = new Date(timesamp);
        return formatter.format(date);
    }

    public static String getTimestampString(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String data = simpleDateFormat.format(date);// 得到格式化时间
        return data;
    }

    public static String getPrefix(long timestamp) {
        String formatTimeDate = null;
        long today = System.currentTimeMillis();
        long tm = today - timestamp;
        // Same bands as converTime but the input is in milliseconds; 1 * 24 * 60 * 60 * 1000 is
        // 86400000, within int range.
        if (tm > 3L * 24 * 60 * 60 * 1000) {
            formatTimeDate = getDayTime(timestamp) + " ";
        } else if (tm > 2L * 24 * 60 * 60 * 1000) {
            formatTimeDate = "前天 ";
        } else if (tm > 1 * 24 * 60 * 60 * 1000) {
            formatTimeDate = "昨天 ";
        } else {
            formatTimeDate = "今天 ";
        }
        formatTimeDate += getMinTime(timestamp);
        return formatTimeDate;
    }
}
