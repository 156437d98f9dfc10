package com.valvira.panqq.server;

import com.valvira.panqq.Md5Base64Encoder;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.PacketHeader2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PanServerTest {
	private static final int PORT_A = 25101;
	private static final long SERVER_IP = 0x7F000001L;

	private PanServer server;

	@Before
	public void start() throws IOException {
		server = new PanServer("127.0.0.1", PORT_A, PORT_A + 2, PORT_A + 13, PORT_A + 14, PORT_A + 32, null);
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void registeredAccountLogsIn() throws IOException {
		int id = register("小明", "secret");
		assertTrue(id > 10001);

		byte[] reply = login(id, "secret");
		assertEquals(0x0230, code(reply));
		PacketCipher.xorPayloadWithHeader(reply);
		new PacketHeader2(reply);
		assertEquals(id, NetConfig.localUdpPort);
		assertEquals("小明", NetConfig.defaultNick);

		assertEquals(0x0231, code(login(id, "wrong")));
	}

	// RegClient's two steps on one connection: 0x0267 gets a challenge, 0x0260 carries it back with the account
	private int register(String name, String password) throws IOException {
		Socket socket = new Socket("127.0.0.1", PORT_A);
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] ask = packet(0x0267, 0, 10000, 52);
			PacketCipher.packHeaderSeq(ask, SERVER_IP);
			socket.getOutputStream().write(ask);
			byte[] challenge = new byte[32];
			in.readFully(challenge);
			assertEquals(0x0268, code(challenge));

			byte[] reg = packet(0x0260, 10008, 0, 144);
			System.arraycopy(challenge, 4, reg, 16, 12);
			byte[] nick = name.getBytes("GBK");
			System.arraycopy(nick, 0, reg, 36, nick.length);
			System.arraycopy(Md5Base64Encoder.md5Base64(password).getBytes(), 0, reg, 60, 20);
			PacketCipher.packHeaderSeq(reg, SERVER_IP);
			socket.getOutputStream().write(reg);
			byte[] result = new byte[16];
			in.readFully(result);
			assertEquals(0x0250, code(result));
			return u16(result, 4) | u16(result, 6) << 16;
		} finally {
			socket.close();
		}
	}

	// LoginPacketBuilder's request: 32 TCP port, 34 UDP port, 40 account number, 48 password
	private byte[] login(int id, String password) throws IOException {
		byte[] pkt = packet(0x0221, 10000, id, 128);
		pkt[32] = (byte) 0xE0;
		pkt[33] = 0x15;
		pkt[34] = 0x32;
		pkt[35] = 0x14;
		for (int i = 0; i < 4; i++)
			pkt[40 + i] = (byte) (id >> (8 * i));
		System.arraycopy(Md5Base64Encoder.md5Base64(password).getBytes(), 0, pkt, 48, 20);
		PacketCipher.packHeaderSeq(pkt, SERVER_IP);
		Socket socket = new Socket("127.0.0.1", PORT_A);
		try {
			socket.getOutputStream().write(pkt);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] reply = new byte[256];
			in.readFully(reply, 0, 16);
			if (code(reply) == 0x0230)
				in.readFully(reply, 16, 64);
			return reply;
		} finally {
			socket.close();
		}
	}

	private static byte[] packet(int command, int receiver, int sender, int size) {
		byte[] pkt = new byte[size];
		PacketHeader header = new PacketHeader(command, receiver, sender);
		header.length = size - 32;
		header.sequence = 0x371549AD;
		header.writeTo(pkt);
		return pkt;
	}

	private static int code(byte[] reply) {
		return u16(reply, 0);
	}

	private static int u16(byte[] b, int offset) {
		return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8;
	}
}
