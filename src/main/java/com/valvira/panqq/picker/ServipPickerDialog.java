/*
 * AlertDialog that hosts the ServPicker from picker_serv_dialog. Its OK and Cancel buttons both
 * route to the dialog's own onClick. OK passes the picker's current server ip and name to
 * OnServSetListener, and the dialog shows itself from its constructor.
 */
package com.valvira.panqq.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.valvira.pubqq.R;

public class ServipPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private ServPicker picker;
	private OnServSetListener listener;

	public ServipPickerDialog(Context context, int theme) {
		super(context, theme);
		// The parameter is replaced with the dialog's own context, so the layout is inflated with
		// the dialog's theme.
		context = getContext();
		setButton(AlertDialog.BUTTON_POSITIVE, "确 定", this);
		setButton(AlertDialog.BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.picker_serv_dialog, null);
		setView(view);
		picker = (ServPicker) view.findViewById(R.id.servpicker);

		this.listener = null;
		// The dialog is shown before the four-argument constructor sets listener. This works
		// because listener is read only when a button is clicked.
		this.show();
	}

	public ServipPickerDialog(Context context, int theme, int servid,
			OnServSetListener callBack) {
		this(context, theme);
		listener = callBack;
		// The value 5 passes selectDefault's 0..10000 check, so both scrollers move to the last
		// server entry.
		picker.selectDefault(5);
	}


	
	/**
	 * 	将当前所选择的服务器IP和名称通知给监听器
	 */

	private void confirm() {
		if (listener != null){
			picker.clearFocus();
			listener.onSelect(picker.getServIp(),picker.getServName());	//设置给监听器一个新值
		}
	}

	
	
	/**
	 * 	当点击了确定按钮时，将当前所选择的值通知给监听器
	 */

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_POSITIVE:
			confirm();
			break;
		// There is nothing to do here, because AlertDialog dismisses itself after any of its
		// buttons is clicked.
		case BUTTON_NEGATIVE:
			break;
		}
	}

	public interface OnServSetListener {
		public void onSelect(String serip, String sername);
	}

}
