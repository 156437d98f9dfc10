/*
 * Builds the binary request for a user search, and can also read back the 16-byte header of a
 * received packet. A search is set up by one of the two LookForUser overloads: a criteria search
 * (mode 2) or an id and nickname search (mode 1). Each overload also zeros the paging fields.
 * MadeTransData or ToByteArray then takes the local UDP port and session from NetConfig and writes
 * every field at a fixed offset after the header. SetStartId changes the start ids of the shared
 * GloableParams.lookUserFor object, not of the object it may be called through.
 */
package com.valvira.panqq.client.entity;

import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.common.GloableParams;

import java.io.UnsupportedEncodingException;

public class LookUserFor {
	// 包头
	private int serviceType = 1905;
	private int commandType = 123;
	private int clientId = 10008;// 源udp端口号
	private int clientUserId = 10008;// 源用户的Id;
	private int sessionKey = 9029;// 会话key

	// 返回数据位置
	private int mode = 2;// 默认是按多条搜索
	private int startIdOne;
	private int startIdTwo;
	private int startIdThree;
	/**
	 * Sent as a 16-bit little-endian count at offsets 34 and 35, so any value above 65535 loses
	 * its high bits.
	 */
	private int pageSize = 50;// 默认返回50条数据
	private int lastPos;
	private int prePos;

	private int destId = 10000;
	private String destName = "示例用户";

	// 是否只是在线
	public boolean isOnline = false;// 1为只是、0 为全部

	/**
	 * Only the low 16 bits reach the packet, at offsets 126 and 127.
	 */
	private int address=68;
	// 年龄
	private int ageMin=15;//默认15
	private int ageMax=28;//默认28
	// 性别
	private int sexCode=0;//0不限 1男 2女


	public LookUserFor() {
	}

	/**
	 * Reads the service type from bytes 0–1 and the command type from 2–3. It then reads three
	 * 4-byte ints at 4, 8 and 12 as client id, user id and session key. The input must hold at
	 * least 16 bytes, and the byte order is whatever ByteDecoder uses.
	 */
	public LookUserFor(byte[] bytesReceived) {
		ByteDecoder decoder = new ByteDecoder();
		byte[] tmpbyte = new byte[4];
		byte[] serviceBytes = new byte[2];
		for (int i = 0; i < 2; i++) {
			serviceBytes[i] = bytesReceived[i];
		}
		this.serviceType = decoder.readShort(serviceBytes);
		for (int i = 0; i < 2; i++) {
			serviceBytes[i] = bytesReceived[i + 2];
		}
		this.commandType = decoder.readShort(serviceBytes);
		for (int i = 0; i < 4; i++) {
			tmpbyte[i] = bytesReceived[i + 4];
		}
		this.clientId = decoder.readInt(tmpbyte);

		for (int i = 0; i < 4; i++) {
			tmpbyte[i] = bytesReceived[i + 8];
		}
		this.clientUserId = decoder.readInt(tmpbyte);
		for (int i = 0; i < 4; i++) {
			tmpbyte[i] = bytesReceived[i + 12];
		}
		this.sessionKey = decoder.readInt(tmpbyte);
	}

	/**
	 * Because this method is static, it only reaches the shared GloableParams.lookUserFor object.
	 * Call it after LookForUser, which sets these ids back to 0.
	 */
	public static void SetStartId(int one, int two, int three) {
		GloableParams.lookUserFor.startIdOne = one;
		GloableParams.lookUserFor.startIdTwo = two;
		GloableParams.lookUserFor.startIdThree = three;
	}

	/**
	 * Zeroing the start ids and positions makes the next packet ask for the first page of results
	 * again.
	 */
	public void LookForUser(int address, int ageStart, int ageEnd, int nSex,boolean isOnline) {
		this.mode = 2;
		this.address = address;
		this.ageMin = ageStart;
		this.ageMax = ageEnd;
		this.sexCode = nSex;
		this.isOnline = isOnline;
		this.startIdOne = 0;
		this.startIdTwo = 0;
		this.startIdThree = 0;
		this.lastPos = 0;
		this.prePos = 0;
	}

	/**
	 * destId is written into the body at offset 48, and ToByteArray also copies it into the
	 * header's user id. The nickname is cut to 24 GBK bytes.
	 */
	public void LookForUser(int userId, String nickname) {
		this.mode = 1;
		this.destId = userId;
		this.destName = nickname;
		this.startIdOne = 0;
		this.startIdTwo = 0;
		this.startIdThree = 0;
		this.lastPos = 0;
		this.prePos = 0;
	}

	/**
	 * Sets the command type to 116 and refreshes the port and session from NetConfig, then returns
	 * the 150-byte buffer built by ToByteArray.
	 */
	public byte[] MadeTransData() {
		this.commandType = 116;
		this.clientId = NetConfig.localUdpPort;
		this.sessionKey = NetConfig.sessionId;
		return ToByteArray();
	}

