package com.valvira.panqq;

public class CommandBody {

	public int type;					// 命令码
	public int length=16;				// 数据长度
	public int sequence;				// 序列号
	public int timestamp;				// 时间戳
	public int flags;					// 标志位
	public int checksum;				// 校验和
	
	public byte[] toBytes()
	{
		byte[] bytes=new byte[16];
		
		bytes[0] = (byte) (type & 0xff);
		bytes[1] = (byte) ((type >> 8) & 0xff);

		bytes[2] = (byte) (length & 0xff);
		bytes[3] = (byte) ((length >> 8) & 0xff);

		bytes[4] = (byte) (sequence & 0xff);
		bytes[5] = (byte) ((sequence >> 8) & 0xff);
		bytes[6] = (byte) ((sequence >> 16) & 0xff);
		bytes[7] = (byte) ((sequence >> 24) & 0xff);

		bytes[8] = (byte) (timestamp & 0xff);
		bytes[9] = (byte) ((timestamp >> 8) & 0xff);
		bytes[10] = (byte) ((timestamp >> 16) & 0xff);
		bytes[11] = (byte) ((timestamp >> 24) & 0xff);

		bytes[12] = (byte) (flags & 0xff);
		bytes[13] = (byte) ((flags >> 8) & 0xff);

		bytes[14] = (byte) (checksum & 0xff);
		bytes[15] = (byte) ((checksum >> 8) & 0xff);
		
		return bytes;
	}
	public CommandBody(byte[]headerBytes)
	{
		//从字节数组中解析出包头
		int i = 0;
		byte[] srcBytes2=new byte[Short.SIZE/Byte.SIZE];//短整数16位
		byte[] srcBytes4=new byte[Integer.SIZE/Byte.SIZE];//整数32位
		{		
			//读取命令码
			for(i=0;i<Short.SIZE/Byte.SIZE;i++)srcBytes2[i]=headerBytes[i];
			type=ByteUtils.readUint16LE(srcBytes2);
			//读取数据长度
			for(i=0;i<Short.SIZE/Byte.SIZE;i++)srcBytes2[i]=headerBytes[i+2];
			length=ByteUtils.readUint16LE(srcBytes2);
			//读取序列号
			for(i=0;i<Integer.SIZE/Byte.SIZE;i++)srcBytes4[i]=headerBytes[i+4];
			sequence=ByteUtils.readInt32LE(srcBytes4);
			//读取时间戳
			for(i=0;i<Integer.SIZE/Byte.SIZE;i++)srcBytes4[i]=headerBytes[i+8];
			timestamp=ByteUtils.readInt32LE(srcBytes4);
			//读取标志位
			for(i=0;i<Short.SIZE/Byte.SIZE;i++)srcBytes2[i]=headerBytes[12+i];
			flags=ByteUtils.readUint16LE(srcBytes2);
			//读取校验和
			for(i=0;i<Short.SIZE/Byte.SIZE;i++)srcBytes2[i]=headerBytes[i+14];
			checksum=ByteUtils.readUint16LE(srcBytes2);
		}
	}
	public CommandBody()
	{
		//构造默认包头
	}
}
