package com.valvira.pubqq.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.pubqq.R;

/**
 * 通用设置：新消息响铃、振动，退出登录，退出程序
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private ImageView img_back;
	private TextView txt_title;
	private CheckBox cb_sound;
	private CheckBox cb_vibrate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.setting);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		cb_sound = (CheckBox) findViewById(R.id.cb_sound);
		cb_vibrate = (CheckBox) findViewById(R.id.cb_vibrate);
	}

	@Override
	protected void initData() {
		cb_sound.setChecked(BaseApplication.getSoundFlag());
		cb_vibrate.setChecked(BaseApplication.getVibrateFlag());
	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
		cb_sound.setOnCheckedChangeListener(this);
		cb_vibrate.setOnCheckedChangeListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.cb_sound)
			BaseApplication.setSoundFlag(isChecked);
		else if (buttonView.getId() == R.id.cb_vibrate)
			BaseApplication.setVibrateFlag(isChecked);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			Utils.finish(this);
		} else if (id == R.id.btn_logout) {
			// 退出登录
			if (TextUtils.isEmpty(NetConfig.loginToken)) {
				Utils.showShortToast(this, "你还没有登录服务器!");
				return;
			}
			BaseApplication.getInstance().userLogOffline(0);
			Utils.finish(this);
		} else if (id == R.id.btn_exit) {
			// 退出程序
			Utils.finish(this);
			BaseApplication.getInstance().exit();
		}
	}
}
