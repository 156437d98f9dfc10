/*
 * Builds a packet that carries a user name: a 40-byte header of little-endian fields, followed by
 * the name encoded as GBK and zero-padded to a multiple of 4 bytes. The constructor stores the
 * message's send id as the target, plus the name and user id. toBytes reads NetConfig.localUdpPort
 * and NetConfig.sessionId each time it runs, so those values must be current before it is called.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;

import java.io.UnsupportedEncodingException;

public class MessagePacketBuilder {
	
	static byte[] HEADER_KEY = {0, 0, 0, 0};
	private String userName;
	private byte[] nameBytes;
	private int sendIdLength;
	private int commandId = 0x439;
	/**
	 * Replaced by NetConfig.localUdpPort on every toBytes call, so this initial value never
	 * reaches a packet.
	 */
	private int typeCode = 10001;
	private int targetId = 10002;
	/**
	 * Read from NetConfig.sessionId when the object is created, and read again in toBytes.
	 */
	private int flag = NetConfig.sessionId;
	private int reserved = 0;
	private long userId;
	
	public MessagePacketBuilder(EMMessage msg, String userName,long userId){
		this.targetId = msg.getSendId();
		this.userName = userName;
		this.userId = userId;
	}
	
	public byte[] toBytes() {
		this.typeCode =NetConfig.localUdpPort;
		this.flag = NetConfig.sessionId;
		try {
			// The length stored in the header counts encoded GBK bytes, not characters.
			this.nameBytes = userName.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int realLen = this.nameBytes.length + 40;
		// 长度按4字节对齐
		byte[] realdata = new byte[realLen % 4 != 0 ? (realLen / 4) * 4 + 4: realLen];
		for (int i = 0; i < nameBytes.length; i++) {
			realdata[40 + i] = nameBytes[i]; 
		}
		this.sendIdLength = nameBytes.length;
		
		// commandId and the name length are 16-bit little-endian values at bytes 0 to 3, so 0x439
		// is written as 0x39, 0x04. typeCode, targetId and flag follow as 32-bit little-endian
		// values at bytes 4 to 15.
		realdata[0] = (byte) (commandId & 0xff);
		realdata[1] = (byte) ((commandId >> 8) & (0xff));
		realdata[2] = (byte) (this.sendIdLength & 0xff);
		realdata[3] = (byte) ((this.sendIdLength >> 8) & (0xff));
		
		realdata[4] = (byte) (typeCode & 0xff);
		realdata[5] = (byte) ((typeCode >> 8) & (0xff));
		realdata[6] = (byte) ((typeCode >> 16) & (0xff)); 
		realdata[7] = (byte) ((typeCode >> 24) & (0xff));
		
		realdata[8] = (byte) (targetId & 0xff);
		realdata[9] = (byte) ((targetId >> 8) & (0xff));
		realdata[10] = (byte) ((targetId >> 16) & (0xff)); 
		realdata[11] = (byte) ((targetId >> 24) & (0xff));
		
		realdata[12] = (byte) (flag & 0xff);
		realdata[13] = (byte) ((flag >> 8) & (0xff));
		realdata[14] = (byte) ((flag >> 16) & (0xff));
		realdata[15] = (byte) ((flag >> 24) & (0xff));
		
		// Only the low 32 bits of the long userId are written, and they appear twice: at bytes 32
		// to 35 and again at 36 to 39.
		realdata[32] = (byte) (userId & 0xff);
		realdata[33] = (byte) ((userId >> 8) & (0xff));
		realdata[34] = (byte) ((userId >> 16) & (0xff));
		realdata[35] = (byte) ((userId >> 24) & (0xff));

		realdata[36] = (byte) (userId & 0xff);
		realdata[37] = (byte) ((userId >> 8) & (0xff));
		realdata[38] = (byte) ((userId >> 16) & (0xff));
		realdata[39] = (byte) ((userId >> 24) & (0xff));
		
		
		
		return realdata;
	}

}
