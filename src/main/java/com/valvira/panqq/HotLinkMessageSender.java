package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;

import java.io.IOException;
import java.io.OutputStream;

/** Sends a message (media with its thumbnail or file, as PeerMediaMessageSender does) over the peer's hot long link (HotLink, conversation.sendMode 1). */
public class HotLinkMessageSender extends BaseMessageSender {

	public HotLinkMessageSender(EMMessage message, int sendReceipt) {
		super(message, 33, ALL);
	}

	public void send() {
		execute();
	}

	/** Writes the packet on the long link to the peer. */
	@Override
	protected String transmit() {
		HotLink link = HotLink.findHotLink(message.getDestId(), 0);
		if (link == null) {
			errorText = "热线连接已经断开!";
			return "SEND_MSG_ERROR";
		}
		if (!passesCheck(packet))
			return "SEND_CHECK_ERROR";
		PacketCipher.packHeaderFallback(packet);
		saveMsgHead();
		try {
			write(link, packet);
		} catch (IOException e) {
			e.printStackTrace();
			errorText = "无法连接到指定的客户端!";
			return "SEND_MSG_ERROR";
		}
		return "SEND_MSG";
	}

	/** Writes on the link's worker, or straight on its stream when it has none. */
	static void write(HotLink link, byte[] packet) throws IOException {
		if (link.getWorker() != null) {
			link.getWorker().send(packet);
		} else {
			OutputStream out = link.getOutputStream();
			out.write(packet);
			out.flush();
		}
	}
}
