package com.valvira.panqq;

import android.text.TextUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends a prepared packet as one datagram to the server's relay port (UDP G), from the client's UDP port when
 * ConnectionManager holds it.
 */
public class PacketSender {
	private byte[] packet;

	public PacketSender(byte[] packet) {
		this.packet = packet;
	}

	/**
	 * 转发收到的包：按包头重写前16字节后发往服务器
	 */
	public static int sendPacket(PacketHeader header, byte[] data) {
		header.writeTo(data);
		return new PacketSender(data).send();
	}

	public int send() {
		if (packet == null || packet.length < 32 || TextUtils.isEmpty(NetConfig.loginToken))
			return 0;
		DatagramSocket socket = NetConfig.datagramSocket;
		boolean ownSocket = socket == null;
		try {
			if (ownSocket)
				socket = new DatagramSocket();
			socket.send(new DatagramPacket(packet, packet.length,
					InetAddress.getByName(NetConfig.loginToken), NetConfig.serverPortG));
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (ownSocket && socket != null)
				socket.close();
		}
		return 1;
	}
}
