package com.valvira.panqq.client;

import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.common.bean.TypeInfo;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Runs one request on its own thread. The static flags allow one request at a time across all
 * instances and at most one run per second.
 */
public class getInfoClient extends Thread {
	private static boolean isRunning = false;
	private static long lastRunTime = 0;

	private String serverAddress = NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortI;

	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private getCallBack callback;

	private int command = 0;
	private int replyCommand = 0;
	private int subType = 10058;
	private int userId = 10058;
	int mode = 0;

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

	/**
	 * Returns false without starting anything while another request is in flight. isRunning is set
	 * before start() so a second caller is refused at once.
	 */
	public static boolean GetUserInfo(int infoType, int userId, int subType,
			getCallBack callback) {
		if (isRunning)
			return false;
		isRunning = true;
		getInfoClient client = new getInfoClient();

		client.subType = subType;
		client.userId = userId;
		client.subType = userId;

		client.serverPort = NetConfig.serverPortH;
		client.mode = 1;
		// Unknown infoType leaves command at 0, which run() rejects with code 100.
		switch (infoType) {
		case 1000:
			client.command = 609;
			client.replyCommand = 614;
			break;
		case 1001:
			client.command = 611;
			client.replyCommand = 613;
			break;
		default:
			client.command = 0;
			client.serverPort = NetConfig.serverPortI;
			break;
		}

		if (infoType != 1000)
			NetConfig.fileRetryCount |= 64;
		client.callback = callback;
		client.start();
		return true;
	}

	public static boolean GetMoneyInfo(int infoType, int subType,
			getCallBack callback) {
		if (isRunning)
			return false;
		isRunning = true;
		getInfoClient client = new getInfoClient();
		client.subType = subType;
		client.subType = 0;
		client.userId = 0;
		// Both ids sent in the request end up as NetConfig.localUdpPort, whatever the caller
		// passed.
		client.subType = client.userId = NetConfig.localUdpPort;
		client.serverPort = NetConfig.serverPortP;
		switch (infoType) {
		case 1:
		case 5:
			client.command = 677;
			client.replyCommand = 678;
			break;
		case 7:
			// subType 10000 selects the 722/724 pair. Any other value selects 721/723. Case 2
			// below maps the same way.
			if (subType == 10000) {
				client.command = 722;
				client.replyCommand = 724;
			} else {
				client.command = 721;
				client.replyCommand = 723;
			}
			break;
		case 2:
			if (subType == 10000) {
				client.command = 722;
				client.replyCommand = 724;
			} else {
				client.command = 721;
				client.replyCommand = 723;
			}
			break;
		case 8:
			client.command = 693;
			client.replyCommand = 694;
			break;
		case 3:
			client.command = 675;
			client.replyCommand = 676;
			break;
		case 4:
			client.command = 673;
			client.replyCommand = 674;
			break;
		default:
			client.command = 0;
			client.serverPort = NetConfig.serverPortI;
			break;
		}
		client.callback = callback;
		client.start();
		return true;
	}

	public static boolean GetDiamondInfo(int infoType, int subType,
			getCallBack callback) {
		if (isRunning)
			return false;
		isRunning = true;
		getInfoClient client = new getInfoClient();
		client.subType = 0;
		client.userId = subType;
		client.serverPort = NetConfig.serverPortP;
		// These are the defaults. Only case 2 changes the command pair.
		client.command = 682;
		client.replyCommand = 683;
		// An unlisted infoType keeps subType at 0, so run() rejects it with "错误的命令".
		switch (infoType) {
		case 2:
			client.subType = 1668;
			client.command = 675;
			client.replyCommand = 676;
			break;
		case 5:
			client.subType = 1670;
			break;
		case 6:
			client.subType = 1682;
			break;
		case 7:
			client.subType = 1680;
			break;
		case 8:
			client.subType = 1672;
			break;
		case 9:
			client.subType = 1686;
			break;
		case 11:
			client.subType = 1684;
			break;
		}
		client.callback = callback;
		client.start();
		return true;
	}

