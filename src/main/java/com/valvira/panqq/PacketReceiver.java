/*
 * Parses one received packet held in a byte array and hands it to the matching packet class for
 * delivery and recent-chat updates. It then broadcasts a new-message Intent for the UI. Byte 0
 * modulo 16 picks the message kind, and byte 0 divided by 16 picks the chat type. For image,
 * video, file and some voice packets it also saves the attached file body from the bytes already
 * in the buffer. A short control block is read from the socket's non-blocking channel when the
 * buffer is too short.
 */
package com.valvira.panqq;

import android.content.Intent;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.main.BaseApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * 负责解析收到的包,并通知界面
 */
public class PacketReceiver {
	private SocketChannel channel;
	private byte[] buffer;
	private int packetType = 0;
	private int packetLength = 0;
	private int parseState = 0;
	private int bodyLength = 0;
	private EMMessage message;

	/**
	 * The socket must belong to a SocketChannel, since getChannel returns null otherwise. In
	 * non-blocking mode later reads return at once with whatever has arrived; sin and sout are not
	 * kept.
	 */
	public PacketReceiver(Socket socket, InputStream sin, OutputStream sout,
			byte[] buf) {
		channel = socket.getChannel();
		try {
			channel.configureBlocking(false);
		} catch (IOException e) {
		}

		buffer = buf;
	}

	public void handlePacket() {
		dispatchPacket();
	}

	public void dispatchPacket() {
		// Example: byte 0x22 gives type 2 (image) and chat type 2. A negative byte 0 yields a
		// negative remainder, matches no branch and returns without a broadcast.
		packetType = buffer[0] % 16;
		parseState = 0;
		message = null;
		if (packetType == 0) {
			PlainPacket packet = new PlainPacket(buffer);
			packet.deliver();
			packet.updateRecent();
			packet.updateFilePos();
		} else if (packetType == 2) {
			ImageMessagePacket packet = new ImageMessagePacket(buffer);
			packet.deliver();
			packet.updateRecent();
			packet.updateFilePos();
			message = packet.message;
			// With no message there is nothing to save or show, so both the file body and the
			// broadcast are skipped.
			if (message == null) {
				return;
			}
			filePath = packet.getFilePath();
			bodyLength = packet.getBodyLength();
			// Only a packet with a file path gets its body saved, and the message is marked
			// INPROGRESS before the write.
			if (filePath != "") {
				message.status = EMMessage.Status.INPROGRESS;
				parseState = 1;
				readFileBody();
			}
		} else if (packetType == 5) {
			VideoMessagePacket packet = new VideoMessagePacket(buffer);
			packet.deliver();
			packet.updateRecent();
			packet.updateFilePos();
			message = packet.message;
			if (message == null) {
				return;
			}
			filePath = packet.getFilePath();
			bodyLength = packet.getBodyLength();
			if (filePath != "") {
				message.status = EMMessage.Status.INPROGRESS;
				parseState = 1;
				readFileBody();
			}

		} else if (packetType == 1) {
			TextMessagePacket packet = new TextMessagePacket(buffer);
			packet.deliver();
			packet.updateRecent();
			packet.updateFilePos();
			message = packet.message;
		} else if (packetType == 4) {
			VoiceMessage packet = new VoiceMessage(buffer);
			packet.deliver();
			packet.updateRecent();
			packet.updateFilePos();
			message = packet.message;
			if (message == null) {
				return;
			}
			filePath = packet.getLocalFilePath();
			bodyLength = packet.getVoiceLength();
			// The body is saved only when byte 0 divided by 16 is 2 and a path exists; in other
			// chat types the voice message is delivered without writing a file.
			if (buffer[0] / 16 == 2
					&& filePath != "") {// 允许附带文件
				message.status = EMMessage.Status.INPROGRESS;
				parseState = 1;
				readFileBody();
			}
		} else if (packetType == 6) {
			FileMessagePacket packet = new FileMessagePacket(buffer);
			packet.deliver();
			packet.updateRecent();
			packet.updateFilePos();
			message = packet.message;
			if (message == null) {
				return;
			}
			filePath = packet.getLocalFilePath();
			// bodyLength takes the packet's file size here, while image and video packets use
			// getBodyLength.
			bodyLength = (int) packet.getFileSize();
			if (filePath != "") {
				message.status = EMMessage.Status.INPROGRESS;
				parseState = 1;
				readFileBody();
			}
		} else if (packetType == 7) {
			// Type 7 shares FileMessagePacket with type 6 but never saves a body.
			FileMessagePacket packet = new FileMessagePacket(buffer);
			packet.deliver();
			packet.updateRecent();
			packet.updateFilePos();
			message = packet.message;
		} else if (packetType == 3) {
			LocationMessagePacket packet = new LocationMessagePacket(buffer);
			packet.deliver();
			packet.updateRecent();
			packet.updateFilePos();
			message = packet.message;
		} else if (packetType == 8) {
			// Call and big-expression packets skip updateFilePos; type 9 also sets transfer type
			// 37 after delivery.
			CallMessage packet = new CallMessage(buffer);
			packet.deliver();
			packet.updateRecent();
			message = packet.message;
		} else if (packetType == 9) {
			BigExpressMessagePacket packet = new BigExpressMessagePacket(buffer);
			packet.deliver();
			packet.updateRecent();
			packet.setTranType(37);
			message = packet.message;
		} else {
			return;
		}
		// 更新界面
		if (message == null) {
			return;
		}
		int chattype = buffer[0] / 16;
		int sid = message.getSendId();
		int rid = message.getRecvId();
		Intent intent = new Intent(BaseApplication.getInstance()
				.getNewMessageBroadcastAction());
		// From chat type 5 upward the receiver id identifies the chat; below 5 the sender id does.
		intent.putExtra("Chat_ID", chattype >= 5 ? rid : sid);
		intent.putExtra("Chat_Type", chattype);
		BaseApplication.getInstance().sendBroadcast(intent);

	}

