package com.valvira.panqq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrameTest {

	@Test
	public void commandFrameRoundTrip() {
		CommandMessage out = new CommandMessage(10000, 1, 2345, 6, 10001, 100);
		out.userName = "\u9633\u5173";
		byte[] bytes = out.toBytes();
		assertEquals(32 + 16, bytes.length);
		assertEquals(0x61, bytes[1]);
		assertEquals(6 * 16 + 1, bytes[0] & 0xff);

		CommandMessage in = new CommandMessage(bytes);
		assertEquals(1, in.valid);
		assertEquals(6, in.callType);
		assertEquals(1, in.subType);
		assertEquals(10001, in.streamId);
		assertEquals(2345, in.token);
		assertEquals("\u9633\u5173", in.userName);
		CommandBody body = new CommandBody(in.payload);
		assertEquals(10000, body.type);
		assertEquals(1, body.flags);
		assertEquals(100, body.sequence);
	}

	@Test
	public void textFrameKeepsPayloadAndRejectsShortFrames() throws Exception {
		byte[] bytes = new TextMessage("hi", 2345, 3, 10001, 100).toBytes();
		assertEquals(0x63, bytes[1]);
		assertArrayEquals("hi".getBytes("GBK"), new TextMessage(bytes).payload);

		byte[] cut = new byte[bytes.length - 1];
		System.arraycopy(bytes, 0, cut, 0, cut.length);
		assertEquals(0, new TextMessage(cut).valid);
		assertEquals(0, new AckPacketHandler(bytes).valid);
	}
}
