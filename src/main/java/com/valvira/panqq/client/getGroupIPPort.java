package com.valvira.panqq.client;

import com.valvira.panqq.ContactRecord;
import com.valvira.panqq.GroupIpParser;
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
import java.util.List;

/** Asks the server for a group's members with their addresses (on the caller's thread). */
public class getGroupIPPort {
	// 一次只查询一个群
	private static final Object lock = new Object();

	private int command;
	private int replyCommand;
	private int groupId;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	int code = 0;
	String message = "";

	public getGroupIPPort(int chatType, int groupId) {
		switch (chatType) {
		case 5:
			command = DefineChat.USER_GETPORT_DEPART;
			break;
		case 6:
			command = DefineChat.USER_GETPORT_PARTY;
			break;
		case 7:
			command = DefineChat.USER_GETPORT_CROWD;
			break;
		case 8:
			command = DefineChat.USER_GETPORT_CLASS;
			break;
		case 9:
			command = DefineChat.USER_GETPORT_GROUP;
			break;
		case 10:
		case 11:
			command = DefineChat.USER_GETPORT_CITY;
			break;
		}
		this.replyCommand = command + 1;
		this.groupId = groupId;
	}

	// getGroupLight: 同样的请求和回应格式, 只是命令不同
	getGroupIPPort(int command, int replyCommand, int groupId) {
		this.command = command;
		this.replyCommand = replyCommand;
		this.groupId = groupId;
	}

	/** The members (GroupIpParser records), or null when the server could not be asked or refused. */
	public List<ContactRecord> fetchIpList() {
		if (command <= 0) {
			message = "错误的命令";
			return null;
		}
		synchronized (lock) {
			socket = new Socket();
			List<ContactRecord> members = null;
			if (sendRequest() == 1)
				members = readResponse();
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return members;
		}
	}

	private int sendRequest() {
		byte[] packet = new TypeInfo(command, NetConfig.localUdpPort, groupId).ToByteArray();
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

	// 回应: 16字节头(0 命令, 2 人数), 后面每人80字节
	private List<ContactRecord> readResponse() {
		byte[] header = new byte[16];
		byte[] data;
		try {
			inputStream = socket.getInputStream();
			if (inputStream.read(header) < 16) {
				message = "无法接收到服务器返回的消息!";
				return null;
			}
			code = (header[0] & 0xff) | (header[1] & 0xff) << 8;
			int count = (header[2] & 0xff) | (header[3] & 0xff) << 8;
			if (code != replyCommand || count > 2000) {
				message = ServerRequest.failText(code);
				return null;
			}
			data = new byte[16 + count * 80];
			System.arraycopy(header, 0, data, 0, 16);
			int pos = 16;
			while (pos < data.length) {
				int n = inputStream.read(data, pos, data.length - pos);
				if (n < 0)
					break;
				pos += n;
			}
			if (pos < data.length) {
				message = "无法接收到服务器返回的消息!";
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			message = "无法接收到服务器返回的消息!";
			return null;
		}
		NetConfig.maxBufferSize += 100 + NetConfig.ackNumber;
		NetConfig.readBufferSize += 100 + NetConfig.ackNumber;
		return new GroupIpParser(data).getMembers();
	}
}
