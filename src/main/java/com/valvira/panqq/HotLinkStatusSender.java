package com.valvira.panqq;

import android.os.AsyncTask;

import com.valvira.panqq.chat.entity.EMMessage;

import java.io.IOException;

/** Sends a read (34/50) or cancel (33/49) status command over the peer's hot long link (HotLink, conversation.sendMode 1). */
public class HotLinkStatusSender {
	private EMMessage message;
	private int sequence;
	private byte[] packet;
	private SendTask task;

	public HotLinkStatusSender(EMMessage message, int sequence) {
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
			sequence += 12800;
			packet = ServerStatusSender.statusPacket(message, sequence);
			if (!BaseMessageSender.passesCheck(packet))
				return "SEND_CHECK_ERROR";
			PacketCipher.packHeaderChecked(packet);
			// a long link's reader unmasks the block of every read
			PacketCipher.scrambleBlock(packet);
			try {
				HotLinkMessageSender.write(link, packet);
			} catch (IOException e) {
				e.printStackTrace();
				return "SEND_MSG_ERROR";
			}
			return "SEND_MSG";
		}
	}
}
