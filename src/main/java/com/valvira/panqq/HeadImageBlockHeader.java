/*
 * Decodes the first 16 bytes of a block header with ByteDecoder: 2-byte values at offsets 0 and 2,
 * and 4-byte values at offsets 4, 8 and 12.
 */
package com.valvira.panqq;

public class HeadImageBlockHeader {

	public int command;
	public int reserved;
	public int senderId;
	public int receiverId;
	public int timestamp;

	/**
	 * data needs at least 16 bytes, or a copy loop throws ArrayIndexOutOfBoundsException.
	 */
	public HeadImageBlockHeader(byte[] data) {
		ByteDecoder decoder = new ByteDecoder();
		byte[] bt = new byte[4];
		byte[] btShort = new byte[2];
		for(int i=0; i<2; i++)
			btShort[i] = data[i];
		command = decoder.readShort(btShort);
		for(int i=0; i<2; i++)
			btShort[i] = data[i+2];
		reserved = decoder.readShort(btShort);
		for(int i=0; i<4; i++)
			bt[i] = data[i+4];
		senderId = decoder.readInt(bt);
		for(int i=0; i<4; i++)
			bt[i] = data[i+8];
		receiverId = decoder.readInt(bt);
		for(int i=0; i<4; i++)
			bt[i] = data[i+12];
		timestamp = decoder.readInt(bt);
	}
}
