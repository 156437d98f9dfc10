package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.client.getDestIPPort;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Fetches a message's thumbnail from the peer that sent it (MessageRequest, byte 1 'Q'); FileTransferTask fetches the file ('R'). */
public class FileDownloadTask extends BaseDownloadTask {
	private int sendId;
	private int recvId;
	private String serverIp = "192.168.0.100";
	private int serverPort = NetConfig.protocolVersion;
	private long sendIp = 0;

	public FileDownloadTask(EMMessage msg, int msgtype) {
		super(msg);
		sendId = message.getSendId();
	}

	@Override
	protected String transferFile() {
		int msgType = message.getMsgType();
		if (msgType == 2)
			callback = ((ImageMessageBody) message.getBody()).getDownloadCallback();
		else if (msgType == 4)
			callback = ((VoiceMessageBody) message.getBody()).getDownloadCallback();
		else if (msgType == 5)
			callback = ((VideoMessageBody) message.getBody()).getDownloadCallback();
		else if (msgType == 6 || msgType == 7)
			callback = ((NormalFileMessageBody) message.getBody()).getDownloadCallback();
		else
			return "SEND_MSG_ERROR";
		// the address of the peer that sent the message
		if (sendId <= 10000 && message.getChatType() < 5)
			resolveNearPeer();
		else
			resolveRemote();
		if (sendIp == 0 || serverPort <= 0) {
			fail("不知道对方地址!");
			return "SEND_MSG_ERROR";
		}

		MessageRequest request = new MessageRequest(message, recvId, sendId);
		String localPath = request.strContent;
		byte[] sendbuf = request.encode();
		if (!BaseMessageSender.passesCheck(sendbuf))
			return "SEND_MSG_ERROR";
		PacketCipher.packHeaderFallback(sendbuf);

		socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(serverIp, serverPort), 30000);
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			socket.getOutputStream().write(sendbuf);
		} catch (IOException e) {
			e.printStackTrace();
			fail("无法连接到指定的客户端!");
			return "SEND_MSG_ERROR";
		}

		// FileSender answers 8 bytes: 100 at 0, the file length at 2..5 (low byte first)
		byte[] backbuf = new byte[8];
		DataInputStream dis;
		try {
			dis = new DataInputStream(socket.getInputStream());
			dis.readFully(backbuf);
		} catch (IOException e) {
			e.printStackTrace();
			fail("无法接收到对方返回的消息!");
			return "RECV_MSG_ERROR";
		}
		if (backbuf[0] != 100) {
			fail("对方返回的命令错误!");
			return "RECV_MSG_ERROR";
		}
		return receiveFile(dis, localPath, fileSize(backbuf), false);
	}

	protected void resolveRemote() {
		recvId = NetConfig.localUdpPort;
		if (sendId < 10000)
			recvId = NetConfig.sendTimeout;
		ContactRecord record = ContactRecord.find(sendId, 0);
		// ask the server for the peer's current address
		if (sendId > 10000) {
			new getDestIPPort(sendId).checkPort();
			record = ContactRecord.find(sendId, 0);
		}
		sendIp = record.ip;
		serverIp = IPUtils.longToIP(sendIp);
		serverPort = record.port;
	}

	protected void resolveNearPeer() {
		for (NearPeople o : GloableParams.NearPeoples) {
			if (sendId == o.getSendId()) {
				recvId = o.getRecvId();
				sendIp = o.getSendIp();
				serverIp = IPUtils.longToIPBigEndian(sendIp);
				serverPort = NetConfig.protocolVersion;
				break;
			}
		}
	}
}
