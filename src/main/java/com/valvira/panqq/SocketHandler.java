package com.valvira.panqq;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Reader thread for a socket accepted by TcpListener: reads the first packet (32-byte header plus the body its
 * length field announces, and whatever else the first read brought) and hands it to SocketPacketHandler.
 */
public class SocketHandler extends Thread {

	private Socket socket;

	public SocketHandler(Socket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[8192];
		int received = 0;
		InputStream input;
		try {
			input = socket.getInputStream();
			while (received < 32) {
				int len = input.read(buffer, received, buffer.length - received);
				if (len < 0) {
					socket.close();
					return;
				}
				received += len;
			}
			int bodyLength = (buffer[2] & 0xFF) | (buffer[3] & 0xFF) << 8;
			int packetLength = 32 + bodyLength;
			// IncomingPacket reads the packet up to the next 8-byte boundary
			int alignedLength = (packetLength + 7) / 8 * 8;
			byte[] data = new byte[received > alignedLength ? received : alignedLength];
			System.arraycopy(buffer, 0, data, 0, received);
			while (received < packetLength) {
				int len = input.read(data, received, packetLength - received);
				if (len < 0)
					break;
				received += len;
			}
			new SocketPacketHandler(socket, input, data).start5();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
