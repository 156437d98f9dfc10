package com.valvira.panqq;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.TextMessageBody;

public class MessageTypeTest {

	// A text message packed for sending comes back, through the received-packet path, as the same text message.
	@Test
	public void textMessageRoundTrip() {
		EMMessage sent = EMMessage.createSendMessage(10001, 1);
		sent.setChatType(2);
		sent.setFrom("张三");
		sent.addBody(new TextMessageBody("你好, world!"));

		byte[] packet = new TextMessagePacket(sent, 10001, 10002).buildPacket();
		assertEquals(2 * 16 + 1, packet[0]);

		TextMessagePacket received = new TextMessagePacket(packet);
		received.decode();
		EMMessage msg = received.message;
		assertEquals(1, msg.getMsgType());
		assertEquals("你好, world!", ((TextMessageBody) msg.getBody()).getMessage());
		assertEquals("张三", received.sender);
		assertEquals(sent.getMsgTime(), received.msgTime);
	}
}
