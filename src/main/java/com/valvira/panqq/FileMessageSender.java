package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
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
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * File传输
 */
public class FileMessageSender {
	private EMMessage message;
	private String filePath;
	private String remoteName;
	/**
	 * Captured when the sender is constructed, so later changes to NetConfig.loginToken do not
	 * move an existing sender.
	 */
	private String remoteHost = NetConfig.loginToken;
	private int remotePort = NetConfig.serverPortK;
	private SendTask sendTask;
	private Socket socket = null;
	
	private msgCallBack callback;

	public void setCallback(msgCallBack callback) {
		this.callback = callback;
	}

	/**
	 * 构造函数
	 * 
	 * @param message
	 *            要发送的消息
	 * @param filePath
	 *            文件路径
	 * @param remoteName
	 *            写入上传头部的名称
	 */
	public FileMessageSender(EMMessage message, String filePath, String remoteName) {
		this.message = message;
		this.filePath = filePath;
		this.remoteName = remoteName;
	}

	/**
	 * Set the callback first, because most error paths call it with no null check.
	 */
	public void start() {
		sendTask = new SendTask();
		sendTask.execute();
	}

	/**
	 * Runs in order: header, a 16-byte reply, then the file body. onPostExecute closes the socket.
	 */
	class SendTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			if (TextUtils.isEmpty(NetConfig.loginToken)) {
				return "SEND_MSG_ERROR";
			}
			int destId = message.getRecvId();
			// Chat types below 5 need a receiver id above 10000.
			if (message.getChatType() < 5 && destId <= 10000) {
				return "SEND_MSG_ERROR";
			}
			File nFile = new File(filePath);
			long fileLength = 0l;
			try {
				
					InputStream mStream;
					mStream = new FileInputStream(nFile);
					// available() is taken as the file size, because the header below carries it.
					fileLength = mStream.available();
					mStream.close();
			} catch (Exception e2) {
				return "SEND_MSG_ERROR";
			}
			
			//封包文件上传头部
			MessagePacketBuilder builder = new MessagePacketBuilder(message, remoteName, fileLength);
			
			byte[] data = builder.toBytes();
			if (data.length <= 24) {
				callback.onError(0,"无法接收UDP数据或者接收到的UDP数据为空");
				return "SEND_MSG_ERROR";
			}

			if (TextUtils.isEmpty(NetConfig.loginToken)) {
				return "SEND_MSG_ERROR";
			}
			// Continues only when both the user id and the server IP match PacketCipher's cached
			// values. Otherwise nothing is sent.
			if (!(GloableParams.m_szUserId != PacketCipher.headerFlag
					|| !GloableParams.m_szServerIp
							.equals(PacketCipher.cacheText))) {
				{
					// The header is packed only after this level check passes.
					if (PacketChecker.computeLevel(data) > 6) {
						return "SEND_MSG_ERROR";
					}
					PacketCipher.packHeaderChecked(data);
				}
			}else{
				return "SEND_MSG_ERROR";
			}
			socket = new Socket();
			try {
				InetSocketAddress serverAddr = new InetSocketAddress(remoteHost,
						remotePort);
				socket.connect(serverAddr, 3000);
				socket.setTcpNoDelay(true);
				socket.setKeepAlive(true);
				OutputStream os = socket.getOutputStream();
				os.write(data);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				callback.onFailure(0, "连接超时!请确认该IP"
						+ "的用户是否已经断线!");
				return "SEND_MSG_ERROR";
			} catch (InterruptedIOException e) {
				e.printStackTrace();
				callback.onFailure(0, "请求超时!请确认该IP"
						+ "是否已经启动客户端!");
				return "SEND_MSG_ERROR";
			} catch (UnknownHostException e) {
				e.printStackTrace();
				callback.onFailure(0,
						"不能连接到指定的客户端!");
				return "SEND_MSG_ERROR";
			} catch (IOException e) {
				e.printStackTrace();
				callback.onError(0,
						"无法连接到指定的客户端!");
				return "SEND_MSG_ERROR";
			}

			byte recv[] = new byte[16];
			// 以下是接收对方反馈信息
			InputStream is = null;
			try {
				is = socket.getInputStream();
				is.read(recv);
			} catch (IOException e2) {
				e2.printStackTrace();
				callback.onError(0,
						"无法接收到对方返回的消息!");
				return "RECV_MSG_ERROR";
			}
			// Only the first reply byte is read. A value of 100 lets the body follow, and a failed
			// read leaves it 0.
			int i = recv[0];
			if (i == 100) {
				byte[] buffer1 = new byte[4096 * 10];
				try {
					FileInputStream fis = new FileInputStream(new File(filePath));
					OutputStream outputStream = socket.getOutputStream();
					DataOutputStream dos = new DataOutputStream(outputStream);
					int fileSize = fis.available();
					int numRead;
					long totalRead = 0;
					while ((numRead = fis.read(buffer1)) != -1) {
						totalRead += numRead;
						// 向服务端发送数据
						dos.write(buffer1, 0, numRead);
						// The multiplication is done in long so it cannot overflow. For example,
						// 30000 of 120000 bytes gives 25.
						int percent = (int) (100l * totalRead / fileSize);
						message.progress = percent;
						callback.onProgress(percent, "已经发送--");
							
						dos.flush();
					}
					
						outputStream.close();
						dos.close();
						socket.close();
						message.status = EMMessage.Status.SUCCESS;
						callback.onSuccess(1,"");
						return "SEND_MSG";
					} catch (java.net.UnknownHostException e) {
						message.status = EMMessage.Status.FAIL;
						callback.onFailure(0,"建立客户端socket失败!");
					} catch (java.io.IOException e) {
						message.status = EMMessage.Status.FAIL;
						callback.onFailure(0,"建立客户端socket失败!");
					}
			} else {
				callback.onError(0,"对方返回的命令错误!");
				return "RECV_MSG_ERROR";
			}
			return "SEND_MSG";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result.contains("SEND_MSG_ERROR")
					|| result.contains("RECV_MSG_ERROR")) {
				
			} else if (result.contains("SEND_MSG_LOCAL")) {
				
			}
			// This runs for every result, closing a socket that an early return left open.
			if(socket != null){
				if(!socket.isClosed()){
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	
}
