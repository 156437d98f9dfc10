package com.valvira.panqq.client;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.common.bean.TypeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class setClient extends Thread {
	private getCallBack callback;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private String host = NetConfig.loginToken;
	private int port = NetConfig.serverPortI;

	private int command = 0;
	private int expectedCode = 0;
	private int targetId = 10058;
	private int typeId = 10058;
	private int banDuration = 1000;
	private int reason = 0;
	private static long lastRunTime = 0;
	private static boolean running = false;

	public static boolean SetBannedMember(int type, int typeId, int memberId, int duration, getCallBack callback) {
		if (running) {
			return false;
		}
		running = true;
		setClient getthread = new setClient();
		getthread.targetId = memberId;
		getthread.typeId = typeId;
		getthread.banDuration = duration;
		switch (type) {
			case 5:
				getthread.command = 849;
				getthread.expectedCode = 849;
				break;
			case 6:
				getthread.command = 852;
				getthread.expectedCode = 852;
				break;
			case 7:
				getthread.command = 851;
				getthread.expectedCode = 851;
				break;
			case 8:
				getthread.command = 850;
				getthread.expectedCode = 850;
				break;
			case 9:
				getthread.command = 854;
				getthread.expectedCode = 854;
				break;
			case 11:
				getthread.command = 853;
				getthread.expectedCode = 853;
				break;
			default:
				getthread.command = 0;
				break;
		}
		NetConfig.fileRetryCount |= 536870912;
		getthread.port = NetConfig.serverPortJ;
		getthread.callback = callback;
		getthread.start();
		return true;
	}

	public static boolean SetBannedType(int type, int typeId, int duration, int banType, getCallBack callback) {
		if (running) {
			return false;
		}
		running = true;
		setClient getthread = new setClient();
		getthread.targetId = typeId;
		getthread.typeId = 10000;
		getthread.banDuration = duration;
		getthread.reason = banType;
		switch (type) {
			case 5:
				getthread.command = 855;
				getthread.expectedCode = 855;
				break;
			case 6:
				getthread.command = 858;
				getthread.expectedCode = 858;
				break;
			case 7:
				getthread.command = 857;
				getthread.expectedCode = 857;
				break;
			case 8:
				getthread.command = 856;
				getthread.expectedCode = 856;
				break;
			case 9:
				getthread.command = 860;
				getthread.expectedCode = 860;
				break;
			case 11:
				getthread.command = 859;
				getthread.expectedCode = 859;
				break;
			default:
				getthread.command = 0;
				break;
		}
		NetConfig.fileRetryCount |= 536870912;
		getthread.port = NetConfig.serverPortJ;
		getthread.callback = callback;
		getthread.start();
		return true;
	}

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

	private int receiveResponse() {
		byte[] header1 = new byte[256];
		try {
			socket.setSoTimeout(5000);
			inputStream = socket.getInputStream();
			inputStream.read(header1);

		} catch (IOException e) {
			e.printStackTrace();
			callback.onFailure(0, "无法接收到服务器返回的消息!");
			return 0;
		}
		int cmd = 0;
		cmd = header1[0] < 0 ? header1[0] + 0xff + 1 : header1[0];
		cmd += ((header1[1] < 0 ? header1[1] + 0xff + 1 : header1[1]) << 8);
		if (cmd < 256 || cmd > 4096) {
			String text = "不明错误" + cmd;
			if (cmd == 1)
				text = "发送数据出错";
			else if (cmd == 2)
				text = "服务器接受数据出错";
			else if (cmd == 3)
				text = "服务器读数据出错";
			else if (cmd == 4)
				text = "服务器写数据出错";
			else if (cmd == 5)
				text = "无效ID";
			else if (cmd == 6)
				text = "密码不对";
			else if (cmd == 7)
				text = "无效类别";
			else if (cmd == 8)
				text = "没发现";
			else if (cmd == 9)
				text = "错误命令";
			else if (cmd == 10)
				text = "服务器空间不够";
			else if (cmd == 11)
				text = "该类别人数已经满";
			else if (cmd == 12)
				text = "加入类别数已经达到限制";
			else if (cmd == 13)
				text = "用户权限不够";
			else if (cmd == 14)
				text = "身份没有通过验证";
			else if (cmd == 15)
				text = "重复审核申请";
			else if (cmd == 16)
				text = "重复提交申请";
			else if (cmd == 17)
				text = "该项目锁定不允许修改";
			callback.onFailure(cmd, text);
			return 0;
		}
		if (cmd == expectedCode)
			callback.onSuccess(cmd, header1);
		return 1;
	}

	private int connectAndSend() {
		byte[] senddata = null;
		TypeInfo Request = new TypeInfo(command, typeId, targetId, banDuration, reason);
		senddata = Request.ToByteArray();
		// 校验客户端状态
		if (NetConfig.localUdpPort != PacketCipher.headerFlag || !NetConfig.loginToken.equals(PacketCipher.cacheText)) {
			return 0;
		}
		if (PacketChecker.computeLevel(senddata) > 6) {
			return 0;
		}
		PacketCipher.packHeaderChecked(senddata);
		NetConfig.maxFileSize += (100 + NetConfig.fileOffset) / 10;
		host = NetConfig.loginToken;
		try {
			// 设置连接地址和端口
			// 设置连接的超时时间，可根据需要调整
			InetSocketAddress socketAddress = new InetSocketAddress(host, port);
			socket.connect(socketAddress, 5000);

			outputStream = socket.getOutputStream();

			// 发送数据到服务器
			outputStream.write(senddata);
			return 1;
		} catch (java.net.SocketTimeoutException sto) {
			sto.printStackTrace();
			callback.onFailure(0, "连接超时!请确认该IP是否已经启动服务端!");
		} catch (java.net.UnknownHostException uh) {
			uh.printStackTrace();
			callback.onFailure(0, "不能连接到指定的服务器!");
		} catch (IOException io) {
			io.printStackTrace();
			callback.onFailure(0, "无法连接到指定的服务器!");
		}
		return 0;
	}

	@Override
	public void run() {
		if (command <= 0 || targetId <= 0) {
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
		closeSocket();
		running = false;
	}
}
