package com.valvira.panqq.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.pubqq.R;

/**
 * 聊天页面的标题栏：左侧图标、居中标题、右侧图标
 */
public class EMTitleBar extends RelativeLayout {

	protected RelativeLayout leftLayout;
	protected ImageView leftImage;
	protected RelativeLayout rightLayout;
	protected ImageView rightImage;
	protected TextView titleView;

	public EMTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.em_widget_title_bar, this);
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
		leftImage = (ImageView) findViewById(R.id.left_image);
		rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
		rightImage = (ImageView) findViewById(R.id.right_image);
		titleView = (TextView) findViewById(R.id.title);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setLeftImageResource(int resId) {
		leftImage.setImageResource(resId);
	}

	public void setRightImageResource(int resId) {
		rightImage.setImageResource(resId);
	}

	public void setLeftLayoutClickListener(OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
	}

	public void setRightLayoutClickListener(OnClickListener listener) {
		rightLayout.setOnClickListener(listener);
	}
}
