package com.valvira.panqq.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.chatrow.EMChatRow;
import com.valvira.panqq.chat.chatrow.EMChatRowBigExpression;
import com.valvira.panqq.chat.chatrow.EMChatRowCall;
import com.valvira.panqq.chat.chatrow.EMChatRowCustom;
import com.valvira.panqq.chat.chatrow.EMChatRowFile;
import com.valvira.panqq.chat.chatrow.EMChatRowImage;
import com.valvira.panqq.chat.chatrow.EMChatRowLocation;
import com.valvira.panqq.chat.chatrow.EMChatRowText;
import com.valvira.panqq.chat.chatrow.EMChatRowVideo;
import com.valvira.panqq.chat.chatrow.EMChatRowVoice;
import com.valvira.panqq.chat.chatrow.EMCustomChatRowProvider;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.pubqq.R;

/**
 * 聊天消息列表：按会话的消息逐条生成对应类型的 EMChatRow（发送中的行由行自己发出）
 */
public class EMChatMessageList extends RelativeLayout {

	protected Context context;
	protected ListView listView;
	protected EMConversation conversation;
	protected MessageAdapter messageAdapter;
	protected MessageListItemClickListener itemClickListener;

	public EMChatMessageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.em_chat_message_list, this);
		listView = (ListView) findViewById(R.id.list);
	}

	/**
	 * 绑定会话
	 * 
	 * @param destId 会话对方（或群）id
	 * @param chatType 会话类型
	 * @param customChatRowProvider 自定义行，可为 null
	 */
	public void init(int destId, int chatType, EMCustomChatRowProvider customChatRowProvider) {
		conversation = EMChatManager.getInstance().getornewConversation(destId, chatType);
		messageAdapter = new MessageAdapter(customChatRowProvider);
		listView.setAdapter(messageAdapter);
		refreshSelectLast();
	}

	/** 重新读取会话消息并刷新 */
	public void refresh() {
		if (messageAdapter != null) {
			messageAdapter.refresh();
		}
	}

	/** 刷新并滚动到最后一条 */
	public void refreshSelectLast() {
		if (messageAdapter != null) {
			messageAdapter.refresh();
			listView.setSelection(messageAdapter.getCount() - 1);
		}
	}

	public ListView getListView() {
		return listView;
	}

	public void setItemClickListener(MessageListItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 行上的点击事件
	 */
	public interface MessageListItemClickListener {
		void onResendClick(EMMessage message);

		/** 点击气泡 */
		boolean onBubbleClick(EMMessage message);

		/** 长按气泡 */
		void onBubbleLongClick(EMMessage message);

		void onUserAvatarClick(EMMessage message);

		void onUserAvatarLongClick(EMMessage message);
	}

	/**
	 * 消息适配器：行类型 = 消息类型 × 收发方向（通话行另按已读区分布局）
	 */
	protected class MessageAdapter extends BaseAdapter {

		/** 内置行类型数：10 种消息 × 2 个方向，加通话行已读的 2 种 */
		private static final int ROW_TYPE_COUNT = 22;

		private EMCustomChatRowProvider customRowProvider;
		private EMMessage[] messages = new EMMessage[0];

		public MessageAdapter(EMCustomChatRowProvider customRowProvider) {
			this.customRowProvider = customRowProvider;
		}

		/** 取会话消息的快照，列表只在这里变化 */
		public void refresh() {
			messages = conversation.getMsgList().toArray(new EMMessage[0]);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.length;
		}

		@Override
		public EMMessage getItem(int position) {
			if (position >= 0 && position < messages.length) {
				return messages[position];
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			if (customRowProvider != null && customRowProvider.getCustomChatRowTypeCount() > 0) {
				return ROW_TYPE_COUNT + customRowProvider.getCustomChatRowTypeCount();
			}
			return ROW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			EMMessage message = getItem(position);
			if (customRowProvider != null && customRowProvider.getCustomChatRowType(message) > 0) {
				return ROW_TYPE_COUNT - 1 + customRowProvider.getCustomChatRowType(message);
			}
			int msgType = message.getMsgType();
			if (msgType == 8 && message.isRead) {
				return 20 + message.direct;
			}
			if (msgType == 7) {
				msgType = 6;
			} else if (msgType < 1 || msgType > 10) {
				msgType = 1;
			}
			return (msgType - 1) * 2 + message.direct;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			if (convertView == null) {
				convertView = createChatRow(message, position);
			}
			((EMChatRow) convertView).setUpView(message, position, itemClickListener);
			return convertView;
		}

		protected EMChatRow createChatRow(EMMessage message, int position) {
			if (customRowProvider != null) {
				EMChatRow customRow = customRowProvider.getCustomChatRow(message, position, this);
				if (customRow != null) {
					return customRow;
				}
			}
			switch (message.getMsgType()) {
			case 2:
				return new EMChatRowImage(context, message, position, this);
			case 3:
				return new EMChatRowLocation(context, message, position, this);
			case 4:
				return new EMChatRowVoice(context, message, position, this);
			case 5:
				return new EMChatRowVideo(context, message, position, this);
			case 6:
			case 7:
				return new EMChatRowFile(context, message, position, this);
			case 8:
				return new EMChatRowCall(context, message, position, this);
			case 9:
				return new EMChatRowBigExpression(context, message, position, this);
			case 10:
				return new EMChatRowCustom(context, message, position, this);
			default:
				return new EMChatRowText(context, message, position, this);
			}
		}
	}
}
