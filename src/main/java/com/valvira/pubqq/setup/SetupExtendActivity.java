/*
 * Shows and edits the signed-in user's extended profile, and offers logout, exit, deregistration
 * and avatar upload. onCreate binds the views, copies GloableParams.myUserInfo into the str and i
 * fields (initData), writes those fields into the views (initView), registers this activity as the
 * click listener and then refreshes the profile from the server. A successful refresh reruns
 * initData and initView. The picker dialogs update the i indices and the labels, and sendModify
 * joins the edited text and the indices into one comma-separated string for the server. Every
 * network callback moves to the UI thread before it touches a dialog or shows a toast.
 */
package com.valvira.pubqq.setup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getHeadClient;
import com.valvira.panqq.client.getInfoClient;
import com.valvira.panqq.client.setInfoClient;
import com.valvira.panqq.common.BaseHeadActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.UserDetailInfo;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.picker.AddressPickerDialog;
import com.valvira.panqq.picker.CommonPickerDialog;
import com.valvira.pubqq.R;

import java.io.File;
import java.util.Date;

public class SetupExtendActivity extends BaseHeadActivity implements
		View.OnClickListener {

	private ImageView img_back;
	private Button btn_modify;
	private Button btn_logout;
	private Button btn_exit;
	private Button btn_regoff;

	private ImageView img_userpic;

	private RelativeLayout lay_userpic;
	private RelativeLayout lay_profess;
	private RelativeLayout lay_animal;
	private RelativeLayout lay_blood;
	private RelativeLayout lay_star;

	private EditText txt_realname;
	private EditText txt_school;
	private EditText txt_email;
	private EditText txt_info;
	private TextView txt_profess;
	private TextView txt_animal;
	private TextView txt_blood;
	private TextView txt_star;

	// 声明私有变量
	private String strRealName = "";
	/**
	 * The str fields hold display text, copied from myUserInfo or chosen in a picker; initView
	 * writes them into the views.
	 */
	private String strSchool = "";
	private String strAnimal = "";
	private String strBlood = "";
	private String strProFess = "";
	private String strStar = "";
	private String strEmail = "";
	private String strSignaTure = "";

	// 声明私有变量
	private int iAnimal = 0;
	/**
	 * The i fields hold picker indices; sendModify sends these numbers rather than the labels.
	 */
	private int iBlood = 0;
	private int iProFess = 0;
	private int iStar = 0;

	/**
	 * Set to 0 each time post_UserHead asks for confirmation and set to 1 only when the user
	 * confirms.
	 */
	int isUpload = 0;

	@Override
	public void onCreate(Bundle savedinstancestate) {

		setContentView(R.layout.setup_extend);
		super.onCreate(savedinstancestate);

		initControl();
		initData();
		initView();
		setListener();
		getRemoteInfo();
	}

	/*******************************************************************************************/

	private void getRemoteInfo() {
		// Without a server address no request is made, and the screen keeps the locally held
		// profile.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp))
			return;

		int m_szUserId = GloableParams.m_szUserId;

		int m_iUserId = GloableParams.myUserInfo.m_iUserId;
		int time = (int) (new Date().getTime()) / 1000;

		getLoadingDialog("正在刷新数据...").show();
		// Requests the profile of the current GloableParams.m_szUserId.
		getInfoClient.GetUserInfo(1000, m_szUserId, 1, new getCallBack() {
			@Override
			public void onSuccess(int backId, byte[] backData) {
				// The parsed profile replaces the global one; the initData and initView calls that
				// follow then overwrite anything typed into the fields but not yet sent.
				GloableParams.myUserInfo = new UserDetailInfo(backData);
				// The callback thread is not assumed to be the UI thread, so the dialog and the
				// views are touched only inside runOnUiThread.
				SetupExtendActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
						initData();
						initView();
					}
				});

			}

			@Override
			public void onFailure(int backId, final String reason) {
				SetupExtendActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在刷新数据...").dismiss();
					}
				});
			}
		});
	}

	private void sendModify() {
		// Free-text values are read from the views at send time, while the four indices come from
		// the fields last set by initData or by a picker.
		strRealName = txt_realname.getText().toString().trim();
		strSchool = txt_school.getText().toString().trim();
		strProFess = txt_profess.getText().toString().trim();
		strEmail = txt_email.getText().toString().trim();
		strSignaTure = txt_info.getText().toString().trim();

		// Builds nine comma-separated fields in a fixed order: real name, school, profession
		// index, animal, blood and star indices, email, profession label, signature. Commas typed
		// into free text become full-width commas so the count stays at nine, e.g. a school of
		// "A,B" is sent as "A，B".
		String userinfo = strRealName.replace(",", "，") + ","
				+ strSchool.replace(",", "，") + "," + iProFess + ","
				+ iAnimal + "," + iBlood + "," + iStar + ","
				+ strEmail.replace(",", "，") + ","
				+ strProFess.replace(",", "，") + ","
				+ strSignaTure.replace(",", "，");

		getLoadingDialog("正在修改个人信息...").show();
		// Success is only reported as a toast; GloableParams.myUserInfo is not updated here, so
		// the local copy keeps its old values until the next getRemoteInfo.
		setInfoClient.SetExtendInfo(626, userinfo, new getCallBack() {
			@Override
			public void onSuccess(final int backId, final byte[] backData) {
				SetupExtendActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在修改个人信息...").dismiss();
						Utils.showLongToast(SetupExtendActivity.this, "修改成功");
					}
				});
			}

			@Override
			public void onFailure(int backId, final String reason) {
				SetupExtendActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在修改个人信息...").dismiss();
						Utils.showLongToast(SetupExtendActivity.this, reason);
					}
				});
			}
		});
	}

	@Override
	protected void post_UserHead(String strImage) {
		// Each request starts unconfirmed; the upload happens only through the dialog's onSelect.
		isUpload = 0;
		MyAlertDialog myDialog = new MyAlertDialog(this, "上传头像？",
				"你确定要向服务器上传这个自定义头像？", new MyAlertDialog.OnSetListener() {
					@Override
					public void onSelect(int selectValue) {
						isUpload = 1;
						upload_UserHead();
					}
				});
		myDialog.show();
	}

	private void upload_UserHead() {
		// When no server address is set, the upload is refused with a toast and no request is
		// sent.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(SetupExtendActivity.this, "你还没有登录服务器!");
			return;
		}
		int requestCode = 10001;
		getLoadingDialog("正在上传中...").show();
		getHeadClient.PostUserHead(0, requestCode, new getCallBack() {
			@Override
			public void onSuccess(final int backId, final byte[] backData) {
				SetupExtendActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在上传中...").dismiss();
						Utils.showLongToast(SetupExtendActivity.this, "上传成功");
					}
				});
			}

			@Override
			public void onFailure(int backId, final String reason) {
				SetupExtendActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoadingDialog("正在上传中...").dismiss();
						Utils.showLongToast(SetupExtendActivity.this, reason);
					}
				});
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	public void picker_address(final int nMode) {
		// nMode chooses which field the picked item updates: 1 animal, 2 star, 3 blood type, 4
		// profession. The index is kept for sendModify and the string is shown in the view; any
		// other mode leaves every field unchanged.
		CommonPickerDialog dialog = new CommonPickerDialog(this, nMode,
				new CommonPickerDialog.OnSetListener() {
					@Override
					public void onSelect(int index, String string) {
						switch (nMode) {
						case 1:
							iAnimal = index;
							strAnimal = string;
							txt_animal.setText(string);
							break;
						case 2:
							iStar = index;
							strStar = string;
							txt_star.setText(string);
							break;
						case 3:
							iBlood = index;
							strBlood = string;
							txt_blood.setText(string);
							break;
						case 4:
							iProFess = index;
							strProFess = string;
							txt_profess.setText(string);
							break;
						}
					}
				});

		dialog.show();
	}

	/**
	 * Fills the email field with the address text for the chosen index, so the next sendModify
	 * sends it like a typed email.
	 */
	public void change_address() {
		AddressPickerDialog dialog = new AddressPickerDialog(this, 3,
				new AddressPickerDialog.OnAddressSetListener() {
					@Override
					public void onAddressSelect(int index) {
						txt_email.setText(AddressUtils.getAddress(index));
					}
				});
		dialog.show();
	}

	/*******************************************************************************************/

	/**
	 * 绑定版本控件 初始化控件
	 */
	protected void initControl() {
		img_back = (ImageView) findViewById(R.id.img_back);
		btn_modify = (Button) findViewById(R.id.btn_modify);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_regoff = (Button) findViewById(R.id.btn_regoff);

		img_userpic = (ImageView) findViewById(R.id.iv_user_pic);

		txt_realname = (EditText) findViewById(R.id.tv_user_realname);
		txt_school = (EditText) findViewById(R.id.tv_user_school);
		txt_email = (EditText) findViewById(R.id.tv_user_email);
		txt_info = (EditText) findViewById(R.id.tv_user_info);
		txt_profess = (TextView) findViewById(R.id.tv_user_profess);
		txt_animal = (TextView) findViewById(R.id.tv_user_animal);
		txt_blood = (TextView) findViewById(R.id.tv_user_blood);
		txt_star = (TextView) findViewById(R.id.tv_user_star);

		lay_userpic = (RelativeLayout) findViewById(R.id.rl_user_pic);
		lay_profess = (RelativeLayout) findViewById(R.id.rl_user_profess);
		lay_animal = (RelativeLayout) findViewById(R.id.rl_user_animal);
		lay_blood = (RelativeLayout) findViewById(R.id.rl_user_blood);
		lay_star = (RelativeLayout) findViewById(R.id.rl_user_star);
	}

	/**
	 * 绑定版本控件 初始化数据
	 */
	protected void initData() {
		String filepath = "";
		// Records the current user id in PathUtil.curPlayId, then looks for the cached avatar at
		// the head path plus "/<user id>.jpg", e.g. user 10001 gives ".../10001.jpg". If that file
		// is absent, the image view is left as it is.
		PathUtil.curPlayId = GloableParams.m_szUserId;
		filepath = PathUtil.getInstance().getHeadPath() + "/"
				+ GloableParams.m_szUserId + ".jpg";
		if (null != filepath && new File(filepath).exists()) {
			UserheadUtils.displayImage(filepath, img_userpic);
		}

		UserDetailInfo myInfo = GloableParams.myUserInfo;
		strRealName = myInfo.m_cRealName;
		strSchool = myInfo.m_strCollEge;
		strAnimal = myInfo.m_cAnimal;
		strBlood = myInfo.m_cBlood;
		strStar = myInfo.m_cStar;
		strProFess = myInfo.m_strProFess;
		strEmail = myInfo.m_strMail;

		iAnimal = myInfo.m_iAnimal;
		iBlood = myInfo.m_iBlood;
		iStar = myInfo.m_iStar;
		// The profession index comes from the profile's m_iSort field.
		iProFess = myInfo.m_iSort;

		strSignaTure = myInfo.m_strSignature;
	}

	/**
	 * 绑定版本控件 初始化内部数据
	 */
	protected void initView() {
		txt_realname.setText(strRealName);
		txt_school.setText(strSchool);
		txt_email.setText(strEmail);
		txt_profess.setText(strProFess);
		txt_animal.setText(strAnimal);
		txt_blood.setText(strBlood);
		txt_star.setText(strStar);
		txt_info.setText(strSignaTure);
	}

	/**
	 * 绑定版本控件 设置事件监听代码
	 */
	protected void setListener() {
		img_back.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		btn_regoff.setOnClickListener(this);

		lay_userpic.setOnClickListener(this);
		lay_profess.setOnClickListener(this);
		lay_animal.setOnClickListener(this);
		lay_blood.setOnClickListener(this);
		lay_star.setOnClickListener(this);
	}

	/**
	 * 对按钮的一些合理化归类处理
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		// 返回当前页面
		if (id == R.id.img_back) {
			Utils.finish(this);
		}
		// 修改基本信息
		else if (id == R.id.btn_modify) {
			sendModify();
		}
		// 退出登录
		else if (id == R.id.btn_logout) {
			// Goes offline through the application only; unlike SetupLogoffActivity, no password
			// check or server request is involved.
			BaseApplication.getInstance().userLogOffline(0);
		}
		// 退出程序
		else if (id == R.id.btn_exit) {
			Utils.finish(this);
			BaseApplication.getInstance().exit();
		}
		// 解除注册
		else if (id == R.id.btn_regoff) {
			intent = new Intent(this, SetupRegoutActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_user_pic) {
			// change_Userhead is inherited from BaseHeadActivity.
			change_Userhead(1);
		} else if (id == R.id.rl_user_profess) {
			// These modes match the cases in picker_address: profession 4, animal 1, blood 3, star
			// 2.
			picker_address(4);
		} else if (id == R.id.rl_user_animal) {
			picker_address(1);
		} else if (id == R.id.rl_user_blood) {
			picker_address(3);
		} else if (id == R.id.rl_user_star) {
			picker_address(2);
		}
	}

	@Override
	protected void draw_UserHead(Bitmap bitmap) {
		// Only displays the bitmap; nothing here writes it to the cached head file that initData
		// reads.
		img_userpic.setImageBitmap(bitmap);
	}

}
