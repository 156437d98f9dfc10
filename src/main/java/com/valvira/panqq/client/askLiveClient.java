package com.valvira.panqq.client;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.common.bean.TypeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Sends one 16-bit-coded request per thread. The static busy flag blocks a second request until
 * run clears it.
 */
public class askLiveClient extends Thread {
	private static boolean busy = false;
	private String host;
	private int port;
	private int category;// 类别
	private int itemId;
	private int subType;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private getCallBack callback;
	int flag;
	private int expectedCode;

	public askLiveClient() {
		this.host = NetConfig.loginToken;
		this.port = NetConfig.serverPortI;
		this.category = 0;
		this.expectedCode = 0;
		this.itemId = 10058;
		this.subType = 10058;
		this.flag = 0;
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

	/**
	 * The command and the only reply code accepted as success are both 756.
	 */
	public static boolean askLivePublish(int type, int itemId,
			getCallBack callback) {
		if (busy)
			return false;
		busy = true;
		askLiveClient client = new askLiveClient();
		client.itemId = itemId;
		client.category = 756;
		client.expectedCode = 756;
		client.port = NetConfig.serverPortN;
		client.callback = callback;
		client.start();
		return true;
	}

	public static boolean askLiveWatch(int type, int subType,
			int itemId, getCallBack callback) {
		if (busy)
			return false;
		busy = true;
		askLiveClient client = new askLiveClient();
		client.itemId = itemId;
		client.subType = subType;
		client.category = 753;
		client.expectedCode = 753;
		client.port = NetConfig.serverPortF;
		client.port = NetConfig.serverPortI;
		client.callback = callback;
		client.start();
		return true;
	}

	private int readResponse() {
		byte[] data = new byte[256];
		try {
			// Reads time out after 5000 ms. The timeout arrives as an IOException and is reported
			// as a failure.
			this.socket.setSoTimeout(5000);
			this.inputStream = this.socket.getInputStream();
			// A single read of up to 256 bytes; only the first two bytes are decoded below.
			this.inputStream.read(data);
		} catch (IOException e) {
			e.printStackTrace();
			this.callback.onFailure(0, "无法接收到服务器返回的消息!");
			return 0;
		}
		// The code is an unsigned little-endian 16-bit value. For example, data[0] = -12 becomes
		// 244 and data[1] = 2 adds 512, giving 756.
		int low = data[0];
		if (low < 0)
			low = low + 256;
		int high = data[1];
		if (high < 0)
			high = high + 256;
		int code = low + (high << 8);
		// Codes below 20 are errors. Codes 1..17 have messages, and 0, 18 and 19 fall through to
		// the generic text with the code appended.
		if (code < 20) {// 异常信息
			if (code == 1)
				this.callback.onFailure(code, "发送数据出错");
			else if (code == 2)
				this.callback.onFailure(code, "服务器接受数据出错");
			else if (code == 3)
				this.callback.onFailure(code, "服务器读数据出错");
			else if (code == 4)
				this.callback.onFailure(code, "服务器写数据出错");
			else if (code == 5)
				this.callback.onFailure(code, "无效ID");
			else if (code == 6)
				this.callback.onFailure(code, "密码不对");
			else if (code == 7)
				this.callback.onFailure(code, "无效类别");
			else if (code == 8)
				this.callback.onFailure(code, "没发现");
			else if (code == 9)
				this.callback.onFailure(code, "错误命令");
			else if (code == 10)
				this.callback.onFailure(code, "服务器空间不够");
			else if (code == 11)
				this.callback.onFailure(code, "该类别人数已经满");
			else if (code == 12)
				this.callback.onFailure(code, "加入类别数已经达到限制");
			else if (code == 13)
				this.callback.onFailure(code, "用户权限不够");
			else if (code == 14)
				this.callback.onFailure(code, "身份没有通过验证");
			else if (code == 15)
				this.callback.onFailure(code, "重复审核申请");
			else if (code == 16)
				this.callback.onFailure(code, "重复提交申请");
			else if (code == 17)
				this.callback.onFailure(code, "该项目锁定不允许修改");
			else
				this.callback.onFailure(code, "不明错误" + code);
			return 0;
		}
		// A code of 20 or more that differs from expectedCode gets no callback but still returns
		// 1.
		if (code == expectedCode) {// 服务器返回正确信息
			this.callback.onSuccess(code, data);
		}
		return 1;
	}

	private int sendRequest() {
		byte[] data = new TypeInfo(this.category, this.subType,
				this.itemId).ToByteArray();
		if ((NetConfig.localUdpPort != PacketCipher.headerFlag)
				|| (!NetConfig.loginToken.equals(PacketCipher.cacheText)))
			return 0;
		int checkResult = PacketChecker.computeLevel(data);
		if (checkResult > 6)
			return 0;
		PacketCipher.packHeaderChecked(data);
		NetConfig.maxFileSize += (NetConfig.fileOffset + 100) / 10;
		this.host = NetConfig.loginToken;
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

	public void run() {
		// A plain instance has category 0, so run does nothing unless one of the static starters
		// set the category and a positive itemId.
		if ((this.category <= 0) || (this.itemId <= 0)) {
			busy = false;
			return;
		}
		busy = true;
		this.socket = new Socket();
		if (sendRequest() == 1) {
			readResponse();
		}
		closeSocket();
		busy = false;
	}
}
