package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.TextMessageBody;

// 文字消息包（消息类型1），对应 TextMessageBody；正文即文字内容
public class TextMessagePacket extends PlainPacket {

	public TextMessagePacket(EMMessage msg, int sendId, int recvId) {
		super.bindMessage(msg, sendId, recvId);
		this.version = 1;
		this.content = ((TextMessageBody) this.message.getBody()).getMessage();
		this.packetType = this.chatType * 0x10 + this.version;
		this.parsed = 1;
	}

	public TextMessagePacket(byte[] data) {
		super(data);
	}

	public TextMessagePacket(byte[] data, int sendId, int recvId, int chatType, int length, long time) {
		super(data, sendId, recvId, chatType, length, time);
		this.version = 1;
	}
}
