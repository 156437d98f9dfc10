/*
 * Alert dialog wrapping a GradePicker. Confirming passes the picker's start and end values to an
 * OnGradeSetListener, and cancelling only closes the dialog. The base constructor shows the dialog
 * and then finds the picker, so setRange in the second constructor acts on wheels that already
 * exist.
 */
package com.valvira.panqq.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.valvira.pubqq.R;

public class GradePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	
	public interface OnGradeSetListener {
		void onGradeSelect(int start, int end);
	}

	private GradePicker picker;
	private OnGradeSetListener listener;

	public GradePickerDialog(Context context, int theme) {
		super(context, theme);
		LayoutInflater inflater;
		context = getContext();
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.picker_grade_dialog, null);
		setView(layout);
		show();
		picker = (GradePicker) layout.findViewById(R.id.citypicker);
		listener = null;
	}

	public GradePickerDialog(Context context, int theme, int s, int e,
			OnGradeSetListener listener) {
		this(context, theme);
		this.listener = listener;
		// setRange enables the "any" rows, so either reported value can be 0 when that row is
		// chosen.
		picker.setRange(s, e);
	}

	private void notifySelection() {
		if (listener != null) {
			picker.clearFocus();
			listener.onGradeSelect(picker.getStartValue(),
					picker.getEndValue());
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// BUTTON1 and BUTTON2 are the older names for the positive and negative buttons set in the
		// constructor.
		case DialogInterface.BUTTON1:
			notifySelection();
			break;
		case DialogInterface.BUTTON2:
			break;
		default:
		}
	}
}
