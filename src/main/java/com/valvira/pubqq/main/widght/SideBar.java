package com.valvira.pubqq.main.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 通讯簿右侧的 A-Z 索引条：按住字母时在浮层中显示该字母，并把链表滚到以它开头的第一项
 */
public class SideBar extends View {

	private static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#' };

	private ListView listView;
	private TextView dialogText;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff858c94);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView list) {
		listView = list;
	}

	/**
	 * 显示当前字母的浮层
	 */
	public void setTextView(TextView textView) {
		dialogText = textView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (24 * getResources().getDisplayMetrics().density)
				+ getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int idx = (int) ((event.getY() - getPaddingTop()) / getItemHeight());
			if (idx >= LETTERS.length)
				idx = LETTERS.length - 1;
			else if (idx < 0)
				idx = 0;
			if (dialogText != null) {
				dialogText.setVisibility(View.VISIBLE);
				dialogText.setText(String.valueOf(LETTERS[idx]));
			}
			scrollToLetter(LETTERS[idx]);
		} else {
			if (dialogText != null)
				dialogText.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	/**
	 * 链表的适配器实现 SectionIndexer（段号即首字母），表头占的行要加上
	 */
	private void scrollToLetter(char letter) {
		if (listView == null)
			return;
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (!(adapter instanceof SectionIndexer))
			return;
		int position = ((SectionIndexer) adapter).getPositionForSection(letter);
		if (position == -1)
			return;
		listView.setSelection(position + listView.getHeaderViewsCount());
	}

	private float getItemHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			float y = getPaddingTop() + itemHeight * (i + 0.5f) - (fm.ascent + fm.descent) / 2;
			canvas.drawText(String.valueOf(LETTERS[i]), centerX, y, paint);
		}
	}
}
