/*
 * Callbacks for each kind of parsed packet: result, status, reply, event, notice and request;
 * onResult may throw XPathException.
 */
package com.valvira.panqq;

/**
 * 封包监听器
 */
public interface PacketListener {

	void onResult(ResultMessage result) throws XPathException;

	void onStatus(ServerReply status);

	void onReply(ChatReply reply);

	void onEvent(EventMessage event);

	void onNotice(NoticeMessage notice);

	void onRequest(ClientRequest request);

}
