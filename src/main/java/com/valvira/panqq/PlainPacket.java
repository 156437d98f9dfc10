package com.valvira.panqq;

import com.valvira.panqq.chat.EMConversation;

// 普通消息包（消息类型0），正文按文字处理
public class PlainPacket extends MessagePacket {

	protected PlainPacket() {
	}

	public PlainPacket(byte[] data) {
		super.parsePacket(data);
	}

	public PlainPacket(byte[] data, int sendId, int recvId, int chatType, int length, long time) {
		super.parseFields(data, sendId, recvId, chatType, length, time);
		this.version = 0;
	}

	@Override
	public void deliver() {
		if (this.parsed <= 0)
			return;
		decode();
		super.deliver();
	}

	@Override
	public int addToConversation(EMConversation conversation, int flags, int from, long filePos) {
		if (this.parsed <= 0)
			return 0;
		decode();
		super.addToConversation(conversation, flags, from, filePos);
		return 1;
	}

	@Override
	public int createRecent(int toId, boolean unread) {
		if (this.parsed <= 0)
			return 0;
		super.createRecent(toId, unread);
		return 1;
	}
}
