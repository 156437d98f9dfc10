/*
 * Models an XPath text comparison using "!=", and sends itself to the visitor's matching visit
 * overload.
 */
package com.valvira.panqq;

public class TextNotEqualsExpr extends TextCompareExpr {
    TextNotEqualsExpr(String value) {
        super(value);
    }

    @Override
	public void accept(BooleanExprVisitor visitor) throws XPathException {
        visitor.visit(this);
    }

    @Override
	public String toString() {
        return buildXPath("!=");
    }
}
