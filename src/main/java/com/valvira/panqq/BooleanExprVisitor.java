package com.valvira.panqq;

/** Visitor of the XPath step predicates. */
public interface BooleanExprVisitor {

	void visit(TextExistsExpr expr) throws XPathException;

	void visit(TextEqualsExpr expr) throws XPathException;

	void visit(TextNotEqualsExpr expr) throws XPathException;

	void visit(AttrNotEqualsExpr expr) throws XPathException;

	void visit(AttrLessExpr expr) throws XPathException;

	void visit(PositionEqualsExpr expr) throws XPathException;
}
