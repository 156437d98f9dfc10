/*
 * Sends one reply to a friend, group or membership request to the server on a background thread,
 * and reports the outcome through an askCallBack. Each static Ack method fills the request object
 * in place with the sender id, the receiver id and a msg code. The code is chosen by cmdType and
 * by whether action is positive. The method then picks the server port, flags the shared busy
 * state and starts a new instance. run enforces a one-second gap between starts, then calls
 * connectAndSend and, only if that succeeds, readResponse, which turns the two-byte reply code
 * into text and calls the callback.
 */
package com.valvira.panqq.client;

import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.common.bean.GroupEditInfo;
import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.common.bean.UserInfo;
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

public class AckClient extends Thread {
	
	/**
	 * Milliseconds of the last run that went ahead, shared by every instance; run drops any start
	 * within 1000 ms of it.
	 */
	private static long lastStart;	
	/**
	 * Shared across instances: each factory sets it before starting a thread and run clears it
	 * when done, so while a request is in flight every factory returns false and changes nothing.
	 */
	private static boolean busy;

	private UserInfo userInfo;
	private GroupInfo groupInfo;
	private UserEditInfo userEdit;
	private GroupEditInfo groupEdit;
	
	private askCallBack callback;

	/**
	 * Only a starting value; connectAndSend reloads host from NetConfig.loginToken just before
	 * connecting.
	 */
	private String host = NetConfig.loginToken;
	private int port = NetConfig.serverPortI;
	
	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	
	/**
	 * Defaults the factories overwrite: infoKind 5 falls through to serializing userInfo, and
	 * actionType 7 selects the default reply text.
	 */
	private int cmdType = 7;
	private int cmdPort = 10058;
	private int infoKind = 5;
	private int actionType = 7;
	
	
	public AckClient()
	{
		super();		
	}	
	
	/**
	 * Mutates addUser before the thread starts: any action above 0 gives msg 0x861, while 0 or a
	 * negative gives 0x863. The reply goes to serverPortF and is read with the default text
	 * lookup. Returning true means only that the thread was started; the result arrives solely
	 * through cb.
	 */
	public static boolean AckAddFriend(UserEditInfo addUser,int action,askCallBack cb)
	{		
		if(busy)  return(false);
		busy = true;		
		AckClient client = new AckClient();		
		client.cmdType = 2;
		client.userEdit = addUser;		
		addUser.sendid = NetConfig.localUdpPort;
		addUser.recvid = addUser.userid;
		if(action > 0) addUser.msg = 0x861;
		else addUser.msg = 0x863;
		client.infoKind = 11;
		client.actionType = 7;
		client.port = NetConfig.serverPortF;
		client.callback = cb;
		client.start();
		return(true);
	}
	
	/**
	 * cmdType picks both the msg pair and the port, e.g. cmdType 5 with action 1 sends msg 0x902
	 * to serverPortM, and an unlisted cmdType such as 3 sends msg 0 to serverPortI. cmdType is
	 * also kept on the client for no text choice here, since actionType 5 always uses the default
	 * text.
	 */
	public static boolean AckInviteGroup(int cmdType,UserEditInfo addUser,int action,askCallBack cb)
	{		
		if(busy)  return(false);
		busy = true;		
		AckClient client = new AckClient();		
		client.cmdType = cmdType;
		client.userEdit = addUser;
		client.infoKind = 11;
		client.actionType = 5;
		addUser.sendid = NetConfig.localUdpPort;
		addUser.recvid = addUser.userid;
		switch(cmdType)
		{
		case 7:
			if(action > 0) addUser.msg = 0x502;
			else addUser.msg = 0x503;
			client.port = NetConfig.serverPortN;
			break;		
		case 5:
			if(action > 0) addUser.msg = 0x902;
			else addUser.msg = 0x903;
			client.port = NetConfig.serverPortM;
			break;
		case 6:
			if(action > 0) addUser.msg = 0xa02;
			else addUser.msg = 0xa03;
			client.port = NetConfig.serverPortM;
			break;
		case 8:
			if(action > 0) addUser.msg = 0xc02;
			else addUser.msg = 0xc03;
			client.port = NetConfig.serverPortL;
			break;
		case 9:
			if(action > 0) addUser.msg = 0xf02;
			else addUser.msg = 0xf03;
			client.port = NetConfig.serverPortO;
			break;
		case 11:
			if(action > 0) addUser.msg = 0xe02;
			else addUser.msg = 0xe03;
			client.port = NetConfig.serverPortO;
			break;	
		default:
			addUser.msg = 0;
			client.port = NetConfig.serverPortI;
			break;
		}
		client.callback = cb;
		client.start();
		return(true);
	}
	
