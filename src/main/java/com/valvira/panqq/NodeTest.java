package com.valvira.panqq;

/** Node test of an XPath location step, an element name or an @attribute (Sparta's NodeTest). */
public abstract class NodeTest {

	public abstract void process(NodeTestVisitor visitor);

	/** True if the test selects a string value (an attribute) rather than elements. */
	public abstract boolean canHandle();
}
