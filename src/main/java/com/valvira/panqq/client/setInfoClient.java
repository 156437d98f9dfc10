package com.valvira.panqq.client;

import com.valvira.panqq.Md5Base64Encoder;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.common.DefineUser;

import java.io.UnsupportedEncodingException;
import java.net.Socket;

/** Account requests of the logged-in user: logout, account close, passwords and own profile. */
public class setInfoClient extends Thread {
	private static long lastRunTime = 0;
	private static boolean running = false;

	private getCallBack callback;
	private Socket socket;
	private String host = NetConfig.loginToken;
	private int port = NetConfig.serverPortI;

	private int command = 0;
	private int expectedCode = 0;
	private byte[] packet;

	private static void writeInt(byte[] data, int offset, long value) {
		for (int i = 0; i < 4; i++)
			data[offset + i] = (byte) (value >> (8 * i));
	}

	private static void writeShort(byte[] data, int offset, int value) {
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
	}

	// 密码只传Base64(MD5)的前20个字符, 与登录相同
	private static void writePassword(byte[] data, int offset, String password) {
		byte[] bytes = Md5Base64Encoder.md5Base64(password).getBytes();
		for (int i = 0; i < 20 && i < bytes.length; i++)
			data[offset + i] = bytes[i];
	}

	private static byte[] newPacket(int command, int userId, int size) {
		byte[] data = new byte[size];
		PacketHeader header = new PacketHeader(command, userId, userId);
		header.length = size - 32;
		header.writeTo(data);
		return data;
	}

	private static boolean startRequest(int command, int expectedCode, int port, byte[] packet, getCallBack callback) {
		if (running) {
			return false;
		}
		running = true;
		setInfoClient client = new setInfoClient();
		client.command = command;
		client.expectedCode = expectedCode;
		client.port = port;
		client.packet = packet;
		client.callback = callback;
		client.start();
		return true;
	}

	// 退出登录
	public static boolean UserLoginOut(int userId, getCallBack callback) {
		byte[] data = newPacket(DefineUser.USER_LOGOUT, userId, 56);
		writeShort(data, 32, DefineUser.USER_LOGOUT);
		writeShort(data, 34, 24);
		writeInt(data, 36, userId);
		writeInt(data, 40, NetConfig.sessionId);
		writeInt(data, 44, NetConfig.sendBytes);
		writeShort(data, 48, NetConfig.recvCount);
		return startRequest(DefineUser.USER_LOGOUT, DefineUser.LOGGED_OUT, NetConfig.serverPortI, data, callback);
	}

	// 注销账号
	public static boolean UserRegOut(int userId, String password, getCallBack callback) {
		byte[] data = newPacket(DefineUser.REGT_USER_CLOSE, userId, 56);
		writeInt(data, 32, userId);
		writePassword(data, 36, password);
		return startRequest(DefineUser.REGT_USER_CLOSE, DefineUser.REGT_USER_CLOSE, NetConfig.serverPortI, data,
				callback);
	}

	// 修改登录密码
	public static boolean SetLoginPassword(String oldPassword, String newPassword, getCallBack callback) {
		byte[] data = newPacket(DefineUser.GUARD_SET_NEWPASS, NetConfig.localUdpPort, 72);
		writePassword(data, 32, oldPassword);
		writePassword(data, 52, newPassword);
		return startRequest(DefineUser.GUARD_SET_NEWPASS, DefineUser.GUARD_SETOK_NEWPASS, NetConfig.serverPortI,
				data, callback);
	}

	// 修改支付密码, 用登录密码确认
	public static boolean SetMoneyPassword(int oldPayCode, int newPayCode, String loginPassword, getCallBack callback) {
		byte[] data = newPacket(DefineUser.MONEY_SET_PAYCODE, NetConfig.localUdpPort, 64);
		writeInt(data, 32, oldPayCode);
		writeInt(data, 36, newPayCode);
		writePassword(data, 40, loginPassword);
		return startRequest(DefineUser.MONEY_SET_PAYCODE, DefineUser.MONEY_SETOK_PAYCODE, NetConfig.serverPortP,
				data, callback);
	}

	// 修改个人资料: 624基本, 626扩展, 628联系方式; text为逗号分隔的各项
	public static boolean SetExtendInfo(int command, String text, getCallBack callback) {
		byte[] textBytes = new byte[0];
		try {
			textBytes = text.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] data = newPacket(command, NetConfig.localUdpPort, 36 + (textBytes.length + 3) / 4 * 4);
		writeShort(data, 32, textBytes.length);
		System.arraycopy(textBytes, 0, data, 36, textBytes.length);
		return startRequest(command, command + 1, NetConfig.serverPortI, data, callback);
	}

	private int receiveResponse() {
		byte[] buffer = new byte[256];
		if (!ServerRequest.receive(socket, buffer)) {
			callback.onFailure(0, "无法接收到服务器返回的消息!");
			return 0;
		}
		int cmd = (buffer[0] & 0xff) + ((buffer[1] & 0xff) << 8);
		if (cmd < 256 || cmd > 4096) {
			callback.onFailure(cmd, ServerRequest.failText(cmd));
			return 0;
		}
		if (cmd == expectedCode)
			callback.onSuccess(cmd, buffer);
		return 1;
	}

	private int connectAndSend() {
		if (!ServerRequest.seal(packet))
			return 0;
		host = NetConfig.loginToken;
		String error = ServerRequest.send(socket, host, port, packet);
		if (error == null)
			return 1;
		callback.onFailure(0, error);
		return 0;
	}

	@Override
	public void run() {
		if (command <= 0) {
			running = false;
			return;
		}
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastRunTime < 1000) {
			running = false;
			callback.onFailure(0, "请求过于频繁, 请稍后再试!");
			return;
		}
		lastRunTime = currentTime;
		running = true;

		socket = new Socket();

		if (connectAndSend() == 1) {
			receiveResponse();
		}
		ServerRequest.close(socket);
		running = false;
	}
}
