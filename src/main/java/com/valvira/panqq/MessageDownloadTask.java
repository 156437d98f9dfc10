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

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Downloads the file of a message that came through the server (tranType 34) from the server by its name (FILE_RECV_CARRYPIC, port K). */
public class MessageDownloadTask {
	private Socket socket = null;
	private String serverIp = NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortK;
	private String localPath;
	private String remoteName;
	private EMMessage message;
	private msgCallBack callback;
	private FetchTask task;

	public MessageDownloadTask(EMMessage msg, int msgtype) {
		message = msg;
	}

	public void execute() {
		task = new FetchTask();
		task.execute();
	}

	class FetchTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = transferFile();
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}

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

		byte[] sendbuf = new ChatMessagePacket(message, remoteName).toBytes();
		if (TextUtils.isEmpty(NetConfig.loginToken))
			return "SEND_MSG_ERROR";
		if (GloableParams.m_szUserId != PacketCipher.headerFlag
				|| !GloableParams.m_szServerIp.equals(PacketCipher.cacheText))
			return "SEND_CHECK_ERROR";
		if (PacketChecker.computeLevel(sendbuf) > 6)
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
		long filesize = 0;
		for (int i = 2; i < 6; i++)
			filesize += (long) (backbuf[i] & 0xFF) << ((i - 2) * 8);

		byte[] inByte = new byte[4096];
		long total = 0;
		int count = 0;
		int length;
		try {
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(localPath));
			while ((length = in.read(inByte)) != -1) {
				out.write(inByte, 0, length);
				total += length;
				if (++count % 10 == 0 && filesize > 0) {
					message.progress = (int) (total * 100 / filesize);
					if (callback != null)
						callback.onProgress(message.progress, "已经接收--");
				}
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			message.status = EMMessage.Status.FAIL;
			fail("");
			return "RECV_MSG_ERROR";
		}
		message.status = EMMessage.Status.SUCCESS;
		if (callback != null)
			callback.onSuccess(1, "");
		return "RECV_MSG_OK";
	}

	private void fail(String text) {
		if (callback != null)
			callback.onFailure(0, text);
	}
}
