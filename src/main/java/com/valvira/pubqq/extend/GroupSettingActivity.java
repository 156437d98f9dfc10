package com.valvira.pubqq.extend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.edit.ModeTransGroupDialog;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.MytypeInfoActivity;

/**
 * 群聊的设置页（单聊对应 UserDetailActivity）：群资料入口、本群消息的传输方式
 */
public class GroupSettingActivity extends BaseActivity implements View.OnClickListener
{
	/** from component */
	private ImageView img_back;
	private TextView txt_title, tv_name, tv_accout;
	private Button btn_groupinfo, btn_transmode;

	private int chatId;
	private int chatType;
	private String chatName;

	protected void initControl() 
	{
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("群设置");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_accout = (TextView) findViewById(R.id.tv_accout);
		btn_groupinfo = (Button) findViewById(R.id.btn_groupinfo);
		btn_transmode = (Button) findViewById(R.id.btn_mode_trans);
	}

	protected void initData() 
	{
		chatId = getIntent().getIntExtra("Chat_ID", 10010);
		chatType = getIntent().getIntExtra("Chat_Type", 9);
		chatName = getIntent().getStringExtra("Chat_Name");

		tv_name.setText(chatName);
		tv_accout.setText("群号：" + chatId);
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		if (id == R.id.img_back) Utils.finish(this); 
		else if (id == R.id.btn_groupinfo) 
		{
			Intent intent = new Intent(this, MytypeInfoActivity.class);
			intent.putExtra("TypeID", chatId);
			intent.putExtra("Info_GroupType", chatType);
			intent.putExtra("Info_NickName", chatName);
			Utils.start_Activity(context, intent);
		} 
		else if (id == R.id.btn_mode_trans) 
		{
			new ModeTransGroupDialog(GroupSettingActivity.this, chatId, chatType, new ModeTransGroupDialog.OnSetListener() {
				@Override
				public void onSelect(int result) {
				}
			}).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.activity_groupsetting);
		super.onCreate(savedInstanceState);

		initControl();
		initData();
		setListener();
	}

	protected void setListener() 
	{
		img_back.setOnClickListener(this);
		btn_groupinfo.setOnClickListener(this);
		btn_transmode.setOnClickListener(this);
	}
}
