/*
 * Lets the user build a user search either by exact ID or name, or by address, age range, sex and
 * online status, and hands the result on. setData fills the form from GloableParams.lookUserFor.
 * The picker dialogs and radio listeners then update nAddress, ageMin, ageMax, nSex and
 * searchMode. onStartSearch checks these values, stores a new LookUserFor back in GloableParams,
 * and either opens UserListActivity or returns RESULT_OK to the caller.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.client.entity.LookUserFor;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.picker.AddressPickerDialog;
import com.valvira.panqq.picker.AgePickerDialog;
import com.valvira.panqq.picker.DeptPickerDialog;
import com.valvira.pubqq.R;

/**
 * 1.可以根据用户ID或者其它信息来查找用户 <br>
 * 2.进入可以带出您目前的查找条件，并可以通过条件来修改查找条件 <br>
 */
public class UserSearchActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_back;
	private Button btn_startsearch;
	private RadioGroup rag_sex, rag_select1, rag_select2;
	private RadioButton rab_sex_noselect, rab_sex_male, rab_sex_female,
			rab_search_base, rab_search_super;
	private EditText txt_userid, txt_username;
	private TextView txt_address, txt_age;
	private RelativeLayout lay_nianling, lay_chengshi;
	private CheckBox chk_online;
	private TextView txt_title;
	private ImageView img_right;

	private LookUserFor lookUserFor;
	/**
	 * Selects the branch in onStartSearch: 1 is exact lookup by ID or name, 2 is lookup by
	 * conditions, and any other value makes onStartSearch stop with a toast.
	 */
	int searchMode = 2;

	int ageMin = 18;
	int ageMax = 24;
	/**
	 * Sex code shared by the sex radio listener and setData: 0 is no preference, 1 male, 2 female.
	 */
	int nSex = 2; // 默认为女
	int nAddress = 2;
	int nDept = 2;
	/** 指定窗口来源 */
	int RequestFrom = 0;

	/** 进行查找 */
	private void onStartSearch() {
		// 条件1，检查正确性
		if (searchMode != 1 && searchMode != 2) {
			Utils.showShortToast(this, "请选择精确查找或者条件查找！");
			return;
		}

		int destid = 0;
		String destname = "";
		if (searchMode == 1) { // 精确查找
			String txtid = txt_userid.getText().toString().trim();
			destname = txt_username.getText().toString().trim();
			// An empty ID box is refused rather than read as 0, so to search by name alone the
			// user must type 0 explicitly.
			if (TextUtils.isEmpty(txtid)) {
				Utils.showShortToast(this, "用户ID不能为空！\n如果要按照用户名查找,请置用户ID为0");
				txt_userid.requestFocus();
				return;
			}

			try {
				destid = Integer.parseInt(txtid);
			} catch (NumberFormatException e) {
				Utils.showShortToast(this, "不是有效的用户ID！");
				txt_userid.requestFocus();
				return;
			}
			// Accepted exact input is ID 0 with a name of at least three characters, or an ID
			// above 10000. For example, ID 0 with "ab" is refused and ID 0 with "abc" passes. ID
			// 10001 passes, while ID 500 or -5 is refused because any non-zero ID up to 10000
			// fails.
			if (destid == 0 && destname.length() == 0) {
				Utils.showShortToast(this, "请输入用户ID！");
				return;
			} else if (destid == 0 && destname.length() < 3) {
				Utils.showShortToast(this, "不是有效的用户名！");
				return;
			} else if (destid != 0 && destid <= 10000) {
				Utils.showShortToast(this, "不是有效的用户ID！");
				return;
			}

		}

		// A fresh LookUserFor is built on every search, so earlier criteria carry over only
		// through the values setData copied into the form.
		lookUserFor = new LookUserFor();
		if (searchMode == 1)
			lookUserFor.LookForUser(destid, destname);
		else
			lookUserFor.LookForUser(nAddress, ageMin, ageMax, nSex,
					chk_online.isChecked());

		// 保存到全局变量
		GloableParams.lookUserFor = lookUserFor;

		// REQUEST_FROM 0 means the screen was opened directly, so results go to a new
		// UserListActivity. Any other value returns RESULT_OK to the caller, with the query left
		// in GloableParams.lookUserFor.
		if (RequestFrom == 0) {
			// 打开用户窗口
			Intent intent1 = new Intent(UserSearchActivity.this,
					UserListActivity.class);
			startActivity(intent1);
		} else {
			// 返回到对应的窗口中
			setResult(RESULT_OK);
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
		return;

	}

	public void change_address() {

		// Opens the address picker preset to nAddress. The chosen code replaces nAddress, its text
		// from AddressUtils fills the label, and the raw code is shown in a toast.
		AddressPickerDialog dg2 = new AddressPickerDialog(this, 3, nAddress,
				true, new AddressPickerDialog.OnAddressSetListener() {
					public void onAddressSelect(int nselAddress) {

						String message = "";
						message += nselAddress;
						nAddress = nselAddress;
						txt_address.setText(AddressUtils
								.getAddress(nselAddress));
						Utils.showLongToast(UserSearchActivity.this, message);
					}
				});
		dg2.show();

	}

	public void change_age() {

		AgePickerDialog dg = new AgePickerDialog(this, 3, ageMin, ageMax,
				new AgePickerDialog.OnAgeSetListener() {
					public void onAgeSelect(int min, int max) {

						String message = "";
						message += min + "-" + max;
						ageMin = min;
						ageMax = max;

						// A negative minimum from the picker becomes the range 0-150. So min -1
						// and max 24 show "0-150" in the label, while the toast, built before this
						// check, shows "-1-24".
						if (min < 0) {
							ageMin = 0;
							ageMax = 150;
						}

						txt_age.setText(ageMin + "-" + ageMax);
						Utils.showLongToast(UserSearchActivity.this, message);
					}
				});
		dg.show();

	}

	public void change_depart() {

		// The department picker starts at nDept, and its callback only shows the chosen value in a
		// toast, changing no field.
		DeptPickerDialog dg2 = new DeptPickerDialog(this, 3, nDept, true,
				new DeptPickerDialog.OnDeptSetListener() {
					public void onDeptSelect(int ndept) {

						String message = "";
						message += ndept;
						Utils.showLongToast(UserSearchActivity.this, message);
					}
				});
		dg2.show();

	}

	public void getData() {

	}

	protected void initControl() {

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("用户查找");

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		btn_startsearch = (Button) findViewById(R.id.btn_startsearch);
		btn_startsearch.setTag("1");

		// 获取启动窗口
		Intent intent = getIntent();
		// Read once here; onStartSearch uses it to choose between opening the result list and
		// returning a result.
		RequestFrom = intent.getIntExtra("REQUEST_FROM", 0);

		txt_userid = (EditText) findViewById(R.id.tv_userid);
		txt_username = (EditText) findViewById(R.id.tv_username);
		txt_address = (TextView) findViewById(R.id.tv_address);
		txt_age = (TextView) findViewById(R.id.tv_ageandage);

		lay_nianling = (RelativeLayout) findViewById(R.id.rl_nianling);
		lay_chengshi = (RelativeLayout) findViewById(R.id.rl_chengshi);

		rag_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rab_sex_noselect = (RadioButton) findViewById(R.id.rb_sex_noselect);
		rab_sex_male = (RadioButton) findViewById(R.id.rb_sex_male);
		rab_sex_female = (RadioButton) findViewById(R.id.rb_sex_female);

		rag_select1 = (RadioGroup) findViewById(R.id.rg_select1);
		rag_select2 = (RadioGroup) findViewById(R.id.rg_select2);
		rab_search_base = (RadioButton) findViewById(R.id.rb_search_base);
		rab_search_super = (RadioButton) findViewById(R.id.rb_search_super);

		chk_online = (CheckBox) findViewById(R.id.check_online);

	}

	protected void initData() {

	}

	protected void initView() {

		setData();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		// 处理左上角
		case R.id.img_back:
			Utils.finish(this);
			break;

		case R.id.btn_startsearch:
			onStartSearch();
			break;

		case R.id.rl_chengshi:
			change_address();
			break;

		case R.id.rl_nianling:
			change_age();
			break;

		default:
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_usersearch);
		super.onCreate(savedInstanceState);

		// The order matters. initControl finds the views, initView fills them through setData, and
		// setListener runs last, so the rag_sex.check calls in setData do not reach the sex
		// listener; setData sets nSex directly instead.
		initControl();
		initView();
		initData();
		setListener();
	}

	protected void setData() {
		// 从全局变量中取值
		lookUserFor = GloableParams.lookUserFor;
		if (lookUserFor == null) {
			lookUserFor = new LookUserFor();
		}

		// The ID is always written as text, so a stored ID of 0 appears as "0", which
		// onStartSearch then treats as a search by name.
		txt_userid.setText("" + lookUserFor.getDestId());
		txt_username.setText(lookUserFor.getDestName());
		nAddress = lookUserFor.getAddRess();
		txt_address.setText(AddressUtils.getAddress(nAddress));

		ageMin = lookUserFor.getAgeMin();
		ageMax = lookUserFor.getAgeMax();
		txt_age.setText(ageMin + "-" + ageMax);

		nSex = lookUserFor.getiSex();
		if (nSex == 1)
			rag_sex.check(rab_sex_male.getId());
		else if (nSex == 2)
			rag_sex.check(rab_sex_female.getId());
		else
			rag_sex.check(rab_sex_noselect.getId());

		if (lookUserFor.isOnline)
			chk_online.setChecked(true);
		else
			chk_online.setChecked(false);

	}

	protected void setListener() {
		img_back.setOnClickListener(this);
		btn_startsearch.setOnClickListener(this);

		lay_nianling.setOnClickListener(this);
		lay_chengshi.setOnClickListener(this);

		// 性别
		rag_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rab_sex_noselect.getId())
					nSex = 0;
				else if (checkedId == rab_sex_male.getId())
					nSex = 1;
				else if (checkedId == rab_sex_female.getId())
					nSex = 2;

			}
		});

		// 选择模式，精确查找
		rag_select1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Two separate radio groups act as one choice. Picking the exact option clears the
				// condition group, whose listener then gets -1, matches neither button and leaves
				// searchMode unchanged.
				if (checkedId == rab_search_base.getId()) {
					searchMode = 1;
					rag_select2.clearCheck();
					rag_select1.check(rab_search_base.getId());
				}

			}
		});

		// 条件查找
		rag_select2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == rab_search_super.getId()) {
					searchMode = 2;
					rag_select1.clearCheck();
					rag_select2.check(rab_search_super.getId());
				}
			}
		});

	}

}
