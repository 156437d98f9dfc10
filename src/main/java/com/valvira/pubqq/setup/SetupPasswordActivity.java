/*
 * Lets the signed-in user change the login password. initControl binds the views, initData shows
 * the user id from GloableParams, and the confirm button runs getConfirm. getConfirm checks the
 * fields in a fixed order and stops at the first failure, showing a toast and focusing that field.
 * Only when every check passes is the loading dialog shown and the request sent through
 * setInfoClient; the callback dismisses the dialog and reports success or failure on the UI
 * thread.
 */
package com.valvira.pubqq.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.setInfoClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.utils.CheckGetUtil;
import com.valvira.panqq.widget.CheckView;
import com.valvira.pubqq.R;

//修改登录密码
public class SetupPasswordActivity extends BaseActivity implements View.OnClickListener{
	private TextView txt_userid;
	private EditText txt_oldpsw;
	private EditText txt_password;
	private EditText txt_confirmpsw;
	private EditText txt_checkcode;
	
	private Button btn_confirm;
	
	private CheckView mMyView = null;// 验证码对象
	/**
	 * Holds the code currently drawn on mMyView; getConfirm compares the typed code with it.
	 */
	private String[] checkNum = new String[4];// 验证码
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setup_editpsw);
		super.onCreate(savedInstanceState);
		// initControl must come first, because initData and setListener use the views it binds.
		initControl();
		initData();
		//设置监听
		setListener();
	}

	protected void initData() {
		int userid=GloableParams.m_szUserId;
		txt_userid.setText(""+userid);
	}

	protected void initControl() {
		txt_userid=(TextView)this.findViewById(R.id.tv_user_userid);
		txt_oldpsw=(EditText)this.findViewById(R.id.tv_user_oldpsw);
		txt_password=(EditText) this.findViewById(R.id.tv_user_password);
		txt_confirmpsw=(EditText)this.findViewById(R.id.tv_user_confirmpsw);
		txt_checkcode=(EditText)this.findViewById(R.id.tv_user_checkcode);		
		btn_confirm=(Button) this.findViewById(R.id.btn_confirm);
		
        //验证码
		mMyView = (CheckView) findViewById(R.id.checkView);
		checkNum = mMyView.getValidataAndSetImage();// 设置验证码图片

		mMyView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap redraws the code, so only the newest code shown is accepted.
				checkNum = mMyView.getValidataAndSetImage();// 获取验证码图片
			}
		});
	}

	protected void initView() {
		
	
	}

	protected void setListener() {
		btn_confirm.setOnClickListener(this);
	}
	
	//按钮事件
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.img_back) {
					super.onBackPressed();
				} else if (id == R.id.btn_confirm) {
					getConfirm();
				}
			}
		
	private void getConfirm() {
		//获取旧登录密码
		String oldpsw=txt_oldpsw.getText().toString().trim();
        //获取新登录密码
		String newpsw=txt_password.getText().toString().trim();
		//获取确认的新登录密码
		String confirmpsw=txt_confirmpsw.getText().toString().trim(); 	
		
		//检查参数是否完整
		if(TextUtils.isEmpty(oldpsw)){
			Utils.showShortToast(this, "请填写旧登录密码！");
			txt_oldpsw.requestFocus();
			return;
		}
		//检查参数是否完整
		if(TextUtils.isEmpty(newpsw)){
			Utils.showShortToast(this, "请填写新登录密码！");
			txt_password.requestFocus();
			return;
		}
		//检查参数是否完整
		if(TextUtils.isEmpty(confirmpsw)){
			Utils.showShortToast(this, "请再次确认新登录密码！");
			txt_confirmpsw.requestFocus();
			return;
		}
		//检查密码位数
		if(oldpsw.length()<5){
			Utils.showShortToast(this, "旧密码肯定错误！");
			txt_oldpsw.requestFocus();
			return;
		}
		
		//检查密码位数
		if(newpsw.length()<6){
			Utils.showShortToast(this, "用户密码必须6位以上！");
			txt_password.requestFocus();
			return;
		}
				
		// Both values are trimmed, so surrounding spaces alone never cause a mismatch.
		if(!newpsw.equals(confirmpsw)){
			Utils.showShortToast(this, "两次输入的密码不一致！");
			txt_confirmpsw.requestFocus();
			return;
		}	
					
		// 验证码
		if (!CheckGetUtil.checkNum(txt_checkcode.getText().toString(), checkNum)) {
			Utils.showShortToast(this, "验证码不对！");
			txt_checkcode.requestFocus();
			return;
		}
		//检查连接不能为空
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
				Utils.showShortToast(this, "你还没有登录服务器！");
				return;
			}
		getLoadingDialog("正在修改登录密码...  ").show();
		// Both passwords are sent as the trimmed strings.
		setInfoClient.SetLoginPassword(oldpsw, newpsw,new getCallBack(){
			@Override
			public void onFailure(int ServerReply, String msg) {
				SetupPasswordActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						SetupPasswordActivity.this.getLoadingDialog("正在修改登录密码...").dismiss();
						Utils.showLongToast(SetupPasswordActivity.this, "修改登录密码失败！");
				
					}
				});							
			}
			@Override
			public void onSuccess(int ServerReply, byte[] data) {
				SetupPasswordActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						SetupPasswordActivity.this.getLoadingDialog("正在修改登录密码...").dismiss();
						Utils.showLongToast(SetupPasswordActivity.this, "成功修改登录密码！");
					}
				});							
			}			
		});
	}		
}
