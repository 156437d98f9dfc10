/*
 * Builds a 128-byte login request. buildPacket sets the command, takes clientId and token from
 * NetConfig and GBK-encodes host and account. It then calls encodePacket, which writes a
 * PacketHeader and places clientId, token, account and host at fixed offsets. host and account
 * must be set first, because their bytes are read without null checks.
 */
package com.valvira.panqq;

import java.io.UnsupportedEncodingException;

public class LoginRequest 
{
	private int protocolVersion = 257;
	private int command = 123;
	public String host;
	public String account;
	private int clientId = 10008;
	private int token = 9029; 
	
	private byte[] hostBytes;
	private byte[] accountBytes;
	
	public byte[] buildPacket()
	{
		this.protocolVersion = 761;
		this.protocolVersion = 257;
		
		
		this.command = 100; //登录命令
		this.clientId = NetConfig.localUdpPort; //客户端端口
		this.token = NetConfig.sessionId; 
		String host=this.host;
		try 
		{ 
			this.hostBytes = host.getBytes("GBK");
			this.accountBytes = this.account.getBytes("GBK");
		} 
		catch (UnsupportedEncodingException e) 
		{ 
			e.printStackTrace();
		}
		
		this.token = this.clientId == NetConfig.localUdpPort? NetConfig.sessionId : 924141997; //会话令牌
		
		return encodePacket();
	}
	
	public byte[] encodePacket()
	{
		byte[] dataBytes = new byte[128];
		
		//填充包头部分
		int destId = NetConfig.localUdpPort;
		int type = NetConfig.sessionId;
		PacketHeader header = new PacketHeader(this.protocolVersion, type, destId);
		
		// A 96-byte body plus the 32 bytes the offsets below count from fills the 128-byte buffer.
		header.length =  96;
		header.writeTo(dataBytes);
		
		//填充请求部分
		
		dataBytes[36] = (byte)(this.clientId & 0xFF);
		dataBytes[37] = (byte)(this.clientId>>8 & 0xFF);
		dataBytes[38] = (byte)(this.clientId>>16 & 0xFF);
		dataBytes[39] = (byte)(this.clientId>>24 & 0xFF);
		
		dataBytes[40] = (byte)(this.clientId & 0xFF);
		dataBytes[41] = (byte)(this.clientId>>8 & 0xFF);
		dataBytes[42] = (byte)(this.clientId>>16 & 0xFF);
		dataBytes[43] = (byte)(this.clientId>>24 & 0xFF);
		
		dataBytes[44] = (byte)(this.token & 0xFF);
		dataBytes[45] = (byte)(this.token>>8 & 0xFF);
		dataBytes[46] = (byte)(this.token>>16 & 0xFF);
		dataBytes[47] = (byte)(this.token>>24 & 0xFF);
		
		// Account bytes go at 60 and host bytes at 76, each cut to 16 bytes. Shorter values leave
		// the rest zero from the new array.
		int offset = 32+28;
		for(int i=0; i<16 && i<this.accountBytes.length; i++)
		{
			dataBytes[offset+i] = this.accountBytes[i];
		}
		
		offset = 32+44;
		for(int i=0; i<16 && i<this.hostBytes.length; i++)
		{
			if(i < this.hostBytes.length)
				dataBytes[offset+i] = this.hostBytes[i];
			else
				dataBytes[32+16+i] = 0;
		}
		
		
		
		return dataBytes;
	}
}
