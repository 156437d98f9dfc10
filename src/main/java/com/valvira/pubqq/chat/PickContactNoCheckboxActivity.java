/*
 * A contact-picking screen whose only working behaviour is back, which finishes it. onCreate only
 * calls the base class and sets no layout, and getContactList and onListItemClick have empty
 * bodies.
 */
package com.valvira.pubqq.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valvira.panqq.chat.BaseActivity;

public class PickContactNoCheckboxActivity extends BaseActivity{
	private ListView listView;
	public void back(View view) {
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void getContactList() {

	}
	protected void onListItemClick(int position) {}
}
