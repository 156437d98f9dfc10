package com.valvira.panqq;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Reader thread for a socket accepted by TcpListener: reads the first packet (32-byte header plus the body its
 * length field announces, and the file head and file a peer's PeerMediaMessageSender appends) and hands it to
 * SocketPacketHandler; a big file's announcement goes to MediaDownloader, which reads its body itself.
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
				int len = input.read(buffer, received, 32 - received);
				if (len < 0) {
					socket.close();
					return;
				}
				received += len;
			}
			// FileSendThread (byte 1 = 45) announces a big file and keeps the link for it: MediaDownloader reads on
			if (buffer[1] == 45) {
				new MediaDownloader(socket, input, Arrays.copyOf(buffer, 32)).process();
				return;
			}
			int bodyLength = (buffer[2] & 0xFF) | (buffer[3] & 0xFF) << 8;
			int packetLength = 32 + bodyLength;
			// IncomingPacket reads the packet up to the next 8-byte boundary
			int alignedLength = (packetLength + 7) / 8 * 8;
			// PeerMediaMessageSender (byte 1 = 33) appends to an image, voice, video or file message a 64-byte file head
			// at (packetLength + 4) / 8 * 8, the file's length at +8, and the file
			int type = buffer[0] & 0x0F;
			int filePos = buffer[1] == 33 && (type == 2 || type == 4 || type == 5 || type == 6) ? (packetLength + 4) / 8 * 8 : 0;
			if (filePos > 0)
				packetLength = filePos + 64;
			byte[] data = new byte[Math.max(received, Math.max(alignedLength, packetLength))];
			System.arraycopy(buffer, 0, data, 0, received);
			received = fill(input, data, received, packetLength);
			if (filePos > 0 && received >= packetLength) {
				packetLength += (data[filePos + 8] & 0xFF) | (data[filePos + 9] & 0xFF) << 8
						| (data[filePos + 10] & 0xFF) << 16 | (data[filePos + 11] & 0xFF) << 24;
				// the buffer grows as the file's bytes arrive, not to the announced length up front
				while (received < packetLength) {
					data = Arrays.copyOf(data, (int) Math.min(packetLength, Math.max(data.length, 2L * received)));
					int got = fill(input, data, received, data.length);
					if (got < data.length)
						break;
					received = got;
				}
			}
			new SocketPacketHandler(socket, input, data).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// reads into data from received up to length (or the end of the stream); returns what it holds then
	private static int fill(InputStream input, byte[] data, int received, int length) throws IOException {
		while (received < length) {
			int len = input.read(data, received, length - received);
			if (len < 0)
				break;
			received += len;
		}
		return received;
	}
}
