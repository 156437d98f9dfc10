/*
 * Runs a contact-details screen whose clicks are dispatched by view id: the back icon finishes it,
 * the send button starts a one-minute countdown, the register button calls getRegister, and the
 * image and address rows open pickers. onCreate sets the layout and then calls the init hooks in a
 * fixed order, so views are looked up before listeners are attached. Two TextWatcher classes
 * restyle and enable the send and register buttons from the field contents, and MyCount keeps the
 * send button locked while it counts down.
 */
package com.valvira.pubqq.setup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.picker.AddressPickerDialog;
import com.valvira.panqq.picker.HeadPickerDialog;
import com.valvira.pubqq.R;

public class ContactWayActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btn_send;
	private ImageView img_back;
	private TextView txt_title;
	private Button btn_register;
	
	private EditText et_usertel;
	private EditText et_password;
	private EditText et_code;
	
	/**
	 * Created on the first send click and reused by later clicks, so the activity holds at most
	 * one MyCount.
	 */
	private MyCount mc;
	
	RadioGroup rag_sex;
	RadioButton rab_sex_female;
	RadioButton rab_sex_male;
	
	@Override
	protected void initControl() {
		// Only the back icon is looked up here, and setListener needs it to be set before it runs.
		img_back = (ImageView) findViewById(R.id.img_back);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
	}
	
	private void initUserList() {
	}
	
	/**
	 * Watches the phone field: the send button is enabled only when the text is exactly 11
	 * characters long and passes Utils.isMobileNO.
	 */
	class TelTextChange implements TextWatcher {
		
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String mobile = et_usertel.getText().toString();
			int background;
			int textColor;
			if(mobile.length()==11){
				// For 11 characters that fail the check, focus returns to the phone field, a toast
				// is shown and the method returns early, so both buttons keep their earlier look
				// and state.
				if(!Utils.isMobileNO(mobile)){
					et_usertel.requestFocus();
					Utils.showLongToast(context,"\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01");
					return;
				}
				background = R.drawable.btn_bg_green;
				btn_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_green));
				textColor = Color.WHITE;
				btn_send.setTextColor(Color.WHITE);
				btn_send.setEnabled(true);
			}else{
				background = R.drawable.btn_enable_green;
				btn_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_enable_green));
				textColor = 0xffd0efc6;
				btn_send.setTextColor(0xffd0efc6);
				btn_send.setEnabled(false);
			}
			// the register button follows the look of the send button
			btn_register.setBackgroundDrawable(getResources().getDrawable(background));
			btn_register.setTextColor(textColor);
			// The register button is enabled in both branches; only its colours follow the send
			// button.
			btn_register.setEnabled(true);
		}
	}

	/**
	 * Enables the register button only when the code, phone and password fields are all non-empty;
	 * any empty field greys and disables it.
	 */
	class TextChange implements TextWatcher {		
		
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			boolean btnCode = (et_code.getText().length()>0);
			boolean btnTel = (et_usertel.getText().length()>0);
			boolean btnPassword = (et_password.getText().length()>0);
			
			if((btnCode & btnTel & btnPassword)){
				btn_register.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_green));
				btn_register.setTextColor(Color.WHITE);
				btn_register.setEnabled(true);
			}else{
				btn_register.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_enable_green));
				btn_register.setTextColor(0xffd0efc6);
				btn_register.setEnabled(false);
			}
		}
	}
	
	private class MyCount extends CountDownTimer{
		public MyCount(long millisInFuture,long countDownInterval){
			super(millisInFuture,countDownInterval);
		}
		
		@Override
		public void onFinish(){
			btn_send.setEnabled(true);
			btn_send.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
		}
		
		@Override
		public void onTick(long millisUntilFinished){
			btn_send.setEnabled(false);
			// Integer division truncates the remaining time, so 59400 ms is shown as 59; each tick
			// also keeps the button disabled.
			btn_send.setText("("+millisUntilFinished/1000+")\u79d2");
		}
	}
	
	private void getRegister(){
	}
	
	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
	}
	
	// 修改头像
	public void change_image() {
		Intent intent = new Intent(this, HeadPickerDialog.class);
		// HeadPickerDialog is started as an activity, with the new-task flag, through the context
		// field.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);		
	}
	
	public void change_address() {
		new AddressPickerDialog(this,3).show();
	}	
	
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.img_back) {
			Utils.finish(this);
		} else if (vId == R.id.btn_send) {
			if(mc ==null){
				// 60000 ms with 1000 ms ticks gives a 60-second countdown updated once per second.
				mc=new MyCount(60000,1000);
			}
			mc.start();
		} else if (vId == R.id.btn_register) {
			getRegister();
		} else if (vId == R.id.rl_user_image) {
			change_image();
		} else if (vId == R.id.rl_user_address || vId == R.id.tv_user_address) {
			change_address();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; initControl must come before setListener, which
		// attaches the click handler to the view it finds.
		setContentView(R.layout.activity_contactway);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}
}
