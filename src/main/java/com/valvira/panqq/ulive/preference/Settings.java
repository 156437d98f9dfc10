package com.valvira.panqq.ulive.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 直播推流的本机设置（存于 SharedPreferences），没保存过的项取默认值
 */
public class Settings {

	private static final String NAME = "ulive_settings";
	private static final String VIDEO_CAPTURE_ORIENTATION = "video_capture_orientation";

	private final SharedPreferences prefs;

	public Settings(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 采集方向：0 横屏，1 竖屏（默认）
	 */
	public int getVideoCaptureOrientation() {
		return prefs.getInt(VIDEO_CAPTURE_ORIENTATION, 1);
	}
}
