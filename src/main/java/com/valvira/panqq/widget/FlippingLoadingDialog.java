package com.valvira.panqq.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转动的进度圈加一行提示文字
 */
public class FlippingLoadingDialog extends Dialog {

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		ProgressBar progress = new ProgressBar(context);
		layout.addView(progress);

		TextView message = new TextView(context);
		message.setText(text);
		message.setPadding(pad, 0, 0, 0);
		layout.addView(message);

		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
