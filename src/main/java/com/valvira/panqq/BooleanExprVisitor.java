package com.valvira.panqq;

/** Visitor of the XPath step predicates (Sparta's BooleanExprVisitor). */
public interface BooleanExprVisitor {

	void visitText(TextExistsExpr expr) throws ProtocolException;

	void visitTextNode3(TextEqualsExpr expr) throws ProtocolException;

	void visitNotEqual(TextNotEqualsExpr expr) throws ProtocolException;

	void visitNotEquals(AttrNotEqualsExpr expr) throws ProtocolException;

	void visitTagNode(AttrLessExpr expr) throws ProtocolException;

	void visitIntegerNode(PositionEqualsExpr expr) throws ProtocolException;
}
