package com.valvira.panqq.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valvira.panqq.chat.emojicon.EMEmojicon;
import com.valvira.panqq.chat.emojicon.EMEmojiconGroupEntity;
import com.valvira.panqq.chat.emojicon.EmojiconGridAdapter;
import com.valvira.panqq.chat.emojicon.EmojiconNetGroupData;
import com.valvira.panqq.chat.emojicon.EmojiconPagerAdapter;
import com.valvira.panqq.chat.emojicon.SystemEmojiconDatas;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天输入栏：文字/按住说话切换、表情面板、“+”扩展菜单
 */
public class EMChatInputMenu extends LinearLayout {

	protected Context context;
	protected EditText editText;
	protected Button buttonSetModeVoice;
	protected Button buttonSetModeKeyboard;
	protected Button buttonPressToSpeak;
	protected Button buttonFace;
	protected Button buttonMore;
	protected Button buttonSend;
	protected FrameLayout extendMenuContainer;
	protected ViewPager emojiconPager;
	protected EMChatExtendMenu chatExtendMenu;
	protected InputMethodManager inputManager;
	protected ChatInputMenuListener listener;

	public EMChatInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.em_widget_chat_input_menu, this);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		buttonSetModeVoice = (Button) findViewById(R.id.btn_set_mode_voice);
		buttonSetModeKeyboard = (Button) findViewById(R.id.btn_set_mode_keyboard);
		buttonPressToSpeak = (Button) findViewById(R.id.btn_press_to_speak);
		buttonFace = (Button) findViewById(R.id.btn_face);
		buttonMore = (Button) findViewById(R.id.btn_more);
		buttonSend = (Button) findViewById(R.id.btn_send);
		extendMenuContainer = (FrameLayout) findViewById(R.id.extend_menu_container);
		emojiconPager = (ViewPager) findViewById(R.id.emojicon_pager);
		chatExtendMenu = (EMChatExtendMenu) findViewById(R.id.extend_menu);
		inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		setListeners();
	}

	/**
	 * 初始化表情面板，null 时用系统 emoji 和网络大表情（netEmojicon.ini）
	 */
	public void init(List<EMEmojiconGroupEntity> emojiconGroupList) {
		if (emojiconGroupList == null) {
			emojiconGroupList = new ArrayList<EMEmojiconGroupEntity>();
			EMEmojiconGroupEntity systemGroup = new EMEmojiconGroupEntity();
			systemGroup.setType(EMEmojicon.Type.SYSEMOJI);
			systemGroup.setEmojicons(Arrays.asList(SystemEmojiconDatas.getData()));
			emojiconGroupList.add(systemGroup);
			EMEmojiconGroupEntity netGroup = EmojiconNetGroupData.getGroup();
			if (!netGroup.getEmojicons().isEmpty()) {
				emojiconGroupList.add(netGroup);
			}
		}
		List<View> pages = new ArrayList<View>();
		for (EMEmojiconGroupEntity group : emojiconGroupList) {
			pages.add(createEmojiconPage(group));
		}
		emojiconPager.setAdapter(new EmojiconPagerAdapter(pages));
	}

	private View createEmojiconPage(final EMEmojiconGroupEntity group) {
		GridView gridView = new GridView(context);
		gridView.setNumColumns(group.getType() == EMEmojicon.Type.BIG_EXPRESSION ? 4 : 7);
		final EmojiconGridAdapter adapter = new EmojiconGridAdapter(context, 1, group.getEmojicons(), group.getType());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMEmojicon emojicon = adapter.getItem(position);
				if (group.getType() == EMEmojicon.Type.BIG_EXPRESSION) {
					if (listener != null) {
						listener.onBigExpressionClicked(emojicon);
					}
				} else {
					editText.append(emojicon.getEmojiText());
				}
			}
		});
		return gridView;
	}

	private void setListeners() {
		buttonSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				editText.setText("");
				if (listener != null) {
					listener.onSendMessage(content);
				}
			}
		});
		buttonSetModeVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				hideExtendMenuContainer();
				buttonSetModeVoice.setVisibility(View.GONE);
				buttonSetModeKeyboard.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				buttonPressToSpeak.setVisibility(View.VISIBLE);
				buttonSend.setVisibility(View.GONE);
				buttonMore.setVisibility(View.VISIBLE);
			}
		});
		buttonSetModeKeyboard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideExtendMenuContainer();
				buttonSetModeKeyboard.setVisibility(View.GONE);
				buttonSetModeVoice.setVisibility(View.VISIBLE);
				buttonPressToSpeak.setVisibility(View.GONE);
				editText.setVisibility(View.VISIBLE);
				editText.requestFocus();
				updateSendButton();
			}
		});
		buttonFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExtendView(emojiconPager, chatExtendMenu);
			}
		});
		buttonMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExtendView(chatExtendMenu, emojiconPager);
			}
		});
		buttonPressToSpeak.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (listener != null) {
					return listener.onPressToSpeakBtnTouch(v, event);
				}
				return false;
			}
		});
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideExtendMenuContainer();
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSendButton();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** 有文字时显示“发送”，否则显示“+” */
	private void updateSendButton() {
		if (TextUtils.isEmpty(editText.getText())) {
			buttonSend.setVisibility(View.GONE);
			buttonMore.setVisibility(View.VISIBLE);
		} else {
			buttonMore.setVisibility(View.GONE);
			buttonSend.setVisibility(View.VISIBLE);
		}
	}

	/** 展开 show（另一个面板收起）；show 已展开时收起整个扩展区 */
	private void toggleExtendView(View show, View other) {
		if (extendMenuContainer.getVisibility() == View.VISIBLE && show.getVisibility() == View.VISIBLE) {
			hideExtendMenuContainer();
			return;
		}
		hideKeyboard();
		extendMenuContainer.setVisibility(View.VISIBLE);
		other.setVisibility(View.GONE);
		show.setVisibility(View.VISIBLE);
	}

	private void hideKeyboard() {
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 注册扩展菜单的一项
	 */
	public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
			EMChatExtendMenu.EMChatExtendMenuItemClickListener listener) {
		chatExtendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
	}

	/**
	 * 收起表情面板和扩展菜单
	 */
	public void hideExtendMenuContainer() {
		chatExtendMenu.setVisibility(View.GONE);
		emojiconPager.setVisibility(View.GONE);
		extendMenuContainer.setVisibility(View.GONE);
	}

	/**
	 * 返回键：扩展区展开时先收起它并返回 false，否则返回 true（由页面关闭）
	 */
	public boolean onBackPressed() {
		if (extendMenuContainer.getVisibility() == View.VISIBLE) {
			hideExtendMenuContainer();
			return false;
		}
		return true;
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	public interface ChatInputMenuListener {
		/** 点击“发送” */
		void onSendMessage(String content);

		/** 按住说话按钮的触摸事件 */
		boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

		/** 点击大表情 */
		void onBigExpressionClicked(EMEmojicon emojicon);
	}
}
