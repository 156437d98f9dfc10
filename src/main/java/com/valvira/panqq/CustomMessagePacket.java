package com.valvira.panqq;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.CustomMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;

// 自定义消息包（消息类型10），对应 CustomMessageBody；正文是原样的字节（MessagePacket 的 0x0A 分支）
public class CustomMessagePacket extends MessagePacket {

	public CustomMessagePacket(EMMessage msg, int sendId, int recvId) {
		super.bindMessage(msg, sendId, recvId);
		this.version = 10;
		CustomMessageBody body = (CustomMessageBody) this.message.getBody();
		this.voiceData = body.getByteArray();
		this.voiceLength = body.getLength();
		this.content = "[自定义]";
		this.packetType = this.chatType * 0x10 + this.version;
		this.parsed = 1;
	}

	public CustomMessagePacket(byte[] data) {
		super.parsePacket(data);
	}

	public CustomMessagePacket(byte[] data, int sendId, int recvId, int chatType, int length, long time) {
		this.version = 10;
		super.parseFields(data, sendId, recvId, chatType, length, time);
	}

	@Override
	public void decode() {
		if (this.parsed <= 0)
			return;
		this.message = EMMessage.createRecvMessage(10);
		this.message.addBody(new CustomMessageBody(this.voiceData, this.voiceLength));
	}

	@Override
	public void deliver() {
		if (this.parsed <= 0)
			return;
		decode();
		super.deliver();
	}

	@Override
	public void updateRecent() {
		if (this.parsed <= 0)
			return;
		this.content = "[自定义]";
		super.updateRecent();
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
		this.content = "[自定义]";
		super.createRecent(toId, unread);
		return 1;
	}
}
