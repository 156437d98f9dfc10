/*
 * Confirms logging out of the server. The user must enter a password of at least five characters
 * and match the captcha from the CheckView before a logout request for GloableParams.m_szUserId is
 * sent. initControl draws the first captcha and keeps its values in checkNum, and redraws them on
 * each tap of the view. On success the global login state is cleared, the application goes offline
 * and a mode 2 new-user-login broadcast is sent before the activity closes.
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

public class SetupLogoffActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView txt_servip;
	private TextView txt_userid;
	private TextView txt_username;
	private EditText txt_password;
	private EditText txt_checkcode;
	private Button btn_confirm;
	private CheckView mMyView = null;

	/**
	 * Holds the values of the captcha currently drawn; replaced whenever the CheckView is tapped.
	 */
	private String[] checkNum = new String[4];

	@Override
	public void onCreate(Bundle savedinstancestate) {
		setContentView(R.layout.setup_logoff);
		super.onCreate(savedinstancestate);
		// 绑定版本控件，初始化自定义控件，初始化内部数据，设置监听事件
		initControl();
		initData();
		setListener();
	}

	/*******************************************************************************************/

	private void getConfirm() {

		String strPassword = txt_password.getText().toString().trim();
		// The checks run in order and stop at the first failure, focusing the field at fault:
		// empty password, then fewer than five characters ("abcd" fails, "abcde" passes), then a
		// captcha mismatch.
		if (TextUtils.isEmpty(strPassword)) {
			Utils.showShortToast(SetupLogoffActivity.this, "请填写登录密码！");
			txt_password.requestFocus();
			return;
		} else if (strPassword.length() < 5) {
			Utils.showShortToast(SetupLogoffActivity.this, "登录密码应该5位以上！");
			txt_password.requestFocus();
			return;
		} else if (CheckGetUtil.checkNum(txt_checkcode.getText().toString(),
				checkNum) == false) {
			Utils.showShortToast(SetupLogoffActivity.this, "验证码不对！");
			txt_checkcode.requestFocus();
			return;
		}

		// The server check comes after the input checks, so a user without a server address still
		// sees input errors first.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showShortToast(SetupLogoffActivity.this, "你还没有登录服务器！");
			return;
		}

		getLoadingDialog("正在退出登录...  ").show();
		setInfoClient.UserLoginOut(GloableParams.m_szUserId,
				new getCallBack() {
					@Override
					public void onSuccess(int backId, byte[] backData) {
						// After the dialog closes, the ping thread is stopped and the server
						// address cleared before the application goes offline; SetupExtendActivity
						// treats an empty address as not logged in and skips its network calls.
						getLoadingDialog("正在退出登录...").dismiss();
						// 停止心跳包
						BaseApplication.getInstance().stopPingThread();
						// 取消服务器连接并退出系统
						GloableParams.m_szServerIp = "";
						GloableParams.m_szUserId = 10000;
						BaseApplication.getInstance().userLogOffline(0);

						// 发送切换用户消息
						String strBroadcastAction = BaseApplication
								.getInstance().getNewUserLoginBroadcastAction();

						// Receivers of the application's new-user-login action get 2 in the "mode"
						// extra.
						Intent intent = new Intent(strBroadcastAction);
						intent.putExtra("mode", 2);
						BaseApplication.getInstance().sendBroadcast(intent);

						Utils.showLongToast(SetupLogoffActivity.this,
								"已经成功退出登录");
						Utils.finish(SetupLogoffActivity.this);
					}

					@Override
					public void onFailure(int backId, final String reason) {
						getLoadingDialog("正在退出登录...").dismiss();
						Utils.showLongToast(SetupLogoffActivity.this, reason);
					}
				});
	}

	protected void initControl() {
		txt_servip = (TextView) findViewById(R.id.tv_user_servip);
		txt_userid = (TextView) findViewById(R.id.tv_user_userid);
		txt_username = (TextView) findViewById(R.id.tv_user_username);
		txt_password = (EditText) findViewById(R.id.tv_user_password);
		txt_checkcode = (EditText) findViewById(R.id.tv_user_checkcode);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		mMyView = (CheckView) findViewById(R.id.checkView);
		// The first captcha is drawn while the views are bound, so checkNum holds values before
		// any confirm click.
		checkNum = mMyView.getValidataAndSetImage();
		mMyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkNum = mMyView.getValidataAndSetImage();
			}
		});
	}

	protected void initData() {
		int m_szUserId = GloableParams.m_szUserId;
		// Concatenating with an empty string turns the int id into text for the view.
		txt_userid.setText("" + m_szUserId);
		txt_servip.setText(GloableParams.m_szServerIp);
		txt_username.setText(GloableParams.m_szUserName);
	}

	protected void initView() {
	}

	protected void setListener() {
		btn_confirm.setOnClickListener(this);
	}

	/**
	 * 对按钮的一些合理化归类处理
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 返回当前页面
		if (id == R.id.img_back) {
			super.onBackPressed();
		}
		// 确定退出登录
		else if (id == R.id.btn_confirm) {
			getConfirm();
		}
	}

}
