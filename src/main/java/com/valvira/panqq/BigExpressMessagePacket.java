package com.valvira.panqq;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.BigExpressMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;

// 大表情消息包（消息类型9），对应 BigExpressMessageBody；正文为 "表情文字,图标,图标路径,识别码"
public class BigExpressMessagePacket extends MessagePacket {

	private String emojiText;
	private int bigIcon;
	private String bigIconPath;
	private String identityCode;

	public BigExpressMessagePacket(EMMessage msg, int sendId, int recvId) {
		super.bindMessage(msg, sendId, recvId);
		this.version = 9;
		BigExpressMessageBody body = (BigExpressMessageBody) this.message.getBody();
		this.emojiText = body.getEmojiText();
		this.bigIcon = body.getBigIcon();
		this.bigIconPath = body.getBigIconPath();
		this.identityCode = body.getIdentityCode();
		this.packetType = this.chatType * 0x10 + this.version;
		this.parsed = 1;
	}

	public BigExpressMessagePacket(byte[] data) {
		super.parsePacket(data);
		parseContent();
	}

	public BigExpressMessagePacket(byte[] data, int sendId, int recvId, int chatType, int length, long time) {
		super.parseFields(data, sendId, recvId, chatType, length, time);
		this.version = 9;
		parseContent();
	}

	// 系统大表情的路径和识别码为空，保留空字段
	private void parseContent() {
		if (this.parsed <= 0)
			return;
		this.parsed = 0;
		if (this.content == null)
			return;
		String[] strs = this.content.split("\\,", -1);
		if (strs.length < 4)
			return;
		this.emojiText = strs[0];
		this.bigIcon = Integer.parseInt(strs[1]);
		this.bigIconPath = strs[2];
		this.identityCode = strs[3];
		this.parsed = 1;
	}

	@Override
	public void decode() {
		if (this.parsed <= 0)
			return;
		this.message = EMMessage.createRecvMessage(9);
		this.message.addBody(new BigExpressMessageBody(this.emojiText, this.bigIcon,
				this.bigIconPath, this.identityCode));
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
		this.content = this.emojiText;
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
		this.content = this.emojiText;
		super.createRecent(toId, unread);
		return 1;
	}

	@Override
	public byte[] buildPacket() {
		this.content = this.emojiText + "," + this.bigIcon + "," + this.bigIconPath + "," + this.identityCode;
		return super.buildPacket();
	}
}
