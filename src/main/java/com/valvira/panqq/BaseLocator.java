package com.valvira.panqq;

/** Predicate of an XPath location step (Sparta's BooleanExpr). */
public abstract class BaseLocator {

	public abstract void accept(NodeVisitor visitor) throws ProtocolException;
}
