package com.valvira.panqq.client;

import com.valvira.panqq.ContactRecord;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.common.DefineChat;
import com.valvira.panqq.common.bean.TypeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;

/** Asks the server for a peer's address and ports (on the caller's thread) and stores them in its ContactRecord. */
public class getDestIPPort {
	// 一次只查询一个地址
	private static final Object lock = new Object();

	private int destId;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	int code = 0;
	String message = "";

	public getDestIPPort(int destId) {
		this.destId = destId;
	}

	private static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}

	private static int readShort(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
	}

	/** 1 when the peer's record was updated, 0 otherwise (code and message tell why). */
	public int checkPort() {
		synchronized (lock) {
			socket = new Socket();
			int ret = 0;
			if (sendRequest() == 1)
				ret = readResponse();
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return ret;
		}
	}

	private int sendRequest() {
		byte[] packet = new TypeInfo(DefineChat.USER_GETPORT_DEST, destId, destId).ToByteArray();
		if (NetConfig.localUdpPort != PacketCipher.headerFlag || !NetConfig.loginToken.equals(PacketCipher.cacheText)) {
			message = "你还没有登录服务器!";
			return 0;
		}
		if (PacketChecker.computeLevel(packet) > 6) {
			return 0;
		}
		PacketCipher.packHeaderChecked(packet);
		NetConfig.maxFileSize += (NetConfig.fileOffset + 100) / 10;
		try {
			socket.connect(new InetSocketAddress(NetConfig.loginToken, NetConfig.serverPortH), 5000);
			socket.setSoTimeout(5000);
			outputStream = socket.getOutputStream();
			outputStream.write(packet);
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			message = "无法连接到指定的服务器!";
		}
		return 0;
	}

	// 回应: 0 命令, 16 IP, 20 TCP端口, 22 UDP端口, 24 nodeId, 28 state, 32 在线状态
	private int readResponse() {
		byte[] buffer = new byte[256];
		try {
			inputStream = socket.getInputStream();
			inputStream.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			message = "无法接收到服务器返回的消息!";
			return 0;
		}
		code = readShort(buffer, 0);
		if (code != DefineChat.USER_SENDPORT_DEST) {
			message = ServerRequest.failText(code);
			return 0;
		}
		int now = (int) (new Date().getTime() / 1000);
		ContactRecord record = ContactRecord.find(destId, 0);
		record.ip = readInt(buffer, 16) & 0xffffffffL;
		record.port = readShort(buffer, 20);
		record.udpPort = readShort(buffer, 22);
		record.nodeId = readInt(buffer, 24);
		record.state = readInt(buffer, 28);
		record.onlineState = readShort(buffer, 32);
		record.updateTime = now;
		record.activeTime = now;
		return 1;
	}
}
