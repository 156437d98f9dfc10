/*
 * An equality text comparison that dispatches itself to a BooleanExprVisitor and renders through
 * buildXPath with "=".
 */
package com.valvira.panqq;

public class TextEqualsExpr extends TextCompareExpr {

	TextEqualsExpr(String text) {
		super(text);
	}
	
	@Override
	public void accept(BooleanExprVisitor visitor) throws XPathException {
		visitor.visit(this);
	}
	
	@Override
	public String toString() {
		return buildXPath("=");
	}	
}
