package com.valvira.panqq.chat.entity;

// 自定义消息体（消息类型10）：CustomMessage 序列化后的字节
public class CustomMessageBody {
	private byte[] byteArray;
	private int length;

	public CustomMessageBody(byte[] byteArray, int length) {
		this.byteArray = byteArray;
		this.length = length;
	}

	public byte[] getByteArray() {
		return byteArray;
	}

	public int getLength() {
		return length;
	}
}
