/*
 * Decodes a money reply from a byte array into public fields, either after a 16-byte header (msg,
 * headerFlag, sendid, recvid, headerVersion) or from a headerless body at offset 0. Both parsers
 * share one body layout: type at 0–1, longe at 2, level at 3, postid at 4, destid at 8, postip at
 * 12, destip at 16, money at 20, paytime at 24, and a 24-byte postname at 28. Each field goes
 * through a scratch array of its width into ByteDecoder. ToByteArray stamps header values onto
 * this object.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.ByteDecoder;

public class MoneyReply {

	public int msg;

	private int headerFlag;

	/**
	 * Replaced by bytes 12–15 in the header parser and by NetConfig.sessionId in ToByteArray.
	 */
	private int headerVersion = 9029;

	public int sendid;

	public int recvid;

	public int type;

	public short longe;

	public short level;

	public int postid;

	public int destid;

	public long postip;

	public long destip;

	public int money;

	public int paytime;

	public String postname = "";

	public MoneyReply() {
	}

	/**
	 * Body offsets are the headerless ones plus 16 (postname at 44–67). The final 24-byte copy
	 * reads through index 71, so reply needs at least 72 bytes or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public MoneyReply(byte[] reply) {
		ByteDecoder decoder = new ByteDecoder();
		byte[] buffer = new byte[4];
		byte[] buffer1 = new byte[2];
		byte[] buffer2 = new byte[24];
		for (int i = 0; i < 2; i++)
			buffer1[i] = reply[i + 0];
		this.msg = decoder.readShort(buffer1);

		for (int i = 0; i < 2; i++)
			buffer1[i] = reply[i + 2];
		this.headerFlag = decoder.readShort(buffer1);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[i + 4];
		this.sendid = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[i + 8];
		this.recvid = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[i + 12];
		this.headerVersion = decoder.readInt(buffer);

		for (int i = 0; i < 2; i++)
			buffer1[i] = reply[16 + i];
		this.type = decoder.readShort(buffer1);

		// Single bytes widen with sign extension, so a raw 0x80 becomes -128 in longe or level.
		this.longe = (short) reply[16 + 2];
		this.level = (short) reply[16 + 3];

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[16 + i + 4];
		this.postid = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[16 + i + 8];
		this.destid = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[16 + i + 12];
		// postip and destip come from 4-byte slots passed to readLong, so each occupies only 4
		// bytes in the packet although the field is a long.
		this.postip = decoder.readLong(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[16 + i + 16];
		this.destip = decoder.readLong(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[16 + i + 20];
		this.money = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[16 + i + 24];
		this.paytime = decoder.readInt(buffer);

		for (int i = 0; i < 24; i++)
			buffer2[i] = reply[16 + i + 28];
		this.postname = decoder.readString(buffer2, 24);

		for (int i = 0; i < 24; i++)
			buffer2[i] = reply[16 + i + 8 + 24];

	}

	/**
	 * Reads the body from reply[0] with no header, so msg, sendid, recvid and headerFlag keep
	 * their defaults. The money field comes from bytes 20–23, and the last copy reads through
	 * index 55, so reply needs at least 56 bytes.
	 */
	public MoneyReply(byte[] reply, int money) {
		ByteDecoder decoder = new ByteDecoder();
		byte[] buffer = new byte[4];
		byte[] buffer1 = new byte[2];
		byte[] buffer2 = new byte[24];

		for (int i = 0; i < 2; i++)
			buffer1[i] = reply[0 + i];
		this.type = decoder.readShort(buffer1);

		this.longe = (short) reply[2];
		this.level = (short) reply[3];

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[0 + i + 4];
		this.postid = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[0 + i + 8];
		this.destid = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[0 + i + 12];
		this.postip = decoder.readLong(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[0 + i + 16];
		this.destip = decoder.readLong(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[0 + i + 20];
		this.money = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = reply[0 + i + 24];
		this.paytime = decoder.readInt(buffer);

		for (int i = 0; i < 24; i++)
			buffer2[i] = reply[0 + i + 28];
		this.postname = decoder.readString(buffer2, 24);

		for (int i = 0; i < 24; i++)
			buffer2[i] = reply[0 + i + 8 + 24];

	}

	public byte[] ToByteArray() {

		// Calling this changes the object: sendid and headerVersion are replaced from NetConfig
		// and headerFlag is set to 108 before the 140-byte array is allocated.
		this.sendid = NetConfig.localUdpPort;
		this.headerVersion = NetConfig.sessionId;
		this.headerFlag = 108;

		byte[] reply = new byte[140];

		return reply;
	}
}
