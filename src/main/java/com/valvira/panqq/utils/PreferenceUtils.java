package com.valvira.panqq.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本机保存的设置（附近的人里我的昵称、头像、性别、签名）；没保存过的项取回 null
 */
public class PreferenceUtils {

	private static final String NAME = "panqq";
	private static final String NEARBY_NICKNAME = "nearby_nickname";
	private static final String NEARBY_IMAGE = "nearby_image";
	private static final String NEARBY_SEX = "nearby_sex";
	private static final String NEARBY_SIGNAL = "nearby_signal";

	private static PreferenceUtils instance;

	private final SharedPreferences prefs;

	private PreferenceUtils(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtils(context);
		}
		return instance;
	}

	public String getNearbyNickName() {
		return prefs.getString(NEARBY_NICKNAME, null);
	}

	public void setNearbyNickName(String name) {
		prefs.edit().putString(NEARBY_NICKNAME, name).apply();
	}

	public String getNearbyUserImage() {
		return prefs.getString(NEARBY_IMAGE, null);
	}

	public void setNearbyUserImage(String image) {
		prefs.edit().putString(NEARBY_IMAGE, image).apply();
	}

	public String getNearbyUserSex() {
		return prefs.getString(NEARBY_SEX, null);
	}

	public void setNearbyUserSex(String sex) {
		prefs.edit().putString(NEARBY_SEX, sex).apply();
	}

	public String getNearbySignal() {
		return prefs.getString(NEARBY_SIGNAL, null);
	}

	public void setNearbySignal(String signal) {
		prefs.edit().putString(NEARBY_SIGNAL, signal).apply();
	}
}