	private String filePath;

	/**
	 * Reads the header length from bytes 2 and 3, low byte first, adds 32 to get packetLength, and
	 * rounds that up to a multiple of 8. Example: header 45 gives packetLength 77, limitLength 80
	 * and readLength 3, while header 48 gives 80 for both, so readLength becomes 16. File bytes
	 * are then taken from the buffer starting at limitLength + readLength and written to filePath;
	 * the return value is always 0.
	 */
	public int readFileBody() {
		if (filePath == null || filePath == "") {
			return 0;
		}

		int buflen = buffer.length;
		int headerLength = buffer[2];
		headerLength = (headerLength < 0 ? headerLength + 256 : headerLength);
		int tempInt = buffer[3];
		tempInt = (tempInt < 0 ? tempInt + 256 : tempInt);
		headerLength += (tempInt << 8);
		packetLength = headerLength + 32;
		int limitLength = packetLength;
		limitLength = (limitLength + 7) / 8 * 8;// 大于分组长度的最接近8字节边界的一个数
		int readLength = 0;
		if (limitLength > packetLength) {
			readLength = limitLength - packetLength;
		} else {
			readLength = 16;// 最小读取字节数
		}

		// 将第二个控制栏读入buffer
		// 目前的假设是TCP一次到达的数据是完整的控制栏
		byte[] backbuf2 = new byte[16];
		// When the buffer ends before packetLength + readLength, one non-blocking read of up to
		// readLength bytes fills at most 12 bytes of the control block. Otherwise 16 bytes are
		// copied straight from the buffer at packetLength.
		if (buflen < packetLength + readLength) {
			ByteBuffer buf = ByteBuffer.allocateDirect(readLength);
			try {
				channel.read(buf);
			} catch (IOException e) {
				e.printStackTrace();
			}
			buf.flip();
			buf.get(backbuf2, 0, Math.min(12, buf.remaining()));
		} else {
			for (int n = 0; n < 16; n++) {
				backbuf2[n] = buffer[n + packetLength];
			}
		}

		// Bytes 8 to 11 of the control block are decoded as a little-endian int.
		byte[] bytesResult1 = new byte[4];
		for (int n = 0; n < 4; n++) {
			bytesResult1[n] = backbuf2[n + 8];
		}
		ByteUtils.readInt32LE(bytesResult1);

		// 读入文件；
		FileOutputStream out = null;
		BufferedOutputStream oos = null;
		try {
			// An existing file at filePath is truncated; if it cannot be opened, oos stays null
			// and nothing is written.
			out = new FileOutputStream(new File(filePath));
			oos = new BufferedOutputStream(out);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}

		// Only bytes past limitLength + readLength count as file content, so a buffer no longer
		// than that leaves an empty file.
		if (oos != null && buflen > (limitLength + readLength)) { // 读入文件内容
			int totallen = buflen - limitLength - readLength;
			byte[] backbuf = new byte[totallen];
			System.arraycopy(buffer, limitLength + readLength, backbuf, 0, totallen);
			try {
				oos.write(backbuf, 0, backbuf.length);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Closing oos also flushes its buffer and closes the underlying FileOutputStream.
		if (oos != null) {
			try {
				oos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return 0;
	}
 
}
