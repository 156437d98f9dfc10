package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Sends a read (34/50) or cancel (33/49) status command to the server (port K), which forwards it to the peer or group. */
public class ServerStatusSender {
	private EMMessage message;
	private int sequence;
	private String serverIp = NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortK;
	private byte[] packet;
	private SendTask task;

	public ServerStatusSender(EMMessage message, int sequence) {
		this.message = message;
		this.sequence = sequence;
	}

	public void send() {
		task = new SendTask();
		task.execute();
	}

	class SendTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			if (TextUtils.isEmpty(NetConfig.loginToken))
				return "SEND_MSG_ERROR";
			sequence += 12800;
			packet = statusPacket(message, sequence);
			if (!BaseMessageSender.passesCheck(packet))
				return "SEND_CHECK_ERROR";
			PacketCipher.packHeaderChecked(packet);
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(serverIp, serverPort), 3000);
				socket.setTcpNoDelay(true);
				socket.getOutputStream().write(packet);
				socket.close();
			} catch (IOException e) {
				return "SEND_MSG_ERROR";
			}
			return "SEND_MSG";
		}
	}

	/** The 48-byte status packet of PeerStatusUdpSender / PeerStatusTcpSender. */
	static byte[] statusPacket(EMMessage message, int sequence) {
		long time = message.getMsgTime();
		int sId = message.getSendId();
		int rId = message.getRecvId();
		int type = 8705 + message.getChatType() * 16;

		// the sequence decides the order of the two ids in the header
		int fromId = sId;
		int toId = rId;
		if (sequence % 32 >= 16) {
			fromId = rId;
			toId = sId;
		}
		long session = NetConfig.sessionId;

		byte[] packet = new byte[48];
		writeInt(packet, 0, sequence);
		packet[2] = 16;
		packet[3] = 0;
		writeInt(packet, 4, fromId);
		writeInt(packet, 8, toId);
		writeInt(packet, 12, (int) session);
		writeInt(packet, 32, type);
		packet[34] = 16;
		packet[35] = 0;
		writeInt(packet, 36, sId);
		writeInt(packet, 40, rId);
		writeInt(packet, 44, (int) time);
		return packet;
	}

	private static void writeInt(byte[] buf, int pos, int value) {
		for (int i = 0; i < 4; i++)
			buf[pos + i] = (byte) (value >> (8 * i));
	}
}
