/*
 * Wraps a CityPicker in an alert dialog that shows itself as soon as it is constructed and, on the
 * positive button, passes the picker's selected id to an OnCitySetListener.
 */
package com.valvira.panqq.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.valvira.pubqq.R;

public class CityPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {		
	private OnCitySetListener listener;
	private CityPicker cityPicker;
	
	public CityPickerDialog(Context context, int theme) {
		super(context, theme);
		
		Context mcontext = getContext();
		setButton(DialogInterface.BUTTON_POSITIVE, "确 定", this);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);
		LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.picker_city_dialog, null);
		setView(view);
		this.show();
		
		cityPicker = (CityPicker)view.findViewById(R.id.citypicker); 
		
		listener = null;
	}
	
	public CityPickerDialog(Context context, int theme, int id, boolean hasUnLimited, OnCitySetListener listen) {
		// The base constructor has already shown the dialog and found the picker, so selectById
		// can reposition it here.
		this(context, theme);
		listener = listen;
		cityPicker.selectById(id, hasUnLimited);
		return;
	}

	public static interface OnCitySetListener {		
		public void onCitySelect(int id);
	}
	
	private void submit(){
		if( listener != null ){
			cityPicker.clearFocus();
			listener.onCitySelect(cityPicker.getSelectedId());
		}
		return;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button reports nothing; only the positive one reaches submit, which does
		// nothing without a listener.
		if (which == BUTTON_POSITIVE){
			submit();
		}        
	}	

}
