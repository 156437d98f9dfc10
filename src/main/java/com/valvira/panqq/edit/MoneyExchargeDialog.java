/*
 * Converts the user's score into PQ coins. fillData derives the total, already-exchanged and
 * remaining score from a UserMoneyInfo and prefills the coin amount. On confirm, the two edit
 * boxes are parsed, a TypeInfo request is written into the shared GloableParams.moneyInfo, and the
 * coin count goes to the listener. The public constructor must chain to the flags constructor
 * first, because that one inflates the layout and binds the views that fillData writes to.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.TypeInfo;
import com.valvira.panqq.common.bean.UserMoneyInfo;
import com.valvira.pubqq.R;

public class MoneyExchargeDialog extends AlertDialog implements
		android.content.DialogInterface.OnClickListener {
	private OnSetListener listener;

	private TextView allScoreView;
	private TextView subScoreView;
	private TextView nowScoreView;

	private EditText moneyEdit;
	private EditText passwordEdit;

	private UserMoneyInfo userMoney;

	// 从密码输入框读取，作为请求的接收方字段
	private int targetId;

	// 用户全部积分和减去待兑换积分后剩余积分
	private int allScore;
	private int subScore;
	private int nowScore;

	// 要兑换的PQ币数量
	private int pqAmount;

	public interface OnSetListener {
		public abstract void onSelect(int amount);
	}

	public MoneyExchargeDialog(final Context context, UserMoneyInfo aUserMoney,
			OnSetListener listener) {
		// View setup runs before the fields are assigned, so fillData can rely on both userMoney
		// and the bound views. A null aUserMoney fails inside fillData.
		this(context, 3);

		this.userMoney = aUserMoney;
		this.listener = listener;

		onBeforeFill();
		fillData();
		onAfterFill();
	}

	public MoneyExchargeDialog(final Context context, int flags) {
		super(context, 3);
		final Context dialogContext = getContext();

		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);

		setTitle("积分兑换PQ币");

		setIcon(0);

		final LayoutInflater inflater = (LayoutInflater) dialogContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.money_excharge, null);
		setView(view);

		findViews(view);
	}

	private void submitExchange() {
		// Without a listener nothing is parsed or stored. With one, both boxes must hold plain
		// integers after trimming, or parseInt throws NumberFormatException before the request is
		// built.
		if (listener != null) {
			// 获取要兑换的PQ币数量
			pqAmount = Integer.parseInt(moneyEdit.getText().toString().trim());
			// 获取密码输入框的值
			targetId = Integer
					.parseInt(passwordEdit.getText().toString().trim());
			buildMoneyInfo();
			listener.onSelect(pqAmount);
		}
	}

	/** 构建数据更新请求包文 */
	protected void buildMoneyInfo() {
		// Both id arguments and type/userid carry the current user's id. command gets the
		// remaining score computed in fillData, and power gets the entered coins times 100, so 20
		// coins gives 2000. Storing the request overwrites any earlier GloableParams.moneyInfo.
		TypeInfo msgInfo = new TypeInfo(
				123,
				GloableParams.m_szUserId, GloableParams.m_szUserId);
		msgInfo.type = GloableParams.m_szUserId;
		msgInfo.userid = GloableParams.m_szUserId;
		msgInfo.command = nowScore;// 减去兑换后剩余的积分
		msgInfo.power = pqAmount * 100;// 前台用户输入的是钱的数目
		msgInfo.adminpos = 0x00;
		msgInfo.recvid = targetId;
		GloableParams.moneyInfo = msgInfo;
	}

	protected void onBeforeFill() {

	}

	protected void findViews(final View view) {
		allScoreView = (TextView) view.findViewById(R.id.tv_allscore);
		subScoreView = (TextView) view.findViewById(R.id.tv_subscore);
		nowScoreView = (TextView) view.findViewById(R.id.tv_nowscore);
		moneyEdit = (EditText) view.findViewById(R.id.tv_money);
		passwordEdit = (EditText) view.findViewById(R.id.tv_password);
	}

	/**
	 * The scales differ per step: m_iScore is divided by 100 while m_iExcharge is multiplied by
	 * 100. So m_iScore 250000 and m_iExcharge 5 give 2500 and 500, a remaining 2000, and a
	 * prefilled 20 coins; integer division drops remainders.
	 */
	protected void fillData() {
		// 用户总积分
		allScore = userMoney.m_iScore / 100;
		// 已经换成PQ币的积分
		subScore = userMoney.m_iExcharge * 100;
		// 当前可兑换的积分
		nowScore = allScore - subScore;
		// 可兑换的PQ币数量
		pqAmount = nowScore / 100;

		allScoreView.setText("" + allScore);
		subScoreView.setText("" + subScore);
		nowScoreView.setText("" + nowScore);

		moneyEdit.setText("" + pqAmount);
		// The second box starts at 0, and submitExchange later parses it into targetId.
		passwordEdit.setText("0");
	}

	protected void onAfterFill() {

	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_POSITIVE:
			// 提交积分兑换PQ币请求
			submitExchange();
			break;
		case BUTTON_NEGATIVE:
			break;
		}
	}

}
