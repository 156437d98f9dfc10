/*
 * Holds one group record and converts it to and from fixed-offset byte buffers. Two parsers decode
 * the same 64-byte body, one starting at offset 0 and one after a 16-byte header of msg,
 * headerFlag, sendid, recvid and headerVersion. ToByteArray first overwrites the header fields on
 * this object from NetConfig and groupid. It then has PacketHeader write the header and packs the
 * body from offset 32 of a 112-byte array, low byte first.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.PacketHeader;

import java.io.UnsupportedEncodingException;

public class GroupInfo {

	public int msg;

	private int headerFlag;

	/**
	 * Default header value; the header-parsing constructor replaces it with bytes 12–15, and
	 * ToByteArray replaces it with NetConfig.sessionId.
	 */
	private int headerVersion = 9029;

	public int sendid;

	public int recvid;

	public int userid;

	public int groupid;

	public String groupname = "127.0.0.1";

	public String nickname = "";

	public int imageid;

	public int number;

	public int power;

	public int index;

	public int type;

	public int enyear;

	private long addrOne;

	private long addrTwo;

	private int extra;

	public int level;

	public int openlevel;

	private int trailer;

	public GroupInfo() {
	}

	/**
	 * Stores the groupid argument in both groupid and type, the name in nickname (the field
	 * ToByteArray serializes), and the index argument in imageid.
	 */
	public GroupInfo(int groupid, String groupname, int index) {
		this.groupid = groupid;
		this.type = groupid;
		this.nickname = groupname;
		this.imageid = index;
	}

	/**
	 * Same mapping as the three-argument constructor, plus power, with the open argument stored in
	 * index.
	 */
	public GroupInfo(int groupid, String groupname, int index, int power,
			int open) {
		this.groupid = groupid;
		this.type = groupid;
		this.nickname = groupname;
		this.imageid = index;
		this.power = power;
		this.index = open;
	}

	public GroupInfo(String nickname, int imageid, int type, int enyear) {
		this.nickname = nickname;
		this.imageid = imageid;
		this.type = type;
		this.enyear = enyear;
	}

	// 解析不带包头的群信息
	public GroupInfo(byte[] udpBuf, int group_gemp) {
		// Each field is copied into a scratch array of its width and decoded by ByteDecoder. Body
		// offsets are userid 0, groupid 4, groupname 8 (24 bytes), imageid 32, index 34, power 36,
		// number 38, type 40, enyear 44, extra 48, addrOne 52, addrTwo 56, level 60, openlevel 61
		// and trailer 62. udpBuf therefore needs at least 64 bytes, or an
		// ArrayIndexOutOfBoundsException is thrown.
		ByteDecoder decoder = new ByteDecoder();
		byte[] buffer = new byte[4];
		byte[] buffer1 = new byte[2];
		byte[] buffer2 = new byte[24];
		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[0 + i];
		this.userid = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[0 + i + 4];
		this.groupid = decoder.readInt(buffer);

		for (int i = 0; i < 24; i++)
			buffer2[i] = udpBuf[0 + i + 4 + 4];
		this.groupname = decoder.readString(buffer2, 24);

		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[0 + i + 4 + 4 + 24];
		this.imageid = decoder.readShort(buffer1);

		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[0 + i + 4 + 4 + 24 + 2];
		this.index = decoder.readShort(buffer1);

		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[0 + i + 4 + 4 + 24 + 2 + 2];
		this.power = decoder.readShort(buffer1);

		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[0 + i + 4 + 4 + 24 + 2 + 2 + 2];
		this.number = decoder.readShort(buffer1);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[0 + i + 4 + 4 + 24 + 2 + 2 + 2 + 2];
		this.type = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[0 + i + 4 + 4 + 24 + 2 + 2 + 2 + 2 + 4];
		this.enyear = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[0 + i + 4 + 4 + 24 + 2 + 2 + 2 + 2 + 4 + 4];
		this.extra = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[0 + i + 4 + 4 + 24 + 2 + 2 + 2 + 2 + 4 + 4 + 4];
		// The int from readInt is sign-extended to long, so a negative int stays negative in
		// addrOne and addrTwo.
		this.addrOne = (long) decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[0 + i + 4 + 4 + 24 + 2 + 2 + 2 + 2 + 4 + 4 + 4 + 4];
		this.addrTwo = (long) decoder.readInt(buffer);

		// Single bytes widen with sign extension: a raw 0xFF gives level -1, not 255.
		this.level = udpBuf[60];
		this.openlevel = udpBuf[60 + 1];

		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[61 + 1 + i];
		this.trailer = decoder.readShort(buffer1);

	}

	// 解析带 16 字节包头的群信息
	public GroupInfo(byte[] udpBuf) {
		// Reads the header first: msg at 0–1, headerFlag at 2–3, sendid at 4–7, recvid at 8–11 and
		// headerVersion at 12–15. Every body offset is the headerless one plus 16 (e.g. level at
		// 76), so udpBuf needs at least 80 bytes.
		ByteDecoder decoder = new ByteDecoder();
		byte[] buffer = new byte[4];
		byte[] buffer1 = new byte[2];
		byte[] buffer2 = new byte[24];

		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[i + 0];
		this.msg = decoder.readShort(buffer1);

		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[i + 2];
		this.headerFlag = decoder.readShort(buffer1);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[i + 4];
		this.sendid = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[i + 8];
		this.recvid = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[i + 12];
		this.headerVersion = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[16 + i];
		this.userid = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[16 + i + 4];
		this.groupid = decoder.readInt(buffer);

		for (int i = 0; i < 24; i++)
			buffer2[i] = udpBuf[16 + i + 4 + 4];
		this.groupname = decoder.readString(buffer2, 24);

		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[16 + i + 4 + 4 + 24];
		this.imageid = decoder.readShort(buffer1);

		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[16 + i + 4 + 4 + 24 + 2];
		this.index = decoder.readShort(buffer1);

		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[16 + i + 4 + 4 + 24 + 2 + 2];
		this.power = decoder.readShort(buffer1);

		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[16 + i + 4 + 4 + 24 + 2 + 2 + 2];
		this.number = decoder.readShort(buffer1);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[16 + i + 4 + 4 + 24 + 2 + 2 + 2 + 2];
		this.type = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[16 + i + 4 + 4 + 24 + 2 + 2 + 2 + 2 + 4];
		this.enyear = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[16 + i + 4 + 4 + 24 + 2 + 2 + 2 + 2 + 4 + 4];
		this.extra = decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[16 + i + 4 + 4 + 24 + 2 + 2 + 2 + 2 + 4 + 4 + 4];
		this.addrOne = (long) decoder.readInt(buffer);

		for (int i = 0; i < 4; i++)
			buffer[i] = udpBuf[16 + i + 4 + 4 + 24 + 2 + 2 + 2 + 2 + 4 + 4 + 4 + 4];
		this.addrTwo = (long) decoder.readInt(buffer);

		this.level = udpBuf[60 + 16];
		this.openlevel = udpBuf[60 + 16 + 1];
		for (int i = 0; i < 2; i++)
			buffer1[i] = udpBuf[61 + 16 + 1 + i];
		this.trailer = decoder.readShort(buffer1);

	}

	public byte[] ToByteArray() {

		// Serializing mutates this object: sendid, headerVersion, headerFlag and recvid (set to
		// groupid) are replaced before msg, recvid and sendid are handed to PacketHeader.
		this.sendid = NetConfig.localUdpPort;
		this.headerVersion = NetConfig.sessionId;
		this.headerFlag = 80;
		this.recvid = this.groupid;
		// 112 bytes hold the header region plus an 80-byte body from offset 32 (112 − 32 = 80),
		// matching the header length of 80.
		byte[] msg = new byte[112];
		PacketHeader logHeader = new PacketHeader(this.msg, this.recvid,
				this.sendid);
		logHeader.length = 80;
		logHeader.writeTo(msg);

		byte[] userid = new byte[4];
		// Integers are split low byte first, so userid 0x01020304 is stored as 04 03 02 01.
		userid[0] = (byte) (this.userid & 0xff);
		userid[1] = (byte) ((this.userid >> 8) & 0xff);
		userid[2] = (byte) ((this.userid >> 16) & 0xff);
		userid[3] = (byte) ((this.userid >> 24) & 0xff);
		byte[] groupid = new byte[4];
		groupid[0] = (byte) (this.groupid & 0xff);
		groupid[1] = (byte) ((this.groupid >> 8) & 0xff);
		groupid[2] = (byte) ((this.groupid >> 16) & 0xff);
		groupid[3] = (byte) ((this.groupid >> 24) & 0xff);
		byte[] groupName = null;
		try {
			// The bytes written are nickname encoded as GBK, not the groupname field that the
			// parsing constructors fill.
			groupName = this.nickname.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 包体从第 32 字节开始，群名位于包体偏移 8 处
		for (int i = 0; i < groupName.length; i++) {
			// Name bytes are copied before the fixed fields. A name longer than its 24-byte slot
			// (offsets 40–63) spills into 64–65, which the imageid copy then overwrites. More than
			// 72 bytes (40 + 72 = 112) runs past the array.
			msg[i + 8 + 32] = groupName[i];
		}

		byte[] imageid = new byte[2];
		imageid[0] = (byte) (this.imageid & 0xff);
		imageid[1] = (byte) ((this.imageid >> 8) & 0xff);

		byte[] index = new byte[2];
		index[0] = (byte) (this.index & 0xff);
		index[1] = (byte) ((this.index >> 8) & 0xff);

		byte[] createType = new byte[4];
		createType[0] = (byte) (this.type & 0xff);
		createType[1] = (byte) ((this.type >> 8) & 0xff);
		createType[2] = (byte) ((this.type >> 16) & 0xff);
		createType[3] = (byte) ((this.type >> 24) & 0xff);

		byte[] enyear = new byte[4];
		enyear[0] = (byte) (this.enyear & 0xff);
		enyear[1] = (byte) ((this.enyear >> 8) & 0xff);
		enyear[2] = (byte) ((this.enyear >> 16) & 0xff);
		enyear[3] = (byte) ((this.enyear >> 24) & 0xff);

		// index1 walks the body: userid at 32, groupid at 36, then past the name slot to imageid
		// at 64 and index at 66. The next 4 bytes, power and number in the parsed layout, stay
		// zero unless the name spilled into them. type goes to 72 and enyear to 76.
		int index1 = 32;
		System.arraycopy(userid, 0, msg, index1, 4);
		index1 += 4;
		System.arraycopy(groupid, 0, msg, index1, 4);
		index1 += 4;
		index1 += 24;
		System.arraycopy(imageid, 0, msg, index1, 2);
		index1 += 2;
		System.arraycopy(index, 0, msg, index1, 2);
		index1 += 2;
		index1 += 2;
		index1 += 2;
		System.arraycopy(createType, 0, msg, index1, 4);
		index1 += 4;
		System.arraycopy(enyear, 0, msg, index1, 4);

		// openlevel goes to body offset 61 (61 + 32 = 93), the same slot the parsers read it from.
		msg[61 + 32] = (byte) (this.openlevel & 0xff);
		return msg;
	}
}
