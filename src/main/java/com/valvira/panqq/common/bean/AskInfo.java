/*
 * Carries one ask message: sender and target ids and names, a type, an enyear value, an image
 * index and a short text. Two byte[] constructors decode incoming data with ByteDecoder. One reads
 * a layout that starts with a 20-byte header; the other reads a bare body that starts with a
 * 4-byte msg. ToByteArray, which MadeTransData only forwards to, takes the sender fields from
 * NetConfig and GloableParams. It writes a PacketHeader into the first 32 bytes, then lays out the
 * body little-endian with GBK text.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.common.GloableParams;

import java.io.UnsupportedEncodingException;

public class AskInfo {

	/**
	 * The header fields are filled by the full-header decoder and replaced by ToByteArray on every
	 * encode.
	 */
	private int cmdFlag;
	private int seqNo;
	private int cmdId = 9029;
	private int srcId;
	private int timestamp;

	public AskInfo()
	{
		
	}
	
	public int msg;
	public int userid;
	public String username;
	/**
	 * These defaults remain only when a constructor does not set the field; both decoders
	 * overwrite destid and destname.
	 */
	public int destid = 10001;
	public String destname = "abcde";
	public int type;
	public int enyear;
	public int image;
	public String message;
	public int nId;
	
	public AskInfo(int id, String nm, int ig)
	{
		destid = id;
		destname = nm;
		image = ig;
	}
	
	public AskInfo(String nm, int ig, int t, int id)
	{
		destname = nm;
		image = ig;
		type = t;
		// The last argument goes to enyear, not to destid as in the other int-id constructors, so
		// destid keeps 10001 here.
		enyear = id;
	}
	
	public AskInfo(int id, String nm, int ig, int iId)
	{
		destid = id;
		destname = nm;
		image = ig;
		nId = iId;
	}
	
	/**
	 * Reads msg(2) flag(2) srcId(4) seqNo(4) cmdId(4) timestamp(4) userid(4) destid(4) type(4)
	 * enyear(4) image(2) username(24) destname(24) message(50), 136 bytes in all. curIndex
	 * advances by each width, so a shorter buffer throws ArrayIndexOutOfBoundsException.
	 */
	public AskInfo(byte[] buffer)
	{
		ByteDecoder dec = new ByteDecoder();
		
		byte[] temp4byte = new byte [4];
		byte[] temp2byte = new byte [2];
		// One 50-byte array holds all three strings in turn. For the two 24-byte names, only the
		// first 24 slots are refilled and read.
		byte[] tempbyteName = new byte [50];
		int curIndex = 0;

		
		/////////////////////消息头部分////////////////////
		//DownMsgID
		for (int i = 0; i < 2; i++) {
				temp2byte[i] = buffer[i + curIndex];
		}
		msg = dec.readShort(temp2byte);
		curIndex = curIndex + 2;
			
		//flag
		for (int i = 0; i < 2; i++) {
				temp2byte[i] = buffer[i + curIndex];
		}
		cmdFlag = dec.readShort(temp2byte);
		curIndex = curIndex + 2;
			
		//srcid
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		srcId = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
			
		//seqno
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		seqNo = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
			
		//cmdId
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		cmdId = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
			
		//timestamp
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		timestamp = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
			
		//userid
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		userid = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
			
		//destid
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		destid = dec.readInt(temp4byte);
		curIndex = curIndex + 4;			
		
		//type
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		type = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
			
		//enyear
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		enyear = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
		
		//image
		for (int i = 0; i < 2; i++) {
				temp2byte[i] = buffer[i + curIndex];
		}
		image = dec.readShort(temp2byte);
		curIndex = curIndex + 2;	
		
		//username
		for (int i = 0; i < 24; i++) {
				tempbyteName[i] = buffer[i + curIndex];
		}
		username = dec.readString(tempbyteName, 24);
		curIndex = curIndex + 24;
		
		//destname
		for (int i = 0; i < 24; i++) {
				tempbyteName[i] = buffer[i + curIndex];
		}
		destname = dec.readString(tempbyteName, 24);
		curIndex = curIndex + 24;
		
		//message
		for (int i = 0; i < 50; i++) {
				tempbyteName[i] = buffer[i + curIndex];
		}
		message = dec.readString(tempbyteName, 50);
	}
	
	/**
	 * Body-only layout: msg(4) userid(4) destid(4) type(4) enyear(4) image(2) username(24)
	 * destname(24) message(50), 120 bytes. This is the same order ToByteArray writes after its
	 * 32-byte header; the second argument only selects this overload.
	 */
	public AskInfo(byte[] buffer, int num)
	{
		ByteDecoder dec = new ByteDecoder();
		
		byte[] temp4byte = new byte [4];
		byte[] temp2byte = new byte [2];
		byte[] tempbyteName = new byte [50];
		int curIndex = 0;

		
		/////////////////////消息头部分////////////////////
		//DownMsgID
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		msg = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
			
		//userid
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		userid = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
			
		//destid
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		destid = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
			
		//type
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		type = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
		
		//enyear
		for (int i = 0; i < 4; i++) {
				temp4byte[i] = buffer[i + curIndex];
		}
		enyear = dec.readInt(temp4byte);
		curIndex = curIndex + 4;
		
		//image
		for (int i = 0; i < 2; i++) {
				temp2byte[i] = buffer[i + curIndex];
		}
		image = dec.readShort(temp2byte);
		curIndex = curIndex + 2;	
		
		//username
		for (int i = 0; i < 24; i++) {
				tempbyteName[i] = buffer[i + curIndex];
		}
		username = dec.readString(tempbyteName, 24);
		curIndex = curIndex + 24;
		
		//destname
		for (int i = 0; i < 24; i++) {
				tempbyteName[i] = buffer[i + curIndex];
		}
		destname = dec.readString(tempbyteName, 24);
		curIndex = curIndex + 24;
		
		//message
		for (int i = 0; i < 50; i++) {
				tempbyteName[i] = buffer[i + curIndex];
		}
		message = dec.readString(tempbyteName, 50);
	}
	
	/**
	 * Because it only calls ToByteArray, it also replaces this object's header and sender fields.
	 */
	public byte[] MadeTransData()
	{
		byte[] sData = ToByteArray();
		return sData;
	}
	
	public byte[] ToByteArray()
	{
		// Each encode replaces srcId, cmdId, seqNo, cmdFlag, userid, username and image with
		// global values, whatever a constructor or decoder stored. seqNo takes the target id.
		srcId = NetConfig.localUdpPort;
		cmdId = NetConfig.sessionId;
		seqNo = destid;
		cmdFlag = 128;
		userid = NetConfig.localUdpPort;
		username = NetConfig.defaultNick;
		image = GloableParams.m_szImage;
		
		// The buffer is 164 bytes: 32 for the PacketHeader, then the body, with body offset n
		// written at byteBuffer[32 + n].
		byte[] byteBuffer = new byte[164];
		PacketHeader hdr = new PacketHeader(msg, seqNo, srcId);
		hdr.length = 128;
		hdr.writeTo(byteBuffer);
		
		// 头部之后的数据区从第 32 字节开始
		int bufPos = 0;
		// msg takes 2 little-endian bytes, but bufPos advances 4, so body bytes 2..3 stay zero and
		// fill the 4-byte msg slot the body-only decoder reads.
		byteBuffer[bufPos + 32] = (byte) (msg & 0xff);
		byteBuffer[bufPos + 32 + 1] = (byte) ((msg >> 8) & 0xff);
		bufPos = bufPos + 4;		
		
		// Ints are written low byte first; for example, userid 0x01020304 becomes 04 03 02 01 at
		// body offsets 4..7.
		byteBuffer[bufPos + 32] = (byte) (userid & 0xff);
		byteBuffer[bufPos + 32 + 1] = (byte) ((userid >> 8) & 0xff);
		byteBuffer[bufPos + 32 + 2] = (byte) ((userid >> 16) & 0xff);
		byteBuffer[bufPos + 32 + 3] = (byte) ((userid >> 24) & 0xff);
		bufPos = bufPos + 4;
		
		byteBuffer[bufPos + 32] = (byte) (destid & 0xff);
		byteBuffer[bufPos + 32 + 1] = (byte) ((destid >> 8) & 0xff);
		byteBuffer[bufPos + 32 + 2] = (byte) ((destid >> 16) & 0xff);
		byteBuffer[bufPos + 32 + 3] = (byte) ((destid >> 24) & 0xff);
		bufPos = bufPos + 4;
		
		byteBuffer[bufPos + 32] = (byte) (type & 0xff);
		byteBuffer[bufPos + 32 + 1] = (byte) ((type >> 8) & 0xff);
		byteBuffer[bufPos + 32 + 2] = (byte) ((type >> 16) & 0xff);
		byteBuffer[bufPos + 32 + 3] = (byte) ((type >> 24) & 0xff);
		bufPos = bufPos + 4;
		
		byteBuffer[bufPos + 32] = (byte) (enyear & 0xff);
		byteBuffer[bufPos + 32 + 1] = (byte) ((enyear >> 8) & 0xff);
		byteBuffer[bufPos + 32 + 2] = (byte) ((enyear >> 16) & 0xff);
		byteBuffer[bufPos + 32 + 3] = (byte) ((enyear >> 24) & 0xff);
		bufPos = bufPos + 4;
		
		byteBuffer[bufPos + 32] = (byte) (image & 0xff);
		byteBuffer[bufPos + 32 + 1] = (byte) ((image >> 8) & 0xff);
		bufPos = bufPos + 2;
		
		// 在 message 之后 (数据区偏移 120) 再写一次 enyear
		byteBuffer[120 + 32] = (byte) (enyear & 0xff);
		byteBuffer[120 + 32 + 1] = (byte) ((enyear >> 8) & 0xff);
		byteBuffer[120 + 32 + 2] = (byte) ((enyear >> 16) & 0xff);
		byteBuffer[120 + 32 + 3] = (byte) ((enyear >> 24) & 0xff);
		
		byte btname[] = null;
		byte btdest[] = null;
		byte btmsg[] = null;
		try {
			btmsg = message.getBytes("GBK");
			btname = username.getBytes("GBK");
			btdest = destname.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// username starts at body offset 22 and is cut to 24 GBK bytes. Shorter names leave the
		// rest of the slot zero, and destname follows at offset 46 under the same rule.
		for(int i = 0; i < Math.min(btname.length, 24); i++) {
			//通知下一环节自方的nickname
			byteBuffer[bufPos + 32 + i] = btname[i];
		}
		bufPos = bufPos + 24;
		
		for(int i = 0; i < Math.min(btdest.length, 24); i++) {
			byteBuffer[bufPos + 32 + i] = btdest[i];
		}
		bufPos = bufPos + 24;
		
		// The text is cut to 50 bytes at body offsets 70..119, which ends just before the repeated
		// enyear at 120.
		for(int i = 0; i < Math.min(btmsg.length, 50); i++) {
			byteBuffer[bufPos + 32 + i] = btmsg[i];
		}

		return byteBuffer;
	}
	
}
