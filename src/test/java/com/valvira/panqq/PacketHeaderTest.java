package com.valvira.panqq;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import com.valvira.panqq.common.GloableParams;

public class PacketHeaderTest {

	// What writeTo puts into the first 16 bytes, the parsing constructor reads back.
	@Test
	public void writtenHeaderParsesBack() {
		PacketHeader out = new PacketHeader(0x0621, 20002, 10001);
		out.length = 96;
		out.sequence = 0x371549AD;
		byte[] buf = new byte[32];
		out.writeTo(buf);

		PacketHeader in = new PacketHeader(buf);
		assertEquals(0x0621, in.command);
		assertEquals(96, in.length);
		assertEquals(10001, in.senderId);
		assertEquals(20002, in.receiverId);
		assertEquals(0x371549AD, in.sequence);
	}

	// The login reply as the server lays it out (see LoginReplyPacket) ends up in the session statics.
	@Test
	public void loginReplyFillsTheSession() throws Exception {
		ByteBuffer reply = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
		reply.putShort((short) 0x0230).putShort((short) 48).putInt(20002).putInt(20002).putInt(0x12345678);
		reply.position(32);
		reply.put("张三".getBytes("GBK"));
		reply.position(56);
		reply.putShort((short) 7).putShort((short) 2).putInt(5000).putInt(0x03020100).putInt(1700000000);
		reply.put(new byte[] { (byte) 192, (byte) 168, 1, 20 }).putShort((short) 5600);

		new LoginReplyPacket(reply.array());

		assertEquals(20002, NetConfig.localUdpPort);
		assertEquals(20002, GloableParams.m_szUserId);
		assertEquals(0x12345678, NetConfig.sessionId);
		assertEquals("张三", NetConfig.defaultNick);
		assertEquals("张三", GloableParams.m_szUserName);
		assertEquals(7, GloableParams.m_szImage);
		assertEquals(5000, NetConfig.defaultPort);
		assertEquals(0x03020100, NetConfig.sequenceNumber);
		assertEquals(1700000000L, NetConfig.lastRecvTime);
		assertEquals("192.168.1.20", NetConfig.userAccount);
		assertEquals(5600, NetConfig.unreadCount);
		assertEquals(1, NetConfig.udpRetryCount);
	}
}
