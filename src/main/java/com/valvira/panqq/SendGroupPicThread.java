/*
 * Sends one chat message to every reachable group member over a separate TCP connection for each
 * member. run() follows a fixed order. It fetches the member list through getGroupLight when a
 * login token exists, then builds the header packet with buildPacket(). Next it checks group
 * power, reads the media metadata with prepareMedia(), and appends a 64-byte file header plus the
 * file bytes with buildFilePacket(). Finally it starts one GroupSendTask per eligible member on
 * the AsyncTask thread pool. Every task copies packetLength bytes from the shared packet, and on a
 * successful write marks that member's acked flag.
 */
package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.TextMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.client.getGroupLight;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.utils.IPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * A single instance serves one message: packet, packetLength and receivers are set once in run()
 * and then read by every GroupSendTask.
 */
public class SendGroupPicThread implements Runnable {

	private Thread thread;
	private boolean running;
	private msgCallBack callback;
	private EMMessage message;
	private int chatType, sendId, recvId;
	private List<ContactRecord> receivers = null;
	private int retryCount = 0;
	private int groupPower = 1;// 群权限,默认为1
	private byte[] packet = null;
	private int fileLength = 0;
	private int packetLength = 0;
	/**
	 * prepared is set only by prepareMedia and gates buildFilePacket.
	 */
	private int prepared = 0; // 0 为初始状态，1 为已取得本地文件信息
	private String localPath;
	private String timestamp;

	public SendGroupPicThread(EMMessage message, int requestCodeToPut,
			int resultCodeToPut) {
		this.message = message;
		recvId = this.message.getRecvId();
		chatType = this.message.getChatType();
		// buildPacket later replaces this value with the message's own send id, so the sendId test
		// in run() sees the message's value.
		sendId = NetConfig.localUdpPort;
	}

	/**
	 * Picks the file to attach by message type. Types 2 and 5 send their thumbnail, type 4 sends
	 * its trans URL, and types 6 and 7 send the local file, with a long size cast to int. Any
	 * other type returns 0 and leaves prepared at 0.
	 */
	protected int prepareMedia() {
		PathUtil.curPlayId = this.recvId;
		int fl = 0;
		if (message.getMsgType() == 2) {
			ImageMessageBody body = (ImageMessageBody) message.getBody();
			localPath = body.getLocalThumb();
			timestamp = body.getTimestampThumb();
			fl = body.getlength(); // 图片传输缩略图
		} else if (message.getMsgType() == 5) {
			VideoMessageBody body = (VideoMessageBody) message.getBody();
			localPath = body.getLocalThumb();
			timestamp = body.getTimestampThumb();
			fl = body.getPicFileLength(); // 视频传输缩略图
		} else if (message.getMsgType() == 4) {
			VoiceMessageBody body = (VoiceMessageBody) message.getBody();
			localPath = body.getTransUrl();
			timestamp = body.getTimestampUrl();
			fl = body.getLength();
		}
		else if (message.getMsgType() == 6 
				|| message.getMsgType() == 7) {
			NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
			localPath = body.getLocalUrl();
			timestamp = body.getTimestampUrl();
			fl = (int) body.getFileSize();
		}
		else
			return 0;
		fileLength = fl;
		prepared = 1;
		return 1;
	}

