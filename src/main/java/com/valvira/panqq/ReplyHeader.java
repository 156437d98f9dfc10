/*
 * Decodes the first 16 bytes of a received buffer into a reply header: two 2-byte fields, then
 * three 4-byte fields, each decoded by ByteDecoder from copied bytes. The source must hold at
 * least 16 bytes, or the copying throws ArrayIndexOutOfBoundsException.
 */
package com.valvira.panqq;

/**
 * @desc : 包头, 共16字节
 */
public class ReplyHeader {
	public int 
	protocolVersion,//byte 0-1
	commandType,//byte 2-3
	sequenceNo,//byte 4-7
	sessionId,//byte 8-11
	payloadLength;//byte 12-15

	public ReplyHeader(byte bySource[]) {

		int i;

		byte[] byByte2 = new byte[2];
		byte[] byByte4 = new byte[4];

		ByteDecoder tv = new ByteDecoder();

		for (i = 0; i < byByte2.length; i++)
			byByte2[i] = bySource[i];
		this.protocolVersion = tv.readShort(byByte2);
		for (i = 0; i < byByte2.length; i++)
			byByte2[i] = bySource[i + 2];
		this.commandType = tv.readShort(byByte2);
		for (i = 0; i < byByte4.length; i++)
			byByte4[i] = bySource[i + 4];
		this.sequenceNo = tv.readInt(byByte4);
		for (i = 0; i < byByte4.length; i++)
			byByte4[i] = bySource[i + 8];
		this.sessionId= tv.readInt(byByte4);
		for (i = 0; i < byByte4.length; i++)
			byByte4[i] = bySource[i + 12];
		this.payloadLength = tv.readInt(byByte4);
	}

}
