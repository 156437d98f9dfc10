/*
 * Lets the signed-in user enter administrator mode, or leave it when an admin level is already
 * set. The typed fields are first checked on the device, then matched against a four-entry captcha
 * held in checkNum and redrawn by the CheckView. Only then is logClient.admintoServer called with
 * the global user id. Its callback dismisses the loading dialog, shows the outcome and closes the
 * screen. onCreate wires things up in a fixed order: controls, view, data, then listeners.
 */
package com.valvira.pubqq.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvira.panqq.chat.utils.ExPowerUtils;
import com.valvira.panqq.client.callback.netCallBack;
import com.valvira.panqq.client.logClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.NetUtil;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.utils.CheckGetUtil;
import com.valvira.panqq.widget.CheckView;
import com.valvira.pubqq.R;

public class AdminLogActivity extends BaseActivity implements View.OnClickListener {
	private EditText txt_adminname;
	private TextView txt_userid;
	private EditText txt_password;
	private EditText txt_checkcode;
	private Button btn_login;
	private Button btn_cancel;
	private String adminname = "";
	private String userId,password;
	private CheckView mMyView = null;
    /**
     * Holds the code the captcha view last drew. It is replaced whenever the view is tapped or a
     * typed code has matched, so a matched code cannot be used twice.
     */
    private String[] checkNum = new String[4];
	
	private void getLogin() {
        // 获取用户名、密码等等
		adminname = txt_adminname.getText().toString().trim();
        // The typed account is only checked for being non-empty; the request itself sends
        // GloableParams.m_szUserId.
        userId = txt_userid.getText().toString().trim();
        password = txt_password.getText().toString().trim();
        
        // 验证输入合法性
        if (TextUtils.isEmpty(adminname)) {
            Utils.showShortToast(this, "请填写你的专属管理名！");
            txt_adminname.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            Utils.showShortToast(this, "请填写用户账号！");
            txt_userid.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Utils.showShortToast(this, "请填写管理口令！");
            txt_password.requestFocus();
            return;
        }
        // Lengths are measured after trimming, so a 3-character name such as "abc" is rejected
        // while 4 characters pass, and a password needs at least 5.
        if (adminname.length() < 4) {
            Utils.showShortToast(this, "错误的管理名！");
            txt_adminname.requestFocus();
            return;
		}
        if (password.length() < 5) {
            Utils.showShortToast(this, "错误的管理口令！");
            txt_password.requestFocus();
            return;
		}
		
		// 效验验证码
        if (!CheckGetUtil.checkNum(txt_checkcode.getText().toString(), checkNum)) {
             Utils.showShortToast(this, "验证码不对！");
             txt_checkcode.requestFocus();
             return;
        }
        // The captcha is redrawn before the server and network checks, so if either of them fails
        // the user must type the new code on the next attempt.
        checkNum = mMyView.getValidataAndSetImage(); //重新初始化验证码
		
        // An empty server address means no server session, so there is nothing remote to manage.
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            Utils.showShortToast(this, "你还没有登录服务器!\n本地手机没有什么好管理的");
            txt_adminname.requestFocus();
            return;
        }
        // 验证网络是否可用
        if (!NetUtil.checkNetWork(context)) {
            Utils.showShortToast(this, "网络不通！");
            return;
		}
        
        getLoadingDialog("正在登录...").show();
        getLogin(GloableParams.m_szUserId, adminname, password);
    }
	
	/**
	 * All three callback outcomes post the dialog dismissal and a toast through runOnUiThread,
	 * then call finish. The screen therefore closes whether or not the login succeeded, and the
	 * failure and error toasts show the message passed back.
	 */
	private void getLogin(int UserId, String admin, String pwd) {
        logClient.admintoServer(UserId, admin, pwd, new netCallBack() {
            @Override
            public void onSuccess(int errorCode, String response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        getLoadingDialog("正在登录...").dismiss();
                        Utils.showLongToast(AdminLogActivity.this, "管理登陆成功!");
                    }
                });
                finish();
            }

            @Override
			public void onFailure(int errorCode, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
                        getLoadingDialog("正在登录...").dismiss();
						Utils.showLongToast(AdminLogActivity.this, message);
					}
				});
				finish();
			}
            	
            @Override
			public void onError(int errorCode, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
                        getLoadingDialog("正在登录...").dismiss();
                        Utils.showLongToast(AdminLogActivity.this, message);
					}
				});
				finish();
			}
        });
	}

	@Override
	protected void initControl() {
		btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_cancel = (Button) findViewById(R.id.login_btn_cancel);

		txt_userid = (TextView) findViewById(R.id.login_edit_userid);
		txt_adminname = (EditText) findViewById(R.id.login_edit_admin);
		txt_password = (EditText) findViewById(R.id.login_edit_pwd);
		txt_checkcode = (EditText) findViewById(R.id.tv_user_checkcode);
		
		mMyView = (CheckView) findViewById(R.id.checkView);
        // The first captcha is drawn here, and each tap on the view draws a new one, replacing
        // checkNum every time.
        checkNum = mMyView.getValidataAndSetImage();
        
        mMyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNum = mMyView.getValidataAndSetImage();
            }
        });

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		// A user id of 0 or less leaves the account field empty.
		if(GloableParams.m_szUserId > 0)
			txt_userid.setText(""+GloableParams.m_szUserId);
		
		// 是否登陆过管理
		if (ExPowerUtils.getAdminLevel() > 0) {
			// An existing admin level turns the login button into a logout button; onClick checks
			// the same level to decide which action to run.
			txt_adminname.setText(""+GloableParams.m_AdminName);
			btn_login.setText("退出管理");
			btn_login.requestFocus();
		}
		
	}

	@Override
	protected void setListener() {
		btn_login.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate and before the init methods, so the
		// findViewById calls in initControl can find the views.
		setContentView(R.layout.activity_logadmin);
		super.onCreate(savedInstanceState);

		initControl();
		initView();
		initData();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
		case R.id.login_btn_cancel:
			Utils.finish(this);
			break;
		case R.id.login_btn_login:
			// Already in admin mode: the button acts as logout, clearing the admin state and
			// closing without any network call.
			if (ExPowerUtils.getAdminLevel() > 0) {
				ExPowerUtils.setAdminExit();
				Utils.finish(this);
				break;
			}
			
			getLogin();
			break;
		default:
			break;
		}

	}

}
