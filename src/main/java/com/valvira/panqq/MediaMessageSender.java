package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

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
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Sends a media message (image, voice, video, file) with its thumbnail or file to the server (port K), which keeps it and forwards it. */
public class MediaMessageSender {

	private EMMessage message;
	private msgCallBack callback;
	private String serverIp = NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortK;
	private int sendId;
	private int recvId;
	private String fromUser;
	private byte[] packet = null;
	private String localPath;
	private String timestamp;
	private String errorText = "发送失败!";
	private Socket socket = null;
	private SendTask task;

	public MediaMessageSender(EMMessage message, int sendReceipt) {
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
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/** Builds the message packet and picks the attached file: the thumbnail of an image or video, the voice or file itself. */
		protected int buildMessageBody() {
			MessagePacket basePacket;
			int msgType = message.getMsgType();
			if (msgType == 2) {
				ImageMessageBody body = (ImageMessageBody) message.getBody();
				localPath = body.getLocalThumb();
				timestamp = body.getTimestampThumb();
				basePacket = new FileMessage(message, sendId, recvId);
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
			} else
				return 0;
			basePacket.sender = fromUser;
			packet = basePacket.buildPacket();
			basePacket.updateFilePos();
			packet[1] = 34;
			return 1;
		}

		/** Appends the 64-byte file head and the file after the packet (MessageSender6's layout). */
		protected int buildFilePacket() {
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
				socket.setSoTimeout(10000);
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
