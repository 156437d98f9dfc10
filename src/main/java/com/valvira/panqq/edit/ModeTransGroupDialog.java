/*
 * Shows a dialog for choosing how messages in one group conversation are sent, and keeps that
 * choice in the conversation's sendMode field. The full constructor first sets modeIndex from the
 * chat type. It then reads the stored send mode, checks the matching radio buttons, and attaches
 * the option listener. Choices are kept inverted: the stored value is 5 minus the selected option.
 * Confirming writes the selection back. The neutral button writes stored value 0, which later
 * loads as "no option selected".
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.pubqq.R;

public class ModeTransGroupDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private int initialSelection = 1;

	private int peerId = 10000;
	private int chatType = 5;

	private int modeIndex = 1;

	private int sendMode = -1;

	private OnSetListener listener;

	RadioGroup primaryModeGroup;
	RadioGroup secondaryModeGroup;
	RadioButton mode3Button;
	RadioButton mode2Button;
	RadioButton mode1Button;
	RadioButton mode0Button;
	RadioButton option1Button;
	RadioButton option2Button;
	RadioButton option3Button;
	RadioButton option4Button;

	/**
	 * Base constructor: the theme argument is ignored and theme 3 is always used. It adds OK and
	 * Cancel buttons, turns off window dimming, inflates mode_transgroup and binds every radio
	 * view, so the other methods can use them.
	 */
	public ModeTransGroupDialog(Context context, int theme) {
		super(context, 3);

		Context itemThemeContext = getContext();

		setButton(DialogInterface.BUTTON_POSITIVE, "确 定", this);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取 消", this);

		setTitle("设置群聊消息发送方式");
		getWindow().setDimAmount(0); // 去处黑色遮罩

		setIcon(0);// 不显示标题图标

		LayoutInflater inflater = (LayoutInflater) itemThemeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.mode_transgroup, null);
		setView(contentView);

		bindViews(contentView);
	}

	/**
	 * Full constructor for a given peer and chat type. The neutral button is added only when a
	 * valid stored mode was loaded. For example, stored 3 gives sendMode 2, so the button appears;
	 * stored 0 leaves sendMode at 0, so it does not.
	 */
	public ModeTransGroupDialog(Context context, int peerId, int chatType,
			OnSetListener listener) {
		this(context, 3);
		this.listener = listener;

		this.peerId = peerId;
		this.chatType = chatType;

		loadSettings();

		// The listener is attached after loadSettings has already checked the buttons, so that
		// first check never goes through onCheckedChanged.
		if (sendMode != 0) {
			setButton(DialogInterface.BUTTON_NEUTRAL, "恢复默认值", this);
		}

		setupListeners();
	}

	/**
	 * Sets sendMode to 5 so that saveSendMode stores 5 - 5 = 0, a value loadSendMode treats as out
	 * of range.
	 */
	private void restoreDefault() {
		sendMode = 5;
		saveSendMode();
	}

	private void saveChoice() {
		saveSendMode();
	}

	protected void bindViews(View contentView) {
		primaryModeGroup = (RadioGroup) contentView.findViewById(R.id.RadioGroup01);
		secondaryModeGroup = (RadioGroup) contentView.findViewById(R.id.RadioGroup02);
		mode3Button = (RadioButton) contentView.findViewById(R.id.RadioBtn01);
		mode2Button = (RadioButton) contentView.findViewById(R.id.RadioBtn02);
		mode1Button = (RadioButton) contentView.findViewById(R.id.RadioBtn03);
		mode0Button = (RadioButton) contentView.findViewById(R.id.RadioBtn04);
		option1Button = (RadioButton) contentView.findViewById(R.id.RadioBtn05);
		option2Button = (RadioButton) contentView.findViewById(R.id.RadioBtn06);
		option3Button = (RadioButton) contentView.findViewById(R.id.RadioBtn07);
		option4Button = (RadioButton) contentView.findViewById(R.id.RadioBtn08);
	}

	/**
	 * Maps chatType to modeIndex: 5 gives 3; 6, 10 and 20 give 2; 7, 8 and 9 give 1; any other
	 * value keeps the field's current value. sendMode is reset to 0 before loading, so a missing
	 * conversation or a bad stored value leaves no option selected.
	 */
	protected void loadSettings() {
		switch (chatType) {
		case 5:
			modeIndex = 3;
			break;
		case 6:
		case 10:
		case 20:
			modeIndex = 2;
			break;
		case 7:
		case 8:
		case 9:
			modeIndex = 1;
			break;
		default:
			break;
		}

		sendMode = 0;
		loadSendMode();
		refreshView(3);
	}

	/**
	 * Looks the conversation up by peerId and chatType. Stored values 1..5 become sendMode 4..0;
	 * for example, stored 4 gives option 1. Any other value leaves sendMode unchanged but is still
	 * returned.
	 */
	protected int loadSendMode() {
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(peerId, chatType);
		if (conversation == null) {
			return 0;
		}
		
		int mode = conversation.sendMode;
		if (mode <= 0 || mode > 5) {
			return mode;
		}
		
		sendMode = 5 - mode;
		
		return mode;
	}

	protected void saveSendMode() {

		if (sendMode <= 0 && sendMode >= 5) {
			return;
		}
		
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(peerId, chatType);
		if (conversation == null) {
			return;
		}

		// Inverts back when saving: option 2 is stored as 3, and sendMode 5 is stored as 0.
		conversation.sendMode = 5 - sendMode;
	}

	/**
	 * Group mode 3 greys out options 3 and 4, and mode 0 greys out options 1 and 2. It then checks
	 * the mode button for modeIndex and the option button for sendMode 1..4. With sendMode 0, no
	 * option button is checked.
	 */
	protected void refreshView(int renderModeOnly) {

		if (modeIndex == 3) {
			option3Button.setEnabled(false);
			option4Button.setEnabled(false);
		} else if (modeIndex == 0) {
			option1Button.setEnabled(false);
			option2Button.setEnabled(false);
		}

		if (modeIndex == 3) {
            primaryModeGroup.check(mode3Button.getId());
        }
        else if (modeIndex == 2) {
            primaryModeGroup.check(mode2Button.getId());
        }
        else if (modeIndex == 1) {
            primaryModeGroup.check(mode1Button.getId());
        }
        else if (modeIndex == 0) {
            primaryModeGroup.check(mode0Button.getId());
        }
		
		if (sendMode == 1) {
            option1Button.setChecked(true);
        }
        else if (sendMode == 2) {
            option2Button.setChecked(true);
        }
        else if (sendMode == 3) {
            option3Button.setChecked(true);
        }
        else if (sendMode == 4) {
            option4Button.setChecked(true);
        }
	}

	protected void setupListeners() {
		secondaryModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the four option buttons, RadioBtn05 to RadioBtn08, onto sendMode 1..4. The
				// value is only written when the positive button is pressed.
				if (checkedId == R.id.RadioBtn05) {
					ModeTransGroupDialog.this.sendMode = 1;
				} else if (checkedId == R.id.RadioBtn06) {
					ModeTransGroupDialog.this.sendMode = 2;
				} else if (checkedId == R.id.RadioBtn07) {
					ModeTransGroupDialog.this.sendMode = 3;
				} else if (checkedId == R.id.RadioBtn08) {
					ModeTransGroupDialog.this.sendMode = 4;
				}
			}
		});
	}

	/**
	 * Cancel needs no branch, because only positive and neutral change stored state.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			saveChoice();
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			restoreDefault();
		}
	}

	public static abstract interface OnSetListener {
		public abstract void onSelect(int result);
	}
}
