package com.valvira.panqq;

import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class BigFileUploadThread implements Runnable {

	private EMMessage message;
	private boolean running;

	private Socket socket = null;
	private String serverIp = NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortK;

	private String remoteTimestampUrl;
	private String localFilePath;
	private int sendMode = 2;

	private msgCallBack callback;

	private Thread sendMessage;

	protected String SendMessage() {

		int headType = this.message.getMsgType();

		if (headType != 7) {
			return "SEND_MSG_ERROR";
		}

		if (headType == 7) {
			NormalFileMessageBody fileBody = (NormalFileMessageBody) message.getBody();
			localFilePath = fileBody.getLocalBigUrl();
			remoteTimestampUrl = fileBody.getTimestampUrl();
			if (sendMode == 0) {
				callback = fileBody.getDownloadCallback();
			}
		}

		int sendId = this.message.getSendId();
		int recvId = this.message.getRecvId();

		FileTransferPacket headBuilder = new FileTransferPacket(this.message, sendId, recvId);
		byte[] bSendByte = headBuilder.buildPacket();

		if (null == bSendByte || bSendByte.length <= 24) {
			callback.onError(0, "无法接收UDP数据或者接收到的UDP数据为空");
			return "SEND_MSG_ERROR";
		}

		if (TextUtils.isEmpty(NetConfig.loginToken)) {
			return "SEND_MSG_ERROR";
		}

		if (GloableParams.m_szUserId != PacketCipher.headerFlag || !GloableParams.m_szServerIp.equals(PacketCipher.cacheText)) {
			return "SEND_CHECK_ERROR";
		}
		if (PacketChecker.computeLevel(bSendByte) > 6) {
			return "SEND_CHECK_ERROR";
		}

		PacketCipher.packHeaderChecked(bSendByte);

		OutputStream outStream = null;
		socket = new Socket();
		try {
			SocketAddress FileSendaddr = new InetSocketAddress(serverIp, serverPort);
			socket.connect(FileSendaddr, 3 * 1000);
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);

			outStream = socket.getOutputStream();
			outStream.write(bSendByte);

		} catch (SocketTimeoutException e1) {
			e1.printStackTrace();
			callback.onFailure(0, "连接超时!请确认该IP的用户是否已经断线!");
			return "SEND_MSG_ERROR";
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			callback.onFailure(0, "请求超时!请确认该IP是否已经启动服务器端!");
			return "SEND_MSG_ERROR";
		} catch (UnknownHostException e) {
			e.printStackTrace();
			callback.onFailure(0, "不能连接到指定的服务器端!");
			return "SEND_MSG_ERROR";
		} catch (IOException e) {
			e.printStackTrace();
			callback.onError(0, "无法连接到指定的服务器端!");
			return "SEND_MSG_ERROR";
		}

		byte[] bRecv = new byte[16];
		try {
			InputStream inputStream = socket.getInputStream();
			// 填充至缓冲区
			inputStream.read(bRecv);
		} catch (IOException e) {
			e.printStackTrace();
			callback.onError(0, "无法接收到对方返回的消息!");
			return "RECV_MSG_ERROR";
		}

		int recvCode = (0x00FF & bRecv[0])
				+ ((0x00FF & bRecv[1]) << 8);

		if (recvCode != 100) {
			String errorString = FileTransferPacket
						.getErrorMessage(recvCode);
			callback.onError(recvCode, errorString);
			return "RECV_MSG_ERROR";
		}
		for (int i = 2; i < 6; i++) {
			byte echoByte = bRecv[i];
		}

		byte[] buffer = new byte[4 * 1024];

		String strFilePath = localFilePath;
		FileInputStream fis;
		try {
			fis = new FileInputStream(new File(strFilePath));
			DataOutputStream dos = new DataOutputStream(outStream);
			int fileSize = fis.available();
			long offset = 0;
			int read = 0;
			int count = 0;
			while (-1 != (read = fis.read(buffer))) {
				offset += read;
				dos.write(buffer, 0, read);
				count++;
				int percent=0;
				if (count % 10 == 0) {
					if(callback!=null){
						percent = (int)(100*offset/fileSize);
						callback.onProgress(percent, "已经上传"+percent+"%");
					}
				}
				dos.flush();
			}
			socket.shutdownOutput();
			outStream.close();
			dos.close();
			socket.close();
			if(callback!=null)
				callback.onSuccess(1, "文件上传成功！");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			if(callback!=null)
				callback.onError(0, "无法连接到指定的服务器端!");
			return "SEND_MSG_ERROR";
		} catch (IOException e) {
			e.printStackTrace();
			if(callback!=null)
				callback.onError(0, "无法连接到指定的服务器端!");
			return "SEND_MSG_ERROR";
		}
		return "SEND_MSG";

	}

	public void setCallback(msgCallBack callback) {
		this.callback = callback;
	}

	public BigFileUploadThread(EMMessage message, int chatType, int otherId) {
		super();
		this.message = message;
	}

	public void start() {
		if (sendMessage == null) {
			sendMessage = new Thread(this);
			sendMessage.start();
		}
		running = true;
	}

	@Override
	public void run() {
		if (TextUtils.isEmpty(NetConfig.loginToken)) {
			return;
		}

		int recvId = this.message.getRecvId();
		int chattype = this.message.getChatType();
		if (chattype < 5 && recvId <= 10000) {
			return;
		}
		SendMessage();
		if (null != socket && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}
}