	/**
	 * Same shape as AckInviteGroup, but recvid is copied from destid rather than userid.
	 * actionType 8 makes readResponse use the join texts when cmdType is 11 or 9.
	 */
	public static boolean AckJoinGroup(int cmdType,UserEditInfo UserEdit,int action,askCallBack cb)
	{		
		if(busy)  return(false);
		busy = true;		
		AckClient client = new AckClient();		
		client.cmdType = cmdType;
		client.userEdit = UserEdit;
		client.infoKind = 11;
		client.actionType = 8;
		UserEdit.sendid = NetConfig.localUdpPort;
		UserEdit.recvid = UserEdit.destid;
		switch(cmdType)
		{
		case 7:
			if(action > 0) UserEdit.msg = 0x561;
			else UserEdit.msg = 0x563;
			client.port = NetConfig.serverPortN;
			break;
		case 5:
			if(action > 0) UserEdit.msg = 0x961;
			else UserEdit.msg = 0x963;
			client.port = NetConfig.serverPortM;
			break;
		case 6:
			if(action > 0) UserEdit.msg = 0xa45;
			else UserEdit.msg = 0xa47;
			client.port = NetConfig.serverPortM;
			break;
		case 8:
			if(action > 0) UserEdit.msg = 0xc61;
			else UserEdit.msg = 0xc63;
			client.port = NetConfig.serverPortL;
			break;
		case 9:
			if(action > 0) UserEdit.msg = 0xf21;
			else UserEdit.msg = 0xf23;
			client.port = NetConfig.serverPortO;
			break;
		case 11:
			if(action > 0) UserEdit.msg = 0xe31;
			else UserEdit.msg = 0xe33;
			client.port = NetConfig.serverPortO;
			break;
		default:
			UserEdit.msg = 0;
			client.port = NetConfig.serverPortI;
			break;
		}
		client.callback = cb;
		client.start();
		return(true);
	}
	
	
	
	/**
	 * Sends a UserInfo rather than an edit record: infoKind 5 reaches the final else branch of
	 * connectAndSend. actionType 9 selects the apply texts, with separate lookups for cmdType 11
	 * and 9.
	 */
	public static boolean AckApplyGroup(int cmdType,UserInfo ackInfo,int action,askCallBack cb)
	{		
		if(busy)  return(false);
		busy = true;		
		AckClient client = new AckClient();		
		client.cmdType = cmdType;
		client.userInfo = ackInfo;
		client.infoKind = 5;
		client.actionType = 9;
		ackInfo.sendid = NetConfig.localUdpPort;
		ackInfo.recvid = ackInfo.userid;
		switch(cmdType)
		{
		case 7:
			if(action > 0) ackInfo.msg = 0x581;
			else ackInfo.msg = 0x583;
			client.port = NetConfig.serverPortN;
			break;
		case 5:
			if(action > 0) ackInfo.msg = 0x9a1;
			else ackInfo.msg = 0x9a3;
			client.port = NetConfig.serverPortM;
			break;
		case 6:
			if(action > 0) ackInfo.msg = 0xa85;
			else ackInfo.msg = 0xa87;
			client.port = NetConfig.serverPortM;
			break;
		case 8:
			if(action > 0) ackInfo.msg = 0xc81;
			else ackInfo.msg = 0xc83;
			client.port = NetConfig.serverPortL;
			break;
		case 9:
			if(action > 0) ackInfo.msg = 0xf31;
			else ackInfo.msg = 0xf33;
			client.port = NetConfig.serverPortO;
			break;
		case 11:
			if(action > 0) ackInfo.msg = 0xe41;
			else ackInfo.msg = 0xe43;
			client.port = NetConfig.serverPortO;
			break;
		default:
			ackInfo.msg = 0;
			client.port = NetConfig.serverPortI;
			break;
		}
		client.callback = cb;
		client.start();
		return(true);
	}
	
