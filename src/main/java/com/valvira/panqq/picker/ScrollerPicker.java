package com.valvira.panqq.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 滚轮选择器：竖直滚动一列文字，停下时居中的一项即选中项
 */
public class ScrollerPicker extends View {

	/**
	 * 选择监听器
	 */
	public interface OnSelectListener {
		/**
		 * 滚动停止，id 为选中项的序号，text 为选中项的文字
		 */
		public void endSelect(int id, String text);

		/**
		 * 滚动中居中的一项改变了
		 */
		public void selecting(int id, String text);
	}

	private static final int ITEM_NUMBER = 5; // 同时显示的行数
	private static final int SNAP_DURATION = 200;

	private ArrayList<String> dataList = new ArrayList<String>();
	private int selected = 0; // 居中项的序号
	private int offset = 0; // 滚动距离，第 i 项居中时为 i * unitHeight
	private boolean scrolling = false; // 惯性滚动或归位中

	private int unitHeight;
	private float normalFont;
	private float selectedFont;
	private int normalColor = 0xff888888;
	private int selectedColor = 0xff000000;
	private int lineColor = 0xffcccccc;
	private Paint textPaint;
	private Paint linePaint;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float downY;
	private float lastY;
	private boolean moved;

	private OnSelectListener onSelectListener;

	public ScrollerPicker(Context context) {
		super(context);
		init(context);
	}

	public ScrollerPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		unitHeight = (int) (40 * dm.density + 0.5f);
		normalFont = 15 * dm.scaledDensity;
		selectedFont = 19 * dm.scaledDensity;

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(dm.density);

		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	/**
	 * 设置数据，选中第一项
	 */
	public void setData(ArrayList<String> data) {
		dataList = new ArrayList<String>(data);
		scroller.forceFinished(true);
		scrolling = false;
		selected = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 直接选中第 index 项（不通知监听器）
	 */
	public void setDefault(int index) {
		if (index < 0 || index > dataList.size() - 1)
			return;
		scroller.forceFinished(true);
		scrolling = false;
		selected = index;
		offset = index * unitHeight;
		invalidate();
	}

	public String getSelectedText() {
		if (selected < 0 || selected >= dataList.size())
			return "";
		return dataList.get(selected);
	}

	public int getListSize() {
		return dataList.size();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		onSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(selectedFont);
		float maxWidth = 0;
		for (String text : dataList) {
			maxWidth = Math.max(maxWidth, textPaint.measureText(text));
		}
		int width = (int) maxWidth + unitHeight + getPaddingLeft() + getPaddingRight();
		int height = unitHeight * ITEM_NUMBER + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;

		// 选中框的上下两条线
		canvas.drawLine(0, centerY - unitHeight / 2f, getWidth(), centerY - unitHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + unitHeight / 2f, getWidth(), centerY + unitHeight / 2f, linePaint);

		float range = centerY + unitHeight / 2f;
		for (int i = 0; i < dataList.size(); i++) {
			float dy = i * unitHeight - offset; // 第 i 项中心到控件中心的距离
			if (Math.abs(dy) > range)
				continue;
			// 越靠近中心字越大、越深
			float ratio = 1 - Math.min(1f, Math.abs(dy) / unitHeight);
			textPaint.setTextSize(normalFont + (selectedFont - normalFont) * ratio);
			textPaint.setColor(ratio > 0.5f ? selectedColor : normalColor);
			textPaint.setAlpha((int) (255 * (1 - 0.7f * Math.abs(dy) / range)));
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			float baseline = centerY + dy - (fm.ascent + fm.descent) / 2;
			canvas.drawText(dataList.get(i), centerX, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dataList.isEmpty())
			return true;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			scrolling = false;
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			downY = lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = event.getY();
			if (!moved && Math.abs(y - downY) > touchSlop)
				moved = true;
			if (moved)
				moveTo(offset + (int) (lastY - y));
			lastY = y;
			break;
		}
		case MotionEvent.ACTION_UP:
			if (moved) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					scrolling = true;
					scroller.fling(0, offset, 0, -velocity, 0, 0, 0, getMaxOffset());
					invalidate();
				} else {
					scrollToIndex(Math.round((float) offset / unitHeight));
				}
			} else {
				// 点击：滚到被点的那一项
				float dy = event.getY() - getHeight() / 2f;
				scrollToIndex(Math.round((offset + dy) / unitHeight));
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollToIndex(Math.round((float) offset / unitHeight));
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			moveTo(scroller.getCurrY());
			invalidate();
			return;
		}
		if (scrolling) {
			if (offset != selected * unitHeight) {
				scrollToIndex(selected); // 惯性停下后归位到最近的一项
			} else {
				scrolling = false;
				if (onSelectListener != null)
					onSelectListener.endSelect(selected, getSelectedText());
			}
		}
	}

	private int getMaxOffset() {
		return Math.max(0, (dataList.size() - 1) * unitHeight);
	}

	private void moveTo(int newOffset) {
		offset = Math.max(0, Math.min(getMaxOffset(), newOffset));
		int index = Math.round((float) offset / unitHeight);
		if (index != selected) {
			selected = index;
			if (onSelectListener != null)
				onSelectListener.selecting(selected, getSelectedText());
		}
		invalidate();
	}

	private void scrollToIndex(int index) {
		index = Math.max(0, Math.min(dataList.size() - 1, index));
		scrolling = true;
		scroller.startScroll(0, offset, 0, index * unitHeight - offset, SNAP_DURATION);
		invalidate();
	}
}
