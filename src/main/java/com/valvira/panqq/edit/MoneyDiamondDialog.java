/*
 * Shows a dialog for buying a membership level for a number of months. It shows the current period
 * and base fee from a UserMoneyInfo and computes a discounted price. The chosen purchase is
 * published as a TypeInfo in GloableParams.moneyInfo. The full constructor needs the views already
 * bound by the base constructor, because it sets the level and title from the dialog type, fills
 * the text fields, and then wires the level radios, month picker and calculate button. Confirming
 * parses the shown price and recipient, builds the TypeInfo, and calls the listener with the
 * chosen level.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvira.panqq.chat.utils.DateUtils;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.TypeInfo;
import com.valvira.panqq.common.bean.UserMoneyInfo;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.Date;

public class MoneyDiamondDialog  extends AlertDialog implements DialogInterface.OnClickListener{

	private int recipientId = 0;
	
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView moneyView;
	private TextView levelView;
	private TextView oldLevelView;
	private EditText passwordField;
	
	/**
	 * price is overwritten by recalcPrice, confirm and buildTypeInfo.
	 */
	private int price;
	private int level;
	
	RadioGroup levelGroup;
	RadioButton levelButton1;
	RadioButton levelButton2;
	RadioButton levelButton3;
	RadioButton levelButton4;
	
	private Button calcButton;

	private ArrayList<String> monthLabels = new ArrayList<String>();
	/**
	 * Static, so every instance shares it, and buildMonthList refills it each time a dialog is set
	 * up.
	 */
	private static ArrayList<Integer> monthIndexes = new ArrayList<Integer>();
	
	private int pickedIndex = 1;
	/**
	 * Month count minus one, taken from the picker; the default of 1 means two months.
	 */
	private int months = 1;

	private ScrollerPicker monthPicker;
	private int dialogType;
	private UserMoneyInfo info;
	
	private OnSetListener listener;
	
	/**
	 * Base constructor: theme 3 is always used. It shows the dialog immediately, then looks up the
	 * picker and other views on the inflated content view.
	 */
	public MoneyDiamondDialog(Context context, int theme) {
		super(context, 3);
		

		Context itemThemeContext = getContext();

		setButton(DialogInterface.BUTTON_POSITIVE, "确 定", this);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取 消", this);
		setTitle("升级金钻");
		getWindow().setDimAmount(0); // 去除黑色遮罩
		setIcon(0);// 不显示标题图标

		LayoutInflater inflater = (LayoutInflater) itemThemeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.money_diamond, null);
		setView(contentView);

		show();
		
		monthPicker = (ScrollerPicker) contentView.findViewById(R.id.picker);
		
		bindViews(contentView);
	}

	/**
	 * dialogType must be 1..4, because showInfo indexes the info arrays with dialogType-1.
	 */
	public MoneyDiamondDialog(Context context, int type, UserMoneyInfo moneyInfo, OnSetListener listener) {
		this(context, 3);
		
		dialogType = type;
		info = moneyInfo;
		this.listener = listener;

		selectTitleByType();
		showInfo();
		setupListeners();
	}
	
	/**
	 * Uses integer arithmetic on the base fee in levelView. For example, months 5 gives iMonth 6
	 * and a discount of 100 - (2+1+0) = 97; with base fee 10, 10*6*97 = 5820, which rounds to
	 * (5820+50)/100 = 58. Non-numeric text in levelView makes parseInt throw.
	 */
	private void recalcPrice() {
		int iMonth = months + 1;
		int baseFee = Integer.parseInt(levelView.getText().toString().trim());
		int discount = 100 - (iMonth / 3 + iMonth / 6 + iMonth / 12);
		price = baseFee * iMonth * discount;
		price = (price + 50) / 100;
		moneyView.setText("" + price);
	}
	
	/**
	 * Does nothing without a listener. The recipient id is parsed from passwordField, which
	 * showInfo sets to "0", so text that is empty or not a number throws here.
	 */
	private void confirm() {
		if (listener != null) {
			monthPicker.clearFocus();
			price = Integer.parseInt(moneyView.getText().toString().trim());
			recipientId = Integer.parseInt(passwordField.getText().toString().trim());
			buildTypeInfo();
			
			listener.onSelect(level);
		}
	}
	
	/**
	 * Recomputes price at percent scale without the rounding division, for example 5820 rather
	 * than 58. command packs a per-level code in its low byte and the base fee above it: level 2
	 * with fee 10 gives 47 + 2560 = 2607. adminpos is the duration in seconds at 30 days per
	 * month: 6 months gives 15552000. Levels outside 1..4 use code 0.
	 */
	protected void buildTypeInfo() {
		int iMonth = months + 1;
		int baseFee = Integer.parseInt(levelView.getText().toString().trim());
		int discount = 100 - (iMonth / 3 + iMonth / 6 + iMonth / 12);
		price = baseFee * discount * iMonth;
		int command;
		if (level == 1) {
			command = 41;
		}else if (level == 2) {
			command = 47;
		}else if (level == 3) {
			command =  45;
		}else if (level == 4) {
			command = 49;
		}else{
			command = 0;
		}
		
		TypeInfo tinfo = new TypeInfo(123, GloableParams.m_szUserId, GloableParams.m_szUserId);
		tinfo.userid = tinfo.type = GloableParams.m_szUserId;
		tinfo.command = command + 256 * baseFee;
		tinfo.power = price;
		tinfo.adminpos = iMonth * 30 * 24 * 3600;
		tinfo.recvid = recipientId;
		GloableParams.moneyInfo = tinfo;
	}
	
	/**
	 * Clears both lists and refills them with six labels. Entry i maps to month index i, so months
	 * ranges from 0 to 5.
	 */
	public ArrayList<String> buildMonthList() {
		if (monthIndexes.size() > 0) {
			monthIndexes.clear();
		}
		
		if (monthLabels.size() > 0) {
			monthLabels.clear();
		}
		
		monthLabels.add("一个月");
		monthIndexes.add(0);
		monthLabels.add("二个月");
		monthIndexes.add(1);
		monthLabels.add("三个月");
		monthIndexes.add(2);
		monthLabels.add("四个月");
		monthIndexes.add(3);
		monthLabels.add("五个月");
		monthIndexes.add(4);
		monthLabels.add("六个月");
		monthIndexes.add(5);
		
		return monthLabels;
	}
	
	/**
	 * Dialog types 1..4 set level to the same number and change the title. Any other type leaves
	 * level at 0, which buildTypeInfo turns into command code 0.
	 */
	protected void selectTitleByType() {
		if (dialogType == 1) {
			level = 1;
			setTitle("升级绿卡");
			levelGroup.check(1);
		}else if (dialogType == 2) {
			level = 2;
			setTitle("升级蓝盾");
			levelGroup.check(2);
		}else if (dialogType == 3) {
			level = 3;
			setTitle("升级红运");
			levelGroup.check(3);
		}else if (dialogType == 4) {
			level = 4;
			setTitle("升级金钻");
			levelGroup.check(1);
		}
		
		passwordField.setHint("****");
	}
	
	protected void bindViews(View contentView) {
		startTimeView = (TextView) contentView.findViewById(R.id.tv_user_starttime);
		endTimeView = (TextView) contentView.findViewById(R.id.tv_user_endtime);
		moneyView = (TextView) contentView.findViewById(R.id.tv_user_money);
		levelView = (TextView) contentView.findViewById(R.id.tv_user_level);
		oldLevelView = (TextView) contentView.findViewById(R.id.tv_user_oldlevel);
		passwordField = (EditText) contentView.findViewById(R.id.tv_user_password);
		
		levelGroup = (RadioGroup) contentView.findViewById(R.id.RadioGroup01);
		levelButton1 = (RadioButton) contentView.findViewById(R.id.RadioBtn01);
		levelButton2 = (RadioButton) contentView.findViewById(R.id.RadioBtn02);
		levelButton3 = (RadioButton) contentView.findViewById(R.id.RadioBtn03);
		levelButton4 = (RadioButton) contentView.findViewById(R.id.RadioBtn04);
		
		calcButton = (Button) contentView.findViewById(R.id.btn_cacl);
	}

	/**
	 * Reads entry dialogType-1 from each info array. Times are in seconds and are shown only when
	 * above 1000000. The base fee from m_iLow goes into both levelView and moneyView, so the price
	 * shown at first is the base fee.
	 */
	protected void showInfo() {
		
		long starttime = info.m_iStart[dialogType-1];
		long endtime = info.m_iEnd[dialogType-1];
		int level = info.m_iHours[dialogType-1];
		int oldlevel = info.m_iLevel[dialogType-1];
		int price = info.m_iLow[dialogType-1];
		
		if (starttime > 1000000)
			startTimeView.setText(DateUtils.getTimestampString(new Date(starttime*1000)));
		if (endtime > 1000000)
			endTimeView.setText(DateUtils.getTimestampString(new Date(endtime*1000)));
		
		oldLevelView.setText(""+oldlevel);
		levelView.setText(""+price);
		moneyView.setText(""+price);
		passwordField.setText("0");
	}

	protected void setupListeners() {
		
		levelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each level radio sets level and writes the digits 1..4 into moneyView. That
				// value stays until the calculate button recomputes the price, and confirm parses
				// whatever moneyView shows.
				if (checkedId == R.id.RadioBtn01) {
					level = 1;
					moneyView.setText("1");
				} else if (checkedId == R.id.RadioBtn02) {
					level = 2;
					moneyView.setText("2");
				} else if (checkedId == R.id.RadioBtn03) {
					level = 3;
					moneyView.setText("3");
				} else if (checkedId == R.id.RadioBtn04) {
					level = 4;
					moneyView.setText("4");
				} 
			}
		});
		
		monthPicker.setData(buildMonthList());
		monthPicker.setDefault(1);
		monthPicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
			@Override
			public void endSelect(int index, String text) {
				
				// Selections with empty text are ignored, so months keeps its previous value.
				if (!text.equals("")) {
					pickedIndex = index;
					months = monthIndexes.get(index);
				}
			}

			@Override
			public void selecting(int index, String text) {
				
			}
		});
		
		calcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recalcPrice();
			}
		});
	}

	/**
	 * Only the positive button acts; Cancel just closes.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			confirm();
		}
	}

	public static abstract interface OnSetListener {
		public abstract void onSelect(int result);
	}
}
