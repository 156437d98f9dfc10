package com.valvira.panqq;

import android.content.Context;
import android.provider.Settings;

/** Device id and package name used by DeviceKeyBuilder. */
public class DeviceUtils {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
