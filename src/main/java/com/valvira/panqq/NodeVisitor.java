package com.valvira.panqq;

/** Visitor of the XPath step predicates (Sparta's BooleanExprVisitor). */
public interface NodeVisitor {

	void visitText(TextNodeTest expr) throws ProtocolException;

	void visitTextNode3(TextNode3 expr) throws ProtocolException;

	void visitNotEqual(NotEqualExpression expr) throws ProtocolException;

	void visitNotEquals(NotEqualsNode expr) throws ProtocolException;

	void visitTagNode(TagNode expr) throws ProtocolException;

	void visitIntegerNode(IntegerNode expr) throws ProtocolException;
}
