/*
 * Lets the user edit the profile shown to nearby users: a nickname, a preset avatar index, an
 * identity code from 1 to 10, a signature phrase and a custom head image. onCreate runs
 * initControl, initData and setListener in that order, so the radio checks made in initData also
 * pass through the listeners registered in initControl. On save, isValidatedof checks the input
 * and collects the fields, and saveData copies them into GloableParams.NearByme and hands it to
 * NearbyUtil. A custom head image can also be posted to the server once the user confirms a
 * dialog.
 */
package com.valvira.pubqq.nearby;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getHeadClient;
import com.valvira.panqq.common.BaseHeadActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.list.utils.NearbyUtil;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.picker.ImagePickerDialog;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.utils.PreferenceUtils;
import com.valvira.pubqq.R;

import java.io.File;
import java.nio.charset.Charset;

/**
 * 
 *附近的人 用户信息设置 
 *
 */
public class NearbySetupActivity extends BaseHeadActivity implements View.OnClickListener {

	private ImageView img_back,img_user,img_head;
	private EditText txt_username,txt_qianming;
	private RelativeLayout lay_image,lay_head;
	private Button btn_save,btn_notice;
	/**
	 * nImageid starts at -1, so validation refuses to save until a stored or picked avatar index
	 * exists.
	 */
	private int nSex,nAge,nImageid = -1;
	/**
	 * nIdentity defaults to 9, the same fallback used wherever a stored or checked identity is not
	 * recognised.
	 */
	private int nAddress = 0,nIdentity = 9;
	/**
	 * strNickname stays empty until isValidatedof accepts a name; strQianming starts at the second
	 * preset phrase, which is also every fallback for the signature.
	 */
	private String strNickname = "",strQianming = "有缘千里来相会";
	//单选按钮
	RadioGroup rag_identity,rag_qianming;
	RadioButton rab_b1,rab_b2,rab_b3,rab_b4,rab_b5,rab_b6,rab_b7,rab_b8,rab_b9,rab_b10;
	RadioButton rab_c1,rab_c2,rab_c3,rab_c4,rab_c5;
	/**
	 * Inverted flag: true means the last check failed or has not run, false means the input passed
	 * and may be saved.
	 */
	private boolean isValidated = true;
	private TextView txt_title;
	/**
	 * Becomes 1 only after the user confirms the publish dialog in post_UserHead.
	 */
	int isPublish = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setup_nearby);
		super.onCreate(savedInstanceState);
		this.initControl();
		this.initData();
		this.setListener();
	}

	protected void initControl() {
		img_back = (ImageView) findViewById(R.id.img_back);
		txt_username = (EditText) findViewById(R.id.tv_user_username);
		img_user = (ImageView) findViewById(R.id.iv_user_image);
		img_head = (ImageView) findViewById(R.id.iv_user_head);
		txt_qianming = (EditText) findViewById(R.id.tv_qianming);
		lay_image = (RelativeLayout) findViewById(R.id.rl_user_image);
		lay_head = (RelativeLayout) findViewById(R.id.rl_user_head);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_notice = (Button) findViewById(R.id.btn_notice);
		//身份
		rag_identity = (RadioGroup) findViewById(R.id.rg_identity);
		rab_b1 = (RadioButton) findViewById(R.id.rb_a1);
		rab_b2 = (RadioButton) findViewById(R.id.rb_a2);
		rab_b3 = (RadioButton) findViewById(R.id.rb_a3);
		rab_b4 = (RadioButton) findViewById(R.id.rb_a4);
		rab_b5 = (RadioButton) findViewById(R.id.rb_a5);
		rab_b6 = (RadioButton) findViewById(R.id.rb_a6);
		rab_b7 = (RadioButton) findViewById(R.id.rb_a7);
		rab_b8 = (RadioButton) findViewById(R.id.rb_a8);
		rab_b9 = (RadioButton) findViewById(R.id.rb_a9);
		rab_b10= (RadioButton) findViewById(R.id.rb_a10);
		//签名
		rag_qianming = (RadioGroup) findViewById(R.id.rg_qianming);
		rab_c1 = (RadioButton) findViewById(R.id.rb_c1);
		rab_c2 = (RadioButton) findViewById(R.id.rb_c2);
		rab_c3 = (RadioButton) findViewById(R.id.rb_c3);
		rab_c4 = (RadioButton) findViewById(R.id.rb_c4);
		rab_c5 = (RadioButton) findViewById(R.id.rb_c5);
		// Maps the ten identity buttons to codes 1 to 10 in order; any other id, such as -1 when
		// the group is cleared, falls back to 9.
		rag_identity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId == rab_b1.getId())
				{
					nIdentity = 1;
				}
				else if(checkedId == rab_b2.getId())
				{
					nIdentity = 2;

				}else if(checkedId == rab_b3.getId())
				{
					nIdentity = 3;

				}else if(checkedId == rab_b4.getId())
				{
					nIdentity = 4;

				}else if(checkedId == rab_b5.getId())
				{
					nIdentity = 5;

				}
				else if(checkedId == rab_b6.getId())
				{
					nIdentity = 6;
				}
				else if(checkedId == rab_b7.getId())
				{
					nIdentity = 7;
				}
				else if(checkedId == rab_b8.getId())
				{
					nIdentity = 8;
				}
				else if(checkedId == rab_b9.getId())
				{
					nIdentity = 9;
				}
				else if(checkedId == rab_b10.getId())
				{
					nIdentity = 10;
				}else
				{
					nIdentity = 9;
				}
				
			}
		});
		// Buttons c1 to c4 pick fixed phrases, while c5 copies the edit text as it is at that
		// moment, which is why isValidatedof reads the field again on save.
		rag_qianming.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId == rab_c1.getId())
				{
					strQianming = "相逢何必曾相识";
				}else if(checkedId == rab_c2.getId())
				{
					strQianming = "有缘千里来相会";
				}else if(checkedId == rab_c3.getId())
				{
					strQianming = "酒逢知己千杯少";
				}else if(checkedId == rab_c4.getId())
				{
					strQianming = "心有灵犀一点通";
				}
				else if(checkedId == rab_c5.getId())
				{
					strQianming = txt_qianming.getText().toString().trim();
				}

				else
				{
					strQianming = "有缘千里来相会";
				}
				
			}
		});
	}

	protected void initView() {
	}

	protected void initData() {
		// This local shadows the field, so the field stays empty here and is filled only by
		// isValidatedof. With no stored name, the device brand becomes the default nickname.
		String strNickname = PreferenceUtils.getInstance(this).getNearbyNickName();
		if(TextUtils.isEmpty(strNickname))
		{
			strNickname = Build.BRAND;
		}
		/**
		 * 用户昵称设置 
		 */
		txt_username.setText(strNickname);
		// An empty stored value leaves nImageid at -1 and the default image in place; a
		// non-numeric one falls back to index 6.
		String strImageId = PreferenceUtils.getInstance(BaseApplication.getInstance()).getNearbyUserImage();
		if(!TextUtils.isEmpty(strImageId))
		{
			try {
				nImageid = Integer.parseInt(strImageId);
			} catch (Exception e) {
				nImageid = 6;
			}
			img_user.setImageResource(ImagesUtils.images[nImageid]);
		}
		// curPlayId is set before getHeadPath is called, and the custom head is shown only when
		// 1000.jpg already exists there.
		PathUtil.curPlayId = 1000;
		String imgpath = PathUtil.getInstance().getHeadPath() + "/1000.jpg";
		if(imgpath != null && (new File(imgpath)).exists())
		{
			UserheadUtils.displayImage(imgpath, img_head);
		}
		// The identity code is read through getNearbyUserSex into the reused strImageId variable;
		// missing or non-numeric values become 9.
		strImageId = PreferenceUtils.getInstance(BaseApplication.getInstance()).getNearbyUserSex();
		if(!TextUtils.isEmpty(strImageId))
		{
			try {
				nIdentity = Integer.parseInt(strImageId);
			} catch (Exception e) {
				nIdentity = 9;
			}
		}
		else
		{
			nIdentity = 9;
		}
		//身份
		if(nIdentity == 1)
		{
			rag_identity.check(rab_b1.getId());
		}else if(nIdentity == 2)
		{
			rag_identity.check(rab_b2.getId());
		}else if(nIdentity == 3)
		{
			rag_identity.check(rab_b3.getId());
		}else if(nIdentity == 4)
		{
			rag_identity.check(rab_b4.getId());
		}
		else if(nIdentity == 5)
		{
			rag_identity.check(rab_b5.getId());
		}
		else if(nIdentity == 6)
		{
			rag_identity.check(rab_b6.getId());
		}
		else if(nIdentity == 7)
		{
			rag_identity.check(rab_b7.getId());
		}
		else if(nIdentity == 8)
		{
			rag_identity.check(rab_b8.getId());
		}
		else if(nIdentity == 10)
		{
			rag_identity.check(rab_b10.getId());
		}else
		{
			// Any code other than 1 to 8 and 10, including 9 itself, checks the ninth button.
			rag_identity.check(rab_b9.getId());
		}
		//签名
		strQianming = PreferenceUtils.getInstance(BaseApplication.getInstance()).getNearbySignal();
		// An empty stored signature falls back to the second preset, which then checks rab_c2.
		if(TextUtils.isEmpty(strQianming))
		{
			strQianming = "有缘千里来相会";
		}
	
			if(strQianming.equals("相逢何必曾相识"))
			{
				rag_qianming.check(rab_c1.getId());
			}else if(strQianming.equals("有缘千里来相会"))
			{
				rag_qianming.check(rab_c2.getId());
			}else if(strQianming.equals("酒逢知己千杯少"))
			{
				rag_qianming.check(rab_c3.getId());
			}else if(strQianming.equals("心有灵犀一点通"))
			{
				rag_qianming.check(rab_c4.getId());				
			}
			else
			{
				// The text is set before c5 is checked because checking fires the listener, which
				// copies txt_qianming into strQianming; a stored phrase matching none of the four
				// presets therefore survives as the custom signature.
				txt_qianming.setText(strQianming);
				rag_qianming.check(rab_c5.getId());
			}
	
	}
	

	private void isValidatedof()
	{
		String username = "";
		// Reset to true first, so any early return below leaves the input marked as invalid.
		isValidated = true;
		username = txt_username.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Utils.showShortToast(this, "请填写用户名！");
			txt_username.requestFocus();
			return;
		}
		// In GBK each ASCII letter is one byte and each common Chinese character two, so "ab" (2)
		// fails and "abc" (3) passes, while one Chinese character (2) fails and two (4) pass.
		if(username.getBytes(Charset.forName("GBK")).length < 3)
		{
			Utils.showShortToast(this, "用户名至少要3个英文字符或者两个汉字！");
			txt_username.requestFocus();
			return;
		}
		// Accepts avatar indexes 0 to 80 inclusive; the -1 of an unset avatar is rejected here.
		if(nImageid<0 || nImageid>80)
		{
			Utils.showShortToast(this, "请选择你的默认头像！");
			return;
		}
		strNickname = username;
		// Re-reads the checked button so that a custom signature typed after c5 was checked is
		// still captured.
		int checkid = rag_qianming.getCheckedRadioButtonId();
		switch (checkid) {
		case R.id.rb_c1:
			strQianming = "相逢何必曾相识";
			break;
		case R.id.rb_c2:
			strQianming = "有缘千里来相会";
			break;
		case R.id.rb_c3:
			strQianming = "酒逢知己千杯少";
			break;
		case R.id.rb_c4:
			strQianming = "心有灵犀一点通";
			break;
		case R.id.rb_c5:
			strQianming = txt_qianming.getText().toString().trim();
			break;
		default:
			strQianming = "有缘千里来相会";
			break;
		}
		
		// Reached only when every check passed; onClick tests for this false value before saving.
		isValidated = false;
	}
	
	/**
	 * Copies the fields set by isValidatedof into the shared GloableParams.NearByme object before
	 * passing it to NearbyUtil.saveNearbyMe, so it must run only after a passing validation.
	 */
	private void saveData()
	{
		GloableParams.NearByme.setUserName(strNickname);
		GloableParams.NearByme.setImagePos(nImageid);
		GloableParams.NearByme.setSex(nIdentity);
		GloableParams.NearByme.setSignal(strQianming);
		NearbyUtil.saveNearbyMe(null, GloableParams.NearByme);
	}
	
	/**
	 * The picked position becomes nImageid and is shown at once, but it is only persisted on the
	 * next successful save.
	 */
	public void change_image()
	{

		ImagePickerDialog dia = new ImagePickerDialog(this,3, new ImagePickerDialog.OnImageSetListener() {
			
			@Override
			public void onImageSelect(int pos) {
				nImageid = pos;
				img_user.setImageResource(ImagesUtils.images[pos]);
			}
		});
		dia.show();
	}

	protected void setListener() {
		img_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_notice.setOnClickListener(this);
		lay_image.setOnClickListener(this);
		lay_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.btn_save:
			//保存信息
			isValidatedof();
			if(!isValidated)
			{
				saveData();
			}
			break;
		case R.id.btn_notice:
	
			// Same validation and save as btn_save, followed by a call to NearbyUtil.loadNearbyMe.
			isValidatedof();

			if(!isValidated)
			{
				//保存信息
				saveData();
				NearbyUtil.loadNearbyMe();
			}		
			break;
		case R.id.rl_user_image:
			change_image();
			break;
		case R.id.rl_user_head:	
			change_Userhead(0);
			break;
		default:
			break;
		}
	}
	@Override
	protected void draw_UserHead(Bitmap bitmap) {
		   // Only updates the on-screen preview with the new head bitmap.
		   img_head.setImageBitmap(bitmap);
	}
	@Override
	protected void post_UserHead(String path) {

		// Reset each time a new head is offered, so an earlier confirmation does not carry over.
		isPublish = 0;
		MyAlertDialog build = new MyAlertDialog(this, "发布头像？", "你确定要在附近的人中公开这个自定义头像？", new MyAlertDialog.OnSetListener() {
			
			@Override
			public void onSelect(int pos) {
				isPublish = 1;
				publish_UserHead();
			}
		});
		build.show();
	}

	/**
	 * Shows a loading dialog, then posts through getHeadClient.PostUserHead with the arguments 1
	 * and 10000; both callbacks wrap their work in runOnUiThread, so the dialog dismissal and the
	 * toast run on the main thread.
	 */
	private void publish_UserHead() {
		getLoadingDialog("正在发布中...").show();
		
		
		getHeadClient.PostUserHead(1, 10000, new getCallBack() {
			
			@Override
			public void onSuccess(int type, byte[] data) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在发布中...").dismiss();
						String str = "str";
						Utils.showLongToast(NearbySetupActivity.this, str);
					}
				});
			}
			
			@Override
			public void onFailure(int errorCode, final String response) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getLoadingDialog("正在上传中...").dismiss();
						// The failure toast shows the response text that the client passes in.
						Utils.showLongToast(NearbySetupActivity.this, response);
					}
				});
			}
		});
	}
}
