package com.valvira.pubqq.sms;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发短信：号码用逗号、分号或空格分开，标题栏右键从手机联系人里选号码
 */
public class SMSActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_PICK = 1;
	private static final int REQUEST_CODE_SEND = 2;

	private ImageView img_back;
	private ImageView img_right;
	private TextView txt_title;
	private EditText et_phones;
	private EditText et_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sms);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.sms_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_right = (ImageView) findViewById(R.id.img_right);
		img_right.setImageResource(android.R.drawable.ic_input_add);
		et_phones = (EditText) findViewById(R.id.et_phones);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
		img_right.setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			Utils.finish(this);
		} else if (id == R.id.img_right) {
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(intent, REQUEST_CODE_PICK);
		} else if (id == R.id.btn_send) {
			if (Build.VERSION.SDK_INT >= 23
					&& checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.SEND_SMS }, REQUEST_CODE_SEND);
				return;
			}
			sendAll();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CODE_SEND)
			return;
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			sendAll();
		else
			Utils.showShortToast(this, "没有发送短信的权限");
	}

	/**
	 * 选中的联系人号码加到号码栏后面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_PICK || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		Cursor cursor = getContentResolver().query(data.getData(),
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null)
			return;
		if (cursor.moveToFirst()) {
			String number = cursor.getString(0);
			String phones = et_phones.getText().toString().trim();
			et_phones.setText(TextUtils.isEmpty(phones) ? number : phones + "," + number);
		}
		cursor.close();
	}

	private List<String> getPhones() {
		List<String> phones = new ArrayList<String>();
		for (String item : et_phones.getText().toString().split("[,;，；\\s]+")) {
			String phone = item.replaceAll("[^0-9+]", "");
			if (phone.length() > 0 && !phones.contains(phone))
				phones.add(phone);
		}
		return phones;
	}

	private void sendAll() {
		List<String> phones = getPhones();
		String content = et_content.getText().toString().trim();
		if (phones.isEmpty()) {
			Utils.showShortToast(this, "请填写手机号码！");
			et_phones.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(content)) {
			Utils.showShortToast(this, "请填写短信内容！");
			et_content.requestFocus();
			return;
		}
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(content);
		int count = 0;
		for (String phone : phones) {
			try {
				smsManager.sendMultipartTextMessage(phone, null, parts, null, null);
				count++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Utils.showLongToast(this, "已发送" + count + "条短信");
		if (count == phones.size())
			et_content.setText("");
	}
}
