/*
 * Shows a dialog for choosing how messages in a one-to-one conversation, looked up with
 * conversation type 2, are sent, including an option that opens a long-lived TCP "hot link". The
 * full constructor loads the stored mode and any existing hot link's state. It then picks the
 * neutral button's role and shows the dialog itself, so callers do not call show(). Send modes are
 * stored inverted, as 5 minus the option. Peer ids below 10000 and below 1005 have options
 * disabled in the view and refused in saveChoice. Confirming option 4 starts a TcpLongLinkThread
 * before saving. The neutral button either closes the existing link or restores the default.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvira.panqq.Connection;
import com.valvira.panqq.HotLink;
import com.valvira.panqq.TcpLongLinkThread;
import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.utils.LinkUtils;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.pubqq.R;

public class ModeTransUserDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private int initialSelection = 1;

	private int peerId = 10000;

	private int modeIndex = 1;

	private int sendMode = 2;

	private int linkState = 0;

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
	 * Base constructor: the theme argument is ignored in favour of 3. It adds OK and Cancel
	 * buttons, removes dimming, inflates mode_transuser and binds the radio views.
	 */
	public ModeTransUserDialog(Context context, int theme) {
		super(context, 3);

		Context itemThemeContext = getContext();

		setButton(DialogInterface.BUTTON_POSITIVE, "确 定", this);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取 消", this);

		setTitle("设置聊天消息发送方式");
		getWindow().setDimAmount(0); // 去处黑色遮罩

		setIcon(0);// 不显示标题图标

		LayoutInflater inflater = (LayoutInflater) itemThemeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.mode_transuser, null);
		setView(contentView);

		bindViews(contentView);
	}

	/**
	 * The neutral button has two roles. When a hot link with a positive state exists it closes the
	 * link; otherwise, when a valid stored mode exists, it restores the default. If neither holds,
	 * no neutral button is added.
	 */
	public ModeTransUserDialog(Context context, int peerId, OnSetListener listener) {
		this(context, 3);
		this.listener = listener;

		this.peerId = peerId;

		loadSettings();

		if (linkState > 0) {
			setButton(DialogInterface.BUTTON_NEUTRAL, "关闭长连接", this);
		}else if (sendMode != 0) {
			setButton(DialogInterface.BUTTON_NEUTRAL, "恢复默认值", this);
		}

		// show() runs before the option listener is attached, so the initial checks made in
		// refreshView do not pass through it.
		show();
		setupListeners();
	}
	
	/**
	 * Chooses between the neutral button's two roles using the linkState read at load time.
	 * Closing shuts the link's Connection and removes the link from DefineMedia.HotLongList. When
	 * no link is found, nothing happens. Restoring stores 5 - 5 = 0.
	 */
	private void closeOrRestore() {
		if (linkState > 0) {
			HotLink link = HotLink.findHotLink(peerId, 0);
			if (link != null) {
				Connection worker = link.getWorker();
				worker.close();
				DefineMedia.HotLongList.remove(link);
			}
		}else {
			sendMode = 5;
			saveSendMode();
		}
	}

	/**
	 * Option 4 asks for a hot link. Debug peers below 1005 are refused with a message and nothing
	 * is saved. When the link is not ready and the peer has not replied first, the request is
	 * refused in the same way. Otherwise a new TcpLongLinkThread is started for the peer, and the
	 * option is saved in every case that reaches the end.
	 */
	private void saveChoice() {
		if (sendMode == 4) {
			if (peerId < 1005) {
				LinkUtils.AfxMessageBox("本机调试用户不需要热线连接！");
				return;
			}
					
			if (!LinkUtils.isLinkReady(peerId)) {
				LinkUtils.AfxMessageBox("建立热线连接！");
				if (!LinkUtils.isRecvFirst(peerId)) {
					LinkUtils.AfxMessageBox("为了保障对方的权益，\n对方没有回复你之前，\n系统不支持热线连接！");
					return;
				}
			}
			
			TcpLongLinkThread worker = new TcpLongLinkThread(peerId);
			worker.start();
		}
		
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

	protected void loadSettings() {
		switch (initialSelection) {
			case 20: {
				modeIndex = 2;
				break;
			}
			case 21:
			case 23: {
				modeIndex = 0;
				break;
			}
			case 22: {
				modeIndex = 1;
				break;
			}
			default:
				break;
		}

		// The switch result is replaced here: modeIndex is 2 for peers at or above 10000 and 0
		// below. For example, peer 9999 gets 0.
		modeIndex = 2;
		if (peerId < 10000) {
			modeIndex = 0;
		}
		
		sendMode = 0;
		loadSendMode();
		refreshView(3);
	}

	/**
	 * Uses conversation type 2. Stored values 1..5 become sendMode 4..0. linkState is refreshed
	 * only when a conversation exists, from the peer's HotLink state, or set to 0 when there is no
	 * link.
	 */
	protected int loadSendMode() {
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(peerId, 2);
		if (conversation == null) {
			return 0;
		}
		
		int mode = conversation.sendMode;
		if (mode > 0 && mode <= 5) {
			sendMode = 5 - mode;
		}
		
		linkState = 0;
		HotLink link = HotLink.findHotLink(peerId, 0);
		if (link != null) {
			linkState = link.getState();
		}
		
		return mode;
	}

	protected void saveSendMode() {
		
		// Accepts 0..5 and stores the inverse; for example, sendMode 0 is stored as 5 and 5 is
		// stored as 0.
		if (sendMode < 0 || sendMode > 5) {
			return;
		}
		
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(peerId, 2);
		if (conversation == null) {
			return;
		}

		conversation.sendMode = 5 - sendMode;
	}

	protected void refreshView(int renderModeOnly) {

		if (modeIndex == 3) {
			option2Button.setEnabled(false);
			option3Button.setEnabled(false);
			option4Button.setEnabled(false);
		} else if (modeIndex == 0) {
			option1Button.setEnabled(false);
		}
		
		// Peer-id limits apply on top of modeIndex. For example, peer 1000 gets modeIndex 0, which
		// disables option 1. The block below also disables options 2 and 4, leaving only option 3
		// enabled.
		if (peerId < 10000) {
			option1Button.setEnabled(false);
			option2Button.setEnabled(false);
			if (peerId < 1005) {
				option4Button.setEnabled(false);
			}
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

		// Checks the option matching sendMode. sendMode 0 leaves every option unchecked.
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
		secondaryModeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps RadioBtn05 to RadioBtn08 onto sendMode 1..4. Nothing is persisted
						// until OK is pressed.
						if (checkedId == R.id.RadioBtn05) {
                            ModeTransUserDialog.this.sendMode = 1;
                        }
                        else if (checkedId == R.id.RadioBtn06) {
                            ModeTransUserDialog.this.sendMode = 2;
                        }
                        else if (checkedId == R.id.RadioBtn07) {
                            ModeTransUserDialog.this.sendMode = 3;
                        }
                        else if (checkedId == R.id.RadioBtn08) {
                            ModeTransUserDialog.this.sendMode = 4;
                        }
					}
				});
	}

	/**
	 * Cancel falls through with no effect, because only positive and neutral change state.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			saveChoice();
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			closeOrRestore();
		}
	}

	public static abstract interface OnSetListener {
		public abstract void onSelect(int result);
	}
}
