package com.valvira.pubqq.setup;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.InformMessage;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.picker.CommonPickerDialog;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发通知：通知、交材料或签到，选所属的部门/会议室/班/群/社区/俱乐部，记入通知列表
 */
public class NewNoticeActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView img_back;
	private TextView txt_title;

	private TextView txt_target;
	private TextView txt_belongs;
	private EditText et_title;
	private EditText et_content;
	private RadioGroup rag_type;

	private RelativeLayout lay_target;
	private RelativeLayout lay_belongs;

	private int chatType = 0;
	private int belongsId = 0;
	private String belongsName = "";

	@Override
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.notice_new);
		img_back = (ImageView) findViewById(R.id.img_back);

		rag_type = (RadioGroup) findViewById(R.id.rg_type);
		txt_target = (TextView) findViewById(R.id.tv_target);
		txt_belongs = (TextView) findViewById(R.id.tv_belongs);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);

		lay_target = (RelativeLayout) findViewById(R.id.rl_target);
		lay_belongs = (RelativeLayout) findViewById(R.id.rl_belongs);
	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
		lay_target.setOnClickListener(this);
		lay_belongs.setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		AlertDialog dialog;
		if (vId == R.id.img_back) {
			Utils.finish(this);
		} else if (vId == R.id.rl_target) {
			dialog = new CommonPickerDialog(this, 8, new CommonPickerDialog.OnSetListener() {
				@Override
				public void onSelect(int position, String item) {
					// map the picked target to the chat type used for the belongs list
					switch (position) {
					case 0:
						chatType = 5;
						break;
					case 1:
						chatType = 6;
						break;
					case 2:
						chatType = 8;
						break;
					case 3:
						chatType = 7;
						break;
					case 4:
						chatType = 10;
						break;
					case 5:
						chatType = 9;
						break;
					}
					txt_target.setText(item);
					belongsId = 0;
					belongsName = "";
					txt_belongs.setText("");
				}
			});
			dialog.show();
		} else if (vId == R.id.rl_belongs) {
			if (chatType == 0) {
				Utils.showShortToast(this, "请先选择所属类别！");
				return;
			}
			dialog = new CommonPickerDialog(this, 9, chatType, new CommonPickerDialog.OnSetListener() {
				@Override
				public void onSelect(int position, String item) {
					belongsId = getBelongsId(position);
					belongsName = belongsId > 0 ? item : "";
					txt_belongs.setText(belongsName);
				}
			});
			dialog.show();
		} else if (vId == R.id.btn_send) {
			sendNotice();
		}
	}

	/**
	 * 所属列表（与 CommonPickerDialog 的类型9同序）中第 position 项的号码，没有为0
	 */
	private int getBelongsId(int position) {
		List<? extends Object> list;
		switch (chatType) {
		case 5:
			list = GloableParams.Departs;
			break;
		case 6:
			list = GloableParams.MyPartys;
			break;
		case 7:
			list = GloableParams.MyCrowds;
			break;
		case 8:
			list = GloableParams.MyClasss;
			break;
		case 9:
			list = GloableParams.MyGroups;
			break;
		case 10:
			list = GloableParams.Citys;
			break;
		default:
			return 0;
		}
		if (list == null || position < 0 || position >= list.size())
			return 0;
		Object item = list.get(position);
		return item instanceof Depart ? ((Depart) item).getId() : ((EMGroup) item).getId();
	}

	private void sendNotice() {
		String title = et_title.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		if (belongsId == 0) {
			Utils.showShortToast(this, "请选择通知所属！");
			return;
		}
		if (TextUtils.isEmpty(title)) {
			Utils.showShortToast(this, "请填写标题！");
			et_title.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(content)) {
			Utils.showShortToast(this, "请填写内容！");
			et_content.requestFocus();
			return;
		}
		int checkid = rag_type.getCheckedRadioButtonId();
		InformMessage message = new InformMessage();
		if (checkid == R.id.rb_handin)
			message.msgType = InformMessage.OaType.OA_HANDIN;
		else if (checkid == R.id.rb_signin)
			message.msgType = InformMessage.OaType.OA_SINGIN;
		else
			message.msgType = InformMessage.OaType.OA_NOTICE;
		message.sendid = GloableParams.m_szUserId;
		message.sendname = GloableParams.m_szUserName;
		message.destid = belongsId;
		message.destname = belongsName;
		message.chatType = chatType;
		message.title = title;
		message.content = content;
		message.time = System.currentTimeMillis();
		message.imageid = GloableParams.m_szImage;
		// 新列表：办公页的链表还连着旧列表，回到办公页时再换上（Fragment_Office.onResume）
		List<InformMessage> informList = new ArrayList<InformMessage>(GloableParams.InformList);
		informList.add(0, message);
		GloableParams.InformList = informList;
		Utils.showShortToast(this, "通知已发布");
		Utils.finish(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setup_newnotice);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}
}
