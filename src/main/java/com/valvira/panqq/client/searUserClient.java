package com.valvira.panqq.client;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.LookUserFor;
import com.valvira.panqq.common.GloableParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Runs one user search on its own thread. The static running flag lets only one request run at a
 * time across all instances.
 */
public class searUserClient extends Thread {
	private updataCallBack callback;
	private LookUserFor lookUser;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private String host = "127.0.0.1";
	private static long lastRunTime = 0;
	private static boolean running = false;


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
	 * Reads a 16-byte header. For command 1906 it then reads header.length records of 60 bytes
	 * each and passes the whole buffer to onSuccess. Any other command is turned into an error
	 * text.
	 */
	private int receiveResponse() {
		try {
			socket.setSoTimeout(5000);
			inputStream = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		byte[] header1 = new byte[16];
		try {
			inputStream.read(header1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int cmd = 0;
		// Reads the first two header bytes as unsigned and combines them into a little-endian
		// command code. For example, bytes 0x72, 0x07 give 0x0772 = 1906.
		cmd = header1[0] < 0 ? header1[0] + 0xff + 1 : header1[0];
		cmd += ((header1[1] < 0 ? header1[1] + 0xff + 1 : header1[1]) << 8);
		if (cmd == 1906) {
			PacketHeader header = new PacketHeader(header1);
			int datalen = header.length;
			// A record count outside 1..2000 returns 0 without calling either callback.
			if (datalen <= 0 || datalen > 2000) {
				return 0;
			}
			// With datalen 3 this is 16 + 180 = 196 bytes. The buffer is 32 bytes longer than what
			// is read into it.
			int totallen = 16 + datalen * 60;
			int ch = 0;
			int index = 16;
			byte[] revdata = new byte[32 + totallen];
			for (ch = 0; ch < 16; ch++) {
				revdata[ch] = header1[ch];
			}

			// 连续5次读到0字节则停止接收
			int emptycount = 0;
			while (index < totallen) {
				try {
					ch = inputStream.read(revdata, index, totallen - index);
				} catch (IOException e) {
					e.printStackTrace();
					callback.onFailure(0, "无法接收到服务器返回的消息!");
					return 0;
				}
				// Stops on end of stream or after five zero-byte reads in a row, so a short body
				// still reaches onSuccess.
				if (ch < 0 || (ch == 0 && (++emptycount >= 5))) {
					break;
				}
				index += ch;
				if (ch > 0)
					emptycount = 0;
			}
			callback.onSuccess(cmd, revdata);
			NetConfig.maxBufferSize += (100 + NetConfig.ackNumber);
			NetConfig.readBufferSize += (100 + NetConfig.ackNumber);
			return 1;
		} else {
			String text = "服务器返回命令不正确!";
			if (cmd == 5)
				text = "无效ID!";
			else if (cmd == 6)
				text = "密码错误!";
			else if (cmd == 7)
				text = "无效类别!";
			else if (cmd == 9)
				text = "不支持的命令!";
			else if (cmd == 13)
				text = "权限不够!";
			else if (cmd == 14)
				text = "没有通过验证!";
			else if (cmd == 3)
				text = "服务器数据库读错误";
			else if (cmd == 2)
				text = "服务器接受错误";
			else if (cmd == 8)
				text = "没发现!";
			callback.onFailure(cmd, text);
		}
		return 0;
	}

	/**
	 * Returns 0 without any callback when the client state check or the level check fails.
	 */
	private int connectAndSend() {
		byte[] senddata = null;
		lookUser = GloableParams.lookUserFor;
		senddata = lookUser.MadeTransData();
		// 校验客户端状态
		if (NetConfig.localUdpPort != PacketCipher.headerFlag || !NetConfig.loginToken.equals(PacketCipher.cacheText)) {
			return 0;
		}
		if (PacketChecker.computeLevel(senddata) > 6) {
			return 0;
		}
		PacketCipher.packHeaderChecked(senddata);
		NetConfig.maxFileSize += (100 + NetConfig.fileOffset) / 10;
		NetConfig.fileRetryCount |= 16;
		host = NetConfig.loginToken;
		int port = NetConfig.serverPortE;

		try {
			// 设置连接的超时时间，可根据需要调整
			InetSocketAddress socketAddress = new InetSocketAddress(host, port);
			socket.connect(socketAddress, 5000);
			outputStream = socket.getOutputStream();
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

	public static boolean searUser(int id, updataCallBack callback) {

		// The flag is set before the thread starts, so a second call made in the meantime returns
		// false.
		if (running) {
			return false;
		}
		running = true;
		searUserClient getthread = new searUserClient();
		getthread.callback = callback;
		getthread.start();
		return false;
	}

	@Override
	public void run() {
		long currentTime = System.currentTimeMillis();
		// A request that starts within 1000 ms of the previous one fails and clears the flag.
		// lastRunTime only changes when a request goes ahead.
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
