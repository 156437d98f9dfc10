package com.valvira.panqq;

public class TextNode3 extends TextLocator {

	TextNode3(String text) {
		super(text);
	}
	
	@Override
	public void accept(NodeVisitor visitor) throws ProtocolException {
		visitor.visitTextNode3(this);
	}
	
	@Override
	public String toString() {
		return buildXPath("=");
	}	
}
