package com.valvira.panqq;

/** Predicate of an XPath location step. */
public abstract class BooleanExpr {

	public abstract void accept(BooleanExprVisitor visitor) throws XPathException;
}