	/**
	 * Returns 2 when prepareMedia found nothing; in that case packet and packetLength are left
	 * unchanged. run() treats only the return value 0 as a read failure.
	 */
	protected int buildFilePacket() {
		if (prepared == 0) {
			return 2;
		}
		// 在原包之后附加64字节文件头，文件内容放在对齐后的位置之后
		int pLen = packet.length;
		// Rounds the header length to the nearest multiple of 8. Example: 100 gives 104/8*8 = 104,
		// and 99 gives 103/8*8 = 96. File content starts 64 bytes after this rounded offset.
		pLen = (pLen + 4) / 8 * 8;
		byte[] tmp = new byte[64];
		{
			for (int i = 0; i < 4; i++) {
				// Writes the length in little-endian order into bytes 8 to 11, then copies it into
				// bytes 4 to 7. A length of 0x00012345 becomes 45 23 01 00 in both places.
				tmp[i + 8] = (byte) ((fileLength >> (8 * i)) & 0xFF);
			}

			for (int i = 0; i < 4; i++) {
				tmp[i + 4] = tmp[i + 8];
			}

			byte[] nameBuf = null;
			try {
				nameBuf = timestamp.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			int nlen = nameBuf.length;
			// At most 48 timestamp bytes fit, in header bytes 16 to 63.
			if (nlen > 48)
				nlen = 48;
			for (int i = 0; i < nlen; i++) {
				tmp[i + 16] = nameBuf[i];
			}
		}
		byte[] tmpBuf = new byte[pLen + fileLength + 64];
		packetLength = fileLength + pLen + 64;
		System.arraycopy(packet, 0, tmpBuf, 0, packet.length);

		for (int m = 0; m < 64; m++) {
			// The 64-byte header is placed right after the original bytes, at packet.length, and
			// not at the rounded offset.
			tmpBuf[m + packet.length] = tmp[m];
		}

		byte buf[] = new byte[1024 * 4];
		try {
			int index = pLen + 64;
			FileInputStream inputStream;
			inputStream = new FileInputStream(new File(localPath));
			inputStream.available();
			int len = -1; // 读取的长度
			int count = 0;

			while (-1 != (len = inputStream.read(buf))) {
				// 追加到tmpBuf里面了
				if (count <= fileLength + 16) {
					System.arraycopy(buf, 0, tmpBuf, index + count, len);
				}
				count = count + len;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		// 替换为带文件内容的包
		this.packet = tmpBuf;
		return 1;
	}

	/**
	 * Wraps the message in the packet class for its type. Each one gets filePos set to retryCount
	 * and msgTime set to the message time truncated to int. Types 6 and 7 put the message sender
	 * into content and keep defaultNick as sender; the other types overwrite sender with the
	 * message sender. An unhandled type leaves packet null, which run() reports as an unsupported
	 * type.
	 */
	protected void buildPacket() {
		this.recvId = this.message.getRecvId();
		this.sendId = this.message.getSendId();
		String sender = this.message.getFrom();
		int chatType = this.message.getChatType();
		MessagePacket basePacket = null;
		if (message.getMsgType() == 1) {
			TextMessagePacket txtPacket;
			txtPacket = new TextMessagePacket(this.message, this.sendId, this.recvId);
			TextMessageBody body = (TextMessageBody) message.getBody();
			txtPacket.content = body.getMessage();
			basePacket = txtPacket;
			txtPacket.sender = NetConfig.defaultNick;
			basePacket.filePos = this.retryCount;
			basePacket.sender = sender;
			basePacket.msgTime = (int) this.message.getMsgTime();
			packet = txtPacket.buildPacket();
		} else if (message.getMsgType() == 2) {
			ImageMessagePacket fileMessage = new ImageMessagePacket(this.message, this.sendId,
					this.recvId);
			basePacket = fileMessage;
			fileMessage.sender = NetConfig.defaultNick;
			basePacket.filePos = this.retryCount;
			basePacket.sender = sender;
			basePacket.msgTime = (int) this.message.getMsgTime();
			packet = fileMessage.buildPacket();
		} else if (message.getMsgType() == 5) {
			VideoMessagePacket vPacket;
			vPacket = new VideoMessagePacket(this.message, this.sendId, this.recvId);
			basePacket = vPacket;
			vPacket.sender = NetConfig.defaultNick;
			basePacket.filePos = this.retryCount;
			basePacket.sender = sender;
			basePacket.msgTime = (int) this.message.getMsgTime();
			packet = vPacket.buildPacket();
		} else if (message.getMsgType() == 6) {
			FileMessagePacket packet2 = new FileMessagePacket(this.message, this.sendId,
					this.recvId, 6);
			basePacket = packet2;
			packet2.content = sender;
			packet2.sender = NetConfig.defaultNick;
			basePacket.filePos = this.retryCount;
			basePacket.msgTime = (int) this.message.getMsgTime();
			packet = packet2.buildPacket();
		} else if (message.getMsgType() == 7) {
			FileMessagePacket packet2 = new FileMessagePacket(this.message, this.sendId,
					this.recvId, 7);
			basePacket = packet2;
			packet2.content = sender;
			packet2.sender = NetConfig.defaultNick;
			basePacket.filePos = this.retryCount;
			basePacket.msgTime = (int) this.message.getMsgTime();
			packet = packet2.buildPacket();
		} else if (message.getMsgType() == 3) {
			LocationMessagePacket packet2 = new LocationMessagePacket(this.message, this.sendId,
					this.recvId);
			basePacket = packet2;
			packet2.sender = NetConfig.defaultNick;
			basePacket.filePos = this.retryCount;
			basePacket.sender = sender;
			basePacket.msgTime = (int) this.message.getMsgTime();
			packet = packet2.buildPacket();
		}
		else if (message.getMsgType() == 9) {
			BigExpressMessagePacket packet4 = new BigExpressMessagePacket(this.message,
					this.sendId, this.recvId);
			basePacket = packet4;
			packet4.sender = NetConfig.defaultNick;
			packet4.sender = sender;
			packet4.filePos = this.retryCount;
			packet4.msgTime = (int) this.message.getMsgTime();
			packet = packet4.buildPacket();
		}

		if (basePacket != null) {
			basePacket.updateFilePos();
		}
		if (packet == null) {
			return;
		}
		// The second byte is forced to 33 before the first 16 bytes are saved as the message head.
		// run() sets it again after the file is appended.
		packet[1] = 33;
		byte[] sendBuf = new byte[16];
		System.arraycopy(packet, 0, sendBuf, 0, 16);// 把包头复制一份，保存sendHead
		message.SaveMsgHead(sendBuf);
		return;
	}

	public void setCallBack(msgCallBack callBack) {
		callback = callBack;
	}

	public void start() {

		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		running = true;
		Log.i("SendGroupPicThread", "startGroupSendThread() 线程启动成功");
		return;
	}

	@Override
	public void run() {
		// Sets bit 2 of the send type without clearing other bits.
		this.message.nSendType |= 2;
		if (!TextUtils.isEmpty(NetConfig.loginToken)) {
			getGroupLight gl = new getGroupLight(chatType, recvId);

			receivers = gl.fetchLightList();
		}
		this.buildPacket();
		if (packet == null) {
			message.status = EMMessage.Status.FAIL;
			MessageStatusHelper.updateStatus(this.message, recvId, 2);
			callback.onFailure(0, "不支持的消息类型!");
			return;
		}
		// receivers stays null when there is no login token or the fetch returns null.
		if (receivers == null) {
			message.status = EMMessage.Status.FAIL;
			MessageStatusHelper.updateStatus(this.message, recvId, 2);
			callback.onFailure(0, "不知道对方地址!");
			return;
		}
		groupPower = EMConversation.getGroupPower(receivers);

		if (groupPower <= 0) {
			message.status = EMMessage.Status.FAIL;
			MessageStatusHelper.updateStatus(this.message, recvId, 2);
			callback.onFailure(0, "你不是该群成员!");
			return;
		}
		// prepareMedia must run after buildPacket, because buildFilePacket extends the packet that
		// buildPacket produced.
		prepareMedia();
		if (buildFilePacket() == 0) {
			message.status = EMMessage.Status.FAIL;
			MessageStatusHelper.updateStatus(this.message, recvId, 2);
			callback.onFailure(0, "读取文件失败!");
			return;
		}
		packet[1] = 33;

		// && binds tighter than ||, so this reads as sendId <= 10000, or both the user id and the
		// server IP match the PacketCipher values.
		if (sendId <= 10000
				|| (GloableParams.m_szUserId == PacketCipher.headerFlag)
				&& (GloableParams.m_szServerIp.equals(PacketCipher.cacheText))) {
			// A level above 6 ends the run with no status change and no callback.
			int failCounter = PacketChecker.computeLevel(packet);
			if (failCounter > 6) {
				return;
			}
			PacketCipher.preparePacket(packet);
			for (int i = 0; i < receivers.size(); i++) {
				ContactRecord rc = receivers.get(i);
				// A member qualifies only if it has not acked yet, is not this client's own id,
				// has a positive rank and has a non-zero IP.
				if (rc.acked == 0 && rc.userId != NetConfig.localUdpPort 
						&& rc.rank > 0 && rc.ip != 0) {

					GroupSendTask sentTask = new GroupSendTask();
					sentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							i + ""); // 并行发送

					rc.sendCount++;// 发送次数
					// Pauses 200 ms after each qualifying member except indexes 0, 5, 10 and so
					// on, so sends go out in bursts.
					if (i % 5 != 0 && i > 0) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			}
			int ackLimit = NetConfig.ackNumber + 100;
			// These global sizes grow by ackNumber + 100 on every group send that gets this far.
			NetConfig.maxBufferSize += ackLimit;
			NetConfig.readBufferSize += ackLimit;
			running = false;
			// Success is reported as soon as the tasks are queued, before any of them has
			// finished; the tasks only update acked.
			message.status = EMMessage.Status.SUCCESS;
			callback.onSuccess(1, "发送" + retryCount + "人次");
		} // end if;
	}

	/**
	 * Takes the receiver index as a decimal string and delivers the shared packet to that one
	 * member.
	 */
	class GroupSendTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			int index = Integer.parseInt(params[0].trim());
			long ip = receivers.get(index).ip;
			int port = receivers.get(index).port;
			// Switches to the member's LAN address and port when seqIndex is at least 5 and the
			// member's public IP equals NetConfig.sendBytes.
			if (NetConfig.seqIndex >= 5 && ip == NetConfig.sendBytes) {
				ip = receivers.get(index).lanIp;
				port = receivers.get(index).lanPort;
			}
			String sIp = IPUtils.longToIP(ip);
			Socket socket = new Socket();
			try {
				byte[] sendMsg = new byte[packetLength];
				System.arraycopy(packet, 0, sendMsg, 0, packetLength);
				// The connect attempt gives up after 3000 ms and surfaces as
				// SocketTimeoutException.
				socket.connect(new InetSocketAddress(sIp, port), 3000);
				socket.setTcpNoDelay(true);
				socket.setKeepAlive(true);
				OutputStream outputStream = socket.getOutputStream();
				outputStream.write(sendMsg);
				// acked is set only after the whole packet has been written, so a failed member
				// still qualifies on a later pass.
				receivers.get(index).acked = 1;
				socket.close();
				return "SEND_MSG";
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return "SEND_MSG_ERROR";
			} catch (InterruptedIOException e) {
				e.printStackTrace();
				return "SEND_MSG_ERROR";
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return "SEND_MSG_ERROR";
			} catch (IOException e) {
				e.printStackTrace();
				return "SEND_MSG_ERROR";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An error result leads to no further action here; both outcomes end the same way.
			if (result.contains("SEND_MSG_ERROR")) {
				return;
			}
		}
	}
}
