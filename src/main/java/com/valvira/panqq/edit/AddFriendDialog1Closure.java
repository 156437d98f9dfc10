package com.valvira.panqq.edit;

import com.valvira.panqq.picker.ScrollerPicker;

class AddFriendDialog1Closure implements ScrollerPicker.OnSelectListener {

	@Override
	public void onSelected(int index, String text) {
		if (!text.equals(""))
			dialog.selectedAge=index;
			
	}

	@Override
	public void onScrolled(int index, String text) {
						
	}

	AddFriendDialog1 dialog;
}
