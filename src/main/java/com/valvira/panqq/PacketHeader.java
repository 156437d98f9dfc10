package com.valvira.panqq;

/**
 * The 32-byte packet header, little-endian: 0 command, 2 body length, 4 sender id, 8 receiver id,
 * 12 time or sequence (the session key in requests), 16..31 the security block that PacketCipher fills.
 */
public class PacketHeader {
	public static final int SIZE = 32;

	public int command;
	public int length = 16;
	public int senderId;
	public int receiverId;
	public int sequence;

	public PacketHeader() {
	}

	public PacketHeader(int command, int receiverId, int senderId) {
		this.command = command;
		this.receiverId = receiverId;
		this.senderId = senderId;
		this.sequence = NetConfig.sessionId;
	}

	public PacketHeader(byte[] data) {
		command = ByteUtils.readUint16LE(new byte[] { data[0], data[1] });
		length = ByteUtils.readUint16LE(new byte[] { data[2], data[3] });
		senderId = readInt(data, 4);
		receiverId = readInt(data, 8);
		sequence = readInt(data, 12);
	}

	protected static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}

	private static void writeInt(byte[] data, int offset, int value) {
		for (int i = 0; i < 4; i++)
			data[offset + i] = (byte) (value >> (8 * i));
	}

	/** Writes the first 16 bytes into dst; bytes 16..31 are left to the cipher. */
	public void writeTo(byte[] dst) {
		dst[0] = (byte) command;
		dst[1] = (byte) (command >> 8);
		dst[2] = (byte) length;
		dst[3] = (byte) (length >> 8);
		writeInt(dst, 4, senderId);
		writeInt(dst, 8, receiverId);
		writeInt(dst, 12, sequence);
	}

	public byte[] toBytes() {
		byte[] bytes = new byte[SIZE];
		writeTo(bytes);
		return bytes;
	}
}
