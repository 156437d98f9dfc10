package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;

/** Sends a message without attached file (text, location, big-file notice, call, emotion, custom) to the server (port K), which keeps it and forwards it. */
public class ServerPlainSender extends BaseMessageSender {

	public ServerPlainSender(EMMessage message, int sendReceipt) {
		super(message, 34, PLAIN);
	}

	public void send() {
		execute();
	}

	@Override
	protected String transmit() {
		return transmitToServer(5000);
	}
}
