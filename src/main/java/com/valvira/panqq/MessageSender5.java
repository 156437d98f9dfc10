package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Sends a message without attached file as a UDP datagram to the server's relay port (G), which forwards it; the alternate server route. */
public class MessageSender5 {

	private EMMessage message;
	private msgCallBack callback;
	private String serverIp = NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortG;
	private int sendId;
	private int recvId;
	private String fromUser;
	private byte[] packet = null;
	private SendTask task;

	public MessageSender5(EMMessage message, int sendReceipt) {
		this.message = message;
		this.recvId = message.getRecvId();
	}

	public void execute2() {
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
				result = transmitUdp();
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
				callback.onFailure(0, "发送失败!");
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

		/** Sends the datagram up to 5 times, 3 s apart, until the server answers with any datagram. */
		protected String transmitUdp() {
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

			try {
				DatagramSocket client = new DatagramSocket();
				client.setSoTimeout(3000);
				DatagramPacket sendPack = new DatagramPacket(packet, packet.length,
						InetAddress.getByName(serverIp), serverPort);
				DatagramPacket reply = new DatagramPacket(new byte[20], 20);
				for (int attempts = 0; attempts < 5; attempts++) {
					client.send(sendPack);
					try {
						client.receive(reply);
						client.close();
						return "SEND_MSG";
					} catch (InterruptedIOException e) {
						// no answer yet: send again
					}
				}
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "RECV_MSG_ERROR";
		}
	}
}
