package com.valvira.panqq.chat.chatrow;

import android.widget.BaseAdapter;

import com.valvira.panqq.chat.entity.EMMessage;

/**
 * 自定义消息行的提供者：消息列表按它给出的类型数、类型和行视图显示自定义消息
 */
public interface EMCustomChatRowProvider {

	/** 自定义行的种类数 */
	int getCustomChatRowTypeCount();

	/** 消息对应的自定义行类型 */
	int getCustomChatRowType(EMMessage message);

	/** 消息对应的自定义行视图，null 时用默认行 */
	EMChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
