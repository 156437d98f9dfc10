package com.valvira.panqq.utils;

import android.content.Context;

/**
 * 像素和 dp 的换算
 */
public class DensityUtils {

	public static int pxToDip(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}
}