	/**
	 * infoKind 12 serializes groupEdit, and actionType 10 selects the create texts, with a
	 * group-specific lookup when cmdType is 9.
	 */
	public static boolean AckCreateGroup(int cmdType,GroupEditInfo groupEdit,int action,askCallBack cb)
	{		
		if(busy)  return(false);
		busy = true;		
		AckClient client = new AckClient();		
		client.cmdType = cmdType;
		client.groupEdit = groupEdit;
		client.infoKind = 12;
		client.actionType = 10;
		groupEdit.sendid = NetConfig.localUdpPort;
		groupEdit.recvid = groupEdit.userid;
		switch(cmdType)
		{
		case 7:
			if(action > 0) groupEdit.msg = 0x565;
			else groupEdit.msg = 0x567;
			client.port = NetConfig.serverPortN;
			break;
		case 5:
			if(action > 0) groupEdit.msg = 0x981;
			else groupEdit.msg = 0x983;
			client.port = NetConfig.serverPortM;
			break;
		case 6:
			if(action > 0) groupEdit.msg = 0xa61;
			else groupEdit.msg = 0xa63;
			client.port = NetConfig.serverPortM;
			break;
		case 8:
			if(action > 0) groupEdit.msg = 0xc41;
			else groupEdit.msg = 0xc43;
			client.port = NetConfig.serverPortL;
			break;
		case 9:
			if(action > 0) groupEdit.msg = 0xf26;
			else groupEdit.msg = 0xf28;
			client.port = NetConfig.serverPortO;
			break;
		case 11:
			if(action > 0) groupEdit.msg = 0xe36;
			else groupEdit.msg = 0xe38;
			client.port = NetConfig.serverPortO;
			break;
		default:
			groupEdit.msg = 0;
			client.port = NetConfig.serverPortI;
			break;
		}
		client.callback = cb;
		client.start();
		return(true);
	}
	
	
	/**
	 * Closes only a socket that exists and is still open; a close error is only printed, and the
	 * result is always 1.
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
	 * Reads once, up to 256 bytes, with a 5-second timeout. Only the first two bytes, a
	 * little-endian reply code, decide the outcome.
	 */
	private int readResponse()
	{
		byte readBuff[] = new byte[256];		
			
		try 
		{
			socket.setSoTimeout(5000);
			inputStream = socket.getInputStream();
            inputStream.read(readBuff);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();				
			callback.onFailure(0,"无法接收到服务器返回的消息!");
			return(0);
		}
		
		int retvalue, b;
		// Adding 256 turns a negative signed byte back into 0..255, e.g. bytes 0x2C and 0x01 give
		// 44 + (1 << 8) = 300.
		b = (int)readBuff[0];
        if(b < 0) b = b + 256;
        retvalue = b;
        b = (int)readBuff[1];
        if(b < 0) b = b + 256;
        retvalue = retvalue + (b << 8);		
		// Codes 20 to 5000 count as replies. Codes 1 to 17 go to onFailure with their text, while
		// 0, 18, 19 and anything above 5000 return 0 without any callback.
		if((retvalue < 20)||(retvalue > 5000))
		{			
			String info = null;			
			if(retvalue == 1) info = "发送数据出错";
			else if(retvalue == 2) info = "服务器接受数据出错";
			else if(retvalue == 3) info = "服务器读数据出错";
			else if(retvalue == 4) info = "服务器写数据出错";
			else if(retvalue == 5) info = "无效ID"; 
			else if(retvalue == 6) info = "密码不对";
			else if(retvalue == 7) info = "无效类别";
			else if(retvalue == 8) info = "没发现";
			else if(retvalue == 9) info = "错误命令";
			else if(retvalue == 10) info = "服务器空间不够";
			else if(retvalue == 11) info = "该类别人数已经满";
			else if(retvalue == 12) info = "加入类别数已经达到限制";
			else if(retvalue == 13) info = "用户权限不够";
			else if(retvalue == 14) info = "身份没有通过验证";
			else if(retvalue == 15) info = "重复审核申请";
			else if(retvalue == 16) info = "重复提交申请";
			else if(retvalue == 17) info = "该项目锁定不允许修改";
			else return(0);
			callback.onFailure(retvalue, info);
			return(0);
		}
		
		String info = null;
		// actionType chooses which AskClient text table describes the code, and cmdType refines it
		// for apply, create and join.
		if(actionType == 7)
		{
			info = AskClient.getDefaultReturnText(retvalue);
		}
		else if(actionType == 9)
		{
			if(cmdType == 11)
				info = AskClient.GetCityApplyReturnText(retvalue);
			else if(cmdType == 9)
				info = AskClient.GetGroupApplyReturnText(retvalue);
			else
				info = AskClient.GetApplyReturnText(retvalue);			
		}
		else if(actionType == 10)
		{
			if(cmdType == 9)
				info = AskClient.GetGroupCreateReturnText(retvalue);
			else
				info = AskClient.GetCreateReturnText(retvalue);
		}
		else if(actionType == 5)
		{
			info = AskClient.getDefaultReturnText(retvalue);
		}
		
		else if(actionType == 8)
		{		
			if(cmdType == 11)
				info = AskClient.GetCityJoinReturnText(retvalue);
			else if(cmdType == 9)
				info = AskClient.GetGroupJoinReturnText(retvalue);
			else
				info = AskClient.getDefaultReturnText(retvalue);
		}
		else
		{
			info = AskClient.getDefaultReturnText(retvalue);
		}
		
		
	    callback.onSuccess(retvalue, info);
	    
	    // Runs only after onSuccess. For example, ackNumber 0 gives sn 100, so maxBufferSize and
	    // readBufferSize each grow by 100.
	    int sn = NetConfig.ackNumber + 100;
		NetConfig.maxBufferSize = NetConfig.maxBufferSize + sn;
		NetConfig.readBufferSize = NetConfig.readBufferSize + sn;
		
	    return(1);
	}
	
