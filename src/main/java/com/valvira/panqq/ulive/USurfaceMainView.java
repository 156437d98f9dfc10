package com.valvira.panqq.ulive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.valvira.pubqq.R;

/**
 * 直播观看的主视图：包含视频画面 R.id.videoview 和加载进度，双击切换留言列表的显示
 */
public class USurfaceMainView extends FrameLayout {

	private ProgressBar progressView;
	private MainCallback callback;
	// 留言列表是否显示，每次双击切换
	private boolean messageOn = true;
	private GestureDetector gestureDetector;

	public USurfaceMainView(Context context) {
		this(context, null);
	}

	public USurfaceMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				messageOn = !messageOn;
				if (callback != null) {
					callback.onPlayDoubleClick(messageOn);
				}
				return true;
			}
		});
	}

	/**
	 * 在画面中间显示加载进度，画面就绪后隐藏
	 */
	public void initProgressView() {
		if (progressView != null)
			return;

		progressView = new ProgressBar(getContext());
		addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		getSurfaceView().getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				progressView.setVisibility(View.GONE);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	public SurfaceView getSurfaceView() {
		return (SurfaceView) findViewById(R.id.videoview);
	}

	public void registerCallback(MainCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	public interface MainCallback {
		void onPlayButtonClick(boolean start);

		void onPlayDoubleClick(boolean start);

		void onBrightnessButtonClick(boolean enable);
	}
}
