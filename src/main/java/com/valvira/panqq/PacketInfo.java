package com.valvira.panqq;

/**
 * A fixed 98-byte packet with all fields little-endian. Bytes 0..15 hold the header and the body
 * starts at byte 32. toBytes leaves bytes 16..31 and 76..97 at zero before the cipher call.
 */
public class PacketInfo {
	private int bodyLength;
	private long sessionIdLong;
	private int parsed=0;
	private int stateA,stateB,stateC,stateD;
	private long extraA,extraB;
	public int commandType;
	public int localPort;
	public int sequence;
	public int mainFlag;
	public int groupId ;
	public long sendBytesCount;
	public long recvBytesCount;
	public long lostBytesCount;
	public long timestampLong;
	public int unreadCountValue;
	public int onlineCountValue;
	public int msgCountValue;
	public int itemCount;
	
	/**
	 * The body is written first (bytes 32..75), then the header, and the header check runs last on
	 * the finished buffer. Longs are cut to 4 bytes: a sendBytesCount of 0x100000005 is written as
	 * 05 00 00 00. The unread, online, message and item counts keep only their low 16 bits, and
	 * each state field keeps only its low byte.
	 */
	public byte[] toBytes()
	{
		int fullLength=98;
		byte[] fullPkt=new byte[fullLength];
		int n=32;//包体从第32字节开始
		
		fullPkt[n++] = (byte) (mainFlag & 0xff);
		fullPkt[n++] = (byte) ((mainFlag >> 8) & 0xff);
		fullPkt[n++] = (byte) ((mainFlag >> 16) & 0xff);
		fullPkt[n++] = (byte) ((mainFlag >> 24) & 0xff);

		fullPkt[n++] = (byte) (groupId & 0xff);
		fullPkt[n++] = (byte) ((groupId >> 8) & 0xff);
		fullPkt[n++] = (byte) ((groupId >> 16) & 0xff);
		fullPkt[n++] = (byte) ((groupId >> 24) & 0xff);
		
		fullPkt[n++] = (byte) (sendBytesCount & 0xff);
		fullPkt[n++] = (byte) ((sendBytesCount >> 8) & 0xff);
		fullPkt[n++] = (byte) ((sendBytesCount >> 16) & 0xff);
		fullPkt[n++] = (byte) ((sendBytesCount >> 24) & 0xff);

		fullPkt[n++] = (byte) (recvBytesCount & 0xff);
		fullPkt[n++] = (byte) ((recvBytesCount >> 8) & 0xff);
		fullPkt[n++] = (byte) ((recvBytesCount >> 16) & 0xff);
		fullPkt[n++] = (byte) ((recvBytesCount >> 24) & 0xff);

		fullPkt[n++] = (byte) (lostBytesCount & 0xff);
		fullPkt[n++] = (byte) ((lostBytesCount >> 8) & 0xff);
		fullPkt[n++] = (byte) ((lostBytesCount >> 16) & 0xff);
		fullPkt[n++] = (byte) ((lostBytesCount >> 24) & 0xff);

		fullPkt[n++] = (byte) (timestampLong & 0xff);
		fullPkt[n++] = (byte) ((timestampLong >> 8) & 0xff);
		fullPkt[n++] = (byte) ((timestampLong >> 16) & 0xff);
		fullPkt[n++] = (byte) ((timestampLong >> 24) & 0xff);

		fullPkt[n++] = (byte) (unreadCountValue & 0xff);
		fullPkt[n++] = (byte) ((unreadCountValue >> 8) & 0xff);
		
		fullPkt[n++] = (byte) (onlineCountValue & 0xff);
		fullPkt[n++] = (byte) ((onlineCountValue >> 8) & 0xff);
		
		fullPkt[n++] = (byte) (msgCountValue & 0xff);
		fullPkt[n++] = (byte) ((msgCountValue >> 8) & 0xff);
		
		fullPkt[n++] = (byte) (itemCount & 0xff);
		fullPkt[n++] = (byte) ((itemCount >> 8) & 0xff);
		
		fullPkt[n++] = (byte) (extraA & 0xff);
		fullPkt[n++] = (byte) ((extraA >> 8) & 0xff);
		fullPkt[n++] = (byte) ((extraA >> 16) & 0xff);
		fullPkt[n++] = (byte) ((extraA >> 24) & 0xff);

		fullPkt[n++] = (byte) (extraB & 0xff);
		fullPkt[n++] = (byte) ((extraB >> 8) & 0xff);
		fullPkt[n++] = (byte) ((extraB >> 16) & 0xff);
		fullPkt[n++] = (byte) ((extraB >> 24) & 0xff);
		
		fullPkt[n++] = (byte) (stateA & 0xff);
		fullPkt[n++] = (byte) (stateB & 0xff);
		fullPkt[n++] = (byte) (stateC & 0xff);
		fullPkt[n++] = (byte) (stateD & 0xff);

		//------------------------------------------------------
		//
		//   （1）打包包头
		//
		//------------------------------------------------------
		bodyLength=36;
		// Little-endian: a commandType of 0x1234 is stored as 0x34 at byte 0 and 0x12 at byte 1.
		fullPkt[0] = (byte) (commandType & 0xff);
		fullPkt[1] = (byte) ((commandType >> 8) & 0xff);

		fullPkt[2] = (byte) (bodyLength & 0xff);
		fullPkt[3] = (byte) ((bodyLength >> 8) & 0xff);

		fullPkt[4] = (byte) (localPort & 0xff);
		fullPkt[5] = (byte) ((localPort >> 8) & 0xff);
		fullPkt[6] = (byte) ((localPort >> 16) & 0xff);
		fullPkt[7] = (byte) ((localPort >> 24) & 0xff);

		fullPkt[8] = (byte) (sequence & 0xff);
		fullPkt[9] = (byte) ((sequence >> 8) & 0xff);
		fullPkt[10] = (byte) ((sequence >> 16) & 0xff);
		fullPkt[11] = (byte) ((sequence >> 24) & 0xff);

		fullPkt[12] = (byte) (sessionIdLong & 0xff);
		fullPkt[13] = (byte) ((sessionIdLong >> 8) & 0xff);
		fullPkt[14] = (byte) ((sessionIdLong >> 16) & 0xff);
		fullPkt[15] = (byte) ((sessionIdLong >> 24) & 0xff);
		
		// Called only after every field is written, so the buffer it gets is the complete packet.
		PacketCipher.packHeaderChecked(fullPkt);

		return fullPkt;
	}
	
