/*
 * Sends a gift to a target user, priced either by points or by one of four level-based options
 * over one to six months. The flags constructor inflates, shows and binds the views. The main
 * constructor stores the target and listener, fills in the id and name, and wires the listeners.
 * giftType starts at -1 and is changed only by the radio groups. The calc button previews the
 * price, and confirm writes a TypeInfo into the shared GloableParams.moneyInfo and passes giftType
 * and money to the listener.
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

public class MoneyGiveUserDialog extends AlertDialog implements
		android.content.DialogInterface.OnClickListener {
	private OnSetListener listener;

	private TextView userIdView;
	private TextView userNameView;
	private TextView moneyView;
	private EditText levelEdit;
	private EditText pointEdit;
	private EditText passwordEdit;

	RadioGroup group1, group2;
	RadioButton radio1, radio2, radio3, radio4, radio5;
	private Button calcButton;

	private int targetId;
	private String targetName;

	// -1 未选择，0 第一组单选按钮，1~4 第二组单选按钮
	private int giftType = -1;

	// 希望的点数
	private int points;
	// 用户要交的钱
	private int money;

	private int password;

	/**
	 * Because this list is static, all instances share it. buildMonthOptions rebuilds it, and
	 * endSelect reads it by index.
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
		public abstract void onSelect(int type, int money);
	}

	public MoneyGiveUserDialog(final Context context, int targetId,
			String targetName, OnSetListener listener) {
		this(context, 3);

		this.targetId = targetId;
		this.targetName = targetName;
		this.listener = listener;

		onBeforeFill();
		fillData();
		setListeners();
	}

	public MoneyGiveUserDialog(final Context context, int flags) {
		super(context, 3);
		final Context dialogContext = getContext();

		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);

		setTitle("赠送礼物");

		// 背景不变暗
		Window dialogWin = getWindow();
		dialogWin.setDimAmount(0.0f);

		setIcon(0);

		final LayoutInflater inflater = (LayoutInflater) dialogContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.money_giveuser, null);
		setView(view);
		// The dialog is shown before findViews runs, so it is visible as soon as this constructor
		// returns.
		show();

		monthPicker = (ScrollerPicker) view.findViewById(R.id.picker);
		findViews(view);
	}

	/**
	 * With no selection, it writes a prompt into the amount view and stops. Otherwise both
	 * branches give hundredths that the rounding step turns into whole units. For example, 7
	 * points give 700 and then 7, and level 10 for two months gives 10*100*2=2000 and then 20.
	 */
	private void calcMoney() {
		// 未选择礼物
		if (giftType < 0) {
			moneyView.setText("请选择赠送类别");
			return;
		}
		// 点数兑换时
		else if (giftType == 0) {
			points = Integer.parseInt(pointEdit.getText().toString().trim());
			// 每个点数按100计
			money = points * 100;
		} else {
			int month = pickedMonths + 1;
			// 获取等级
			int level = Integer.parseInt(levelEdit.getText().toString().trim());
			// 季度，半年，年折扣
			int seasonDiscount = 100 - month / 3 - month / 6 - month / 12;
			money = level * seasonDiscount * month;
		}
		// 四舍五入
		money = (money + 50) / 100;
		moneyView.setText("" + money);
	}

	/**
	 * The point, amount and password boxes must all hold integers, or parseInt throws
	 * NumberFormatException. For level gifts, buildMoneyInfo replaces the parsed money with an
	 * unrounded recomputed value, and that is what the listener receives.
	 */
	private void submit() {
		if (listener != null) {
			// 清除月份选择器的焦点
			monthPicker.clearFocus();
			points = Integer.parseInt(pointEdit.getText().toString().trim());
			money = Integer.parseInt(moneyView.getText().toString().trim());
			password = Integer
					.parseInt(passwordEdit.getText().toString().trim());

			buildMoneyInfo();
			listener.onSelect(giftType, money);
		}
	}

	/** 构建数据更新请求包文 */
	protected void buildMoneyInfo() {
		// Level is parsed in every branch because command uses it for point gifts too. For point
		// gifts, money becomes the point count parsed in submit rather than a price.
		int month = pickedMonths + 1;
		int level = Integer.parseInt(levelEdit.getText().toString().trim());

		// 点数兑换时
		if (giftType == 0) {
			money = points;
		} else {
			// 获取等级
			level = Integer.parseInt(levelEdit.getText().toString().trim());
			// 季度，半年，年折扣
			int seasonDiscount = 100 - month / 3 - month / 6 - month / 12;
			money = level * seasonDiscount * month;
		}

		// giftType values 1 to 4 select fixed codes; 0 and the unselected -1 leave 0.
		int m_Type = 0;

		if (giftType == 1) {
			m_Type = 41;
		} else if (giftType == 2) {
			m_Type = 47;
		} else if (giftType == 3) {
			m_Type = 45;
		} else if (giftType == 4) {
			m_Type = 49;
		}

		// 打好包文内容
		TypeInfo msgInfo = new TypeInfo(
				123,
				GloableParams.m_szUserId, targetId);
		// Unlike the group dialog, power holds the money and adminpos the duration. command is
		// level*256 for point gifts and m_Type plus level*256 otherwise. So giftType 2 at level 3
		// gives 47+768=815, and two months give 5184000 seconds.
		msgInfo.userid = GloableParams.m_szUserId;
		msgInfo.type = targetId;
		// 类型基数加上等级乘以256构成购买参数
		if (giftType == 0) {
			// 点 数
			msgInfo.command = 0x00 + level * 256;

			
		} else {
			// 等级
			msgInfo.command = m_Type + level * 256;
		}

		// 购买钱数
		msgInfo.power = money;
		// 以秒为单位的产品时长
		msgInfo.adminpos = month * 60 * 60 * 24 * 30;
		msgInfo.recvid = password;

		GloableParams.moneyInfo = msgInfo;
	}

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

	protected void onBeforeFill() {

	}

	protected void findViews(final View view) {
		userIdView = (TextView) view.findViewById(R.id.tv_user_userid);
		userNameView = (TextView) view.findViewById(R.id.tv_user_username);

		moneyView = (TextView) view.findViewById(R.id.tv_user_money);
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
		moneyView.setText("100");
	}

	protected void fillData() {
		userIdView.setText("" + targetId);
		userNameView.setText(targetName);
		passwordEdit.setText("0");
	}

	/** 禁用不可用的编辑项 */
	protected void updateInputState(int targetType) {
		// The switch tests the giftType field. Point mode enables the amount view, disables level
		// input and checks the first radio button, which fires the first group's listener and sets
		// giftType to 0 again.
		switch (giftType) {
		case 0:
			// 点数兑换
			moneyView.setEnabled(true);
			levelEdit.setEnabled(false);

			// 选中第一个单选按钮
			group1.check(radio1.getId());
			break;

		default:
			// 等级兑换
			moneyView.setEnabled(false);
			levelEdit.setEnabled(true);
			break;
		}
	}

	protected void setListeners() {
		group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Selecting in the first group sets point mode but, unlike the second group,
				// leaves the amount view's text unchanged.
				giftType = 0;
			}
		});

		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				if (checkedId == R.id.RadioBtn02) {
					giftType = 1;
					moneyView.setText("1");
				} else if (checkedId == R.id.RadioBtn03) {
					giftType = 2;
					moneyView.setText("2");
				} else if (checkedId == R.id.RadioBtn04) {
					giftType = 3;
					moneyView.setText("3");
				} else if (checkedId == R.id.RadioBtn05) {
					giftType = 4;
					moneyView.setText("4");
				}
			}
		});

		// 初始化默认设置
		updateInputState(giftType);

		// The call above runs while giftType is still -1, so it disables the amount view and
		// enables the level box. Index 1 is the two-month option, matching pickedMonths 1.
		monthPicker.setData(buildMonthOptions());
		monthPicker.setDefault(1);
		monthPicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {

			@Override
			public void endSelect(int index, String str) {
				// Empty labels are ignored, so the previous month stays selected.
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
