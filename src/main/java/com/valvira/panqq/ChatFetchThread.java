package com.valvira.panqq;

import android.text.TextUtils;

import com.valvira.panqq.client.SendHeadEx;
import com.valvira.panqq.common.DefineUser;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Pulls the chat messages kept by the server while we were offline, one request per chat type of the mask
 * (bit 0 friends 0x06A1, bit 1 departments 0x06A2, ...), and dispatches each like a received datagram.
 */
public class ChatFetchThread extends Thread {
	private int mask;

	private ChatFetchThread(int mask) {
		this.mask = mask;
	}

	public static void startFetch(int mask) {
		if (TextUtils.isEmpty(NetConfig.loginToken) || NetConfig.localUdpPort <= 10000)
			return;
		new ChatFetchThread(mask).start();
	}

	@Override
	public void run() {
		for (int i = 0; i < 15; i++) {
			if ((mask & (1 << i)) != 0)
				fetch(DefineUser.ASK_DOWNMSG_FRIEND + i, DefineUser.REPLY_DOWNMSG_FRIEND + i);
		}
	}

	private void fetch(int cmd, int replyCmd) {
		SendHeadEx head = new SendHeadEx();
		head.protocolVersion = cmd;
		head.sourceId = NetConfig.localUdpPort;
		head.sequence = NetConfig.localUdpPort;
		head.commandId = cmd;
		byte[] request = head.toBytes();
		PacketCipher.packHeaderChecked(request);

		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(NetConfig.loginToken, NetConfig.serverPortE), 5000);
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(request);
			DataInputStream input = new DataInputStream(socket.getInputStream());
			byte[] reply = new byte[16];
			input.readFully(reply);
			int code = (reply[0] & 0xFF) | (reply[1] & 0xFF) << 8;
			int count = (reply[2] & 0xFF) | (reply[3] & 0xFF) << 8;
			if (code != replyCmd)
				return;
			for (int n = 0; n < count; n++) {
				byte[] header = new byte[32];
				input.readFully(header);
				int bodyLength = (header[2] & 0xFF) | (header[3] & 0xFF) << 8;
				byte[] packet = new byte[32 + bodyLength];
				System.arraycopy(header, 0, packet, 0, 32);
				input.readFully(packet, 32, bodyLength);
				new PacketDispatcher(packet).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
