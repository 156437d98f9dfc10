/*
 * Downloads one large file for a file message over a TCP socket on its own thread. start creates
 * the worker once, and run calls transfer and then closes the socket. transfer builds a request
 * with FileTransferPacket, checks and marks it through PacketChecker and PacketCipher, and sends
 * it. It then reads a 16-byte reply header holding a status code and the file size, and streams
 * the rest of the socket into the local path while reporting progress. setCallback should be
 * called before start, because transfer calls the callback without a null check.
 */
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
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 大文件下载
 */

public class BigFileDownloadSingle  implements Runnable {
	
    private msgCallBack callBack;
    private Thread worker;
    private boolean running;
	private EMMessage message;
	private String localPath;
	private String remoteUrl;
	/**
	 * This is read once when the object is built, so later changes to NetConfig.loginToken do not
	 * change this instance's connection target.
	 */
	private String serverIp=NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortK;
	/**
	 * transfer sets this and run closes it after transfer returns, whatever the outcome.
	 */
	private Socket socket = null;
	
	public BigFileDownloadSingle(EMMessage emessage, int chatType,
			int destId) {
	    this.message = emessage;
	}
	

	/**
	 * Returns SEND_MSG once the receive loop ends or fails, SEND_MSG_ERROR or RECV_MSG_ERROR for
	 * send and reply failures, and SEND_CHECK_ERROR for a failed level or key check.
	 */
	protected String transfer()
    {
		//判断传输信息类型，建包
		int msgType = message.getMsgType();
		// Only type 7 is handled. Its body's local big-file path is the write target, and its
		// timestamp URL names the remote file.
		if(msgType == 7){
        	NormalFileMessageBody normalFileBody = (NormalFileMessageBody) message.getBody();
        	
        	this.localPath = normalFileBody.getLocalBigUrl();
        	this.remoteUrl = normalFileBody.getTimestampUrl();
        }else {
        	return "SEND_MSG_ERROR";
        }
		FileTransferPacket download = new FileTransferPacket(this.message,remoteUrl);
		byte[] packet = download.buildPacket();
		// A packet of 24 bytes or fewer is reported as empty before any connection is made.
		if(packet.length <= 24){
			callBack.onError(0, "无法接收UDP数据或者接收到的UDP数据为空");
			return "SEND_MSG_ERROR";
		}
		if(TextUtils.isEmpty(NetConfig.loginToken)){
			return "SEND_MSG_ERROR";
		}
		//验证秘钥的正确性
		if(GloableParams.m_szUserId == PacketCipher.headerFlag && GloableParams.m_szServerIp.equals(PacketCipher.cacheText)){
			int level = PacketChecker.computeLevel(packet);
			if(level > 6){
				return "SEND_CHECK_ERROR";
			}
			PacketCipher.packHeaderChecked(packet);
			socket = new Socket();
	        try {
	            //把封装好的数据传给服务器端
	            InetSocketAddress inetSocketAddress = new InetSocketAddress(this.serverIp,
	                    this.serverPort);
	            // Connect waits at most 3 seconds. SocketTimeoutException is caught before
	            // InterruptedIOException because it is a subclass of it.
	            socket.connect(inetSocketAddress,3*1000);
	            socket.setTcpNoDelay(true);
	            socket.setKeepAlive(true);
	            socket.getOutputStream().write(packet);
	        } catch (SocketTimeoutException e) {
	            e.printStackTrace();
	            this.callBack.onFailure(0,"连接超时!请确认该IP的用户是否已经断线!");
	            return "SEND_MSG_ERROR";
	        } catch (InterruptedIOException e) {
	            e.printStackTrace();
	            this.callBack.onFailure(0,"请求超时!请确认该IP是否已经启动服务器端!");
	            return "SEND_MSG_ERROR";
	        } catch (UnknownHostException e) {
	            e.printStackTrace();
	            this.callBack.onFailure(0,"不能连接到指定的服务器端!");
	            return "SEND_MSG_ERROR";
	        } catch (IOException e) {
	            e.printStackTrace();
	            this.callBack.onError(0,"无法连接到指定的服务器端!");
	            return "SEND_MSG_ERROR";
	        }
	        
			// Bytes 0–1 of the reply hold a little-endian status code, and bytes 2–5 hold a
			// little-endian file size.
			byte[] revHeader = new byte[16];
			try {
				int len = socket.getInputStream().read(revHeader);
			} catch (IOException e) {
				e.printStackTrace();
				this.callBack.onError(0,"无法接收到对方返回的消息!");
				return "RECV_MSG_ERROR";
			}
			
			// Adding 256 to a negative byte gives its unsigned value. For example, bytes 0x64 and
			// 0x00 give 100 + (0 << 8) = 100, the only code that continues.
			int unsignedByte1 = (revHeader[0] < 0? revHeader[0] + 256 : revHeader[0]);
			int unsignedByte2 = (revHeader[1] < 0? revHeader[1] + 256 : revHeader[1]);
			int code = unsignedByte1 + (unsignedByte2<<8);
			
			if(code != 100){
				FileTransferPacket.getErrorMessage(code);
				this.callBack.onError(code, code+"");
				return "RECV_MSG_ERROR";
			}
			
			long fileSize = 0;
			// Bytes 2 to 5 are shifted by 0, 8, 16 and 24 bits. For example, 00 10 00 00 gives
			// 0x10 << 8 = 4096 bytes.
			for(int i = 2; i < 6;i++){
				int bitsLeft = 8*(i-2);
				int value = revHeader[i];
				value = value < 0? value + 256 : value;
				value = value << bitsLeft;
				fileSize += value;
			}
			
			//接受文件内容
			InputStream in = null;
			DataInputStream din = null;
			FileOutputStream fout = null;
			BufferedOutputStream bf = null;
			byte[] inbuff=new byte[4096];//定义缓冲区
			double progress = 0;
			long totalFileSize = 0;
			int size=0;
			try {
				in = socket.getInputStream();
				din = new DataInputStream(in);
				fout = new FileOutputStream(new File(localPath));
				bf = new BufferedOutputStream(fout);
				long nowTime = System.currentTimeMillis();
				int num = 0;
				// Reads until the server closes the stream. Every 10 reads, progress is recomputed
				// as received bytes × 100 / fileSize, so 2048000 of 4096000 gives 50.
				while ((size = din.read(inbuff)) != -1) {
					bf.write(inbuff, 0, size);
					totalFileSize += size;
					num++;
					if(num%10 == 0){
						progress = (int)(100*(totalFileSize)/fileSize);
						message.progress = (int) progress;
						callBack.onProgress((int)progress,"已经接收--");
					}
				}
				bf.flush();
				socket.shutdownInput();
				in.close();
				din.close();
				bf.close();
				fout.close();
				// SUCCESS and onSuccess come only after all streams are closed.
				this.message.status = EMMessage.Status.SUCCESS;
				callBack.onSuccess(1,"");
				return "SEND_MSG";
			} catch (UnknownHostException e) {
				message.status = EMMessage.Status.FAIL;
				this.callBack.onFailure(0,"建立客户端socket失败!");
				return "SEND_MSG";
			} catch (IOException e) {
				message.status = EMMessage.Status.FAIL;
				this.callBack.onFailure(0,"建立客户端socket失败!");
				return "SEND_MSG";
			}
		}
		return "SEND_CHECK_ERROR";	
    }

	public void setCallback(msgCallBack callBack) {
	    this.callBack = callBack;
	}

	/**
	 * The thread is created only on the first call, so later calls leave the running worker alone.
	 */
	public void start() {
	  if(this.worker == null)
	  {
	      this.worker = new Thread(this);
	      this.worker.start();
	  }

	  this.running = true;
	}

	@Override
	public void run()
   {
		// With no login token, nothing is sent and no callback fires.
		if (TextUtils.isEmpty(NetConfig.loginToken)) {
			return;
		}
		
		String result =this.transfer();
    	// The socket stays null when transfer returned before connecting.
    	if(socket != null && !socket.isClosed()){
    		try {
    			socket.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
        
	    
   }
}
