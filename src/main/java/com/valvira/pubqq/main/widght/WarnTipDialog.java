package com.valvira.pubqq.main.widght;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 警告提示框：显示一句提示，确定时调用设置的监听器，取消时关闭
 */
public class WarnTipDialog extends AlertDialog {

	public WarnTipDialog(Activity context, String msg) {
		super(context);
		setMessage(msg);
		setButton(BUTTON_NEGATIVE, "取 消", (DialogInterface.OnClickListener) null);
	}

	public void setBtnOkLinstener(DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, "确 定", listener);
	}
}
