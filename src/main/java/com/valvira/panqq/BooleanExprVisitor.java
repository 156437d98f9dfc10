package com.valvira.panqq;

/** Visitor of the XPath step predicates (Sparta's BooleanExprVisitor). */
public interface BooleanExprVisitor {

	void visitText(TextExistsExpr expr) throws XPathException;

	void visitTextNode3(TextEqualsExpr expr) throws XPathException;

	void visitNotEqual(TextNotEqualsExpr expr) throws XPathException;

	void visitNotEquals(AttrNotEqualsExpr expr) throws XPathException;

	void visitTagNode(AttrLessExpr expr) throws XPathException;

	void visitIntegerNode(PositionEqualsExpr expr) throws XPathException;
}