	/**
	 * The timestamp serves as both groupId and sequence, and localUdpPort fills both mainFlag and
	 * localPort. extraA, extraB and the state fields stay 0.
	 */
	public PacketInfo(int commandType,int timestamp)
	{
		this.mainFlag=NetConfig.localUdpPort;
		this.groupId = timestamp;
		
		this.sendBytesCount=NetConfig.sendBytes;
		this.unreadCountValue=NetConfig.unreadCount;
		
		this.recvBytesCount=NetConfig.recvBytes;
		this.onlineCountValue=NetConfig.onlineCount;
		
		this.lostBytesCount=NetConfig.lostBytes;
		this.msgCountValue=NetConfig.msgCount;
		
		this.commandType=commandType;
		this.localPort = NetConfig.localUdpPort;
		this.sequence = timestamp;
		this.sessionIdLong=NetConfig.sessionId;
		parsed=1;
	}
	/**
	 * The header needs at least 16 bytes. Once the body is read, indexes up to 67 are used, so a
	 * shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public PacketInfo(byte[]srcBytes)
	{
		int i = 0;
		ByteDecoder bu=new ByteDecoder();
		
		byte[] srcBytes2 = new byte[Short.SIZE / Byte.SIZE];
		byte[] srcBytes4 = new byte[Integer.SIZE / Byte.SIZE];

		//解析命令码
		for (i = 0; i < Short.SIZE / Byte.SIZE; i++)
			srcBytes2[i] = srcBytes[i];
		this.commandType = bu.readShort(srcBytes2);
		
		//解析数据长度
		for (i = 0; i < Short.SIZE / Byte.SIZE; i++)
			srcBytes2[i] = srcBytes[i + 2];
		this.bodyLength = bu.readShort(srcBytes2);
		
		//解析端口
		for (i = 0; i < Integer.SIZE / Byte.SIZE; i++)
			srcBytes4[i] = srcBytes[i + 4];
		this.localPort = bu.readInt(srcBytes4);

		//解析序列号
		for (i = 0; i < Integer.SIZE / Byte.SIZE; i++)
			srcBytes4[i] = srcBytes[i + 8];
		this.sequence = bu.readInt(srcBytes4);

		//解析令牌号
		for (i = 0; i < Integer.SIZE / Byte.SIZE; i++)
			srcBytes4[i] = srcBytes[i + 12];
		this.sessionIdLong = bu.readInt(srcBytes4);
		
		// A body length of 16 or less, or over 200, skips the body fields. In that case parsed
		// stays 0 and only the header fields are set.
		if (this.bodyLength <= 16)
			return;
		if (this.bodyLength > 200)
			return;
		
		{
			//解析主程序端口
			for (i = 0; i < Integer.SIZE / Byte.SIZE; i++)
				srcBytes4[i] = srcBytes[i + 32];
			this.mainFlag = bu.readInt(srcBytes4);
			
			//解析时间戳
			for (i = 0; i < Integer.SIZE / Byte.SIZE; i++)
				srcBytes4[i] = srcBytes[i + 36];
			this.groupId = bu.readInt(srcBytes4);
			

			for (i = 0; i < Integer.SIZE / Byte.SIZE; i++)
				srcBytes4[i] = srcBytes[i + 40];
			this.sendBytesCount = bu.readLong(srcBytes4);
			

			for (i = 0; i < Integer.SIZE / Byte.SIZE; i++)
				srcBytes4[i] = srcBytes[i + 44];
			this.recvBytesCount = bu.readLong(srcBytes4);
			

			for (i = 0; i < Integer.SIZE / Byte.SIZE; i++)
				srcBytes4[i] = srcBytes[i + 48];
			this.lostBytesCount = bu.readLong(srcBytes4);
			

			for (i = 0; i < Integer.SIZE / Byte.SIZE; i++)
				srcBytes4[i] = srcBytes[i + 52];
			this.timestampLong = bu.readLong(srcBytes4);
			

			for (i = 0; i < Short.SIZE / Byte.SIZE; i++)
				srcBytes2[i] = srcBytes[i + 56];
			this.unreadCountValue = bu.readShort(srcBytes2);
			

			for (i = 0; i < Short.SIZE / Byte.SIZE; i++)
				srcBytes2[i] = srcBytes[i + 58];
			this.onlineCountValue = bu.readShort(srcBytes2);
			

			for (i = 0; i < Short.SIZE / Byte.SIZE; i++)
				srcBytes2[i] = srcBytes[i + 60];
			this.msgCountValue = bu.readShort(srcBytes2);
			

			for (i = 0; i < Short.SIZE / Byte.SIZE; i++)
				srcBytes2[i] = srcBytes[i + 62];
			this.itemCount = bu.readShort(srcBytes2);
		}
		// Bytes are sign-extended: 0xFF becomes -1.
		stateA=srcBytes[64];
		stateB=srcBytes[65];
		stateC=srcBytes[66];
		stateD=srcBytes[67];
		parsed=1;
	}
}
