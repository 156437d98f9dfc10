/*
 * Lets an admin view and set a ban for one groupId/targetUserId pair. The long constructor fills
 * the user labels, shows the dialog, asks the server for the current ban, then attaches the radio
 * listeners. The getClient callback decodes the reply into banHours, serverBanType and
 * bannedUntil. A message to UIHandler then makes applyBanStatus copy those values into the two
 * radio groups and the day/hour fields. The listeners keep banType and durationType in step with
 * the radios. Confirming turns durationType into hours and, if the permission check passes, sends
 * them with setClient.SetBannedType.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvira.panqq.ByteUtils;
import com.valvira.panqq.chat.utils.ExPowerUtils;
import com.valvira.panqq.chat.utils.LinkUtils;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getClient;
import com.valvira.panqq.client.setClient;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.utils.TimeUtil;
import com.valvira.pubqq.R;

public class BanGroupDialog extends AlertDialog implements DialogInterface.OnClickListener {
	/**
	 * Hours of the ban; set from the server reply, then replaced by computeBanHours when the user
	 * confirms.
	 */
	private int banHours = 0;
	/**
	 * Seconds value taken from reply bytes 8-11; it is displayed only when banHours is above 0 and
	 * this value is above 10000.
	 */
	private long bannedUntil = 0;

	/**
	 * Type as the server reply carries it; banType and serverBanType convert as x = 3 - y in both
	 * directions, so 0..3 maps to 3..0.
	 */
	private int serverBanType = 0;

	private OnSetListener listener;
	
	private int groupId = 1;
	private int targetUserId = 10001;
	private int operatorId = 10000;
	private String userName;


	public BanGroupDialog(Context context, int theme) {

		super(context, 3);

		final Context mContext = getContext();

		// Both buttons route to onClick below, which acts only on BUTTON_POSITIVE.
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);


		setTitle("禁言群组");

		getWindow().setDimAmount(0);

		setIcon(0);

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View groupView;

		groupView = layoutInflater.inflate(R.layout.admin_bangroup,
				null);

		this.setView(groupView);
		// Binding has to happen here, before the other constructor calls fillTargetInfo and
		// setListeners, which use the bound view fields.
		bindViews(groupView);

	}



	/**
	 * Selector for computeBanHours's switch; it starts at 2 (720 hours) until a duration radio is
	 * checked, and this dialog's listener only sets 3 to 6.
	 */
	private int durationType = 2;

	/**
	 * Ban type chosen in typeGroup, 0 to 3; it starts at 2, which computeBanHours turns into
	 * serverBanType 1.
	 */
	private int banType = 2;

	public BanGroupDialog(Context context, int groupId, int targetUserId, String userName,
			OnSetListener listener) {

		this(context, 3);

		this.listener = listener;
		
		this.groupId = groupId;
		
		this.targetUserId = targetUserId;
		
		this.operatorId = 10000;

		this.userName = userName;

		fillTargetInfo();

		show();

		// The reply reaches applyBanStatus through a message queued on UIHandler. When its check()
		// calls run after setListeners, they pass through the listeners, which update banType,
		// durationType and the enabled state of the edit fields.
		loadBanStatus();

		setListeners();

	}

	/**
	 * Sends banHours and banType when the local admin level is above 0 or the join power is above
	 * 2; otherwise a no-permission message is shown. An empty server IP stops before any request.
	 * Both outcomes are reported only as message boxes.
	 */
	private void submitBan() {

		if ((ExPowerUtils.getAdminLevel() > 0 ||
				ExPowerUtils.getMyJoinPower(groupId, targetUserId) > 2)) {
			
			if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
				
				LinkUtils.AfxMessageBox("你还没有登录服务器!");
				
				return;
			}
			
			setClient.SetBannedType(groupId, targetUserId, banHours, banType, new getCallBack() {
				
				@Override
				public void onSuccess(int status, byte[] content) {
					
					LinkUtils.AfxMessageBox("服务器修改成功！");

				}
				
				@Override
				public void onFailure(int status, String errmsg) {
					
					LinkUtils.AfxMessageBox(errmsg);
				}
			});
		} else {

			LinkUtils.AfxMessageBox("你不是管理员，\n你无权进行禁言管理！");
		}

	}

	/**
	 * Requests the stored ban only when a server IP is set and one of the permission checks
	 * passes; otherwise the views keep their default values.
	 */
	private void loadBanStatus() {

		int destid = operatorId;
		
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			return;
		}

		if (destid == GloableParams.m_szUserId || ExPowerUtils.getAdminLevel() > 0 ||
				ExPowerUtils.getMyJoinPower(groupId, targetUserId) > 2 ||
				ExPowerUtils.getMyJoinPower(groupId, targetUserId) > 0) {

			// The handler is created here, on the thread running the constructor, so the decoded
			// values are applied through that thread's looper and not inside the callback.
			uiHandler = new UIHandler();

			getClient.GetBannedType(groupId, targetUserId, new getCallBack() {
				
				@Override
				public void onSuccess(int status, byte[] response) {

					// bytes 4-5: ban hours, 6-7: ban type, 8-11: timestamp in seconds
					byte[] temp = null;

					// Each 2-byte field is copied into a buffer before decoding, so the response
					// must hold at least 12 bytes.
					temp = new byte[2];

					for (int i = 0; i < 2; i++) {

						temp[i] = response[4 + i];
					}

					int shortValue = ByteUtils.readUint16LE(temp);
					banHours = shortValue;

					for (int i = 0; i < 2; i++) {

						temp[i] = response[6 + i];
					}

					shortValue = ByteUtils.readUint16LE(temp);
					serverBanType = shortValue;

					byte[] tempData = new byte[4];

					for (int i = 0; i < 4; i++) {

						tempData[i] = response[8 + i];
					}

					// The 32-bit field is read with readUint32BE, while the two 16-bit fields
					// above use readUint16LE.
					long longValue = ByteUtils.readUint32BE(tempData);
					bannedUntil = longValue;
					
					Message msg = new Message();
					
					Bundle b = new Bundle();
					
					// A count of 1 is what makes UIHandler call applyBanStatus.
					b.putInt("action", 1);
					b.putInt("count", 1);
					msg.setData(b);
					uiHandler.sendMessage(msg);

				}
				
				@Override
				public void onFailure(int status, String errmsg) {
					
					LinkUtils.AfxMessageBox(errmsg);
				}
			});
		}
	}

	private UIHandler uiHandler;

	public interface OnSetListener {
		void onSelect(int DestId);
	}

	/**
	 * Empty or non-numeric custom day or hour text makes computeBanHours throw
	 * NumberFormatException; it is reported and nothing is sent.
	 */
	private void confirmBan() {

		try {
			banHours = computeBanHours();
		} catch (NumberFormatException e) {
			LinkUtils.AfxMessageBox("请输入正确的禁言时长！");
			return;
		}
		submitBan();

	}

	/**
	 * durationType 0 to 5 give fixed hours (8760, 2160, 720, 168, 24, 1). Type 6 reads days*24 +
	 * hours from the fields, so "2" and "5" give 53. Any other value gives 0. The method also
	 * stores banHours and resets serverBanType from banType.
	 */
	protected int computeBanHours() {

		int hours = 0;

		switch (durationType) {
		case 6:
			hours = Integer.parseInt(daysEdit.getText().toString().trim()) * 24
					+ Integer.parseInt(hoursEdit.getText().toString().trim());
			break;
		case 5:
			hours = 1;
			break;
		case 4:
			hours = 24;
			break;
		case 3:
			hours = 168;
			break;
		case 2:
			hours = 720;
			break;
		case 1:
			hours = 2160;
			break;
		case 0:
			hours = 8760;
			break;
		}

		banHours = hours;
		serverBanType = 3 - banType;

		return hours;
	}

	/**
	 * RadioGroup01 holds the four type buttons RadioBtn01-04 and RadioGroup02 the four duration
	 * buttons RadioBtn05-08, matching the ids handled in setListeners.
	 */
	protected void bindViews(View groupView) {

		typeGroup = (RadioGroup) groupView.findViewById(R.id.RadioGroup01);

		durationGroup = (RadioGroup) groupView.findViewById(R.id.RadioGroup02);

		userIdText = (TextView) groupView.findViewById(R.id.tv_user_userid);

		userNameText = (TextView) groupView.findViewById(R.id.tv_user_username);

		daysEdit = (EditText) groupView.findViewById(R.id.tv_user_days);

		hoursEdit = (EditText) groupView.findViewById(R.id.tv_user_hours);

		startTimeText = (TextView) groupView
				.findViewById(R.id.tv_user_starttime);

		// type radio 01

		typeRadio1 = (RadioButton) groupView.findViewById(R.id.RadioBtn01);

		typeRadio2 = (RadioButton) groupView.findViewById(R.id.RadioBtn02);

		typeRadio3 = (RadioButton) groupView.findViewById(R.id.RadioBtn03);

		typeRadio4 = (RadioButton) groupView.findViewById(R.id.RadioBtn04);

		// type radio 02

		durationRadio1 = (RadioButton) groupView.findViewById(R.id.RadioBtn05);

		durationRadio2 = (RadioButton) groupView.findViewById(R.id.RadioBtn06);

		durationRadio3 = (RadioButton) groupView.findViewById(R.id.RadioBtn07);

		durationRadio4 = (RadioButton) groupView.findViewById(R.id.RadioBtn08);

	}

	protected void fillTargetInfo() {

		userIdText.setText("" + targetUserId);

		userNameText.setText(userName);
	}

	/**
	 * banType = 3 - serverBanType picks the type radio, and a result outside 0..3 checks none.
	 * banHours is split into days and hours. A lone 1 hour picks durationRadio3, any other
	 * remainder picks the custom durationRadio4, and a whole 7 or 1 days picks durationRadio1 or
	 * durationRadio2. So 25 gives 1 day 1 hour (custom), and 48 gives 2 days with no radio
	 * checked.
	 */
	protected void applyBanStatus(int targetId) {

		int days;
		int hours;

		banType = 3 - serverBanType;

		if (banType == 0) {
			typeGroup.check(typeRadio1.getId());
		} else if (banType == 1) {
			typeGroup.check(typeRadio2.getId());
		} else if (banType == 2) {
			typeGroup.check(typeRadio3.getId());
		} else if (banType == 3) {
			typeGroup.check(typeRadio4.getId());
		}

		if (banHours <= 0) {

			days = 0;
			hours = 0;

		}

		else {

			days = banHours / 24;
			hours = banHours % 24;

			if (hours > 0) {

				if (hours == 1 && days == 0) {

					durationGroup.check(durationRadio3.getId());

				} else {

					durationGroup.check(durationRadio4.getId());

				}

			} else {

				if (days == 7) {

					durationGroup.check(durationRadio1.getId());

				} else if (days == 1) {

					durationGroup.check(durationRadio2.getId());

				}

			}

		}

		// The fields always show the split, even when a preset radio is checked.
		daysEdit.setText(days + "");

		hoursEdit.setText(hours + "");

		// bannedUntil is multiplied by 1000 before TimeUtil formats it; with no ban, or a value of
		// 10000 or less, the label is cleared.
		if (banHours > 0 && bannedUntil > 10000) {

			startTimeText.setText(TimeUtil.getMinTime(bannedUntil * 1000));

		} else {

			startTimeText.setText("");
		}

	}

	protected void updateDurationEnabled(int targetId) {

		boolean enable = false;

		// Only the custom duration, type 6, makes the day and hour fields editable.
		if (durationType == 6) {

			enable = true;

		} else {

			enable = false;
		}

		daysEdit.setEnabled(enable);
		hoursEdit.setEnabled(enable);
	}

	/**
	 * Maps radio ids to banType 0..3 and durationType 3..6; an id not listed leaves the field
	 * unchanged.
	 */
	protected void setListeners() {
		
		typeGroup
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.RadioBtn01) {
					
					banType = 0;

				} else if (checkedId == R.id.RadioBtn02) {
					
					banType = 1;
				} else if (checkedId == R.id.RadioBtn03) {
					
					banType = 2;

				} else if (checkedId == R.id.RadioBtn04) {
					banType = 3;
					
				}
			}
		});
		
		
		durationGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						if (checkedId == R.id.RadioBtn05) {
							durationType = 3;

						} else if (checkedId == R.id.RadioBtn06) {
							durationType = 4;
						} else if (checkedId == R.id.RadioBtn07) {
							durationType = 5;

						} else if (checkedId == R.id.RadioBtn08) {
							durationType = 6;

						}

						// Runs after every duration change, so the edit fields follow the custom
						// choice.
						updateDurationEnabled(durationType);
					}
				});
	}

	RadioGroup typeGroup, durationGroup;

	RadioButton typeRadio1, typeRadio2, typeRadio3, typeRadio4;

	RadioButton durationRadio1, durationRadio2, durationRadio3, durationRadio4;

	private TextView userIdText;
	private TextView userNameText;

	private EditText daysEdit;
	private EditText hoursEdit;

	private TextView startTimeText;

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (which == BUTTON_POSITIVE) {
			confirmBan();
		}

	}

	/**
	 * Turns a queued reply message into a call to applyBanStatus on the handler's thread; messages
	 * whose count is not 1 do nothing.
	 */
	private class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			Bundle b = null;
			int action = 0;

			b = msg.getData();

			action = b.getInt("action");

			if (b.getInt("count") == 1) {
				applyBanStatus(0);
			}

		}
	}

}
