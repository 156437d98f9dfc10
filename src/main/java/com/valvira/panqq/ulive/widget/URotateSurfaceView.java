package com.valvira.panqq.ulive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 直播观看的视频画面（USurfaceMainView 里的 R.id.videoview）
 */
public class URotateSurfaceView extends SurfaceView {

	public URotateSurfaceView(Context context) {
		super(context);
	}

	public URotateSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
