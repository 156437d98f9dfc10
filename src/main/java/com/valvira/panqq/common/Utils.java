package com.valvira.panqq.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Toast;

import com.valvira.panqq.main.BaseApplication;
import com.valvira.pubqq.R;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 页面跳转（带左右滑动动画）、提示、号码校验和新消息通知
 */
public class Utils {

	private static final String CHANNEL_ID = "panqq_message";
	private static final int NOTIFY_ID = 1;

	public static void showLongToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	public static void showShortToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	// callers also toast from their network threads: the toast is shown on the main thread
	private static void showToast(final Context context, final String msg, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper())
			Toast.makeText(context, msg, duration).show();
		else
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
	}

	public static void start_Activity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public static void start_Activity(Activity activity, Class<?> cls) {
		start_Activity(activity, new Intent(activity, cls));
	}

	/**
	 * values 的每一项作为字符串参数传给新页面
	 */
	public static void start_Activity(Activity activity, Class<?> cls, ContentValues values) {
		Intent intent = new Intent(activity, cls);
		for (Map.Entry<String, Object> item : values.valueSet()) {
			intent.putExtra(item.getKey(), values.getAsString(item.getKey()));
		}
		start_Activity(activity, intent);
	}

	public static void finish(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public static boolean isNumber(String str) {
		return str != null && Pattern.matches("[0-9]+", str);
	}

	/**
	 * 11位手机号码
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && Pattern.matches("1[3-9][0-9]{9}", mobile);
	}

	/**
	 * 状态栏新消息通知，按设置响铃、振动；intent 为空时点击通知打开本程序
	 */
	public static void sendText(Context context, String title, String sender, String content, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (intent == null) {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(null, null);
			channel.enableVibration(false);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(sender + ": " + content)
				.setTicker(sender + ": " + content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		if (intent != null) {
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags | PendingIntent.FLAG_UPDATE_CURRENT));
		}
		manager.notify(NOTIFY_ID, builder.build());

		if (BaseApplication.getSoundFlag()) {
			Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null)
				ringtone.play();
		}
		if (BaseApplication.getVibrateFlag()) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
		}
	}
}
