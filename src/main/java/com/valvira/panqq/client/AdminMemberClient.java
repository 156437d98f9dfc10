/*
 * Sends one admin request to a server over TCP and reports the reply through an updataCallBack.
 * Each static updata* method refuses to start while the shared busy flag is set. Otherwise it
 * builds a client, picks a request code and the reply code it must get back, and starts the
 * thread. run throttles starts to one per second, sends a 16-byte SendHeadEx header, reads a
 * 16-byte reply header plus fixed 76-byte records, and hands the bytes to the callback. busy and
 * lastStart are static, so all instances share them.
 */
package com.valvira.panqq.client;

import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class AdminMemberClient extends Thread {
	
	/**
	 * Time in ms of the last run that went ahead; run skips any start within 1000 ms of it.
	 */
	private static long lastStart;
	
	/**
	 * Set by each updata* method before starting a thread and cleared when run ends, so any call
	 * made in between returns false.
	 */
	private static boolean busy;
    
	private updataCallBack callback;
	
	private int  port;
	private int command;
	private int subCommand;
	/**
	 * Reply code that readResponse requires in the first two bytes of the reply; any other code in
	 * 256..4096 goes to onFailure.
	 */
	private int expectedReply;
	private int param;
	private int extraA;
	private int extraB;
	private String host;
	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	
	/**
	 * Defaults that each updata* method partly overrides; updataMember with an unknown cType keeps
	 * the default expectedReply 0x184 while setting subCommand to 0.
	 */
	public AdminMemberClient()
	{
		super();
		host = NetConfig.loginToken;
		port = NetConfig.serverPortE;
		command = 0x174;
		subCommand = 0x174;
		expectedReply = 0x184;
		param = 10058;
        extraA = 0;
        extraB = 100;		
	}
	
	/**
	 * Returns false without starting anything while a request is in flight. A true result only
	 * means the thread was started, and the outcome arrives through cb. The updata* methods below
	 * follow the same pattern, each with its own request and reply code pair.
	 */
	public static boolean updataDestFriend(int userID,updataCallBack cb)
	{		
		if(busy) return(false);
		busy = true;		
		AdminMemberClient client = new AdminMemberClient();		
		client.param = userID;
		client.subCommand = 0x751;
		client.expectedReply = 0x755;
		client.callback = cb;
		client.start();
		return(true);
	}
	
	public static boolean updataJoinCity(int cityID,updataCallBack cb)
	{		
		if(busy) return(false);
		busy = true;		
		AdminMemberClient client = new AdminMemberClient();		
		client.param = cityID;
		client.subCommand = 0x769;
		client.expectedReply = 0x768;
		client.callback = cb;
		client.start();
		return(true);
	}
	
	public static boolean updataJoinClass(int classID,updataCallBack cb)
	{		
		if(busy) return(false);
		busy = true;		
		AdminMemberClient client = new AdminMemberClient();		
		client.param = classID;
		client.subCommand = 0x729;
		client.expectedReply = 0x722;
		client.callback = cb;
		client.start();
		return(true);
	}
	
	public static boolean updataJoinCrowd(int crowdID,updataCallBack cb)
	{		
		if(busy) return(false);
		busy = true;		
		AdminMemberClient client = new AdminMemberClient();		
		client.param = crowdID;
		client.subCommand = 0x730;
		client.expectedReply = 0x723;
		client.callback = cb;
		client.start();
		return(true);
	}
	
	public static boolean updataJoinDepart(int departID,updataCallBack cb)
	{		
		if(busy) return(false);
		busy = true;		
		AdminMemberClient client = new AdminMemberClient();		
		client.param = departID;
		client.subCommand = 0x728;
		client.expectedReply = 0x721;
		client.callback = cb;
		client.start();
		return(true);
	}
	
	public static boolean updataJoinFriend(int flag,updataCallBack cb)
	{		
		if(busy) return(false);
		busy = true;		
		AdminMemberClient client = new AdminMemberClient();		
		client.param = flag;
		client.subCommand = 0x727;
		client.expectedReply = 0x720;
		client.callback = cb;
		client.start();
		return(true);
	}

	public static boolean updataJoinGroup(int groupID,updataCallBack cb)
	{		
		if(busy) return(false);
		busy = true;		
		AdminMemberClient client = new AdminMemberClient();		
		client.param = groupID;
		client.subCommand = 0x731;
		client.expectedReply = 0x724;
		client.callback = cb;
		client.start();
		return(true);
	}
	
	
	public static boolean updataJoinParty(int partyID,updataCallBack cb)
	{		
		if(busy) return(false);
		busy = true;		
		AdminMemberClient client = new AdminMemberClient();		
		client.param = partyID;
		client.subCommand = 0x733;
		client.expectedReply = 0x726;
		client.callback = cb;
		client.start();
		return(true);
	}
	
	public static boolean updataJoinSchool(int schoolID,updataCallBack cb)
	{		
		if(busy) return(false);
		busy = true;		
		AdminMemberClient client = new AdminMemberClient();		
		client.param = schoolID;
		client.subCommand = 0x765;
		client.expectedReply = 0x764;
		client.callback = cb;
		client.start();
		return(true);
	}
		
	/**
	 * flag is sent as extraA only when it is 20 or more, so flag 25 sends 25 and flag 19 sends 0;
	 * extraB is 50 here instead of the default 100.
	 */
	public static boolean updataMember(int cType,int userID,int flag,updataCallBack cb)
	{		
		if(busy) return(false);
		busy = true;		
		AdminMemberClient client = new AdminMemberClient();		
		client.param = userID;				
		if(flag >= 20) 
		{
			client.extraA = flag;			
		}
		else 
		{
			client.extraA = 0;
		}
		client.extraB = 50;
		switch(cType)
		{		
		case 5:
			client.subCommand = 0x172;
			client.expectedReply = 0x182;
			break;
		case 6:
			client.subCommand = 0x173;
			client.expectedReply = 0x183;
			break;
		case 7:
			client.subCommand = 0x174;
			client.expectedReply = 0x184;
			break;
		case 8:
			client.subCommand = 0x175;
			client.expectedReply = 0x185;
			break;			
		case 9:
			client.subCommand = 0x177;
			client.expectedReply = 0x187;
			break;
		case 11:
			client.subCommand = 0x176;
			client.expectedReply = 0x186;
			break;	
		case 14:
			client.subCommand = 0x171;
			client.expectedReply = 0x181;
			break;
		case 15:
			client.subCommand = 0x179;
			client.expectedReply = 0x189;
			break;
		// cType 2 uses the same code pair as cType 15.
		case 2:
			client.subCommand = 0x179;
			client.expectedReply = 0x189;
			break;	
		// Any other cType sends subCommand 0 and still expects the constructor's 0x184.
		default:
			client.subCommand = 0;		
		}	
		client.callback = cb;
		client.start();
		return(true);
	}

	
	
	/**
	 * Always returns 1; a close error is only printed.
	 */
	private int closeSocket()
	{
		if((socket != null)&&(!socket.isClosed()))
		{
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return(1);
	}
	
	/**
	 * Returns 1 after onSuccess and 0 otherwise. When head.length is outside 1..2000 it returns 0
	 * without calling the callback.
	 */
	private int readResponse()
	{
		try 
		{
			// Each blocking read below waits at most 5 s. A timeout on the first read is caught
			// and leaves readBuff zeroed, which gives code 0 and the generic failure message.
			socket.setSoTimeout(5000);
			inputStream = socket.getInputStream();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return(0);
		}		
		byte readBuff[] = new byte[16];
		int readSize = 0;
		
		try 
		{
            readSize = inputStream.read(readBuff);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();			
		}
		
		int retvalue, b;
		// Bytes 0 and 1 form the code little-endian, each made unsigned by adding 256 when
		// negative; bytes 0x55, 0x07 give 0x755.
		b = (int)readBuff[0];
        if(b < 0) b = b + 256;
        retvalue = b;
        b = (int)readBuff[1];
        if(b < 0) b = b + 256;
        retvalue = retvalue + (b << 8);		
		// Codes below 256 are server error codes mapped to messages; codes above 4096 and unlisted
		// small codes get the generic message.
		if((retvalue < 256)||(retvalue > 4096))
		{
			String info = null;			
			if(retvalue == 5) info = "无效ID!";
			else if(retvalue == 6) info = "密码错误!";
			else if(retvalue == 7) info = "无效类别!";
			else if(retvalue == 9) info = "不支持的命令!";
			else if(retvalue == 13) info = "权限不够!";
			else if(retvalue == 14) info = "没有通过验证!";
			else if(retvalue == 3) info = "服务器数据库读错误";
			else if(retvalue == 2) info = "服务器接受错误";
			else if(retvalue == 8) info = "没发现!";
			else info = "服务器返回命令不正确!";
			callback.onFailure(retvalue, info);
			return(0);
		}
		
		if(retvalue != expectedReply)
		{
			callback.onFailure(retvalue, "服务器返回命令不正确!");
			return(0);
		}
		PacketHeader head = new PacketHeader(readBuff);
		
		int num = head.length;
		if((num <= 0)||(num > 2000)) return(0);
		
		// The body is head.length records of 76 bytes after the 16-byte header. For example, 3
		// records give len 244 and a 276-byte buffer whose first 16 bytes are the header copied
		// below.
		int len = 76 * num + 16;
		byte tb[] = new byte[len + 32];
		int tmp = 16;	
		for(int i = 0; i < tmp; i++)
		{
			tb[i] = readBuff[i];
		}
		
		// give up after five consecutive empty reads
		int rc = 0;		
		while(tmp < len)
		{
			try 
			{
	            readSize = inputStream.read(tb,tmp,len - tmp);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();	
				// A read error on the body reports code 0 and stops without onSuccess.
				callback.onFailure(0,"无法接收到服务器返回的消息!");
				return(0);
			}			
			// End of stream also ends the loop. After either stop, the buffer passed to onSuccess
			// can hold fewer than len received bytes, with the rest left zero.
			if((readSize < 0)||((readSize == 0)&&(++rc >= 5))) break;
			if(readSize > 0) rc = 0;
			tmp = tmp + readSize;
		}	
		
		callback.onSuccess(retvalue, tb);
		
		int sn = NetConfig.ackNumber + 100;
		NetConfig.maxBufferSize = NetConfig.maxBufferSize + sn;
		NetConfig.readBufferSize = NetConfig.readBufferSize + sn;
		
		return (1);
	}
	
	/**
	 * Returns 1 only once the header has been written. It returns 0 without a callback when the
	 * NetConfig/PacketCipher match fails or computeLevel gives more than 6. It returns 0 after
	 * onFailure when connecting or writing throws.
	 */
	private int connectAndSend()
	{
		SendHeadEx head = new SendHeadEx();
		head.protocolVersion = subCommand;
		head.sequence = NetConfig.localUdpPort;
		head.sourceId = param;
		head.headerLength = 16;
		head.commandId = extraA;
		head.flags = extraB;
		
		byte bf[] = head.toBytes();		
		// Sending goes ahead only if NetConfig.localUdpPort equals PacketCipher.headerFlag and
		// NetConfig.loginToken equals PacketCipher.cacheText.
		if(!((NetConfig.localUdpPort == PacketCipher.headerFlag)&&NetConfig.loginToken.equals(PacketCipher.cacheText)) )
		{			
			return(0);
		}
		int len = PacketChecker.computeLevel(bf);	       
        if(len > 6)
        {        
           return(0);
        }
        PacketCipher.packHeaderChecked(bf);
        
        int sn = NetConfig.fileOffset + 100;
		NetConfig.maxFileSize = NetConfig.maxFileSize + sn/10;
		NetConfig.fileRetryCount = NetConfig.fileRetryCount | 0x10;
		
		// host and port are reread here, so values changed in NetConfig since construction are the
		// ones used.
		host = NetConfig.loginToken;
		port = NetConfig.serverPortE;
		 
		try 
		{
			  InetSocketAddress addr = new InetSocketAddress(host,port);
			  // The connect timeout is 5 s; a timeout, an unresolvable host and other I/O errors
			  // each report code 0 with a different message.
			  socket.connect(addr, 5000);
			  outputStream = socket.getOutputStream();
			  outputStream.write(bf);
			  return(1);
		} 
		catch (SocketTimeoutException e) 
		{
			e.printStackTrace();				
			callback.onFailure(0,"连接超时!请确认该IP是否已经启动服务端!");
		} 
		catch (UnknownHostException e) 
		{
			e.printStackTrace();				
			callback.onFailure(0,"不能连接到指定的服务器!");
		} 
		catch (IOException e) 
		{
			e.printStackTrace();				
			callback.onFailure(0,"无法连接到指定的服务器!");
		} 
		
		return(0);
	}
	
	/**
	 * A start within 1000 ms of the previous one clears busy and returns without opening a socket
	 * or calling the callback. The response is read only when the send returned 1, and on both
	 * paths the socket is closed and busy cleared.
	 */
	public void run()
	{
		long tt = System.currentTimeMillis();
		if((tt - lastStart) < 1000)
		{
			busy = false;
			return;
		}
		lastStart = tt;
		busy = true;		
		// Each run gets a fresh unconnected Socket; connectAndSend connects it and readResponse
		// reads from it.
		socket = new Socket();
		if(connectAndSend() == 1)
		{
			readResponse();
		}		
        closeSocket(); 
        busy = false;
	}

}
