package com.valvira.pubqq.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.io.File;

/**
 * 我的名片：头像、昵称、杳信号、性别、签名
 */
public class MyCodeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView txt_title;
	private ImageView img_userpic;
	private ImageView img_sex;
	private TextView tv_name;
	private TextView tv_accout;
	private TextView tv_signal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mycode);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.my_card);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_userpic = (ImageView) findViewById(R.id.iv_avatar);
		img_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_accout = (TextView) findViewById(R.id.tv_accout);
		tv_signal = (TextView) findViewById(R.id.tv_signal);
	}

	@Override
	protected void initData() {
		int userId = GloableParams.m_szUserId;
		String userName = GloableParams.m_szUserName;
		if (!TextUtils.isEmpty(userName))
			tv_name.setText(userName);
		tv_accout.setText("\u6773\u4fe1\u53f7\uff1a" + userId);

		int image = GloableParams.m_szImage;
		if (image < 0)
			image = -image;
		if (image > 80)
			image %= 80;
		img_userpic.setImageResource(ImagesUtils.images[image]);
		PathUtil.curPlayId = userId;
		String path = PathUtil.getInstance().getHeadPath() + "/" + userId + ".jpg";
		if (new File(path).exists())
			UserheadUtils.displayImage(path, img_userpic);

		if (GloableParams.myUserInfo.m_iSex == 2)
			img_sex.setImageResource(R.drawable.ic_sex_female);
		else
			img_sex.setImageResource(R.drawable.ic_sex_male);
		tv_signal.setText(GloableParams.myUserInfo.m_strSignature);
	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back)
			Utils.finish(this);
	}
}
