/*
 * Alert dialog that hosts a DeptPicker and, on the positive button, passes the picker's selected
 * department id to an OnDeptSetListener. The base constructor shows the dialog before it looks up
 * the picker, so the wheels already exist when the second constructor calls setSelectedDept. The
 * negative button only closes the dialog.
 */
package com.valvira.panqq.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.valvira.pubqq.R;

public class DeptPickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	
	public interface OnDeptSetListener {
		void onDeptSelect(int deptId);
	}

	private DeptPicker picker;
	private OnDeptSetListener listener;

	public DeptPickerDialog(Context context, int theme) {
		super(context, theme);
		LayoutInflater inflater;
		context = getContext();
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.picker_dept_dialog, null);
		setView(layout);
		show();
		picker = (DeptPicker) layout.findViewById(R.id.citypicker);
		listener = null;
	}

	public DeptPickerDialog(Context context, int theme, int selectedDept, boolean includeAny,
			OnDeptSetListener listener) {
		this(context, theme);
		this.listener = listener;
		// Must follow this(...) because the picker's wheels are created during inflation in that
		// constructor.
		picker.setSelectedDept(selectedDept, includeAny);
	}

	private void notifySelection() {
		if (listener != null) {
			picker.clearFocus();
			listener.onDeptSelect(picker.getSelectedId());
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// BUTTON1 and BUTTON2 are the older constant names for the positive and negative buttons
		// registered in the constructor.
		case DialogInterface.BUTTON1:
			notifySelection();
			break;
		case DialogInterface.BUTTON2:
			break;
		default:
		}
	}
}
