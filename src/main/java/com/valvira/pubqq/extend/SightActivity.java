/*
 * Shows the activity_sight layout. Its init hooks and click handler have empty bodies, so onCreate
 * only sets the content view and calls them in order without registering any listener.
 */
package com.valvira.pubqq.extend;

import android.os.Bundle;
import android.view.View;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.pubqq.R;

public class SightActivity extends BaseActivity implements View.OnClickListener
{
	
	protected void initControl()
	{

	}

	private void getRegister(){
		
		
	}
	
	protected void initData()
	{
	}

	protected void initView()
	{
		
	}

	protected void setListener()
	{
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		int id =v.getId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sight);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}
}
