package com.valvira.pubqq.main.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 直播推流预览画面所在的框（ULiveStreaming 按推流参数设置其宽高比）
 */
public class UAspectFrameLayout extends FrameLayout {

	public UAspectFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
