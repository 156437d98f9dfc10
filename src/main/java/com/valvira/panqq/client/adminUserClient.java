package com.valvira.panqq.client;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.UserQuery;
import com.valvira.panqq.client.callback.updataCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Works like adminGroupClient: one request per thread, guarded by a static busy flag. Each record
 * here is 76 bytes instead of 60.
 */
public class adminUserClient extends Thread {
	private static boolean busy = false;
	private String host;
	private int port;
	private int command;
	private Socket socket;
	private InputStream inputStream;
	private updataCallBack callback;
	private static long lastRunTime = (long) 0;

	public adminUserClient() {
		this.host = "127.0.0.1";
		this.port = NetConfig.serverPortE;
		this.command = 0;
	}

	private int closeSocket() {
		if (this.socket != null && !this.socket.isClosed()) {
			try {
				this.socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	private int readResponse() {
		try {
			this.inputStream = this.socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		byte[] headerBytes = new byte[16];
		int readCount = 0;
		try {
			readCount = this.inputStream.read(headerBytes);
		} catch (IOException e) {
			e.printStackTrace();
			readCount = 0;
		}
		if (readCount < 16)
			return 0;
		PacketHeader header = new PacketHeader(headerBytes);
		int responseCode = header.command;
		int recordCount = header.length;
		// The count must be 1..2000, so the largest buffer is 2000*76+16+32 = 152048 bytes.
		if ((recordCount <= 0) || (recordCount > 2000))
			return 0;
		if ((responseCode < 256) || (responseCode > 4096)) {
			if (responseCode == 562) {
				this.callback.onFailure(responseCode, "该用户不存在!");
				return 0;
			}
			if (responseCode == 561) {
				this.callback.onFailure(responseCode, "密码错误!");
				return 0;
			}
			if (responseCode == 564) {
				this.callback.onFailure(responseCode, "该用户已经登陆!");
				return 0;
			}
			if (responseCode == 565) {
				this.callback.onFailure(responseCode, "服务器数据库出错，无法登陆");
				return 0;
			}
			if (responseCode == 566) {
				this.callback.onFailure(responseCode, "服务器数据库写错误，无法登陆!");
				return 0;
			}
			if (responseCode == 563) {
				this.callback.onFailure(responseCode, "在线用户数太多，稍等后再登陆!");
				return 0;
			}
			this.callback.onFailure(responseCode, "服务器返回命令不正确!");
			return 0;
		}
		// Each command's accepted reply is the command plus 16 (369 gives 385, 377 gives 393).
		// Other commands accept any in-range code.
		if ((this.command == 369) && (responseCode != 385)) {
			return 0;
		}
		if ((this.command == 377) && (responseCode != 393)) {
			return 0;
		}
		if ((this.command == 373) && (responseCode != 389)) {
			return 0;
		}
		if ((this.command == 370) && (responseCode != 386)) {
			return 0;
		}
		if ((this.command == 371) && (responseCode != 387)) {
			return 0;
		}
		if ((this.command == 375) && (responseCode != 391)) {
			return 0;
		}
		if ((this.command == 374) && (responseCode != 390)) {
			return 0;
		}
		int offset = 16;
		// Two records give 2*76+16 = 168 bytes to read, header included.
		int totalLength = recordCount * 76 + 16;
		byte[] data = new byte[(totalLength + 32)];
		for (int i = 0; i < 16; i++) {
			data[i] = headerBytes[i];
		}
		// 连续5次读到0字节或流结束时视为接收完毕
		int zeroReads = 0;
		// The loop stops at totalLength, at end of stream, or after the fifth consecutive empty
		// read.
		while (offset < totalLength) {
			int readLength;
			try {
				readLength = this.inputStream.read(data, offset, totalLength - offset);
			} catch (IOException e) {
				e.printStackTrace();
				this.callback.onFailure(0, "无法接收到服务器返回的消息!");
				return 0;
			}
			if (readLength < 0)
				break;
			if (readLength == 0) {
				if (++zeroReads >= 5)
					break;
			} else {
				zeroReads = 0;
			}
			offset += readLength;
		}
		this.callback.onSuccess(responseCode, data);
		NetConfig.maxBufferSize += 100 + NetConfig.ackNumber;
		NetConfig.readBufferSize += 100 + NetConfig.ackNumber;
		return 1;
	}

	private int sendRequest() {
		throw null;
	}

	/**
	 * Starts a worker only when no request is in flight. It returns false in both cases.
	 */
	public static boolean searUser(int searchType,
			updataCallBack callback) {
		if (busy)
			return false;
		busy = true;
		adminUserClient client = new adminUserClient();
		client.callback = callback;
		client.start();
		return false;
	}

	public static boolean searUser(int command, UserQuery query,
			updataCallBack callback) {
		if (busy)
			return false;
		busy = true;
		adminUserClient client = new adminUserClient();
		client.command = command;
		client.callback = callback;
		client.start();
		return false;
	}

	public void run() {
		long now = System.currentTimeMillis();
		// A run within 1000 ms of the previous one does nothing. The timestamp is shared by all
		// instances.
		if (now - lastRunTime < (long) 1000) {
			return;
		}
		lastRunTime = now;
		busy = true;
		this.socket = new Socket();
		if (sendRequest() == 1) {
			readResponse();
		}
		closeSocket();
		busy = false;
	}
}
