/*
 * Builds a device key by joining the device id and the reversed package name with a "|" separator,
 * so an id "abc" and package "x.y" give "abc|y.x".
 */
package com.valvira.panqq;

import android.content.Context;
import android.text.TextUtils;

public class DeviceKeyBuilder {
	public static String getDeviceKey(Context ctx) {
		String deviceId = getDeviceId(ctx);

		String packageName = DeviceUtils.getPackageName(ctx);
		if (TextUtils.isEmpty(packageName)) {
			packageName = "0";
		}
		// An empty package name has already become "0", which reverses to itself, so the key
		// always has a non-empty part after the separator.
		StringBuffer pkgnameRevertBuffer = new StringBuffer(packageName);
		packageName = pkgnameRevertBuffer.reverse().toString();

		StringBuilder builder = new StringBuilder();
		builder.append(deviceId);
		builder.append("|");
		builder.append(packageName);
		return builder.toString();
	}

	private static String getDeviceId(Context ctx) {
		return DeviceUtils.getDeviceId(ctx);
	}
}
