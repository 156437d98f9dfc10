/*
 * Wraps an AgePicker from picker_age_dialog in an alert with confirm and cancel buttons and shows
 * it at once. On confirm it passes the picker's lower and upper bounds to the listener.
 */
package com.valvira.panqq.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.valvira.pubqq.R;

public class AgePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener
{

	private OnAgeSetListener listener;

	private AgePicker agePicker;

	public interface OnAgeSetListener
	{
		void onAgeSelect(int min, int max);
	}

	public AgePickerDialog(Context context, int theme)
	{
		super(context, theme);
		Context themeContext = getContext();
 		setButton(DialogInterface.BUTTON_POSITIVE, "确 定", this);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);
		LayoutInflater inflater = (LayoutInflater)themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.picker_age_dialog, null);
		setView(view);
		this.show();
		agePicker = (AgePicker)view.findViewById(R.id.citypicker);
		listener = null;
	}

	public AgePickerDialog(Context context, int theme, int min, int max, OnAgeSetListener listener)
	{
		this(context, theme);
		this.listener = listener;
		// Applies the range once the picker is inflated; invalid values keep the defaults 18 and
		// 24.
		agePicker.setAgeRange(min, max);
	}

	private void confirmSelection()
	{
		if (this.listener != null)
		{
			agePicker.clearFocus();
			// Subtracting one turns the first wheel's code back into the shown age: the row "25"
			// holds 26 and reports 25, while 不限 reports -1.
			listener.onAgeSelect(agePicker.getMinAge() - 1, agePicker.getMaxAge());
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button reports; cancel just lets the alert dismiss.
		if(which == DialogInterface.BUTTON_POSITIVE) confirmSelection();
	}
}