	private int readResponse() {
		byte[] buffer = new byte[2048];
		try {
			socket.setSoTimeout(5000);
			inputStream = socket.getInputStream();
			// A single read is taken as the whole reply.
			inputStream.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			callback.onFailure(0, "无法接收到服务器返回的消息!");
			return 0;
		}

		// The first two bytes are an unsigned little-endian code. Bytes 0x66 0x02 give 0x0266 =
		// 614.
		int retData = buffer[0] < 0 ? (buffer[0] + 256) : buffer[0];
		retData += buffer[1] < 0 ? ((buffer[1] + 256) << 8) : (buffer[1] << 8);
		// Codes outside 256..4096 are server error numbers and are mapped to messages.
		if (retData < 256 || retData > 4096) {

			if (retData == 1) {
				callback.onFailure(retData, "发送数据出错");
			} else if (retData == 2) {
				callback.onFailure(retData, "服务器接受数据出错");
			} else if (retData == 3) {
				callback.onFailure(retData, "服务器读数据出错");
			} else if (retData == 4) {
				callback.onFailure(retData, "服务器写数据出错");
			} else if (retData == 5) {
				callback.onFailure(retData, "无效ID");
			} else if (retData == 6) {
				callback.onFailure(retData, "密码不对");
			} else if (retData == 7) {
				callback.onFailure(retData, "无效类别");
			} else if (retData == 8) {
				callback.onFailure(retData, "没发现");
			} else if (retData == 9) {
				callback.onFailure(retData, "错误命令");
			} else if (retData == 10) {
				callback.onFailure(retData, "服务器空间不够");
			} else if (retData == 11) {
				callback.onFailure(retData, "该类别人数已经满");
			} else if (retData == 12) {
				callback.onFailure(retData, "加入类别数已经达到限制");
			} else if (retData == 13) {
				callback.onFailure(retData, "用户权限不够");
			} else if (retData == 14) {
				callback.onFailure(retData, "身份没有通过验证");
			} else if (retData == 15) {
				callback.onFailure(retData, "重复审核申请");
			} else if (retData == 16) {
				callback.onFailure(retData, "重复提交申请");
			} else if (retData == 17) {
				callback.onFailure(retData, "该项目锁定不允许修改");
			} else
				callback.onFailure(retData, "不明错误" + retData);
			return 0;
		}
		// onSuccess fires only when the code matches the reply expected for this command.
		if (retData == replyCommand) {
			callback.onSuccess(retData, buffer);
		}
		return 1;

	}

	private int sendRequest() {

		TypeInfo info = new TypeInfo(command, userId, subType);
		byte[] packet = info.ToByteArray();

		boolean err = true;
		// Sends only after logClient has stored the same port and address on a successful login.
		// Otherwise returns 0 without calling back.
		if (NetConfig.localUdpPort == PacketCipher.headerFlag
				&& NetConfig.loginToken.equals(PacketCipher.cacheText)) {
			if (PacketChecker.computeLevel(packet) > 6)
				err = false;
			if (err) {
				// Encodes the packet in place, so it must run after computeLevel has checked the
				// plain bytes.
				PacketCipher.packHeaderChecked(packet);
				NetConfig.maxFileSize += (NetConfig.fileOffset + 100) / 10;

				NetConfig.fileRetryCount |= 8;
				serverAddress = NetConfig.loginToken;
				try {
					InetSocketAddress socketadd;
					socketadd = new InetSocketAddress(serverAddress, serverPort);
					socket.connect(socketadd, 5000);
					outputStream = socket.getOutputStream();
					outputStream.write(packet);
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
					callback.onFailure(0, "无法连接到指定的服务器!");
					return 0;
				}
			}
		}
		return 0;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		// Both must be positive. A rejected command falls through to the else branch.
		if (command > 0 && subType > 0) {
			// Requests less than 1000 ms after the previous run are refused.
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
		} else {
			callback.onFailure(100, "错误的命令");

		}
		isRunning = false;
	}

}
