/*
 * Picker callback that copies the chosen row index into its dialog's selectedAge, skipping rows
 * with empty text.
 */
package com.valvira.panqq.edit;

import com.valvira.panqq.picker.ScrollerPicker;

class AgeSelectListener implements ScrollerPicker.OnSelectListener {

	@Override
	public void endSelect(int index, String text) {
		if (!text.equals(""))
			dialog.selectedAge=index;
			
	}

	@Override
	public void selecting(int index, String text) {
						
	}

	/**
	 * Must be assigned before the picker calls endSelect.
	 */
	AddFriendDialog1 dialog;
}
