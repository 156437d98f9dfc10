package com.valvira.panqq;

import android.text.TextUtils;

import com.valvira.panqq.common.DefineUser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Heartbeat to the server after login: every 20 s a 0x0290 ServerPingPacket datagram from the client's UDP port
 * to the server's UDP port G; the server answers with the 0x0290 push that PacketDispatcher counts.
 */
public class ServerPingThread implements Runnable {

	private static final int PING_INTERVAL = 20 * 1000;// MyOnTimerService 70秒听不到服务器即判定离线
	private volatile boolean running = false;
	private volatile Thread thread;

	private static ServerPingThread instance;

	private ServerPingThread() {}

	public static ServerPingThread getInstance() {
		if (instance == null)
			instance = new ServerPingThread();
		return instance;
	}

	/**
	 * 登录后启动心跳线程，心跳计数从零开始
	 */
	public void start() {
		NetConfig.heartbeatInterval = 0;
		NetConfig.reconnectDelay = 0;
		NetConfig.pingCount = 0;
		if (thread == null) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * 从本机UDP端口向服务器发送一次心跳，服务器据此得知本机的UDP地址
	 */
	public void sendPing() {
		DatagramSocket socket = NetConfig.datagramSocket;
		if (socket == null || TextUtils.isEmpty(NetConfig.loginToken))
			return;
		byte[] packet = new ServerPingPacket(DefineUser.MSG_PING_CLIENT, NetConfig.localUdpPort).toBytes();
		try {
			DatagramPacket pkt = new DatagramPacket(packet, packet.length,
					InetAddress.getByName(NetConfig.loginToken), NetConfig.serverPortG);
			socket.send(pkt);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		while (running && thread == Thread.currentThread()) {
			sendPing();
			try {
				Thread.sleep(PING_INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
