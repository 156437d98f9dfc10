package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;

/** Sends a media message (image, voice, video, file) with its thumbnail or file to the server (port K), which keeps it and forwards it. */
public class MediaMessageSender extends BaseMessageSender {

	public MediaMessageSender(EMMessage message, int sendReceipt) {
		super(message, 34, WITH_FILE);
	}

	public void send() {
		execute();
	}

	@Override
	protected String transmit() {
		return transmitToServer(10000);
	}
}
