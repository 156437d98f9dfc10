package com.valvira.panqq.client;

import android.content.Context;
import android.text.TextUtils;

import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.client.callback.netCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.LoginRequest;
import com.valvira.panqq.LoginPacketBuilder;
import com.valvira.panqq.AdminSession;
import com.valvira.panqq.LoginReplyPacket;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.utils.IPUtils;
import com.valvira.panqq.PacketCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Login thread. Mode 0 is logServer, 1 is logtoServer and 2 is admin login. The static flags limit
 * it to one login at a time and one run per second.
 */
public class logClient extends Thread {

	private static boolean isRunning = false;
	private static long lastRunTime = 0;

	private String serverAddress = "127.0.0.1";
	private int serverPort = NetConfig.serverPortA;
	private LoginPacketBuilder serverInfo;
	private LoginRequest loginRequest;

	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private int command = 545;
	private int replyCommand = 545;
	private netCallBack callback;
	private int mode = 0;

	private int closeSocket() {
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	public static boolean logServer(Context context,
			LoginPacketBuilder logServerInfo, netCallBack callback) {
		if (isRunning)
			return false;
		isRunning = true;

		logClient client = new logClient();
		client.serverInfo = logServerInfo;
		client.callback = callback;
		client.serverAddress = logServerInfo.extraInfo;
		client.start();
		return false;
	}

	public static boolean logtoServer(String ip, String account, String pw,
			netCallBack callback) {
		if (isRunning)
			return false;
		isRunning = true;
		LoginPacketBuilder logServerInfo = new LoginPacketBuilder();
		logServerInfo.extraInfo = ip;
		logServerInfo.account = account;
		logServerInfo.password = pw;
		logClient client = new logClient();
		client.mode = 1;
		client.serverInfo = logServerInfo;
		client.callback = callback;
		client.serverAddress = logServerInfo.extraInfo;
		client.serverPort = NetConfig.serverPortA;
		client.start();
		return false;
	}

	public static boolean admintoServer(int type, String adminName,
			String adminPw, netCallBack callback) {
		if (isRunning)
			return false;
		isRunning = true;
		// The admin password travels in the host field of the request.
		LoginRequest logAdmintInfo = new LoginRequest();

		logAdmintInfo.account = adminName;
		logAdmintInfo.host = adminPw;
		logClient client = new logClient();
		client.mode = 2;
		client.loginRequest = logAdmintInfo;
		client.callback = callback;
		client.serverAddress = NetConfig.loginToken;
		client.serverPort = NetConfig.serverPortJ;
		client.start();
		return false;
	}

	private int readResponse() {
		// The reply must fit in 256 bytes and arrive in one read.
		byte[] buffer = new byte[256];

		try {
			socket.setSoTimeout(5000);
			inputStream = socket.getInputStream();
			inputStream.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			callback.onError(0, "无法接收到服务器返回的消息!");
			return 0;
		}
		try {
			// The socket is closed and nulled here, so closeSocket() in run() does nothing
			// afterwards.
			socket.close();
			socket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Unsigned little-endian reply code, e.g. 0xA0 0x01 gives 0x01a0, the admin success code.
		int retCode = buffer[0] < 0 ? (buffer[0] + 256) : buffer[0];
		retCode += buffer[1] < 0 ? ((buffer[1] + 256) << 8) : (buffer[1] << 8);

		if (mode == 2) {
			if (retCode != 0x01a0) {
				if (retCode == 0x01a1) {
					callback.onFailure(retCode, "非法用户！");
				} else if (retCode == 0x01a3) {
					callback.onFailure(retCode, "您还不是管理员！");
				} else if (retCode == 0x01a4) {
					callback.onFailure(retCode, "管理名错误！");
				} else if (retCode == 0x01a5) {
					callback.onFailure(retCode, "密码错误！");
				} else
					callback.onFailure(retCode, "不明错误！");
				return 0;
			}
		} else {
			if (retCode != 0x0230 && retCode != 0x0241 && retCode != 0x0234) {
				if (retCode == 0x0232)
					callback.onFailure(retCode, "该用户不存在!");
				else if (retCode == 0x0231)
					callback.onFailure(retCode, "密码错误!");
				else if (retCode == 0x0234)
					callback.onFailure(retCode, "该用户已经登陆!");
				else if (retCode == 0x0235)
					callback.onFailure(retCode, "服务器数据库出错，无法登陆");
				else if (retCode == 0x0236)
					callback.onFailure(retCode, "服务器数据库写错误，无法登陆!");
				else if (retCode == 0x0233)
					callback.onFailure(retCode, "在线用户数太多，稍等后再登陆!");
				else
					callback.onFailure(retCode, "服务器返回命令不正确!");
				return 0;
			}
		}

		if (mode == 2) {
			new AdminSession(buffer);
			callback.onSuccess(retCode, "管理登陆成功!");
			// Login time in whole seconds since the epoch.
			int m_Time = (int) (new Date().getTime() / 1000);
			NetConfig.retryTimes = NetConfig.defaultPortBackup;
			NetConfig.heartbeatCount = m_Time;
			NetConfig.localAddress = loginRequest.account;
			NetConfig.serverAddress = NetConfig.loginToken;
			GloableParams.m_AdminName = NetConfig.localAddress;

			return 1;
		}
		// Uses the values left by the previous login, before they are replaced below.
		if (!TextUtils.isEmpty(NetConfig.loginToken)
				&& NetConfig.localUdpPort > 10000) {
			sendHeartbeat();
		}
		// Decodes the reply in place. It must come before LoginReplyPacket reads the buffer.
		PacketCipher.xorPayloadWithHeader(buffer);

		new LoginReplyPacket(buffer);

		// getInfoClient.sendRequest compares against these three values, so info requests only go
		// out after this point.
		PacketCipher.headerFlag = NetConfig.localUdpPort;
		PacketCipher.cacheText = serverAddress;
		NetConfig.loginToken = serverAddress;
		callback.onSuccess(retCode, "登陆成功!");
		NetConfig.maxBufferSize += 100 + NetConfig.ackNumber;
		NetConfig.readBufferSize += 100 + NetConfig.ackNumber;

		return 1;
	}

	/**
	 * Builds a 56-byte packet with command 547 and body length 24, then sends it to serverPortI.
	 * Failure returns 0 silently and the caller ignores the result.
	 */
	private int sendHeartbeat() {
		int port = NetConfig.localUdpPort;

		long now = NetConfig.sessionId;
		int userId = NetConfig.localUdpPort;
		byte[] buffer = new byte[56];
		PacketHeader header = new PacketHeader(547, userId, port);
		header.length = 24;
		header.writeTo(buffer);

		long cs = NetConfig.sendBytes;

		int sessionInfo = NetConfig.recvCount;

		// Fields from byte 36 are little-endian: port at 36-39, the low 32 bits of sessionId at
		// 40-43, the low 32 bits of sendBytes at 44-47 and the low 16 bits of recvCount at 48-49.
		// Bytes 50-55 stay zero.
		buffer[32] = 0x23;
		buffer[33] = 2;
		buffer[34] = 24;
		buffer[35] = 0;
		buffer[36] = (byte) (port & 0xFF);
		buffer[37] = (byte) ((port >> 8) & 0xFF);
		buffer[38] = (byte) ((port >> 16) & 0xFF);
		buffer[39] = (byte) ((port >> 24) & 0xFF);
		buffer[40] = (byte) (now & 0xFF);
		buffer[41] = (byte) ((now >> 8) & 0xFF);
		buffer[42] = (byte) ((now >> 16) & 0xFF);
		buffer[43] = (byte) ((now >> 24) & 0xFF);
		buffer[44] = (byte) (cs & 0xFF);
		buffer[45] = (byte) ((cs >> 8) & 0xFF);
		buffer[46] = (byte) ((cs >> 16) & 0xFF);
		buffer[47] = (byte) ((cs >> 24) & 0xFF);
		buffer[48] = (byte) (sessionInfo & 0xFF);
		buffer[49] = (byte) ((sessionInfo >> 8) & 0xFF);

		PacketCipher.packHeaderChecked(buffer);

		Socket socket = new Socket();
		try {
			InetSocketAddress socketadd = new InetSocketAddress(serverAddress,
					NetConfig.serverPortI);
			socket.connect(socketadd, 2000);
			OutputStream outputStream = socket.getOutputStream();
			outputStream.write(buffer);
		} catch (IOException e) {
			return 0;
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 1;
	}

	private int sendRequest() {
		byte[] data;
		if (mode == 2)
			data = loginRequest.buildPacket();
		else
			data = serverInfo.buildPacket();

		// Admin login always goes to the stored login address on serverPortJ. The address passed
		// to admintoServer's caller does not apply here.
		if (mode == 2) {
			serverAddress = NetConfig.loginToken;
			serverPort = NetConfig.serverPortJ;
		}

		// Packets scoring above 6 are not sent and no callback is made.
		if (PacketChecker.computeLevel(data) > 6) {
			return 0;
		}
		if (mode == 2)
			PacketCipher.packHeaderChecked(data);
		else {
			long identNumber = (IPUtils.ipToLong(serverAddress));
			long checksum;
			// For the loopback address the sequence value comes from NetConfig.recvBytes instead
			// of the numeric address.
			if ("127.0.0.1".equals(serverAddress)) {
				checksum = NetConfig.recvBytes;
			} else {
				checksum = identNumber;
			}
			PacketCipher.packHeaderSeq(data, checksum);
		}
		NetConfig.maxFileSize += (NetConfig.fileOffset + 100) / 10;
		NetConfig.fileRetryCount |= 1;
		try {
			InetSocketAddress socketadd;
			socketadd = new InetSocketAddress(serverAddress, serverPort);
			socket.connect(socketadd, 5000);

			outputStream = socket.getOutputStream();
			outputStream.write(data);

			return 1;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			callback.onFailure(0, "连接超时!请确认该IP是否已经启动服务端!");
			return 0;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			callback.onFailure(0, "不能连接到指定的服务器!");
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			callback.onError(0, "无法连接到指定的服务器!");
			return 0;
		}
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		// Shared by all login modes. A second attempt within 1000 ms fails with a callback and
		// clears isRunning.
		if (now - lastRunTime < 1000) {
			isRunning = false;
			callback.onFailure(0, "请求过于频繁, 请稍后再试!");
			return;
		}
		lastRunTime = now;
		isRunning = true;
		socket = new Socket();

		if (sendRequest() == 1)
			readResponse();

		closeSocket();

		isRunning = false;
	}

}
