/*
 * Wraps an AddressPicker from picker_address_dialog in an alert with confirm and cancel buttons
 * and shows it at once. On confirm it passes the picker's selectedId to the listener. The longer
 * constructors look the picker up through the base one and then preselect an address.
 */
package com.valvira.panqq.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.valvira.pubqq.R;

public class AddressPickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener
{

	private OnAddressSetListener listener;

	private AddressPicker addressPicker;

	public interface OnAddressSetListener
	{
		void onAddressSelect(int id);
	}

	public AddressPickerDialog(Context context, int theme)
	{
		super(context, theme);
		Context themeContext = getContext();
 		setButton(DialogInterface.BUTTON_POSITIVE, "确 定", this);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);
		LayoutInflater inflater = (LayoutInflater)themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.picker_address_dialog, null);
		setView(view);
		this.show();
		addressPicker = (AddressPicker)view.findViewById(R.id.citypicker);
		listener = null;
		this.show();
	}
	public AddressPickerDialog(Context context, int theme, OnAddressSetListener listener){
		this(context, theme);
		this.listener = listener;
		// Preselects id 20 with no 不限 rows.
		addressPicker.selectById(20, false);
	}
	public AddressPickerDialog(Context context, int theme, int id, boolean unlimited, OnAddressSetListener listener)
	{
		this(context, theme);
		this.listener = listener;
		addressPicker.selectById(id, unlimited);
	}

	private void confirmSelection()
	{
		// Without a listener, confirming only closes the dialog.
		if (this.listener != null)
		{
			addressPicker.clearFocus();
			listener.onAddressSelect(addressPicker.getSelectedId());
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button reports a choice; cancel just lets the alert dismiss.
		if(which == DialogInterface.BUTTON_POSITIVE) confirmSelection();
	}
}