	// 转换为字节数组
	public byte[] ToByteArray() {
		this.clientId = NetConfig.localUdpPort;
		this.sessionKey = NetConfig.sessionId;
		this.clientUserId = this.destId;
		// The 32 header bytes plus the 118-byte body declared in packetHeader.length give the
		// 150-byte buffer. The last byte written is 129, and everything after it stays zero.
		int MaxLength = 150;
		byte[] bytesTemp = new byte[MaxLength];
		PacketHeader packetHeader = new PacketHeader(this.serviceType,
				this.clientUserId, this.clientId);
		packetHeader.length = 118;
		packetHeader.writeTo(bytesTemp);
		//模式
		int m = 32;
		// Body layout starting at 32: mode at 32–33, page size at 34–35, the three start ids at
		// 36–47 and destId at 48–51, all little-endian. This leaves m at 52, where the nickname
		// starts.
		bytesTemp[m++] = (byte) (mode & 0xFF);
		bytesTemp[m++] = 0;
		//返回数目
		bytesTemp[m++] = (byte) (this.pageSize & 0xFF);
		bytesTemp[m++] = (byte) ((this.pageSize >> 8) & 0xFF);
		
		bytesTemp[m++] = (byte) (startIdOne & 0xFF);
		bytesTemp[m++] = (byte) ((startIdOne >> 8) & 0xFF);
		bytesTemp[m++] = (byte) ((startIdOne >> 16) & 0xFF);
		bytesTemp[m++] = (byte) ((startIdOne >> 24) & 0xFF);

		bytesTemp[m++] = (byte) (startIdTwo & 0xFF);
		bytesTemp[m++] = (byte) ((startIdTwo >> 8) & 0xFF);
		bytesTemp[m++] = (byte) ((startIdTwo >> 16) & 0xFF);
		bytesTemp[m++] = (byte) ((startIdTwo >> 24) & 0xFF);

		bytesTemp[m++] = (byte) (startIdThree & 0xFF);
		bytesTemp[m++] = (byte) ((startIdThree >> 8) & 0xFF);
		bytesTemp[m++] = (byte) ((startIdThree >> 16) & 0xFF);
		bytesTemp[m++] = (byte) ((startIdThree >> 24) & 0xFF);

		bytesTemp[m++] = (byte) (destId & 0xFF);
		bytesTemp[m++] = (byte) ((destId >> 8) & 0xFF);
		bytesTemp[m++] = (byte) ((destId >> 16) & 0xFF);
		bytesTemp[m++] = (byte) ((destId >> 24) & 0xFF);
		
		byte[] _byte=null;
		try {
			_byte = destName.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//昵称完整填充和截取24
		int len = _byte.length > 24 ? 24 : _byte.length;
		// The nickname is copied to 52 + i, which matches m, and m then jumps 24 regardless of the
		// name's length. A 10-byte name fills 52–61, and 62–75 stay 0.
		for (int i = 0; i < len; i++) {
			bytesTemp[i+20+32] = _byte[i];
		}
		// m moves from 52 to 76. The online flag (1 or 0) goes to 76 and sex to 77, then bytes
		// 78–79 are zero because shifting 0x00 gives 0, leaving m at 80.
		m += 24;
		//Tip是否在线
		bytesTemp[m++] =(byte) (isOnline?0x01:0x00);
		//扩展字段: 性别
		bytesTemp[m++] = (byte) (sexCode & 0xFF);
		bytesTemp[m++] = (byte) ((0x00 >> 8) & 0xFF);
		bytesTemp[m++] = (byte) ((0x00 >> 16) & 0xFF);

		String userJob="不限";
		//从116开始填充10个0
		m += 36;
		for(int i = 0;i < 10;i++){
			bytesTemp[m++] = 0;
		}
		try {
			_byte = userJob.getBytes("GBK");
			for(int i = 0;i < 6 && i < _byte.length;i++){
				bytesTemp[i + 32 + 87] = _byte[i];
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//地址
		bytesTemp[m++] = (byte) (address & 0xFF);
		// The address is written low byte first at 126–127. Each age takes a single byte, at 128
		// and 129, so an age of 300 is sent as 300 & 0xFF = 44.
		bytesTemp[m++] = (byte) ((address >> 8) & 0xFF);
		//年龄
		bytesTemp[m++] = (byte) (ageMin & 0xFF);
		bytesTemp[m++] = (byte) (ageMax & 0xFF);
		return bytesTemp;

	}
	
	public int getAddRess() {
		return address;
	}
	
	public int getAgeMax() {
		return ageMax;
	}
	
	public int getAgeMin() {
		return ageMin;
	}
	
	
	public int getDestId() {
		return destId;
	}
	
	public String getDestName() {
		return destName;
	}


	/**
	 * Both position getters widen the stored int to long. Both LookForUser overloads reset these
	 * positions to 0.
	 */
	public long getLastPos() {
		return lastPos;
	}
	
	public int getMode() {
		return mode;
	}

	public long getPrePos() {
		return prePos;
	}

	/**
	 * 1 gives 男 and 2 gives 女; any other code, including the default 0, gives 不限.
	 */
	public String getSex() {
		if (sexCode == 1){
			return "男";
		}else if(sexCode == 2){
			return "女";
		}
		return "不限";
	}
	
	public int getiSex() {
		return sexCode;
	}

	public void setLastPos(int _lastPos, int _prePos) {
		this.lastPos = _lastPos;
		this.prePos = _prePos;
	}

}
