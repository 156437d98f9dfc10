package com.valvira.panqq;

/** Visitor of the XPath step node tests (Sparta's NodeTestVisitor). */
public interface NodeTestVisitor {

	void visitText(ElementTest test);

	void visitAtSegment(AttrTest test);
}
