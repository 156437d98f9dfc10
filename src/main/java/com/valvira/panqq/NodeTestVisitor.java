package com.valvira.panqq;

/** Visitor of the XPath step node tests: ElementTest and AttrTest. */
public interface NodeTestVisitor {

	void visit(ElementTest test);

	void visit(AttrTest test);
}
