package com.valvira.panqq.chat.entity;

// 文本消息体（消息类型1）
public class TextMessageBody {
	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
