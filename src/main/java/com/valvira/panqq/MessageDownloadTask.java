package com.valvira.panqq;

import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Downloads the file of a message that came through the server (tranType 34) from the server by its name (FILE_RECV_CARRYPIC, port K). */
public class MessageDownloadTask extends BaseDownloadTask {
	private String serverIp = NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortK;
	private String localPath;
	private String remoteName;

	public MessageDownloadTask(EMMessage msg, int msgtype) {
		super(msg);
	}

	@Override
	protected String transferFile() {
		int msgType = message.getMsgType();
		if (msgType == 2) {
			ImageMessageBody body = (ImageMessageBody) message.getBody();
			remoteName = body.getTimestampUrl();
			localPath = body.getLocalUrl();
			callback = body.getDownloadCallback();
		} else if (msgType == 4) {
			VoiceMessageBody body = (VoiceMessageBody) message.getBody();
			remoteName = body.getTimestampUrl();
			localPath = body.getLocalUrl();
			callback = body.getDownloadCallback();
		} else if (msgType == 5) {
			VideoMessageBody body = (VideoMessageBody) message.getBody();
			remoteName = body.getTimestampUrl();
			localPath = body.getLocalUrl();
			callback = body.getDownloadCallback();
		} else if (msgType == 6 || msgType == 7) {
			NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
			remoteName = body.getTimestampUrl();
			localPath = msgType == 7 ? body.getLocalBigUrl() : body.getLocalUrl();
			callback = body.getDownloadCallback();
		} else
			return "SEND_MSG_ERROR";

		byte[] sendbuf = new MessageFileRequest(message, remoteName).toBytes();
		if (TextUtils.isEmpty(NetConfig.loginToken))
			return "SEND_MSG_ERROR";
		if (!BaseMessageSender.passesCheck(sendbuf))
			return "SEND_CHECK_ERROR";
		PacketCipher.packHeaderChecked(sendbuf);

		socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(serverIp, serverPort), 3000);
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			socket.getOutputStream().write(sendbuf);
		} catch (IOException e) {
			e.printStackTrace();
			fail("无法连接到指定的服务器端!");
			return "SEND_MSG_ERROR";
		}

		// the reply: 16 bytes, 100 at 0, the file length at 2..5 (low byte first), then the file until the server closes
		byte[] backbuf = new byte[16];
		InputStream in;
		try {
			in = socket.getInputStream();
			int pos = 0;
			int len;
			while (pos < 16 && (len = in.read(backbuf, pos, 16 - pos)) != -1)
				pos += len;
		} catch (IOException e) {
			e.printStackTrace();
			fail("无法接收到对方返回的消息!");
			return "RECV_MSG_ERROR";
		}
		if (backbuf[0] != 100) {
			fail("对方返回的命令错误!");
			return "RECV_MSG_ERROR";
		}
		return receiveFile(in, localPath, fileSize(backbuf), true);
	}
}
