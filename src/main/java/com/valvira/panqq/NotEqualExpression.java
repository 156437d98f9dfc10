package com.valvira.panqq;

public class NotEqualExpression extends TextLocator {
    NotEqualExpression(String value) {
        super(value);
    }

    @Override
	public void accept(NodeVisitor visitor) throws ProtocolException {
        visitor.visitNotEqual(this);
    }

    @Override
	public String toString() {
        return buildXPath("!=");
    }
}
