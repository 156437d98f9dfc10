/*
 * Buys an upgrade for a group-like target chosen by targetType, paid either by points or by one of
 * four level-based options over one to six months. The flags constructor inflates, shows and binds
 * the views. The main constructor then sets the target fields, captions, data and listeners, in
 * that order. The radio groups set payType, the calc button shows a rounded price, and confirm
 * builds a TypeInfo into the shared GloableParams.moneyInfo before calling the listener.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.TypeInfo;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.pubqq.R;

import java.util.ArrayList;

public class MoneyGiveGroupDialog extends AlertDialog implements
		android.content.DialogInterface.OnClickListener {
	private OnSetListener listener;

	private TextView userGroupIdView;
	private TextView userGroupNameView;
	private TextView capGroupIdLabel;
	private TextView capGroupNameLabel;
	private TextView userMoneyView;
	private EditText levelEdit;
	private EditText pointEdit;
	private EditText passwordEdit;

	RadioGroup group1, group2;
	RadioButton radio1, radio2, radio3, radio4, radio5;
	private Button calcButton;

	// 5 部门，6 会议室，7 群组，8 班级，9 俱乐部，11 地域
	private int targetType = 0;
	private int groupId;
	private String groupName;

	// 希望的点数
	private int points;
	// 用户要交的钱
	private int money;
	// 支付方式：0 第一组单选按钮，1~4 第二组单选按钮
	private int payType;
	private int password;

	/**
	 * Because this list is static, every instance of this dialog shares it. buildMonthOptions
	 * clears and refills it, and endSelect reads it by picker index.
	 */
	private static ArrayList<Integer> monthValues = new ArrayList<Integer>();
	private ArrayList<String> monthLabels = new ArrayList<String>();

	// 记录“月份”滚动选择器当前选中值
	private int pickedIndex = 1;
	// 记录当前选中项对应的月份值
	private int pickedMonths = 1;

	// 月份滚动选择器
	private ScrollerPicker monthPicker;

	public interface OnSetListener {
		public abstract void onSelect(int payType, int money);
	}

	public MoneyGiveGroupDialog(final Context context, int targetType,
			int groupId, String groupName, OnSetListener listener) {
		// By the time this returns, the views are bound and the dialog is already showing, so the
		// caption and data updates below happen on a visible dialog.
		this(context, 3);

		this.targetType = targetType;
		this.groupId = groupId;
		this.groupName = groupName;
		this.listener = listener;

		updateTitles();
		fillData();
		setListeners();
	}

	public MoneyGiveGroupDialog(final Context context, int flags) {
		super(context, 3);
		final Context dialogContext = getContext();

		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);

		setTitle("升级该群");

		// 背景不变暗
		Window dialogWin = getWindow();
		dialogWin.setDimAmount(0.0f);

		setIcon(0);

		final LayoutInflater inflater = (LayoutInflater) dialogContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.money_givegroup, null);
		setView(view);
		// show() runs before findViews, so the dialog is visible as soon as it is constructed.
		show();

		monthPicker = (ScrollerPicker) view.findViewById(R.id.picker);
		findViews(view);
	}

	/**
	 * Both branches produce an amount in hundredths, which the shared rounding step turns into
	 * whole units. For example, 3 points give 6000 and then 60. Level 10 for six months
	 * (pickedMonths 5) gives a discount of 100-2-1-0=97, then 10*97*6=5820, then 58. Non-numeric
	 * text in the box that is read throws NumberFormatException.
	 */
	private void calcMoney() {
		// 点数兑换时
		if (payType == 0) {
			// 每个点数按2000计
			points = Integer.parseInt(pointEdit.getText().toString().trim());
			money = points * 2000;
		} else {
			int month = pickedMonths + 1;
			// 获取群组等级
			int level = Integer.parseInt(levelEdit.getText().toString().trim());
			// 季度，半年，年折扣
			int seasonDiscount = 100 - month / 3 - month / 6 - month / 12;
			money = level * seasonDiscount * month;
		}
		// 四舍五入
		money = (money + 50) / 100;
		userMoneyView.setText("" + money);
	}

	/**
	 * The displayed amount is parsed into money, but buildMoneyInfo then recomputes money without
	 * rounding, so the listener receives that recomputed value. The point box is parsed even for
	 * level payments, so it must hold an integer in every case.
	 */
	private void submit() {
		if (listener != null) {
			// 清除月份选择器的焦点
			monthPicker.clearFocus();
			points = Integer.parseInt(pointEdit.getText().toString().trim());
			money = Integer.parseInt(userMoneyView.getText().toString().trim());
			password = Integer
					.parseInt(passwordEdit.getText().toString().trim());

			buildMoneyInfo();
			listener.onSelect(payType, money);
		}
	}

	/** 构建数据更新请求包文 */
	protected void buildMoneyInfo() {
		// Level is parsed in both branches because command below uses it even for point payments.
		// month ranges from 1 to 6, because pickedMonths comes from monthValues 0 to 5.
		int month = pickedMonths + 1;
		int level = Integer.parseInt(levelEdit.getText().toString().trim());

		// 点数兑换时
		if (payType == 0) {
			// 从前台输入获取点数
			points = Integer.parseInt(pointEdit.getText().toString().trim());
			// 每个点数按2000计
			money = points * 2000;
		} else {
			// 获取群组等级
			level = Integer.parseInt(levelEdit.getText().toString().trim());
			// 季度，半年，年折扣
			int seasonDiscount = 100 - month / 3 - month / 6 - month / 12;
			money = level * seasonDiscount * month;
		}

		// 根据群组类型确定产品基数
		int productBase = 0;
		// A targetType other than 5, 6, 7, 8, 9 or 11 leaves the base at 0.
		switch (targetType) {
		case 5:
			// 部门
			productBase = 1670;
			break;
		case 6:
			// 会议室
			productBase = 1682;
			break;
		case 7:
			// 群组
			productBase = 1680;
			break;
		case 8:
			// 班级
			productBase = 1672;
			break;
		case 9:
			// 俱乐部
			productBase = 1686;
			break;
		case 11:
			// 地域
			productBase = 1684;
			break;
		}

		// payType values 1 to 4 map to four fixed type codes; point payment (0) keeps 0.
		int m_Type = 0;

		if (payType == 1) {
			m_Type = 41;
		} else if (payType == 2) {
			m_Type = 47;
		} else if (payType == 3) {
			m_Type = 45;
		} else if (payType == 4) {
			m_Type = 49;
		}

		// 打好包文内容
		TypeInfo msgInfo = new TypeInfo(
				123,
				GloableParams.m_szUserId, groupId);
		// For a group (type 7) at level 3, command is 1680 + 3*256 = 2448. sendid counts 30-day
		// months, so six months is 15552000 seconds.
		msgInfo.userid = GloableParams.m_szUserId;
		msgInfo.type = groupId;
		// productBase为产品基数，加上等级乘以256构成最终产品的购买参数
		msgInfo.command = productBase + level * 256;
		msgInfo.power = m_Type;
		// 购买钱数
		msgInfo.adminpos = money;
		// 以秒为单位的产品时长
		msgInfo.sendid = 60 * 60 * 24 * 30 * month;

		// recvid carries the integer typed into the password box, which fillData presets to 0.
		msgInfo.recvid = password;
		
		GloableParams.moneyInfo = msgInfo;
	}

	/**
	 * Labels and values are filled in step, so index i pairs the label for i+1 months with value
	 * i. Clearing first keeps repeated calls from appending duplicates.
	 */
	public ArrayList<String> buildMonthOptions() {
		if (monthValues.size() > 0) {
			monthValues.clear();
		}
		if (monthLabels.size() > 0) {
			monthLabels.clear();
		}

		monthLabels.add("一个月");
		monthValues.add(0);
		monthLabels.add("二个月");
		monthValues.add(1);
		monthLabels.add("三个月");
		monthValues.add(2);
		monthLabels.add("四个月");
		monthValues.add(3);
		monthLabels.add("五个月");
		monthValues.add(4);
		monthLabels.add("六个月");
		monthValues.add(5);

		return monthLabels;
	}

	/**
	 * Targets outside the six listed types keep the default title set in the flags constructor and
	 * the layout's own captions.
	 */
	protected void updateTitles() {
		switch (targetType) {
		case 5:
			setTitle("升级部门");
			capGroupIdLabel.setText("部门ID号：");
			capGroupNameLabel.setText("部门名称：");
			break;

		case 6:
			setTitle("升级会议室");
			capGroupIdLabel.setText("会议室ID：");
			capGroupNameLabel.setText("会议名称：");
			break;

		case 7:
			setTitle("升级该群");
			capGroupIdLabel.setText("群组ID号：");
			capGroupNameLabel.setText("群组名称：");
			break;

		case 8:
			setTitle("升级该班");
			capGroupIdLabel.setText("班级ID号：");
			capGroupNameLabel.setText("班级名称：");
			break;

		case 9:
			setTitle("升级俱乐部");
			capGroupIdLabel.setText("俱乐部ID：");
			capGroupNameLabel.setText("俱乐部名：");
			break;

		case 11:
			setTitle("升级地域");
			capGroupIdLabel.setText("地域ID号：");
			capGroupNameLabel.setText("地域名称：");
			break;
		}
	}

	protected void findViews(final View view) {
		userGroupIdView = (TextView) view.findViewById(R.id.tv_user_groupid);
		userGroupNameView = (TextView) view.findViewById(R.id.tv_user_groupname);

		capGroupIdLabel = (TextView) view.findViewById(R.id.tv_cap_groupid);
		capGroupNameLabel = (TextView) view.findViewById(R.id.tv_cap_groupname);

		userMoneyView = (TextView) view.findViewById(R.id.tv_user_money);
		passwordEdit = (EditText) view.findViewById(R.id.tv_user_password);
		levelEdit = (EditText) view.findViewById(R.id.tv_user_level);
		pointEdit = (EditText) view.findViewById(R.id.tv_user_point);

		group1 = (RadioGroup) view.findViewById(R.id.RadioGroup01);
		group2 = (RadioGroup) view.findViewById(R.id.RadioGroup02);
		radio1 = (RadioButton) view.findViewById(R.id.RadioBtn01);
		radio2 = (RadioButton) view.findViewById(R.id.RadioBtn02);
		radio3 = (RadioButton) view.findViewById(R.id.RadioBtn03);
		radio4 = (RadioButton) view.findViewById(R.id.RadioBtn04);
		radio5 = (RadioButton) view.findViewById(R.id.RadioBtn05);
		calcButton = (Button) view.findViewById(R.id.btn_cacl);

		// 初始金额显示为100
		userMoneyView.setText("100");
	}

	protected void fillData() {
		userGroupIdView.setText("" + groupId);
		userGroupNameView.setText(groupName);
		passwordEdit.setText("0");
	}

	protected void setListeners() {
		// Any change in the first group selects point payment and resets the displayed amount to
		// 0. The second group's listener puts the option number 1 to 4 in the same view until the
		// calc button replaces it with a price.
		group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				payType = 0;
				userMoneyView.setText("0");
			}
		});

		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				if (checkedId == R.id.RadioBtn02) {
					payType = 1;
					userMoneyView.setText("1");
				} else if (checkedId == R.id.RadioBtn03) {
					payType = 2;
					userMoneyView.setText("2");
				} else if (checkedId == R.id.RadioBtn04) {
					payType = 3;
					userMoneyView.setText("3");
				} else if (checkedId == R.id.RadioBtn05) {
					payType = 4;
					userMoneyView.setText("4");
				}
			}
		});

		monthPicker.setData(buildMonthOptions());
		// Index 1 is the two-month option, which matches the initial pickedMonths of 1, so month
		// is 2 until the user scrolls.
		monthPicker.setDefault(1);
		monthPicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {

			@Override
			public void endSelect(int index, String str) {
				// An empty label is ignored, leaving the previous month choice in place.
				if (!str.equals("")) {
					pickedIndex = index;
					pickedMonths = monthValues.get(index);
				}
			}

			@Override
			public void selecting(int iIndex, String strMsg) {

			}
		});

		calcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calcMoney();
			}
		});
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_POSITIVE:
			submit();
			break;
		case BUTTON_NEGATIVE:
			break;
		}
	}

}
