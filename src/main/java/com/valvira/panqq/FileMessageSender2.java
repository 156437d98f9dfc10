package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Sends a message without attached file (text, location, big-file notice, call, emotion, custom) to the server (port K), which keeps it and forwards it. */
public class FileMessageSender2 {

	private EMMessage message;
	private msgCallBack callback;
	private String serverIp = NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortK;
	private int sendId;
	private int recvId;
	private String fromUser;
	private byte[] packet = null;
	private String errorText = "发送失败!";
	private Socket socket = null;
	private SendTask task;

	public FileMessageSender2(EMMessage message, int sendReceipt) {
		this.message = message;
		this.recvId = message.getRecvId();
	}

	public void send() {
		task = new SendTask();
		task.execute();
	}

	public void setCallback(msgCallBack callback) {
		this.callback = callback;
	}

	class SendTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			sendId = message.getSendId();
			recvId = message.getRecvId();
			fromUser = message.getFrom();
			String result = "SEND_MSG_ERROR";
			if (buildMessageBody() == 1)
				result = transmit();
			if (!result.equals("SEND_MSG")) {
				message.status = EMMessage.Status.FAIL;
				MessageStatusHelper.updateStatus(message, recvId, 2);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("SEND_MSG")) {
				message.status = EMMessage.Status.SUCCESS;
				callback.onSuccess(1, "");
			} else {
				callback.onFailure(0, errorText);
			}
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		protected int buildMessageBody() {
			MessagePacket basePacket;
			int msgType = message.getMsgType();
			if (msgType == 1)
				basePacket = new HeartbeatPacket(message, sendId, recvId);
			else if (msgType == 3)
				basePacket = new FilePacket(message, sendId, recvId);
			else if (msgType == 7)
				basePacket = new VoicePacket(message, sendId, recvId, 7);
			else if (msgType == 8)
				basePacket = new CallMessage(message, sendId, recvId);
			else if (msgType == 9)
				basePacket = new ReadReceiptPacket(message, sendId, recvId);
			else if (msgType == 10)
				basePacket = new CustomMessage2(message, sendId, recvId);
			else
				return 0;
			basePacket.sender = fromUser;
			packet = basePacket.buildPacket();
			basePacket.updateFilePos();
			packet[1] = 34;
			return 1;
		}

		/** Writes the packet to the server, which answers 16 bytes with byte 0 = 100 once it has kept the message. */
		protected String transmit() {
			if (TextUtils.isEmpty(NetConfig.loginToken))
				return "SEND_MSG_ERROR";
			if (GloableParams.m_szUserId != PacketCipher.headerFlag
					|| !GloableParams.m_szServerIp.equals(PacketCipher.cacheText))
				return "SEND_CHECK_ERROR";
			if (PacketChecker.computeLevel(packet) > 6)
				return "SEND_CHECK_ERROR";
			byte[] msgHead = new byte[16];
			System.arraycopy(packet, 0, msgHead, 0, 16);
			message.SaveMsgHead(msgHead);
			PacketCipher.packHeaderChecked(packet);

			socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(serverIp, serverPort), 3000);
				socket.setTcpNoDelay(true);
				socket.setKeepAlive(true);
				socket.getOutputStream().write(packet);
			} catch (IOException e) {
				e.printStackTrace();
				errorText = "无法连接到指定的服务器端!";
				return "SEND_MSG_ERROR";
			}
			byte[] reply = new byte[16];
			try {
				socket.setSoTimeout(5000);
				socket.getInputStream().read(reply);
			} catch (IOException e) {
				e.printStackTrace();
				errorText = "无法接收到对方返回的消息!";
				return "RECV_MSG_ERROR";
			}
			if (reply[0] != 100) {
				errorText = "对方返回的命令错误!";
				return "RECV_MSG_ERROR";
			}
			return "SEND_MSG";
		}
	}
}
