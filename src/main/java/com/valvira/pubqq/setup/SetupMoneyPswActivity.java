/*
 * Lets the signed-in user change the payment password. onCreate binds the views, fills in the user
 * id and a default old payment password, and hooks up the confirm button. getConfirm then checks
 * the form in a fixed order and stops at the first failed check, showing a toast and focusing that
 * field. Only when every check passes does it show a loading dialog and send the request through
 * setInfoClient; the callback closes the dialog and reports the result on the UI thread.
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

//修改资金密码页面
public class SetupMoneyPswActivity extends BaseActivity implements View.OnClickListener{
	private TextView txt_userid;
	private EditText txt_password;
	private EditText txt_oldpsw;
	private EditText txt_newpsw;
	private EditText txt_confirmpsw;
	private EditText txt_checkcode;
	
	private Button btn_confirm;
	
	private CheckView mMyView = null;// 验证码对象
	/**
	 * Holds the code drawn on mMyView. It is replaced each time the image is redrawn, and
	 * getConfirm compares the typed code with whatever it holds at that moment.
	 */
	private String[] checkNum = new String[4];// 验证码
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setup_moneypsw);
		super.onCreate(savedInstanceState);
		// initControl must run before initData and setListener, because both write to views that
		// initControl looks up.
		initControl();
		initData();
		//设置监听
		setListener();
	}

	protected void initData() {
		int userid=GloableParams.m_szUserId;
		txt_userid.setText(""+userid);
        // The old payment password starts as "0". It is parsed as an int later, so clearing this
        // field ends the request at the not-a-number toast.
        txt_oldpsw.setText("0");
	}

	protected void initControl() {
		txt_userid=(TextView)this.findViewById(R.id.tv_user_userid);
		txt_password=(EditText)this.findViewById(R.id.tv_user_password);
		txt_oldpsw=(EditText) this.findViewById(R.id.tv_user_oldpsw);		
		txt_newpsw=(EditText) this.findViewById(R.id.tv_user_newpsw);
		txt_confirmpsw=(EditText)this.findViewById(R.id.tv_user_confirmpsw);
		txt_checkcode=(EditText)this.findViewById(R.id.tv_user_checkcode);
	
		btn_confirm=(Button) this.findViewById(R.id.btn_confirm);
        //验证码
		mMyView = (CheckView) findViewById(R.id.checkView);
		checkNum = mMyView.getValidataAndSetImage();// 设置验证码图片

		mMyView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the image draws a new code and swaps checkNum, so the earlier code no
				// longer matches.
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
		//获取登录密码
		String loginPsw=txt_password.getText().toString().trim();
        //获取旧支付密码
		String oldPsw=txt_oldpsw.getText().toString().trim();
		//获取新支付密码
		String newpsw=txt_newpsw.getText().toString().trim(); 	
		String conpsw=txt_confirmpsw.getText().toString().trim();
		
		//检查参数是否完整
		if(TextUtils.isEmpty(loginPsw)){
			Utils.showShortToast(this, "请填写登录密码！");
			txt_password.requestFocus();
			return;
		}
		//检查密码位数
		if(loginPsw.length()<5){
			Utils.showShortToast(this, "登录密码应该5位以上！");
			txt_password.requestFocus();
			return;
		}
		//检查参数是否完整
		if(TextUtils.isEmpty(newpsw)){
			Utils.showShortToast(this, "请填写新支付密码！");
			txt_newpsw.requestFocus();
			return;
		}
		
		//检查密码位数
		if(newpsw.length()<4){
			Utils.showShortToast(this, "支付密码必须4位以上！");
			txt_newpsw.requestFocus();
			return;
		}
		      
		// The old password must parse as an int: "0" gives 0, while "" or "12a" stops here.
		int oldp;
		try {
			oldp=Integer.parseInt(oldPsw);//提取int
		} catch (NumberFormatException e) {
			Utils.showShortToast(this, "旧支付密码不是有效数字！");
			txt_oldpsw.requestFocus();
			return;
		}
		// Non-numeric text becomes -1, so the range check below rejects it along with out-of-range
		// values. For example, "123456" passes, "1234567" is above 999999 and fails, and "0123"
		// passes as 123, so leading zeros are not kept in the value sent.
		int newp;
		try {
			newp=Integer.parseInt(newpsw);//提取pass
		} catch (NumberFormatException e) {
			//非数字按无效处理
			newp=-1;
		}
		//必须是数字
		if(newp<0||newp>999999){
			Utils.showShortToast(this, "支付密码不是有效数字！");
			txt_newpsw.requestFocus();
			return;				
		}
		//检查参数是否完整
		if(TextUtils.isEmpty(conpsw)){
			Utils.showShortToast(this, "请再次确认新登录密码！");
			txt_confirmpsw.requestFocus();
			return;
		}
		
		if(!newpsw.equals(conpsw)){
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
		getLoadingDialog("正在修改支付密码...  ").show();
		// The parsed old and new values go as ints, with the login password as text. Both
		// callbacks post to the UI thread, so the dialog and toasts are handled on the main thread
		// whichever thread delivers the reply.
		setInfoClient.SetMoneyPassword(oldp,newp,loginPsw,new getCallBack(){
			@Override
			public void onFailure(int ServerReply, String msg) {
				SetupMoneyPswActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						SetupMoneyPswActivity.this.getLoadingDialog("正在修改支付密码...").dismiss();
						Utils.showLongToast(SetupMoneyPswActivity.this, "修改支付密码失败！");
				
					}
				});							
			}
			@Override
			public void onSuccess(int ServerReply, byte[] data) {
				SetupMoneyPswActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						SetupMoneyPswActivity.this.getLoadingDialog("正在修改支付密码...").dismiss();
						Utils.showLongToast(SetupMoneyPswActivity.this, "成功修改支付密码！");
					}
				});							
			}			
		});
	}		
}
