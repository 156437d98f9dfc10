/*
 * Carries one user's edit request or reply, which the code writes to or reads from a fixed byte
 * layout. ToByteArray builds a 140-byte packet made of a PacketHeader and a little-endian body
 * from offset 32. The single-argument constructor reads a 16-byte header and then the body. The
 * two-argument constructor reads the same body fields starting at offset 0, without header fields
 * or nport.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.PacketHeader;

import java.io.UnsupportedEncodingException;

public class UserEditInfo {
	public String username = "";
	public int type;
	public String nickname = "";
	public int power;
	public int imageid;
	public int msg;
	public int userid;
	public int destid;
	public int sendid;
	public int recvid;
	/**
	 * This starts as the given constant, but ToByteArray overwrites it with NetConfig.sessionId
	 * and the header decoder overwrites it with bytes 12 to 15.
	 */
	private int protocolVersion = 0x232d;
	private int packetLength;
	public int index;
	public String sex;
	public int age;
	public int userhead;
	public int nport;
	public int address;
	public long jointime;

	public UserEditInfo() {
	}

	/**
	 * Both type and power take _power, so they are written with the same value unless one is
	 * changed before ToByteArray.
	 */
	public UserEditInfo(int uid, int did, String nname, int _imageid, int _power, int idx) {
		userid = uid;
		destid = did;
		nickname = nname;
		imageid = _imageid;
		power = _power;
		type = _power;
		index = idx;
	}

	/**
	 * The header is built from msg, recvid and the sendid set just above, so msg and recvid must
	 * be set by the caller first. The 108-byte length is the body size: 140 total minus 32.
	 */
	public byte[] ToByteArray() {
		sendid = NetConfig.localUdpPort;
		protocolVersion = NetConfig.sessionId;
		packetLength = 108;



		int nSize;
		nSize = 140;

		byte[] Data = new byte[nSize];
		PacketHeader pHdBuf = new PacketHeader(msg, recvid, sendid);
		pHdBuf.length = 108;
		pHdBuf.writeTo(Data);

		// The ids are written low byte first. For example, userid 0x01020304 gives bytes 04 03 02
		// 01 at 32 to 35.
		Data[32+0] = (byte)(userid & 0x000000ff);
		Data[32+1] = (byte)((userid >> 8) & 0x000000ff);
		Data[32+2] = (byte)((userid >> 16) & 0x000000ff);
		Data[32+3] = (byte)((userid >> 24) & 0x000000ff);

		Data[32+4] = (byte)(destid & 0x000000ff);
		Data[32+5] = (byte)((destid >> 8) & 0x000000ff);
		Data[32+6] = (byte)((destid >> 16) & 0x000000ff);
		Data[32+7] = (byte)((destid  >> 24) & 0x000000ff);


		byte[] bTempUsername = null;
		int i;
		try {
			bTempUsername = this.username.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The username's GBK bytes start at 40 and the nickname slot starts at 64, so only 24
		// bytes fit. Anything longer runs into the nickname area and is then overwritten by the
		// nickname bytes.
		for (i = 0; i < bTempUsername.length; i++)
			Data[32 + 8 + i] = bTempUsername[i];

		try {
			bTempUsername = this.nickname.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The nickname starts at 64 and imageid at 88, so the nickname has 24 bytes of room.
		for (i = 0; i < bTempUsername.length; i++)
			Data[32 + 32 + i] = bTempUsername[i];

		// Only the low 16 bits of imageid, index and power are sent. Bytes between these fields
		// stay zero from array creation.
		Data[88] = (byte) (imageid & 0x000000ff);
		Data[89] = (byte) ((imageid >> 8) & 0x000000ff);
		Data[88+2] = (byte) (index & 0x000000ff);
		Data[88+3] = (byte) ((index >> 8) & 0x000000ff);

		Data[88+12] = (byte) (type & 0x000000ff);
		Data[88+13] = (byte) ((type >> 8) & 0x000000ff);
		Data[88+14] = (byte) ((type >> 16) & 0x000000ff);
		Data[88+15] = (byte) ((type >> 24) & 0x000000ff);
		Data[88+30] = (byte) (power & 0x000000ff);
		Data[88+31] = (byte) ((power >> 8) & 0x000000ff);
		return Data;
	}

	/**
	 * The header comes first: msg at 0, length at 2, sendid at 4, recvid at 8, version at 12. The
	 * body starts at 16 with userid and destid, followed by two 24-byte names at 24 and 48.
	 */
	public UserEditInfo(byte[] data) {
		ByteDecoder bd = new ByteDecoder();
		byte[] intBuffer = new byte[4];
		byte[] shortBuffer = new byte[2];
		byte[] cBuffer = new byte[24];

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 0 ];
		msg = bd.readShort(shortBuffer);

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 2 ]; 
		packetLength = bd.readShort(shortBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 4 ];
		sendid = bd.readInt(intBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 8 ];
		recvid = bd.readInt(intBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 12 ];
		protocolVersion = bd.readInt(intBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 16 ];
		userid = bd.readInt(intBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 16 + 4 ];
		destid = bd.readInt(intBuffer);

		for(int i=0;i<24;i++)
			cBuffer[i] = data[ i + 16 + 8 ];
		username = bd.readString(cBuffer, 24);

		for(int i=0;i<24;i++)
			cBuffer[i] = data[ i + 16 + 8 + 24 ];
		nickname = bd.readString(cBuffer, 24); 

		// From 72 the fields are imageid, index, a 2-byte sex text at 76, age at 78, userhead at
		// 80, type at 84, nport at 88, address at 100, power at 102 and jointime at 108.
		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 16 + 32 + 24];
		imageid = bd.readShort(shortBuffer);

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 16 + 34 + 24];
		index = bd.readShort(shortBuffer);

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 16 + 36  + 24];
		sex = bd.readString(shortBuffer, 2);
		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 16 + 38 + 24];
		age = bd.readShort(shortBuffer);
		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 16 + 40 + 24];
		userhead = bd.readInt(intBuffer);


		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 16 + 44 + 24 ];
		type = bd.readInt(intBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 16 + 48 + 24 ];
		nport = bd.readInt(intBuffer);

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 16 + 60  + 24];
		address = bd.readShort(shortBuffer);

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 16 + 62 + 24 ];
		power = bd.readShort(shortBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 16 + 68 + 24];
		jointime = bd.readLong(intBuffer);

	}
	/**
	 * mode is not read. The layout is the body above shifted down by 16 bytes, for example userid
	 * at 0, names at 8 and 32, and jointime at 92, and nport is not decoded.
	 */
	public UserEditInfo(byte[] data,int mode) {
		ByteDecoder bd = new ByteDecoder();
		byte[] intBuffer = new byte[4];
		byte[] shortBuffer = new byte[2];
		byte[] cBuffer = new byte[24];

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 0 ];
		userid = bd.readInt(intBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 0+4 ];
		destid = bd.readInt(intBuffer);

		for(int i=0;i<24;i++)
			cBuffer[i] = data[ i + 0 + 8 ];
		username = bd.readString(cBuffer,24);

		for(int i=0;i<24;i++)
			cBuffer[i] = data[ i + 0 + 8+24 ];
		nickname = bd.readString(cBuffer,24); 

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 0+ 32  + 24 ];
		imageid = bd.readShort(shortBuffer);

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 0 + 34+ 24 ];
		index = bd.readShort(shortBuffer);

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 0 + 36 + 24 ];
		sex = bd.readString(shortBuffer,2);

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 0 + 38 + 24 ];
		age = bd.readShort(shortBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 0 + 40 + 24 ];
		userhead = bd.readInt(intBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 0 + 44 + 24 ];
		type = bd.readInt(intBuffer);

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 0 + 60 + 24 ];
		address = bd.readShort(shortBuffer);

		for(int i=0;i<2;i++)
			shortBuffer[i] = data[ i + 0 + 62  + 24 ];
		power = bd.readShort(shortBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = data[ i + 0 + 68  + 24 ];
		jointime = bd.readLong(intBuffer);

	}

}
