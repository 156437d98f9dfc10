package com.valvira.panqq.client;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.AdminGroupFor;
import com.valvira.panqq.client.entity.LookGroupFor;
import com.valvira.panqq.common.GloableParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class adminGroupClient extends Thread {
	private static boolean busy = false;
	private String host;
	private int port;
	private int command;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private updataCallBack callback;
	private static long lastRunTime = (long) 0;
	private int requestCode;

	public adminGroupClient() {
		this.host = "127.0.0.1";
		this.port = NetConfig.serverPortJ;
		this.command = 0;
		this.requestCode = 0;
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
			this.socket.setSoTimeout(5000);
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
		if (readCount < 16) {
			callback.onFailure(0, "无法接收到服务器返回的消息!");
			return 0;
		}
		PacketHeader header = new PacketHeader(headerBytes);
		int responseCode = header.command;
		int recordCount = header.length;
		if ((recordCount <= 0) || (recordCount > 2000)) {
			callback.onFailure(responseCode, "没有搜索到相应数据!");
			return 0;
		}
		if ((responseCode < 256) || (responseCode > 4096)) {
			if (responseCode == 562) {
				callback.onFailure(responseCode, "该用户不存在!");
				return 0;
			}
			if (responseCode == 561) {
				callback.onFailure(responseCode, "密码错误!");
				return 0;
			}
			if (responseCode == 564) {
				callback.onFailure(responseCode, "该用户已经登陆!");
				return 0;
			}
			if (responseCode == 565) {
				callback.onFailure(responseCode, "服务器数据库出错，无法登陆");
				return 0;
			}
			if (responseCode == 566) {
				callback.onFailure(responseCode, "服务器数据库写错误，无法登陆!");
				return 0;
			}
			if (responseCode == 563) {
				callback.onFailure(responseCode, "在线用户数太多，稍等后再登陆!");
				return 0;
			}
			callback.onFailure(responseCode, "服务器返回命令不正确!");
			return 0;
		}
		if ((command == 324) && (responseCode != 340)) {
			return 0;
		}
		if ((command == 325) && (responseCode != 341)) {
			return 0;
		}
		if ((command == 322) && (responseCode != 338)) {
			return 0;
		}
		if ((command == 323) && (responseCode != 339)) {
			return 0;
		}
		if ((command == 327) && (responseCode != 343)) {
			return 0;
		}
		if ((command == 326) && (responseCode != 342)) {
			return 0;
		}
		int offset = 16;
		int totalLength = recordCount * 60 + 16;
		byte[] data = new byte[(totalLength + 32)];
		for (int i = 0; i < 16; i++) {
			data[i] = headerBytes[i];
		}
		// 连续5次读到0字节或流结束时视为接收完毕
		int zeroReads = 0;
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
		// searGroup(type, key, callback) searches as any user, with the conditions of GroupSearchActivity
		byte[] data = this.adminGroupFor != null ? this.adminGroupFor.MadeTransData()
				: GloableParams.lookGroupFor.MadeTransData();
		if ((NetConfig.localUdpPort != PacketCipher.headerFlag)
				|| (!NetConfig.loginToken.equals(PacketCipher.cacheText)))
			return 0;
		int checkResult = PacketChecker.computeLevel(data);
		if (checkResult > 6)
			return 0;
		PacketCipher.packHeaderChecked(data);
		NetConfig.maxFileSize += (NetConfig.fileOffset + 100) / 10;
		NetConfig.fileRetryCount |= 32;
		this.host = NetConfig.loginToken;
		this.port = NetConfig.serverPortE;
		try {
			InetSocketAddress address = new InetSocketAddress(
					this.host, this.port);
			this.socket.connect(address, 5000);
			this.outputStream = this.socket.getOutputStream();
			this.outputStream.write(data);
			return 1;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			this.callback.onFailure(0, "连接超时!请确认该IP是否已经启动服务端!");
			return 0;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			this.callback.onFailure(0, "不能连接到指定的服务器!");
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			this.callback.onFailure(0, "无法连接到指定的服务器!");
			return 0;
		}
	}

	public static boolean searGroup(int searchType, int keyValue,
			updataCallBack callback) {
		if (busy)
			return false;
		busy = true;
		adminGroupClient client = new adminGroupClient();
		client.callback = callback;
		switch (searchType) {
		case 2:
			client.requestCode = 1831;
			break;
		case 5:
			client.requestCode = 1832;
			break;
		case 6:
			client.requestCode = 1843;
			break;
		case 7:
			client.requestCode = 1927;
			break;
		case 8:
			client.requestCode = 1926;
			break;
		case 9:
			client.requestCode = 1841;
			break;
		case 11:
			client.requestCode = 1897;
			break;
		default:
			client.requestCode = 0;
		}
		client.start();
		return true;
	}

	public static boolean searGroup(int searchType,
			updataCallBack callback) {
		if (busy)
			return false;
		busy = true;
		AdminGroupFor adminGroupFor = new AdminGroupFor();
		LookGroupFor lookGroupFor = GloableParams.lookGroupFor;
		int mode = lookGroupFor.getMode();
		int type = lookGroupFor.getType();
		int idOrAddress = 0;
		int keyWord = 0;
		String destName = "";
		if (mode == 1) {
			idOrAddress = lookGroupFor.getDestId(type);
			destName = lookGroupFor.getDestName(type);
			adminGroupFor.saveSearchDate(type, idOrAddress, destName);
			adminGroupFor.LookForGroup(type, idOrAddress, destName);
		} else {
			keyWord = lookGroupFor.getKeyWord(type);
			idOrAddress = lookGroupFor.getAddRess(type);
			adminGroupFor.saveSearchDate(type, keyWord, idOrAddress);
			adminGroupFor.LookForGroup(type, keyWord, idOrAddress);
		}
		busy = false;
		return false;
	}

	public static boolean searGroup(int command,
			AdminGroupFor adminGroupFor,
			updataCallBack callback) {
		if (busy)
			return false;
		busy = true;
		adminGroupClient client = new adminGroupClient();
		client.command = command;
		client.adminGroupFor = adminGroupFor;
		client.callback = callback;
		client.start();
		return false;
	}

	public void run() {
		long now = System.currentTimeMillis();
		if (now - lastRunTime < (long) 1000) {
			busy = false;
			callback.onFailure(0, "请求过于频繁, 请稍后再试!");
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

	private AdminGroupFor adminGroupFor;

}
