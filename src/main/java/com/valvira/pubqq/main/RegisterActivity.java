/*
 * Runs a registration form where the user enters a server IP, name, password twice, age, sex,
 * avatar, region, an optional phone number and a captcha. getRegister checks these in a fixed
 * order and then sends a RegisterFor to RegClient.regServer. onCreate must bind the views in
 * initControl before initData and setListener use them. The picker dialogs write the chosen avatar
 * index and region id into fields that getRegister later range-checks. Static fields keep the last
 * successful server, the username and a success count across instances within the process, so they
 * both prefill the form and block repeats.
 */
package com.valvira.pubqq.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.client.RegClient;
import com.valvira.panqq.client.callback.netCallBack;
import com.valvira.panqq.client.entity.RegisterFor;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.picker.AddressPickerDialog;
import com.valvira.panqq.picker.ImagePickerDialog;
import com.valvira.panqq.picker.ServipPickerDialog;
import com.valvira.panqq.utils.CheckGetUtil;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.utils.LoginUtil;
import com.valvira.panqq.widget.CheckView;
import com.valvira.pubqq.R;

import java.nio.charset.Charset;

public class RegisterActivity extends BaseActivity  implements View.OnClickListener {

	/**
	 * Counts successful registrations in this process; getRegister refuses once it exceeds 10, so
	 * at most 11 succeed.
	 */
	public static int regCount=0;
	/**
	 * Set after a successful registration; bakServerip prefills the server field in initData, and
	 * bakUsername makes getRegister reject the same name again.
	 */
	public static String bakServerip="";
	public static String bakUsername="";
	
	private ImageView img_back;
	private Button btn_send,btn_register;
	private EditText txt_telenum,txt_username,txt_servip,txt_password;
	private EditText txt_confirmpsw,txt_checkcode,txt_address;
	private EditText txt_age,txt_sex,txt_image;
	private RelativeLayout lay_image,lay_address;
	private ImageView img_user;
	private ImageButton but_servip;
	/**
	 * -1 and 0 are the unpicked states for avatar and region; getRegister rejects them until a
	 * picker callback replaces them.
	 */
	private int nAge,nSex,nImageid=-1,nAddress=0;
	CheckBox checkbox1;
	private TextView txt_title;
	
	private RegisterFor reginfo;
	private CheckView mMyView=null;
	/**
	 * Current captcha returned by the CheckView, replaced each time the view is tapped and after a
	 * typed captcha passes.
	 */
	private String[] checkNum=new String[4];
	
	RadioGroup rag_sex;
	RadioButton rab_sex_male,rab_sex_female;
	/**
	 * Last text written back by IpTextChange; it is static, so every instance shares it.
	 */
	private static String tmpServip="";
	
