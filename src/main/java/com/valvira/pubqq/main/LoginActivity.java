/*
 * Runs the login screen: the user fills in a server IP, user ID, password and the drawn check
 * code, and getLogin validates them before logClient.logtoServer is called. The server-IP box is
 * reformatted on each edit by IpTextChange through checkIp, and two picker dialogs can fill the IP
 * and user boxes. The static bak* fields keep the last successful login for later instances, and
 * LoginUtil stores the last server and user for LoadUser to read back. onCreate must run
 * initControl before initData and setListener, because both use the views it looks up.
 */
package com.valvira.pubqq.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.valvira.panqq.client.callback.netCallBack;
import com.valvira.panqq.client.logClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.NetUtil;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.picker.ServipPickerDialog;
import com.valvira.panqq.picker.UseridPickerDialog;
import com.valvira.panqq.utils.CheckGetUtil;
import com.valvira.panqq.utils.LoginUtil;
import com.valvira.panqq.widget.CheckView;
import com.valvira.pubqq.R;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Server IP read from the box when the user picker is opened.
	 */
	public static String selServerip = "";
	/**
	 * Set only in onSuccess; being static they outlive this activity, and initData copies them
	 * back into the boxes.
	 */
	public static String bakServerip = "";
	public static String bakUserid = "";
	public static String bakPassword = "";
	private String servername =  ""; // 当前选择的服务器名
	private String userId; // 当前选择的用户编号

	private String serverip;
	private String password;

	private Button btn_login; // 登录按钮
	private Button btn_register; // 注册按钮

	private EditText txt_servip; // 服务器ip
	private EditText txt_userid; // 用户id
	private EditText txt_password; // 用户密码

	private EditText txt_checkcode; // 验证码输入框
	private CheckView mMyView = null; // 自画的验证码图片
	/**
	 * Replaced by each call to mMyView.getValidataAndSetImage, which also redraws the image, so
	 * the typed code is checked against the code currently shown.
	 */
	private String[] checkNum = new String[4]; // 所有验证码	

	private ImageButton img_servip;
	private ImageButton img_userid;
	
	/**
	 * 填写服务器ip（为空时取最后登录的服务器ip），再读取该服务器最后登录的用户id填到userid编辑框
	 */

	private void LoadUser(String servip){
		// An empty argument means the call came from initData; the picker path passes the chosen
		// IP, which is already in the box.
		if(servip==""){ //如果不是通过点击“选择服务器”产生的调用，则自动获取最后登录的服务器ip
			servip = LoginUtil.getLastLoginServIP();
			if(servip=="")
				return; //没有最后登录的用户
			serverip = servip;
			txt_servip.setText(servip);
		}
		// Reads the box back so the stored user is looked up for the IP as the box shows it,
		// trimmed.
		servip = txt_servip.getText().toString().trim();
		serverip = servip;
		String userid = LoginUtil.getLastLoginUserID(servip);
		if(userid == "")
			return ;//没有最后登陆的用户名
		userId = userid;
		txt_userid.setText(userid);
	}
	
	/**
	 * 成功登陆后保存用户信息，为下次最后登录
	 */
	private void SaveUser(){
		// Uses the serverip and userId fields that getLogin filled in before the request.
		LoginUtil.saveLastLoginUser(serverip, userId);
	}

	/**
	 * Last text written by the watcher; static, so shared by every instance.
	 */
	private static String tmpServip = "";
	/*
	 * 格式化输入的数字ip地址
	 */
	class IpTextChange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (str.length() == 0)
				return;
			// setText below fires this watcher again; on that pass the text equals tmpServip and
			// it returns, which stops the loop.
			if (str.equals(tmpServip)) { // 防止循环递归调用
				return;
			}
			tmpServip = checkIp(str);
			txt_servip.setText(tmpServip);
			// Puts the cursor at the end, since setText would otherwise move it.
			txt_servip.setSelection(tmpServip.length());

		}

		// 输入该事件之前触发
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after)
		{
		}

		// 输入该事件发生后触发
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count)
		{
		}
	}

	class TextChange implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
									
		}
		
	}
	private static String checkIp(String str) {

		StringBuffer rbuf = new StringBuffer();
		for (int i = 0; i < str.length(); i++) // 先提出
		{
			if (".0123456789".indexOf(str.charAt(i)) >= 0) {
				rbuf.append(str.charAt(i));
			}
		}
		if (rbuf.toString().length() == 0)
			return "";

		str = rbuf.toString(); // str现在是串中只有数字和点

		// split drops trailing empty parts, so "192." gives just ["192"]; the dot is put back
		// after the loop.
		String[] ss = str.split("\\."); // 分解为四段

		str = "";
		int i = 0;
		for (i = 0; i < ss.length; i++) {
			if (i >= 4)
				break;
			if (ss.equals("")) {
				break;
			}
			// The separator goes in before any empty part is skipped, so "1..2" keeps both dots.
			if (i > 0 && i < 4) {
				str += (".");
			}
			if (ss[i] == null || ss[i].equals("")) {
				continue;
			}

			// A part of five or more digits is cut to four first, e.g. "12345" becomes "1234",
			// then 1234 > 255 gives "123".
			if (ss[i].length() > 4) {
				ss[i] = ss[i].substring(0, 4);
			}
			if (Integer.parseInt(ss[i]) > 255) {
				String t = String.format("%d", Integer.parseInt(ss[i]) / 10);
				str += (t);
			} else {
				str += (ss[i]);
			}
		}

		// i < 4 means fewer than four parts were seen, so a dot the user just typed is kept, e.g.
		// "192." stays "192.".
		if (i < 4) {
			if (rbuf.toString().endsWith("."))
				str = str + '.'; // 加点
		}

		return str;
	}

	protected void initControl()
	{
		btn_login = (Button) findViewById(R.id.login_btn_login);
		txt_servip = (EditText) findViewById(R.id.login_edit_severid);
		txt_userid = (EditText) findViewById(R.id.login_edit_account);
		txt_password = (EditText) findViewById(R.id.login_edit_pwd);
		img_servip = (ImageButton) findViewById(R.id.ImageButton01);
		img_servip.setVisibility(View.VISIBLE);
		img_userid = (ImageButton) findViewById(R.id.ImageButton02);
		img_userid.setVisibility(View.VISIBLE);

		txt_checkcode = (EditText) findViewById(R.id.tv_user_checkcode);
		mMyView = (CheckView) findViewById(R.id.checkView);
		
		// Draws the first check code; clicking the view draws a new one.
		checkNum = mMyView.getValidataAndSetImage();
		mMyView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick( View v ) {
				checkNum = mMyView.getValidataAndSetImage();
			}

			
		}) ;
		
	}

	protected void initData() {
		if(!TextUtils.isEmpty(bakServerip))
			txt_servip.setText(bakServerip);
		if(!TextUtils.isEmpty(bakUserid))
			txt_userid.setText(bakUserid);
		if(!TextUtils.isEmpty(bakPassword))
			txt_password.setText(bakPassword);
		
		// Only when no login has succeeded yet in this process does it fall back to the stored
		// last server and user.
		if(TextUtils.isEmpty(bakServerip))
			LoadUser("");
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		setContentView(R.layout.activity_login);
		super.onCreate( savedInstanceState );
		initControl();
		initView();
		initData();
		setListener();
	}

	protected void initView() {
		
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
		case R.id.img_back:
			Utils.finish( this );
			break;
		case R.id.login_btn_login:
			getLogin();
			break;
		case R.id.ImageButton01:{
			ServipPickerDialog dialog = new ServipPickerDialog(this, 3, 0, new ServipPickerDialog.OnServSetListener(){
				@Override
				public void onSelect(String servip, String servername) {
					txt_servip.setText(servip);
					LoadUser(servip);  //根据用户选择loaduser
				}

			});
			dialog.show();
		}
			break;
		case R.id.ImageButton02:{
			selServerip = txt_servip.getText().toString().trim();
			String servip = txt_servip.getText().toString().trim();
			if(TextUtils.isEmpty(selServerip)){
				Utils.showShortToast( this, "请填写服务器ip地址！" );
				txt_servip.requestFocus();
				return;
			}else if(selServerip.length()<7){    // 长度小于7
				Utils.showShortToast( this, "错误的服务器ip地址！" );
				txt_servip.requestFocus();
				return;
			}else{
				UseridPickerDialog dialog = new UseridPickerDialog(this, 3, servip, new UseridPickerDialog.OnUserSetListener(){
					@Override
					public void onSelect(String userid, String username)
					{
						txt_userid.setText(userid);
					}

				});
				dialog.show();
			}
		}
			break;
		}
	}

	/**
	 * 点登录时检查账号和密码并通知服务器
	 * <p>
	 * 传服务器ip、账号、密码
	 */
	private void getLogin()
	{
		// Stored in the fields, not locals, so that SaveUser can read serverip and userId once
		// login succeeds.
		serverip = txt_servip.getText().toString().trim();		
		userId = txt_userid.getText().toString().trim();
		password = txt_password.getText().toString().trim();

		// Checks run in order, empty fields first and then minimum lengths 7/3/5; the first
		// failure shows a toast, moves focus and stops.
		if(TextUtils.isEmpty(serverip)){
			Utils.showShortToast( this, "请填写服务器ip地址！" );
			txt_servip.requestFocus();
			return;
		}else if(TextUtils.isEmpty(userId)){
			Utils.showShortToast( this, "请填写用户账号！" );
			txt_userid.requestFocus();
			return;
		}else if(TextUtils.isEmpty(password)){
			Utils.showShortToast( this, "请填写登录密码！" );
			txt_password.requestFocus();
			return;
		}else if(serverip.length()<7){    // 长度小于7
			Utils.showShortToast( this, "错误的服务器ip地址！" );
			txt_servip.requestFocus();
			return;
		}else if(userId.length()<3){
			Utils.showShortToast( this, "错误的用户账号！" );
			txt_userid.requestFocus();
			return;
		}else if(password.length()<5){
			Utils.showShortToast( this, "错误的用户密码！" );
			txt_password.requestFocus();
			return;
		}else if(!CheckGetUtil.checkNum(txt_checkcode.getText().toString(), checkNum)){//验证码
			Utils.showShortToast( this, "验证码不对！" );
			txt_checkcode.requestFocus();
			
			return;
		}
		else{
			// A new code is drawn once every check has passed, so the next attempt needs a fresh
			// code; a wrong code leaves the current one in place.
			checkNum = mMyView.getValidataAndSetImage();
			// 检查网络是否可用
			if(!NetUtil.checkNetWork(context)){
				Utils.showShortToast( this, "网络不通！" );
				return;
			}else {
				getLoadingDialog("正在登录...").show();
				getLogin(serverip, userId, password);
			}
			
		}
		
	}

	private void getLogin(final String serverip, final String userId,final String password){
		// Each callback posts its UI work through runOnUiThread, and each one dismisses the
		// loading dialog shown before the call.
		logClient.logtoServer( serverip, userId, password, new netCallBack(){
			@Override
			public void onError(int iErrorCode, final String msg)
			{
				runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						getLoadingDialog("正在登录...").dismiss();
						Utils.showLongToast( LoginActivity.this, msg );
					}
				} );
			}

			@Override
			public void onFailure( int iErrorCode, final String msg )
			{
				runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						getLoadingDialog("正在登录...").dismiss();
						Utils.showLongToast( LoginActivity.this, msg );
					}
				} );
			}

			@Override
			public void onSuccess( int iErrorCode, final String msg )
			{
				runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						getLoadingDialog("正在登录...").dismiss();
						Utils.showLongToast( LoginActivity.this, "登陆成功！" );
						
						// Records the server for the rest of the app, then stores the login for
						// the next visit before the application threads start.
						GloableParams.m_szServerIp = serverip;
						BaseApplication.getInstance().newUserLoginOk();
						// 保存登陆成功的ip,id,password用作下次显示
						bakServerip = serverip;
						bakUserid = userId;
						bakPassword = password;
						SaveUser(); //登陆成功后保存该成功登陆用户
						
						BaseApplication.getInstance().initFilePath();
						BaseApplication.getInstance().startPingThread();
						BaseApplication.getInstance().startUpdataThread();
						
						//登陆成功后发出用户登录广播
						Intent newuserloginBroadcastIntent = new Intent(BaseApplication.getInstance().getNewUserLoginBroadcastAction());
						// The broadcast carries mode 1 for a new-user login.
						newuserloginBroadcastIntent.putExtra("mode", 1);
						BaseApplication.getInstance().sendBroadcast(newuserloginBroadcastIntent);
					}
				});
				Utils.finish( LoginActivity.this );
			}
		});
	}

	/**
	 * 事件监听
	 */
	protected void setListener()
	{
		btn_login.setOnClickListener( this ); // 登录按钮
		img_servip.setOnClickListener(this);
		img_userid.setOnClickListener(this);
		// Attached after initData fills the boxes, so the restored IP is not passed through
		// checkIp.
		txt_servip.addTextChangedListener(new IpTextChange());
	}

}
