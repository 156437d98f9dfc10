/*
 * Logs the current user out after they re-enter the login password and a captcha. initData shows
 * the server address, user id and user name from GloableParams. getConfirm checks the password and
 * captcha, requires a server address, and then calls setInfoClient.UserRegOut. On success it
 * clears the session state held in GloableParams and BaseApplication, broadcasts the change and
 * closes the screen.
 */
package com.valvira.pubqq.setup;

import android.content.Intent;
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
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.utils.CheckGetUtil;
import com.valvira.panqq.widget.CheckView;
import com.valvira.pubqq.R;

//登录注销页面
public class SetupRegoutActivity extends BaseActivity implements View.OnClickListener{
	private TextView txt_servip;
	private TextView txt_userid;
	private TextView txt_username;
	private EditText txt_password;
	private EditText txt_checkcode;
	
	private Button btn_confirm;
	
	private CheckView mMyView = null;// 验证码对象
	/**
	 * Holds the code drawn on mMyView; a tap on the image replaces it.
	 */
	private String[] checkNum = new String[4];// 验证码
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setup_regoff);
		super.onCreate(savedInstanceState);
		// initData fills views that initControl binds, so the order must stay.
		initControl();
		initData();
		//设置监听
		setListener();
	}

	protected void initData() {
		int userid=GloableParams.m_szUserId;
		txt_userid.setText(""+userid);
		txt_servip.setText(GloableParams.m_szServerIp);
		txt_username.setText(GloableParams.m_szUserName);
	}

	protected void initControl() {
		txt_servip=(TextView)this.findViewById(R.id.tv_user_servip);
		txt_userid=(TextView)this.findViewById(R.id.tv_user_userid);
		txt_username=(TextView)this.findViewById(R.id.tv_user_username);
		txt_password=(EditText)this.findViewById(R.id.tv_user_password);
		txt_checkcode=(EditText)this.findViewById(R.id.tv_user_checkcode);		
		btn_confirm=(Button) this.findViewById(R.id.btn_confirm);
		
        //验证码
		mMyView = (CheckView) findViewById(R.id.checkView);
		checkNum = mMyView.getValidataAndSetImage();// 设置验证码图片

		mMyView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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
		String password=txt_password.getText().toString().trim();
		
		//检查参数是否完整
		if(TextUtils.isEmpty(password)){
			Utils.showShortToast(this, "请填写登录密码！");
			txt_password.requestFocus();
			return;
		}
		//检查密码位数
		if(password.length()<5){
			Utils.showShortToast(this, "登录密码应该5位以上！");
			txt_password.requestFocus();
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
		getLoadingDialog("正在退出登录...  ").show();
		
		//获取用户ID
		int userid=GloableParams.m_szUserId;	
				
		setInfoClient.UserRegOut(userid,password, new getCallBack(){
			@Override
			public void onFailure(int ServerReply, String msg) {
				SetupRegoutActivity.this.getLoadingDialog("正在退出登录...").dismiss();
				// The server's message is added to the toast only when it is non-empty.
				Utils.showShortToast(SetupRegoutActivity.this, "退出登录失败！" + (TextUtils.isEmpty(msg) ? "" : msg));
			}

			@Override
			public void onSuccess(int code, byte[] arg0) {
				SetupRegoutActivity.this.getLoadingDialog("正在退出登录...").dismiss();
				//停止ping服务器
				BaseApplication.getInstance().stopPingThread();
				// 清除登录信息
				GloableParams.m_szServerIp="";
				GloableParams.m_szUserId=10000;
		        //记录退出日志
				BaseApplication.getInstance().logUserLogExit();
				//广播登录状态改变
				Intent intent=new Intent(BaseApplication.getInstance().getNewUserLoginBroadcastAction());
				// Receivers of the login-state action get mode 3 for this logout.
				intent.putExtra("mode", 3);
				BaseApplication.getInstance().sendBroadcast(intent);
				
				// The screen is finished first, and the toast then uses the activity as its
				// context.
				Utils.finish(SetupRegoutActivity.this);
				Utils.showLongToast(SetupRegoutActivity.this, "已经成功退出登录");
			}
		});			
	}
}
