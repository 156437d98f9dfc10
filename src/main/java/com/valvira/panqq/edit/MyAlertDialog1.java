/*
 * Declares a dialog whose confirm click reports the fixed value 1 to its listener when one is set,
 * while cancel does nothing.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class MyAlertDialog1 extends AlertDialog implements
		android.content.DialogInterface.OnClickListener {
	private OnSetListener listener;

	public interface OnSetListener {
		public abstract void onSelect(int msgType);
	}

	protected MyAlertDialog1() {
		super(null);
	}

	/** 通知用户的选择 */
	private void notifySelect(){
		// With no listener set, a confirm click has no effect.
		if (listener != null) {
			//通知前台用户的选择
			listener.onSelect(1);
		}
	}
	
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_POSITIVE:

			notifySelect();

			break;

		case BUTTON_NEGATIVE:

			break;
		}
	}
}
