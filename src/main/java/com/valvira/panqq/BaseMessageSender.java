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

/** Shared part of the message senders: builds the packet of the message type (with its file for media), sends it in the background through the subclass's transmit(), then calls back. */
public abstract class BaseMessageSender {

	/** Message types a sender takes: without attached file (1, 3, 7, 8, 9, 10), with file (2, 4, 5, 6), or both. */
	protected static final int PLAIN = 1;
	protected static final int WITH_FILE = 2;
	protected static final int ALL = PLAIN | WITH_FILE;

	protected EMMessage message;
	private msgCallBack callback;
	private int flag;
	private int types;
	protected byte[] packet = null;
	private String localPath = null;
	private String timestamp;
	protected String errorText = "发送失败!";
	protected String serverIp = NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortK;
	private Socket socket = null;

	/** flag is the transport byte written at packet[1]. */
	protected BaseMessageSender(EMMessage message, int flag, int types) {
		this.message = message;
		this.flag = flag;
		this.types = types;
	}

	public void setCallback(msgCallBack callback) {
		this.callback = callback;
	}

	protected void execute() {
		new SendTask().execute();
	}

	/** Sends the packet; returns "SEND_MSG" when sent, else an error name (errorText tells the user why). */
	protected abstract String transmit();

	/** The packet of a message without attached file, or null for other types. */
	static MessagePacket plainPacket(EMMessage message, int sendId, int recvId) {
		int msgType = message.getMsgType();
		if (msgType == 1)
			return new TextMessagePacket(message, sendId, recvId);
		else if (msgType == 3)
			return new LocationMessagePacket(message, sendId, recvId);
		else if (msgType == 7)
			return new FileMessagePacket(message, sendId, recvId, 7);
		else if (msgType == 8)
			return new CallMessage(message, sendId, recvId);
		else if (msgType == 9)
			return new BigExpressMessagePacket(message, sendId, recvId);
		else if (msgType == 10)
			return new CustomMessagePacket(message, sendId, recvId);
		return null;
	}

	/** The packet of a media message, or null for other types; picks the attached file: the thumbnail of an image or video, the voice or file itself. */
	private MessagePacket filePacket(int sendId, int recvId) {
		int msgType = message.getMsgType();
		if (msgType == 2) {
			ImageMessageBody body = (ImageMessageBody) message.getBody();
			localPath = body.getLocalThumb();
			timestamp = body.getTimestampThumb();
			return new ImageMessagePacket(message, sendId, recvId);
		} else if (msgType == 4) {
			VoiceMessageBody body = (VoiceMessageBody) message.getBody();
			localPath = body.getTransUrl();
			timestamp = body.getTimestampUrl();
			return new VoiceMessage(message, sendId, recvId);
		} else if (msgType == 5) {
			VideoMessageBody body = (VideoMessageBody) message.getBody();
			localPath = body.getLocalThumb();
			timestamp = body.getTimestampThumb();
			return new VideoMessagePacket(message, sendId, recvId);
		} else if (msgType == 6) {
			NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
			localPath = body.getLocalUrl();
			timestamp = body.getTimestampUrl();
			return new FileMessagePacket(message, sendId, recvId, 6);
		}
		return null;
	}

	/** False when the login session does not match the packet cipher or the packet fails the check. */
	static boolean passesCheck(byte[] packet) {
		return GloableParams.m_szUserId == PacketCipher.headerFlag
				&& GloableParams.m_szServerIp.equals(PacketCipher.cacheText)
				&& PacketChecker.computeLevel(packet) <= 6;
	}

	/** Keeps the first 16 bytes of the packet as the message head. */
	protected void saveMsgHead() {
		byte[] msgHead = new byte[16];
		System.arraycopy(packet, 0, msgHead, 0, 16);
		message.SaveMsgHead(msgHead);
	}

	/** Checks the packet for the server route and seals its header (after keeping its head); null when it may go, else the error name. */
	protected String sealForServer() {
		if (TextUtils.isEmpty(NetConfig.loginToken))
			return "SEND_MSG_ERROR";
		if (!passesCheck(packet))
			return "SEND_CHECK_ERROR";
		saveMsgHead();
		PacketCipher.packHeaderChecked(packet);
		return null;
	}

	/** Writes the sealed packet to the server (port K), which answers 16 bytes with byte 0 = 100 once it has kept the message. */
	protected String transmitToServer(int replyTimeout) {
		String error = sealForServer();
		if (error != null)
			return error;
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
			socket.setSoTimeout(replyTimeout);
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

	class SendTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = "SEND_MSG_ERROR";
			if (buildMessageBody() == 1 && buildFilePacket() == 1)
				result = transmit();
			if (!result.equals("SEND_MSG")) {
				message.status = EMMessage.Status.FAIL;
				MessageStatusHelper.updateStatus(message, message.getRecvId(), 2);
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
			int sendId = message.getSendId();
			int recvId = message.getRecvId();
			MessagePacket basePacket = null;
			if ((types & PLAIN) != 0)
				basePacket = plainPacket(message, sendId, recvId);
			if (basePacket == null && (types & WITH_FILE) != 0)
				basePacket = filePacket(sendId, recvId);
			if (basePacket == null)
				return 0;
			basePacket.sender = message.getFrom();
			packet = basePacket.buildPacket();
			basePacket.updateFilePos();
			packet[1] = (byte) flag;
			return 1;
		}

		/** Appends the 64-byte file head and the file after the packet (PeerMediaMessageSender's layout); a sender that also takes plain messages sends those without file. */
		protected int buildFilePacket() {
			if ((types & WITH_FILE) == 0 || localPath == null && (types & PLAIN) != 0)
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
	}
}
