/*
 * Lets the user fill an application form by tapping rows that each open a CommonPickerDialog and
 * copy the chosen item into the row's text view. The affair, target and belongs rows pass the
 * picker codes 7, 8 and 9; the target pick also sets chatType, which is handed to the belongs
 * picker, so the belongs list depends on which target was picked earlier. onCreate sets the layout
 * and runs the init hooks so rows are found before setListener attaches the click handler to them.
 */
package com.valvira.pubqq.setup;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.picker.CommonPickerDialog;
import com.valvira.pubqq.R;

/**
 * 申请
 */
public class NewApplyActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ImageView img_back;
	
	private TextView txt_affair;
	private TextView txt_target;
	private TextView txt_belongs;
	private TextView txt_reply;
	
	private RelativeLayout lay_affair;
	private RelativeLayout lay_target;
	private RelativeLayout lay_belongs;
	private RelativeLayout lay_reply;
	
	
	
	
	@Override
	protected void initControl() {
		img_back = (ImageView) findViewById(R.id.img_back);
		
		txt_affair = (TextView) findViewById(R.id.tv_affair);
		txt_target = (TextView) findViewById(R.id.tv_target);
		txt_belongs = (TextView) findViewById(R.id.tv_belongs);
		
		lay_affair = (RelativeLayout) findViewById(R.id.rl_affair);
		lay_target = (RelativeLayout) findViewById(R.id.rl_target);
		lay_belongs = (RelativeLayout) findViewById(R.id.rl_belongs);
		RadioButton rb_a1 = (RadioButton) findViewById(R.id.rb_a1);
		RadioButton rb_a2 = (RadioButton) findViewById(R.id.rb_a2);
		RadioButton rb_a3 = (RadioButton) findViewById(R.id.rb_a3);
		RadioButton rb_a4 = (RadioButton) findViewById(R.id.rb_a4);
		RadioButton rb_a5 = (RadioButton) findViewById(R.id.rb_a5);
		RadioButton rb_a6 = (RadioButton) findViewById(R.id.rb_a6);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		
	}	
	
	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
		
		lay_affair.setOnClickListener(this);
		lay_target.setOnClickListener(this);
		lay_belongs.setOnClickListener(this);
	}

	/**
	 * Stays 0 until a target is picked and then keeps the last mapped value for the lifetime of
	 * the activity.
	 */
	private int chatType=0;
	@Override
	public void onClick(View v) {
		int vId=v.getId();
		AlertDialog dialog;
		if(vId ==R.id.img_back){
			// The back icon behaves like the system back key.
			super.onBackPressed();
		}else if(vId == R.id.rl_affair){
			dialog = new CommonPickerDialog(this, 7, new CommonPickerDialog.OnSetListener() {
				@Override
				public void onSelect(int position, String item) {
					txt_affair.setText(item);
				}
			});
			dialog.show();
		}else if(vId == R.id.rl_target){
			dialog = new CommonPickerDialog(this, 8, new CommonPickerDialog.OnSetListener() {
				@Override
				public void onSelect(int position, String item) {
					// map the picked target to the chat type used for the belongs list
					switch(position){
					case 0:
						chatType=5;
						break;
					case 1:
						chatType=6;
						break;
					case 2:	
						chatType=8;
						break;
					case 3:	
						chatType=7;
						break;
					case 4:	
						chatType=10;
						break;
					case 5:	
						chatType=9;
						break;
					}
					// The label is updated even for a position outside 0 to 5, which leaves
					// chatType at its previous value; position 3, for example, sets 7.
					txt_target.setText(item);
				}
			});
			dialog.show();
		}else if(vId == R.id.rl_belongs){
			// chatType is read when the row is clicked, so a target picked later does not change a
			// belongs picker that is already open.
			dialog = new CommonPickerDialog(this, 9,chatType, new CommonPickerDialog.OnSetListener() {
				@Override
				public void onSelect(int position, String item) {
					txt_belongs.setText(item);
				}
			});
			dialog.show();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setup_newapply);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}	
}
