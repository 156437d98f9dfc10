package com.valvira.panqq;

public class MessageRequest2 extends MessageBase {
	public MessageRequest2(byte[] body) {
	    super.load(body);
	    this.sender = this.msgHead;
	    this.version = 1;
	}
}
