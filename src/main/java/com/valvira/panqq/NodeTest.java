package com.valvira.panqq;

/** Node test of an XPath location step: an element name or an @attribute. */
public abstract class NodeTest {

	public abstract void accept(NodeTestVisitor visitor);

	/** True if the test selects a string value (an attribute) rather than elements. */
	public abstract boolean isStringValue();
}
