package com.valvira.pubqq.sms;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.main.bean.ContactUser;
import com.valvira.pubqq.R;
import com.valvira.pubqq.main.adpter.ContactAdapter;
import com.valvira.pubqq.main.widght.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机联系人：按拼音排序，右边字母条定位，点一个联系人拨号
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final int REQUEST_CODE_CONTACTS = 1;

	private ImageView img_back;
	private TextView txt_title;
	private ListView lvContact;
	private SideBar indexBar;
	private ContactAdapter adapter;
	private List<ContactUser> contacts = new ArrayList<ContactUser>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_phonecontact);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.phone_contacts);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		lvContact = (ListView) findViewById(R.id.lvContact);
		indexBar = (SideBar) findViewById(R.id.sideBar);
	}

	@Override
	protected void initView() {
		indexBar.setListView(lvContact);
		indexBar.setTextView((TextView) findViewById(R.id.tv_position));
	}

	@Override
	protected void initData() {
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, REQUEST_CODE_CONTACTS);
			return;
		}
		loadContacts();
	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
		lvContact.setOnItemClickListener(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CODE_CONTACTS)
			return;
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			loadContacts();
		else
			Utils.showShortToast(this, "没有读取联系人的权限");
	}

	/**
	 * 读手机通讯录里有号码的联系人（一个号码一行）
	 */
	private void loadContacts() {
		contacts.clear();
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(2);
				if (TextUtils.isEmpty(number))
					continue;
				ContactUser user = new ContactUser();
				user.setId(cursor.getString(0));
				user.setUserName(TextUtils.isEmpty(cursor.getString(1)) ? number : cursor.getString(1));
				user.setTelephone(number);
				user.setSex("");
				contacts.add(user);
			}
			cursor.close();
		}
		adapter = new ContactAdapter(this, contacts);
		lvContact.setAdapter(adapter);
		if (contacts.isEmpty())
			Utils.showShortToast(this, "手机里没有联系人");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactUser user = contacts.get(position);
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getTelephone()));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back)
			Utils.finish(this);
	}
}