	private static String checkIp(String ip)
	{
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<ip.length();i++){
	         if(".0123456789".indexOf(ip.charAt(i))>=0){
	        	 sb.append(ip.charAt(i));
	         }
	      }
		if(sb.toString().length()==0)
			return "";
		String []Strs=sb.toString().split("\\.");
		int i=0;ip="";
		for(;i<Strs.length && i<4 && !Strs.equals("");i++)
		{
			// A dot is added before every part after the first even when that part is empty, so
			// "1..2" stays "1..2" while the user types.
			if(i>0 && i<4)
				ip+=".";
			if(Strs[i]==null || Strs[i].equals(""))
				continue;
			if(Strs[i].length()>4)
				Strs[i]=Strs[i].substring(0,4);
			if(Integer.parseInt(Strs[i])>255){
				ip+=String.format("%d",Integer.parseInt(Strs[i])/10);
			}else
				ip+=Strs[i];
		}
		// split drops trailing empty strings, so "192." yields one part; this puts back the dot
		// the user just typed, unless four parts are already built.
		if(i<4 && sb.toString().endsWith("."))
			ip+=".";
		return ip;
	}
	/**
	 * Rewrites the server field through checkIp on each edit. setText fires this watcher again,
	 * and the equality test with tmpServip ends that second pass; setSelection keeps the cursor at
	 * the end.
	 */
	class IpTextChange implements TextWatcher{
		@Override
		public void afterTextChanged(Editable e) {
			String ip=e.toString();
			if(ip.length()==0 || ip.equals(tmpServip))
				return;
			tmpServip=checkIp(ip);
			txt_servip.setText(tmpServip);
			txt_servip.setSelection(tmpServip.length());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	protected void initView() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);	
		// Views are looked up here, so this call must come before initData and setListener, which
		// both use those fields.
		initControl();
	    initView();
	    initData();
	    setListener();
	}
	/**
	 * Stops at the first failed check with a toast and, for most checks, puts focus on the field
	 * at fault; only when every check passes does it send the request.
	 */
	private void getRegister()
	{
		String servip=txt_servip.getText().toString().trim();
		String username=txt_username.getText().toString().trim();
		String password=txt_password.getText().toString().trim();
		String confrim =txt_confirmpsw.getText().toString().trim();
		String telenum=txt_telenum.getText().toString().trim();
		
		if (TextUtils.isEmpty(servip)){
			Utils.showShortToast(this, "请填写服务器ip地址！");
			txt_servip.requestFocus();
			return;
		}
		if(TextUtils.isEmpty(username)){			
			Utils.showShortToast(this, "请填写用户名！");
			txt_username.requestFocus();			
			return;			
		}
		if (TextUtils.isEmpty(password)) {
			Utils.showShortToast(this, "请填写登录密码！");
			txt_password.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(confrim)) {
			Utils.showShortToast(this, "请再次确认登录密码！");
			txt_confirmpsw.requestFocus();
			return;
		}
		if((servip.length()<7)){
			Utils.showShortToast(this, "错误的服务器ip地址！");
			txt_servip.requestFocus();			
			return;
		}
		// GBK encodes ASCII as one byte and Chinese characters as two, so "ab" (2 bytes) fails
		// while "abc" or two Chinese characters pass.
		if(username.getBytes(Charset.forName("GBK")).length<3){
			Utils.showShortToast(this, "用户名至少要3个英文字符或者两个汉字！");
			txt_username.requestFocus();			
			return;
		}
		if(password.length()<5){
			Utils.showShortToast(this, "错误的用户密码！");
			txt_password.requestFocus();
			return;
		}
		if(!password.equals(confrim)){
			Utils.showShortToast(this, "两次输入的密码不一致！");
			txt_confirmpsw.requestFocus();
			return;
		}
		if(regCount>10){
			Utils.showShortToast(this, "不能恶意疯狂注册！");
			txt_username.requestFocus();
			return;	
		}
		// Compares only with the last name registered in this process.
		if(username.equals(bakUsername))
		{
			Utils.showShortToast(this, "不能重复注册！");
			txt_username.requestFocus();
			return;	
		}
		
		// A blank or non-numeric age parses to -1, which the 0–120 range test then rejects.
		try{
			nAge=Integer.parseInt(txt_age.getText().toString().trim());
		}catch(NumberFormatException e){
			nAge=-1;
		}
		if(nAge<0 || nAge>120){
			Utils.showShortToast(this, "请输入正确的年龄！");
			txt_age.requestFocus();
			return;
		}
		if(nImageid<0 || nImageid>80){
			Utils.showShortToast(this, "请选择你的默认头像！");
			return;			
		}
		if(nAddress<=0 || nAddress>720){
			Utils.showShortToast(this, "请选择你的所在地区！");
			return;
		}
		
		// Maps the checked button to 1 for male or 2 for female; getCheckedRadioButtonId returns
		// -1 when none is checked, which falls into the else branch.
		int id=rag_sex.getCheckedRadioButtonId();
		if(id==R.id.rb_sex_female)
		{
			nSex=2;
		}else if(id==R.id.rb_sex_male)
		{
			nSex=1;
		}else{
			Utils.showShortToast(this, "请选择性别！");
			txt_age.requestFocus();
			return;
		}

		// The phone number must be exactly 11 characters only when the checkbox is ticked;
		// otherwise it is blanked so that it is not sent.
		if(checkbox1.isChecked()==true)
		{
			if(telenum.length()!=11){
				Utils.showShortToast(this, "错误的手机号码！");
				txt_telenum.requestFocus();
				return;
			}
		}else{
			telenum="";
		}
		
		if(!CheckGetUtil.checkNum(txt_checkcode.getText().toString(),checkNum)){
			Utils.showShortToast(this, "验证码不对！");
			txt_checkcode.requestFocus();
			return;
		}
		// A new captcha is drawn once the typed one matches, so the same code cannot be submitted
		// twice.
		checkNum=mMyView.getValidataAndSetImage();
		
		reginfo= new RegisterFor();
		reginfo.m_strServip=	servip;		
		reginfo.m_strName= username;
		reginfo.m_strPassword= password;
		// With no phone number, m_strTeleNum keeps whatever value RegisterFor gives it by default.
		if(telenum.length()==11)
			reginfo.m_strTeleNum=telenum;
		
		reginfo.imageid=nImageid;
		reginfo.age=nAge;
		reginfo.sex=nSex;
		reginfo.address=nAddress;
		
		//反复发送处理
		getLoadingDialog("正在注册...  ").show();
		btn_register.setEnabled(false);
		// The callbacks post their dialog, toast and button changes through runOnUiThread, because
		// views must be touched on the main thread.
		RegClient.regServer(this, reginfo, new netCallBack() {
					@Override
					public void onFailure(int number,final String msg) {
	        			runOnUiThread(new Runnable() {
							public void run() {
								getLoadingDialog("正在注册...").dismiss();
								Utils.showLongToast(RegisterActivity.this, msg);
								btn_register.setEnabled(true);
							}
						});
					}
					@Override
					public void onError(int number,final String msg) {
	        			runOnUiThread(new Runnable() {
							public void run() {
								getLoadingDialog("正在注册...").dismiss();
								Utils.showLongToast(RegisterActivity.this, msg);
								btn_register.setEnabled(true);
							}
						});
					}
					@Override
					public void onSuccess(int number,final String data) {
	        			runOnUiThread(new Runnable() {
							public void run() {
								getLoadingDialog("正在注册...").dismiss();
								String msg="注册成功,\n你的用户号码是"+reginfo.userid+",\n密码是"
										+reginfo.m_strPassword+",\n请牢记!\n";
								
								Utils.showLongToast(RegisterActivity.this, msg);
								// Recording these statics is what later prefills the server field
								// and blocks both a repeated name and more than the allowed count.
								bakServerip=reginfo.m_strServip;
								bakUsername=reginfo.m_strName;
								regCount=regCount+1;
								
								btn_register.setEnabled(true);
								
								int userid=reginfo.userid;
								//保存登陆用户的服务器地址和账号，不保存密码
								LoginUtil.saveLastLoginUser(bakServerip,""+userid);
							}
						});					
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
		});
		
		// Runs right after regServer returns, whatever the outcome of the request.
		txt_telenum.setText("");
		btn_register.setEnabled(true);
	}
	
	/**
	 * Opens the region picker; the chosen id goes to nAddress, which getRegister accepts only in
	 * 1–720, and its name from AddressUtils goes into the field.
	 */
	public void change_address()
	{
		AddressPickerDialog alertDialog;
		alertDialog = new AddressPickerDialog(this,3,
				 new AddressPickerDialog.OnAddressSetListener() {
					 @Override
					 public void onAddressSelect(int id) {
						 nAddress=id;
						 txt_address.setText(AddressUtils.getAddress(id));
					}
				});
		alertDialog.show();
	}
	/**
	 * Opens the avatar picker; the index is kept in nImageid and also picks the drawable from
	 * ImagesUtils.images, so it must be a valid index into that array.
	 */
	public void change_image()
	{
		ImagePickerDialog alertDialog;
		alertDialog = new ImagePickerDialog(this,3,new ImagePickerDialog.OnImageSetListener() {
					 @Override
					 public void onImageSelect(int index) {
						 nImageid=index;
						 img_user.setImageResource(ImagesUtils.images[index]);
					 }
			 });
		alertDialog.show();
	}

	/**
	 * Prefills the server field, preferring bakServerip from a successful registration in this
	 * process over the last server saved by LoginUtil.
	 */
	protected void initData() {
		if(!TextUtils.isEmpty(bakServerip)){
			txt_servip.setText(bakServerip);
			return ;
		}
		String last="";
		last=LoginUtil.getLastLoginServIP();
		if(last==""){
			return ;
		}
		txt_servip.setText(last);
		return ;
	}


	protected void initControl() {
		img_back = (ImageView) findViewById(R.id.img_back);	
		btn_register=(Button)findViewById(R.id.btn_register);
		txt_servip=(EditText)findViewById(R.id.tv_user_serverip);
		txt_username=(EditText)findViewById(R.id.tv_user_nickname);
		img_user=(ImageView)findViewById(R.id.iv_user_image);
		txt_password=(EditText)findViewById(R.id.tv_user_password);
		txt_confirmpsw=(EditText)findViewById(R.id.tv_user_confirmpsw);
		txt_telenum=(EditText)findViewById(R.id.tv_user_telenum);
		txt_checkcode=(EditText)findViewById(R.id.tv_user_checkcode);
		txt_address=(EditText)findViewById(R.id.tv_user_address);
		lay_image=(RelativeLayout)findViewById(R.id.rl_user_image);
		lay_address=(RelativeLayout)findViewById(R.id.rl_user_address);
		txt_age=(EditText)findViewById(R.id.tv_user_age);
		but_servip=(ImageButton)findViewById(R.id.ImageButton01);
		checkbox1=(CheckBox)findViewById(R.id.CheckBox08);
		rag_sex=(RadioGroup)findViewById(R.id.rg_sex);
		rab_sex_male = (RadioButton)findViewById(R.id.rb_sex_male);
		rab_sex_female= (RadioButton)findViewById(R.id.rb_sex_female);
		// Only shows a toast with the chosen label; getRegister reads the sex value from the group
		// itself.
		rag_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup arg0, int checkedId) {
	            if(checkedId==rab_sex_male.getId())
	                Toast.makeText(RegisterActivity.this, "男", Toast.LENGTH_LONG).show();
	            if(checkedId==rab_sex_female.getId())
	                Toast.makeText(RegisterActivity.this, "女", Toast.LENGTH_LONG).show();
	        }
	    });
		
		//获取验证码设置
		mMyView = (CheckView) findViewById(R.id.checkView);
		checkNum=mMyView.getValidataAndSetImage();
		// Tapping the captcha view replaces checkNum with a new code.
		mMyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNum=mMyView.getValidataAndSetImage();
			}
		});
	}
	
	protected void setListener() {
		img_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		lay_image.setOnClickListener(this);
		
		but_servip.setOnClickListener(this);
		lay_address.setOnClickListener(this);
		txt_address.setOnClickListener(this);
		// The watcher is attached after initData has filled the field, so the prefilled text is
		// not passed through checkIp.
		txt_servip.addTextChangedListener(new IpTextChange());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.btn_send:
		
			break;
		case R.id.btn_register:
			getRegister();
			break;
			
		case R.id.rl_user_image:
			change_image();
			break;
			
		// The region row and its text field both open the same picker.
		case R.id.rl_user_address:
		case R.id.tv_user_address:	
			change_address();	
			break;
			
		case R.id.ImageButton01:
			ServipPickerDialog d=new ServipPickerDialog(this,3,0,
					new ServipPickerDialog.OnServSetListener() {
						public void onSelect(String serip,String port) {
							// setText triggers IpTextChange, so a picked address is filtered the
							// same way as typed input.
							txt_servip.setText(serip);		
						}	
					});
			d.show();
			
			break;
		default:
			break;
		}
	}

}
