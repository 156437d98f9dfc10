package com.valvira.panqq;

/**
 * The MessageCallback used when nobody registered one (ProtocolConstants.defaultProtocol): ignores every event.
 */
public class DefaultProtocol implements MessageCallback {

	@Override
	public void onDelivered(String msgId, String text, int status) {
	}

	@Override
	public void onReceive(String msgId, String text, int status) {
	}

	@Override
	public void onSend(String msgId, String text, int status) {
	}
}
