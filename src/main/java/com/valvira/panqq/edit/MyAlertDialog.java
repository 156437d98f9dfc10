/*
 * Shows a two-button confirmation dialog with a caller-supplied title and message. Confirm reports
 * the fixed value 1 to the listener if one is set; cancel reports nothing.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyAlertDialog extends AlertDialog implements
		android.content.DialogInterface.OnClickListener {
	private OnSetListener listener;

	public interface OnSetListener {
		public abstract void onSelect(int msgType);
	}

	public MyAlertDialog(final Context context, String aTitle, String aMessage,
			OnSetListener listener) {
		// The flags constructor sets the buttons and a default title and message, which the lines
		// below then replace.
		this(context, 3);

		this.listener = listener;
		this.setTitle(aTitle);
		this.setMessage(aMessage);
	}

	public MyAlertDialog(final Context context, int flags) {
		super(context, 3);
		final Context dialogContext = getContext();

		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);

		setTitle("有人请求加我为好友");

		setIcon(0);
		setMessage("有人请求加我为好友");
	}

	/** 通知用户的选择 */
	private void notifySelect(int msgType){
		// Without a listener, the click has no effect.
		if (listener != null) {
			//通知前台用户的选择
			listener.onSelect(msgType);
		}
	}
	
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_POSITIVE:

			notifySelect(1);
			break;

		case BUTTON_NEGATIVE:

			break;
		}
	}
}
