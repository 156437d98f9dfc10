/*
 * Parses a raw body, using its head as sender, protocol version 1.
 */
package com.valvira.panqq;

public class MessageRequest2 extends MessageBase {
	public MessageRequest2(byte[] body) {
	    super.parse(body);
	    this.sender = this.msgHead;
	    this.protocolVersion = 1;
	}
}
