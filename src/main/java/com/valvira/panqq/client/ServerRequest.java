package com.valvira.panqq.client;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.PacketCipher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/** Shared steps of the request clients: seal the packet, connect and write, read the reply, close; the texts of the server's error codes. */
final class ServerRequest {

	private ServerRequest() {
	}

	/** False when the client is not logged in to this server or the packet fails the check; else seals the header. */
	static boolean seal(byte[] packet) {
		if (NetConfig.localUdpPort != PacketCipher.headerFlag || !NetConfig.loginToken.equals(PacketCipher.cacheText)) {
			return false;
		}
		if (PacketChecker.computeLevel(packet) > 6) {
			return false;
		}
		PacketCipher.packHeaderChecked(packet);
		NetConfig.maxFileSize += (100 + NetConfig.fileOffset) / 10;
		return true;
	}

	/** Connects (5 s) and writes the packet; null when written, else the text for the user. */
	static String send(Socket socket, String host, int port, byte[] packet) {
		try {
			socket.connect(new InetSocketAddress(host, port), 5000);
			socket.getOutputStream().write(packet);
			return null;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return "连接超时!请确认该IP是否已经启动服务端!";
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return "不能连接到指定的服务器!";
		} catch (IOException e) {
			e.printStackTrace();
			return "无法连接到指定的服务器!";
		}
	}

	/** Reads the reply into buffer; false when it cannot be read. */
	static boolean receive(Socket socket, byte[] buffer) {
		try {
			socket.setSoTimeout(5000);
			socket.getInputStream().read(buffer);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	static void close(Socket socket) {
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	static String failText(int code) {
		switch (code) {
		case 1:
			return "发送数据出错";
		case 2:
			return "服务器接受数据出错";
		case 3:
			return "服务器读数据出错";
		case 4:
			return "服务器写数据出错";
		case 5:
			return "无效ID";
		case 6:
			return "密码不对";
		case 7:
			return "无效类别";
		case 8:
			return "没发现";
		case 9:
			return "错误命令";
		case 10:
			return "服务器空间不够";
		case 11:
			return "该类别人数已经满";
		case 12:
			return "加入类别数已经达到限制";
		case 13:
			return "用户权限不够";
		case 14:
			return "身份没有通过验证";
		case 15:
			return "重复审核申请";
		case 16:
			return "重复提交申请";
		case 17:
			return "该项目锁定不允许修改";
		default:
			return "不明错误" + code;
		}
	}
}
