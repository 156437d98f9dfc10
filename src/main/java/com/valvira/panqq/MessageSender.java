package com.valvira.panqq;

import android.os.AsyncTask;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/** Sends a message (media with its thumbnail or file, as MessageSender6 does) over the peer's hot long link (HotLink, conversation.sendMode 1). */
public class MessageSender {

	private EMMessage message;
	private msgCallBack callback;
	private int sendId;
	private int recvId;
	private String fromUser;
	private byte[] packet = null;
	private String localPath = null;
	private String timestamp;
	private String errorText = "发送失败!";
	private SendTask task;

	public MessageSender(EMMessage message, int sendReceipt) {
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
			if (buildMessageBody() == 1 && buildFilePacket() == 1)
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
		}

		protected int buildMessageBody() {
			MessagePacket basePacket;
			int msgType = message.getMsgType();
			if (msgType == 1) {
				basePacket = new HeartbeatPacket(message, sendId, recvId);
			} else if (msgType == 2) {
				ImageMessageBody body = (ImageMessageBody) message.getBody();
				localPath = body.getLocalThumb();
				timestamp = body.getTimestampThumb();
				basePacket = new FileMessage(message, sendId, recvId);
			} else if (msgType == 3) {
				basePacket = new FilePacket(message, sendId, recvId);
			} else if (msgType == 4) {
				VoiceMessageBody body = (VoiceMessageBody) message.getBody();
				localPath = body.getTransUrl();
				timestamp = body.getTimestampUrl();
				basePacket = new VoiceMessage(message, sendId, recvId);
			} else if (msgType == 5) {
				VideoMessageBody body = (VideoMessageBody) message.getBody();
				localPath = body.getLocalThumb();
				timestamp = body.getTimestampThumb();
				basePacket = new GroupPacket(message, sendId, recvId);
			} else if (msgType == 6) {
				NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
				localPath = body.getLocalUrl();
				timestamp = body.getTimestampUrl();
				basePacket = new VoicePacket(message, sendId, recvId, 6);
			} else if (msgType == 7) {
				basePacket = new VoicePacket(message, sendId, recvId, 7);
			} else if (msgType == 8) {
				basePacket = new CallMessage(message, sendId, recvId);
			} else if (msgType == 9) {
				basePacket = new ReadReceiptPacket(message, sendId, recvId);
			} else if (msgType == 10) {
				basePacket = new CustomMessage2(message, sendId, recvId);
			} else
				return 0;
			basePacket.sender = fromUser;
			packet = basePacket.buildPacket();
			basePacket.updateFilePos();
			packet[1] = 33;
			return 1;
		}

		/** Appends the 64-byte file head and the file after the packet (MessageSender6's layout); nothing for messages without file. */
		protected int buildFilePacket() {
			if (localPath == null)
				return 1;
			File file = new File(localPath);
			int fileLength = (int) file.length();
			// the file head starts at (packet length + 4) rounded down to 8
			int posFile = ((packet.length + 4) / 8) * 8;
			byte[] data = new byte[posFile + 64 + fileLength];
			System.arraycopy(packet, 0, data, 0, packet.length);
			for (int i = 0; i < 4; i++) {
				data[posFile + 8 + i] = (byte) (fileLength >> (8 * i));
				data[posFile + 4 + i] = data[posFile + 8 + i];
			}
			try {
				byte[] name = timestamp.getBytes("GBK");
				System.arraycopy(name, 0, data, posFile + 16, name.length > 48 ? 48 : name.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				FileInputStream fis = new FileInputStream(file);
				int pos = 0;
				int len;
				while (pos < fileLength && (len = fis.read(data, posFile + 64 + pos, fileLength - pos)) != -1)
					pos += len;
				fis.close();
			} catch (IOException e) {
				errorText = "读取文件失败!";
				return 0;
			}
			packet = data;
			return 1;
		}

		/** Writes the packet on the long link to the peer. */
		protected String transmit() {
			HotLink link = HotLink.findHotLink(message.getDestId(), 0);
			if (link == null) {
				errorText = "热线连接已经断开!";
				return "SEND_MSG_ERROR";
			}
			if (GloableParams.m_szUserId != PacketCipher.headerFlag
					|| !GloableParams.m_szServerIp.equals(PacketCipher.cacheText))
				return "SEND_CHECK_ERROR";
			if (PacketChecker.computeLevel(packet) > 6)
				return "SEND_CHECK_ERROR";
			PacketCipher.packHeaderFallback(packet);
			byte[] msgHead = new byte[16];
			System.arraycopy(packet, 0, msgHead, 0, 16);
			message.SaveMsgHead(msgHead);
			try {
				if (link.getWorker() != null) {
					link.getWorker().send(packet);
				} else {
					OutputStream out = link.getOutputStream();
					out.write(packet);
					out.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
				errorText = "无法连接到指定的客户端!";
				return "SEND_MSG_ERROR";
			}
			return "SEND_MSG";
		}
	}
}
