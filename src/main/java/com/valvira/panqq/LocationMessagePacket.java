package com.valvira.panqq;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.LocationMessageBody;

// 位置消息包（消息类型3），对应 LocationMessageBody；正文为 "纬度,经度,地址"
public class LocationMessagePacket extends MessagePacket {

	private String address;
	private double latitude;
	private double longitude;

	public LocationMessagePacket(EMMessage msg, int sendId, int recvId) {
		super.bindMessage(msg, sendId, recvId);
		this.version = 3;
		LocationMessageBody body = (LocationMessageBody) this.message.getBody();
		this.address = body.getAddress();
		this.latitude = body.getLatitude();
		this.longitude = body.getLongitude();
		this.packetType = this.chatType * 0x10 + this.version;
		this.parsed = 1;
	}

	public LocationMessagePacket(byte[] data) {
		super.parsePacket(data);
		parseContent();
	}

	public LocationMessagePacket(byte[] data, int sendId, int recvId, int chatType, int length, long time) {
		super.parseFields(data, sendId, recvId, chatType, length, time);
		this.version = 3;
		parseContent();
	}

	// 地址放在最后，可以含逗号
	private void parseContent() {
		if (this.parsed <= 0)
			return;
		this.parsed = 0;
		if (this.content == null)
			return;
		String[] strs = this.content.split("\\,", 3);
		if (strs.length < 3)
			return;
		this.latitude = Double.parseDouble(strs[0]);
		this.longitude = Double.parseDouble(strs[1]);
		this.address = strs[2];
		this.parsed = 1;
	}

	@Override
	public void decode() {
		if (this.parsed <= 0)
			return;
		this.message = EMMessage.createRecvMessage(3);
		this.message.addBody(new LocationMessageBody(this.address, this.latitude, this.longitude));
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
		this.content = "[位置]";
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
		this.content = "[位置]";
		super.createRecent(toId, unread);
		return 1;
	}

	@Override
	public byte[] buildPacket() {
		this.content = this.latitude + "," + this.longitude + "," + this.address;
		return super.buildPacket();
	}
}
