/*
 * Arranges a radio group's children in a two-column grid. onMeasure sizes each child to its
 * natural size and sets the group's height to the number of rows times the child height less 8.
 * onLayout then places each child by its index using the same row step, so both passes must keep
 * the same height rule or rows would be clipped or leave gaps.
 */
package com.valvira.panqq.main.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 网格状单选按钮实现类
 * 该类使按钮以网格的形式展现
 * 按钮为二宫格形式
 */

public class GridRadioGroup extends RadioGroup {

    /*
    *构造方法以及方法重写
    */
    public GridRadioGroup(Context context) {
        this(context, null);
    }

    public GridRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();

        int lineWidth = r - l;
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight() - 8;

                // The column comes from index parity: even children sit 2px from the left and odd
                // ones start 24px past the middle. GONE children still use up their index, leaving
                // a blank slot.
                int childLeft = i % 2 == 0 ? 2 : lineWidth / 2 + 24;
                // The row is i/2, so child 5 with measured height 60 lands at top 52 * 2 = 104.
                int childTop = childHeight * (i / 2);

                childView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // This zero height is the result when there are no children.
        this.setMeasuredDimension(parentWidth, 0);

        for (int i = 0; i < count; i++) {
            View childView = this.getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                // A spec of 0 is UNSPECIFIED with size 0, which lets each child report its natural
                // size.
                childView.measure(0, 0);
                int childHeight = childView.getMeasuredHeight();
                int childWidth = childView.getMeasuredWidth();
            }

            int splitNum = 2;
            // Rounds count/2 up, so 5 children of height 60 give 3 rows * 52 = 156. Each pass
            // overwrites the height, so the last child's height decides it.
            int y = (count + (splitNum - 1)) / splitNum * (childView.getMeasuredHeight() - 8);

            this.setMeasuredDimension(parentWidth, y);
            Log.d("message", "y = " + y);
        }
    }
}
