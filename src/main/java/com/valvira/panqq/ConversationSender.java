package com.valvira.panqq;

import android.os.AsyncTask;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.common.GloableParams;

import java.io.IOException;
import java.io.OutputStream;

/** Sends a read (34/50) or cancel (33/49) status command over the peer's hot long link (HotLink, conversation.sendMode 1). */
public class ConversationSender {
	private EMMessage message;
	private int sequence;
	private byte[] packet;
	private SendTask task;

	public ConversationSender(EMMessage message, int sequence) {
		this.message = message;
		this.sequence = sequence;
	}

	public void send() {
		task = new SendTask();
		task.execute();
	}

	class SendTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			HotLink link = HotLink.findHotLink(message.getDestId(), 0);
			if (link == null)
				return "SEND_MSG_ERROR";
			buildPacket();
			if (GloableParams.m_szUserId != PacketCipher.headerFlag
					|| !GloableParams.m_szServerIp.equals(PacketCipher.cacheText))
				return "SEND_CHECK_ERROR";
			if (PacketChecker.computeLevel(packet) > 6)
				return "SEND_CHECK_ERROR";
			PacketCipher.packHeaderChecked(packet);
			// a long link's reader unmasks the block of every read
			PacketCipher.scrambleBlock(packet);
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
				return "SEND_MSG_ERROR";
			}
			return "SEND_MSG";
		}

		/** The 48-byte status packet of UdpMessageSender / ChatPacketSender. */
		protected void buildPacket() {
			long time = message.getMsgTime();
			int sId = message.getSendId();
			int rId = message.getRecvId();
			int type = 8705 + message.getChatType() * 16;

			sequence += 12800;
			// the sequence decides the order of the two ids in the header
			int fromId = sId;
			int toId = rId;
			if (sequence % 32 >= 16) {
				fromId = rId;
				toId = sId;
			}
			long session = NetConfig.sessionId;

			packet = new byte[48];
			writeInt(packet, 0, sequence);
			packet[2] = 16;
			packet[3] = 0;
			writeInt(packet, 4, fromId);
			writeInt(packet, 8, toId);
			writeInt(packet, 12, (int) session);
			writeInt(packet, 32, type);
			packet[34] = 16;
			packet[35] = 0;
			writeInt(packet, 36, sId);
			writeInt(packet, 40, rId);
			writeInt(packet, 44, (int) time);
		}

		private void writeInt(byte[] buf, int pos, int value) {
			for (int i = 0; i < 4; i++)
				buf[pos + i] = (byte) (value >> (8 * i));
		}
	}
}
