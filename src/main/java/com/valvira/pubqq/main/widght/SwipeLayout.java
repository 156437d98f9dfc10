package com.valvira.pubqq.main.widght;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 可左滑的列表行：最后一个子控件是行面，前面的子控件（如“删除”）靠右垫在行面下，左滑行面时露出
 */
public class SwipeLayout extends FrameLayout {

	private ViewDragHelper dragHelper;
	private boolean swipeEnabled = true;
	private int surfaceLeft = 0; // 行面左边的位置：0 收起，-getDragDistance() 展开
	private int touchSlop;
	private int minFlingVelocity;
	private float downX;
	private float downY;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	/**
	 * 每次绑定行数据时调用：设置能否左滑，并收起该行
	 */
	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
		if (surfaceLeft != 0) {
			dragHelper.abort();
			surfaceLeft = 0;
			requestLayout();
		}
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	/**
	 * 行面最多左滑的距离：下层控件中最宽者的宽度
	 */
	private int getDragDistance() {
		int distance = 0;
		for (int i = 0; i < getChildCount() - 1; i++) {
			distance = Math.max(distance, getChildAt(i).getMeasuredWidth());
		}
		return distance;
	}

	private void close() {
		if (dragHelper.smoothSlideViewTo(getSurfaceView(), 0, 0)) {
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() < 2)
			return;
		// 下层控件与行面同高
		int height = getSurfaceView().getMeasuredHeight();
		for (int i = 0; i < getChildCount() - 1; i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (getChildCount() == 0)
			return;
		int width = right - left;
		for (int i = 0; i < getChildCount() - 1; i++) {
			View child = getChildAt(i);
			child.layout(width - child.getMeasuredWidth(), 0, width, child.getMeasuredHeight());
		}
		View surface = getSurfaceView();
		surfaceLeft = Math.max(-getDragDistance(), Math.min(0, surfaceLeft));
		surface.layout(surfaceLeft, 0, surfaceLeft + width, surface.getMeasuredHeight());
		updateBottomVisibility();
	}

	/**
	 * 收起时下层控件隐藏，免得被行面盖住时还接到点击
	 */
	private void updateBottomVisibility() {
		int visibility = surfaceLeft == 0 ? View.INVISIBLE : View.VISIBLE;
		for (int i = 0; i < getChildCount() - 1; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != visibility)
				child.setVisibility(visibility);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled)
			return super.onInterceptTouchEvent(ev);
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled)
			return super.onTouchEvent(ev);
		dragHelper.processTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE: {
			// 横向滑动时不让链表拦截去做竖向滚动
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			ViewParent parent = getParent();
			if (dx > touchSlop && dx > dy && parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			break;
		}
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
				// 点击：展开时收起，否则当作点击链表的这一行
				if (surfaceLeft != 0)
					close();
				else
					performAdapterViewItemClick();
			}
			break;
		}
		return true;
	}

	private void performAdapterViewItemClick() {
		ViewParent parent = getParent();
		if (!(parent instanceof AdapterView))
			return;
		AdapterView<?> view = (AdapterView<?>) parent;
		int position = view.getPositionForView(this);
		if (position != AdapterView.INVALID_POSITION) {
			view.performItemClick(this, position, view.getItemIdAtPosition(position));
		}
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			postInvalidateOnAnimation();
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return swipeEnabled && child == getSurfaceView() && getDragDistance() > 0;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getDragDistance();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return Math.max(-getDragDistance(), Math.min(0, left));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			surfaceLeft = left;
			updateBottomVisibility();
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int distance = getDragDistance();
			boolean open;
			if (xvel < -minFlingVelocity)
				open = true;
			else if (xvel > minFlingVelocity)
				open = false;
			else
				open = surfaceLeft < -distance / 2;
			dragHelper.settleCapturedViewAt(open ? -distance : 0, 0);
			invalidate();
		}
	}
}
