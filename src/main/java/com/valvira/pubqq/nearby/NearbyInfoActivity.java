package com.valvira.pubqq.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.list.utils.NearbyUtil;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.EMChatActivity;

/**
 * 附近的人（局域网用户）详情：发消息，改备注，删除
 */
public class NearbyInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView txt_title;
	private ImageView img_userpic;
	private TextView tv_name, tv_accout, tv_identity, tv_address, tv_signal;
	private EditText et_nickname;
	private Button btn_save, btn_sendmsg, btn_delete;

	private int userId;
	private String userName;
	private NearPeople nearPeople;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nearbyinfo);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("详细资料");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_userpic = (ImageView) findViewById(R.id.iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_accout = (TextView) findViewById(R.id.tv_accout);
		tv_identity = (TextView) findViewById(R.id.tv_identity);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_signal = (TextView) findViewById(R.id.tv_signal);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_sendmsg = (Button) findViewById(R.id.btn_sendmsg);
		btn_delete = (Button) findViewById(R.id.btn_delete);
	}

	@Override
	protected void initData() {
		userId = getIntent().getIntExtra("Info_UserId", 0);
		nearPeople = NearbyUtil.getNearPeople(userId);
		int image;
		if (nearPeople != null) {
			userName = nearPeople.getName();
			image = nearPeople.getImagePos();
			tv_identity.setText("身份：" + nearPeople.getSexText());
			tv_address.setText("IP：" + nearPeople.getIp());
			tv_signal.setText(nearPeople.getSignal());
			et_nickname.setText(nearPeople.getNickName());
		} else {
			// 聊天里点开的、已不在附近列表中的人：只有消息带来的名字和头像
			userName = getIntent().getStringExtra("Info_NickName");
			image = getIntent().getIntExtra("Info_Image", 0);
			et_nickname.setVisibility(View.GONE);
			btn_save.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
		}
		tv_name.setText(userName);
		tv_accout.setText("杳信号：" + userId);
		if (image < 0)
			image = -image;
		if (image > 80)
			image %= 80;
		img_userpic.setImageResource(ImagesUtils.images[image]);
		UserheadUtils.showUserHead(userId, img_userpic);
	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_sendmsg.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			Utils.finish(this);
		} else if (id == R.id.btn_sendmsg) {
			Intent intent = new Intent(this, EMChatActivity.class);
			intent.putExtra("Chat_ID", userId);
			intent.putExtra("Chat_Type", 2);
			intent.putExtra("Chat_Name", userName);
			Utils.start_Activity(context, intent);
		} else if (id == R.id.btn_save) {
			String nickName = et_nickname.getText().toString().trim();
			NearbyUtil.editNearbyPeople(nearPeople, nickName);
			userName = nearPeople.getName();
			tv_name.setText(userName);
			notifyNearbyChanged();
			Utils.showShortToast(this, TextUtils.isEmpty(nickName) ? "已清除备注" : "备注已保存");
		} else if (id == R.id.btn_delete) {
			new MyAlertDialog(this, "删除附近的人？", "你确定要把" + userName + "从附近的人中删除？",
					new MyAlertDialog.OnSetListener() {
						@Override
						public void onSelect(int msgType) {
							NearbyUtil.deleNearbyPeople(context, nearPeople);
							notifyNearbyChanged();
							Utils.finish(NearbyInfoActivity.this);
						}
					}).show();
		}
	}

	/**
	 * 附近的人列表刷新
	 */
	private void notifyNearbyChanged() {
		Intent intent = new Intent(BaseApplication.getInstance().getNewNearPeopleBroadcastAction());
		BaseApplication.getInstance().sendBroadcast(intent);
	}
}
