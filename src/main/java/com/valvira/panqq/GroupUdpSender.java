package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.client.getGroupLight;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

/** Sends a group message without attached file by UDP to every online member (getGroupLight list); the UDP twin of SendGroupPicThread. */
public class GroupUdpSender implements Runnable {

	private Thread thread;
	private msgCallBack callback;
	private EMMessage message;
	private int chatType, sendId, recvId;
	private List<ContactRecord> receivers = null;
	private byte[] packet = null;

	public GroupUdpSender(EMMessage message, int requestCodeToPut, int resultCodeToPut) {
		this.message = message;
		recvId = this.message.getRecvId();
		chatType = this.message.getChatType();
		sendId = NetConfig.localUdpPort;
	}

	public void setCallback(msgCallBack callback) {
		this.callback = callback;
	}

	public void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	protected int buildPacket() {
		recvId = message.getRecvId();
		sendId = message.getSendId();
		MessagePacket basePacket = BaseMessageSender.plainPacket(message, sendId, recvId);
		if (basePacket == null)
			return 0;
		basePacket.sender = message.getFrom();
		packet = basePacket.buildPacket();
		basePacket.updateFilePos();
		packet[1] = 32;
		byte[] msgHead = new byte[16];
		System.arraycopy(packet, 0, msgHead, 0, 16);
		message.SaveMsgHead(msgHead);
		return 1;
	}

	@Override
	public void run() {
		if (!TextUtils.isEmpty(NetConfig.loginToken)) {
			receivers = new getGroupLight(chatType, recvId).fetchLightList();
		}
		if (receivers == null || buildPacket() == 0) {
			fail("不知道对方地址!");
			return;
		}
		if (EMConversation.getGroupPower(receivers) <= 0) {
			fail("你不是该群成员!");
			return;
		}
		if (sendId > 10000 && (GloableParams.m_szUserId != PacketCipher.headerFlag
				|| !GloableParams.m_szServerIp.equals(PacketCipher.cacheText))) {
			fail("发送失败!");
			return;
		}
		if (PacketChecker.computeLevel(packet) > 6) {
			fail("发送失败!");
			return;
		}
		PacketCipher.packHeaderFallback(packet);
		int count = 0;
		for (int i = 0; i < receivers.size(); i++) {
			ContactRecord rc = receivers.get(i);
			if (rc.acked == 0 && rc.userId != NetConfig.localUdpPort
					&& rc.rank > 0 && rc.ip != 0) {
				new SendPacketTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i + ""); // in parallel
				rc.sendCount++;
				count++;
				if (i % 5 != 0 && i > 0) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		message.status = EMMessage.Status.SUCCESS;
		callback.onSuccess(1, "发送" + count + "人次");
	}

	private void fail(String text) {
		message.status = EMMessage.Status.FAIL;
		MessageStatusHelper.updateStatus(message, recvId, 2);
		callback.onFailure(0, text);
	}

	/** Sends the datagram to one member, at most twice, 2 s apart, until the member answers. */
	class SendPacketTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			ContactRecord rc = receivers.get(Integer.parseInt(params[0].trim()));
			try {
				DatagramSocket client = new DatagramSocket();
				client.setSoTimeout(2000);
				DatagramPacket sendPack = new DatagramPacket(packet, packet.length,
						InetAddress.getByName(IPUtils.longToIP(rc.ip)), rc.port);
				DatagramPacket reply = new DatagramPacket(new byte[20], 20);
				for (int attempts = 0; attempts < 2 && rc.acked == 0; attempts++) {
					client.send(sendPack);
					try {
						client.receive(reply);
						rc.acked = 1;
					} catch (InterruptedIOException e) {
						// no answer yet: send again
					}
				}
				client.close();
			} catch (IOException e) {
				return "SEND_MSG_ERROR";
			}
			return "SEND_MSG_OK";
		}
	}
}
