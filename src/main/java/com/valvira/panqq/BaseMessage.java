package com.valvira.panqq;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/** Base of the live/meeting frames (command, ack, text, custom data, audio, media): parsed header and payload. */
public class BaseMessage {
	public PacketHeader sender;		// parsed (or last built) header
	public byte[] payload;
	public int payloadLength;
	public int streamId;			// sender id
	public int token;				// group (or peer) id the frame goes to
	public int callType;			// chat type, 2..11 (3/4 live)
	public int subType = 1;			// 1 media call, 2 meeting
	public int command;				// callType * 16 + subType
	public int frameKind;			// 1 command, 2 ack, 3 text, 4 custom data, 5 audio, 6 media
	public String userName = "";
	public int valid;

	protected void build(byte[] payload, int streamId, int token) {
		this.payload = payload;
		this.streamId = streamId;
		this.token = token;
	}

	protected void parse(byte[] bytes) {
		valid = 0;
		if (bytes.length < 32)
			return;
		sender = new PacketHeader(bytes);
		payloadLength = sender.length;
		if (bytes.length < 32 + payloadLength)
			return;
		payload = Arrays.copyOfRange(bytes, 32, 32 + payloadLength);
		command = bytes[0] & 0xff;
		callType = command / 16;
		subType = command % 16;
		streamId = sender.senderId;
		token = sender.receiverId;
		int n = 0;
		while (n < 16 && bytes[16 + n] != 0)
			n++;
		try {
			userName = new String(bytes, 16, n, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		valid = 1;
	}

	/** Header command (0x60 + frameKind) * 256 + command, sender at 4, group at 8, name (GBK) at 16..31, payload at 32. */
	public byte[] toBytes() {
		sender = new PacketHeader((0x60 + frameKind) * 256 + command, token, streamId);
		sender.length = payloadLength;
		byte[] bytes = new byte[32 + payloadLength];
		sender.writeTo(bytes);
		try {
			byte[] name = userName.getBytes("GBK");
			System.arraycopy(name, 0, bytes, 16, Math.min(name.length, 16));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.arraycopy(payload, 0, bytes, 32, payloadLength);
		return bytes;
	}

	/** One UDP datagram to the relay server (loginToken : serverPortG), off the calling thread. */
	public void send() {
		if (TextUtils.isEmpty(NetConfig.loginToken))
			return;
		final byte[] packet = toBytes();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DatagramSocket socket = new DatagramSocket();
					socket.send(new DatagramPacket(packet, packet.length,
							InetAddress.getByName(NetConfig.loginToken), NetConfig.serverPortG));
					socket.close();
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
