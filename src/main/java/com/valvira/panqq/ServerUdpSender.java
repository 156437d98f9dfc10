package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Sends a message without attached file as a UDP datagram to the server's relay port (G), which forwards it; the alternate server route. */
public class ServerUdpSender extends BaseMessageSender {

	private int serverPort = NetConfig.serverPortG;

	public ServerUdpSender(EMMessage message, int sendReceipt) {
		super(message, 34, PLAIN);
	}

	public void send() {
		execute();
	}

	/** Sends the datagram up to 5 times, 3 s apart, until the server answers with any datagram. */
	@Override
	protected String transmit() {
		String error = sealForServer();
		if (error != null)
			return error;
		try {
			DatagramSocket client = new DatagramSocket();
			client.setSoTimeout(3000);
			DatagramPacket sendPack = new DatagramPacket(packet, packet.length,
					InetAddress.getByName(serverIp), serverPort);
			DatagramPacket reply = new DatagramPacket(new byte[20], 20);
			for (int attempts = 0; attempts < 5; attempts++) {
				client.send(sendPack);
				try {
					client.receive(reply);
					client.close();
					return "SEND_MSG";
				} catch (InterruptedIOException e) {
					// no answer yet: send again
				}
			}
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "RECV_MSG_ERROR";
	}
}