	/**
	 * Returns 1 only after the whole buffer is written. It returns 0 silently when the guard or
	 * the level check fails, and returns 0 after onFailure on a network error.
	 */
	private int connectAndSend()
	{
		int len;
		byte bf[];
		
		if(infoKind == 12)
		{
			bf = groupEdit.ToByteArray();
		}
		else if(infoKind == 11)
		{
			bf = userEdit.ToByteArray();
		}
		else if(infoKind == 6)
		{
			bf = groupInfo.ToByteArray();
		}
		else
		{
			bf = userInfo.ToByteArray();
		}
		// Goes on only when localUdpPort equals PacketCipher.headerFlag and loginToken equals
		// PacketCipher.cacheText; otherwise the thread ends with no callback.
		if(!((NetConfig.localUdpPort == PacketCipher.headerFlag)&&NetConfig.loginToken.equals(PacketCipher.cacheText)) )
		{			
			return(0);
		}
		// A level above 6 also aborts with no callback, before the buffer is passed to
		// packHeaderChecked and sent.
		len = PacketChecker.computeLevel(bf);	       
        if(len > 6)
        {        
           return(0);
        }
        PacketCipher.packHeaderChecked(bf);
        // Integer division: fileOffset 5 gives (5 + 100) / 10 = 10 added to maxFileSize. The OR
        // sets bit 0x10000000 in fileRetryCount and leaves its other bits alone.
        int sn = NetConfig.fileOffset + 100;
		NetConfig.maxFileSize = NetConfig.maxFileSize + sn/10;
		NetConfig.fileRetryCount = NetConfig.fileRetryCount | 0x10000000;
			
		host = NetConfig.loginToken;
		 
		try 
		{
			  InetSocketAddress addr = new InetSocketAddress(host,port);
			  // Connect timeout is 5000 ms. The two specific catches must stay ahead of
			  // IOException because both are its subclasses.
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
	 * A start within one second of the last accepted one clears busy and returns without
	 * connecting or calling the callback. The socket is closed and busy cleared on every path that
	 * gets past that check.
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
		socket = new Socket();
		if(connectAndSend() == 1)
		{
			readResponse();
		}		
        closeSocket(); 
        busy = false;
	}

}
