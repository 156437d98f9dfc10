package com.valvira.panqq;

import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class BigFileDownloader {

	private String localFilePath;
	private String remoteUrl;
	private EMMessage message;

	private String serverIp = NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortK;
	private Socket socket=null;

	private msgCallBack callback;
	
	public BigFileDownloader(EMMessage message2, int port) {
		this.message = message2;
	}
	
	protected String transferFile() {
		
		int msgType = message.getMsgType();

		if (msgType != 7) {
			return "SEND_MSG_ERROR";
		}
		
		if (msgType == 7) {
			NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
			localFilePath = body.getLocalBigUrl();
			remoteUrl = body.getTimestampUrl();
			callback = body.getDownloadCallback();
		} 
		
		byte[] sendBuffer = new FileTransferPacket(message, remoteUrl).buildPacket();

		if (sendBuffer.length <= 24) {
			callback.onError(0, "无法接收UDP数据或者接收到的UDP数据为空");
			return "SEND_MSG_ERROR";
		}
		if (TextUtils.isEmpty(NetConfig.loginToken) )
			return "SEND_MSG_ERROR";

		if ((GloableParams.m_szUserId != PacketCipher.headerFlag)
				|| (!GloableParams.m_szServerIp.equals(PacketCipher.cacheText)))
			return "SEND_CHECK_ERROR";
		
		int v = PacketChecker.computeLevel(sendBuffer);
		if (v > 6)
			return "SEND_CHECK_ERROR";
		
		PacketCipher.packHeaderChecked(sendBuffer);
		

		socket =new Socket();
		InetSocketAddress isa;
		
		try {
			isa = new InetSocketAddress(serverIp, serverPort);  
			socket.connect(isa, 3000);
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			OutputStream socketoutStream = socket.getOutputStream();
			socketoutStream.write(sendBuffer);
		} 
		catch (SocketTimeoutException e) {
			e.printStackTrace();
			callback.onFailure(0, "连接超时!请确认该IP的用户是否已经断线!");
			return "SEND_MSG_ERROR";
		} 
		catch (InterruptedIOException e) {
			e.printStackTrace();
			callback.onFailure(0, "请求超时!请确认该IP是否已经启动服务器端!");
			return "SEND_MSG_ERROR";
		} 
		catch (UnknownHostException e) {
			e.printStackTrace();
			callback.onFailure(0, "不能连接到指定的服务器端!");
			return "SEND_MSG_ERROR";
		} 
		catch (IOException e) {
			e.printStackTrace();
			callback.onError(0, "无法连接到指定的服务器端!");
			return "SEND_MSG_ERROR";
		} 
		
		byte msgCmd = 0;
		
		byte[] pkgheader = new byte[16];
		try {
			
			InputStream in = socket.getInputStream();
			in.read(pkgheader);
			
		} catch (IOException e1) {
			e1.printStackTrace();
			callback.onError(0, "无法接收到对方返回的消息!");
			return "RECV_MSG_ERROR";
		}
		
		msgCmd = pkgheader[0];
		if (msgCmd != 0x64) {
			callback.onError(0, "对方返回的命令错误!");
			return "RECV_MSG_ERROR";
		}
		// bytes 2..5 of the reply header: little-endian length of the data that follows
		long datalen = 0;
		for (int i = 2; i < 6; ++i) {
			int t = (pkgheader[i]<0)?(pkgheader[i]+256):pkgheader[i];
			datalen += (long) (t << (i - 2) * 8);
		}
		
		byte[] receBuffer = new byte[4096];
		int nRet = 0;
		long filesize = 0;
		int per = 0;
		try {
				InputStream in_socket = this.socket.getInputStream();
				DataInputStream din_socket=new DataInputStream(in_socket);
				FileOutputStream fis=new FileOutputStream(new File(localFilePath));
				java.io.BufferedOutputStream writer=new java.io.BufferedOutputStream(fis);
				System.currentTimeMillis();
				int sendcnt=0;
			    while((nRet=din_socket.read(receBuffer))!=-1)
			    {                
			    	writer.write(receBuffer, 0, nRet);
			    	filesize+=nRet;
			    	sendcnt++;
			    	
			    	if(sendcnt%10==0){
			    		per = (int)(100 * filesize / datalen);
			    		message.progress = per;
			    		callback.onProgress(per, "已经接收--");
			    	}
			    }    
			
				writer.flush();
				in_socket.close();
				din_socket.close();
				writer.close();
				fis.close();
				
				message.status = EMMessage.Status.SUCCESS;
				callback.onSuccess(1, "");
		} catch (UnknownHostException e) {
			message.status = EMMessage.Status.FAIL;
			callback.onFailure(0, "建立客户端socket失败!");
		} catch (IOException e) {
			message.status = EMMessage.Status.FAIL;
			callback.onFailure(0, "建立客户端socket失败!");
		}
		return "SEND_MSG";
	}

	public String execute() {

		String responseStr = transferFile();
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return responseStr;
	}

}
