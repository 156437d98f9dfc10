package com.valvira.panqq;

import android.content.Intent;
import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.PathUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class MessageThumbDownloader { // 消息赋值... 发送
	private EMMessage message;
	private int    mode    = 0; 
	private int    retryCount = 0;
	private final int    maxRetries = 4;
	private msgCallBack callback;  
	
	private String timestamp;
	private String localPath;
 
	private String    serverIp = NetConfig.loginToken;
	private int    serverPort = NetConfig.serverPortK; 
	public  MessageThumbDownloader(EMMessage emMessage , int sendType, int sendMode) {
		message = emMessage;
		mode = 2; // mode = 2
	}
 
	protected  String sendOnce() { // 真正的数据发送
		
		byte[] sendBuffer = null;
		Socket socket = null;
		MessageFileRequest sendWrap = null;
		
		if(mode == 1) { // mode == 1
			sendWrap = new MessageFileRequest(message, timestamp);
			sendBuffer = sendWrap.toBytes();
		}else if(mode == 2) { // mode == 2
			sendWrap = new MessageFileRequest(message ,10000, 10000);
			localPath = sendWrap.getLocalThumb();
			sendBuffer = sendWrap.toBytes(); // 转成 bytes
		}
			
		if(sendBuffer.length <= 24) // 如果字符串的长度小于等于  24
			return "SEND_MSG_ERROR";

	    if(TextUtils.isEmpty(NetConfig.loginToken) ) {
	  	  return "SEND_MSG_ERROR";
	    }
	    if(TextUtils.isEmpty(NetConfig.loginToken) ) { // 如果不连接
	  	  return "SEND_CHECK_ERROR";
	    }
	    
	    if(GloableParams.m_szUserId != PacketCipher.headerFlag
	    		|| !GloableParams.m_szServerIp.equals(PacketCipher.cacheText))
	    	return "SEND_CHECK_ERROR";
        
        //--------------------- 校验 ----------
        if(PacketChecker.computeLevel(sendBuffer) > 6) {
        	return "SEND_MSG_ERROR";
        }
        PacketCipher.packHeaderChecked(sendBuffer);
        //--------------------- 加密 ----------
	
	
		socket = new Socket();// 真正发送
		try {
			InetSocketAddress remoteAddr = new InetSocketAddress(serverIp, serverPort);
			socket.connect(remoteAddr, 3000);
			socket.setTcpNoDelay(true); // 不需要延迟
			socket.setKeepAlive(true);// 保持连接
			socket.getOutputStream().write(sendBuffer);
		} catch (IOException e1) { 
			// 告诉用户发送失败 , 网络通信错误
			closeSocket(socket);
			return "SEND_MSG_ERROR";
		}
		
		
	    byte[] rtnBytes = new byte[16];
	    try {
	      socket.setSoTimeout(2000);
	      socket.getInputStream().read(rtnBytes);
	    }catch(IOException e) {
	    	// 传送消息失败.
	    	closeSocket(socket);
	    	return "RECV_MSG_ERROR";
	    }

	    
	    if (rtnBytes[0] == 100) {
	    	// 传送消息成功. 
	    } else {
	      // 传送消息失败
	    	closeSocket(socket);
	    	return "RECV_MSG_ERROR";
	    }
	    
		  
	    
	    byte[] buffer = new byte[4096]; 
	    try { 
	      socket.setSoTimeout(2000);
	      InputStream inputStream = socket.getInputStream();
	      DataInputStream dis = new DataInputStream(inputStream);
	      FileOutputStream fos = new FileOutputStream(new File(localPath));
	      BufferedOutputStream bos = new BufferedOutputStream(fos);
	      
		  int lenrecv = -1;
		  long total = 0;
	      int start = 0;
		  while ((lenrecv = dis.read(buffer)) != -1) {  
			bos.write(buffer, 0, lenrecv);
			total += lenrecv;
			start ++ ;
			if(start % 10 == 0) { // 10 次提示一下
				message.progress = (int)(total * 100 / 100000); //   100K = 100000
			}
		  } 
		  
		  bos.flush();//清空缓冲区
		  // 关闭资源
		  inputStream.close();
		  dis.close();
		  bos.close();
		  fos.close();
		  
		  message.status = EMMessage.Status.SUCCESS;
	    } catch (SocketTimeoutException e) {
	    	message.status = EMMessage.Status.FAIL;
	    } catch (UnknownHostException e ) {
	    	message.status = EMMessage.Status.FAIL;
		} catch(IOException e2) {
	    	message.status = EMMessage.Status.FAIL;
		}
	    closeSocket(socket);
	    if(message.status == EMMessage.Status.FAIL) {
	    	return "RECV_MSG_ERROR";
	    }
	    

		return "SEND_MSG_OK"; // 返回正常	
	}
	public String send() { // 取两次的发送
		try {
			Thread.sleep(1000); // 预先等待 1 秒钟
		} catch(InterruptedException e) {

		}
		
		if(mode == 2) { // 第一次
			// 解析一下 body 的值先三个地方都要换
			resolveBody();
			mode = 1;
		}
		
		retryCount = 0; 
		String strMsg = "";
		while(retryCount < maxRetries) { // 0 1 2 3 只发送 4 次
			
			strMsg = sendOnce();  
			retryCount ++ ;
			if(strMsg.contains("SEND_MSG_OK")) {
				break;
			}
			if(retryCount > 5) 
				break; // 跳出
			 
			try { // 每次发送 报错 时 , 暂停 2 秒钟
				Thread.sleep(2000);
			} catch (InterruptedException e) { }
		}
		
		if(strMsg.contains("SEND_MSG_OK")) {
			// 发送成功以后处理
			onSendSuccess();
		}   
		return strMsg; // 返回结果信息.
	}
	
	private void closeSocket(Socket socket) {
		try {
			if(socket != null) socket.close();
		} catch (IOException e) { }
	}

	public void setCallback(msgCallBack callback) {
		this.callback = callback;
	}

	public void resolveBody() {
		int msgType = message.getMsgType();
		PathUtil.curPlayId = message.getSendId();
		if(msgType == 2) { // 图片
			ImageMessageBody imageBody = (ImageMessageBody)message.getBody();
			timestamp = imageBody.getTimestampThumb();
			localPath = imageBody.getLocalThumb(); 
			callback = imageBody.getDownloadCallback();
		} else if(msgType == 4) { // 语音
			VoiceMessageBody voiceBody = (VoiceMessageBody)message.getBody();
			timestamp = voiceBody.getTimestampUrl();
			localPath = voiceBody.getLocalUrl(); 
			callback = voiceBody.getDownloadCallback();
		} else if(msgType == 6) { // 文件
			NormalFileMessageBody normalBody = (NormalFileMessageBody)message.getBody();
			timestamp = normalBody.getTimestampUrl();
			localPath = normalBody.getLocalUrl(); 
			callback = normalBody.getDownloadCallback();
		} else if(msgType == 7) { // 大文件
			NormalFileMessageBody largeBody = (NormalFileMessageBody)message.getBody();
			timestamp = largeBody.getTimestampUrl();
			localPath = largeBody.getLocalBigUrl(); 
			callback = largeBody.getDownloadCallback();
		} else if(msgType == 5) { // 视频
			VideoMessageBody videoBody = (VideoMessageBody)message.getBody();
			timestamp = videoBody.getTimestampThumb();
			localPath = videoBody.getLocalThumb(); 
			callback = videoBody.getDownloadCallback();
		} else { // 其他类型不处理
			
		}	 
	}
	
	public void onSendSuccess() {  
		int msgType = message.getMsgType();
		message.getSendId();
		if(msgType == 2) {
			ImageMessageBody imageBody = (ImageMessageBody)message.getBody();
			//update local file path
			if(imageBody.getSendOriginalImage()) {
				imageBody.setFilePath(localPath);
			}
	  	} else if(msgType == 5) {
	  		VideoMessageBody videoBody = (VideoMessageBody)message.getBody();
			//update local file path
			videoBody.setThumbName(localPath);
		} else if(msgType == 4) {
			// 成功后 , 将录音文件 线上放在自己的手机上面 
			message.status = EMMessage.Status.SUCCESS;
			VoiceMessageBody voiceBody = (VoiceMessageBody)message.getBody();
			//update local file path
			voiceBody.setLocalUrl(localPath); // 存起来..
		} else if(msgType == 6) {
			message.status = EMMessage.Status.SUCCESS;
			NormalFileMessageBody fileBody = (NormalFileMessageBody)message.getBody();
			//update local file path
			fileBody.setLocalUrl(localPath);
		} 
	    
		// 控制本地 , 更新气泡，发送中改成发送OK
		Intent intent = new Intent(BaseApplication.getInstance().getNewMessageBroadcastAction());
		int sendId = message.getSendId();
		int chatType = message.getChatType();
	    intent.putExtra("Chat_ID", chatType < 5 ? sendId : message.getRecvId());
	    intent.putExtra("Chat_Type", chatType);
	    BaseApplication.getInstance().sendBroadcast(intent);
	}
}
