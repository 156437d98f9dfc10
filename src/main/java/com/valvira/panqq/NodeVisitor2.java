package com.valvira.panqq;

/** Visitor of the XPath step node tests (Sparta's NodeTestVisitor). */
public interface NodeVisitor2 {

	void visitText(TextNode test);

	void visitAtSegment(AtSegment test);
}
