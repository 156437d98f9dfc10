/*
 * Attribute-inequality predicate node that hands itself to a BooleanExprVisitor and renders
 * through describe with the "!=" operator.
 */
package com.valvira.panqq;

public class AttrNotEqualsExpr extends AttrCompareExpr {
    AttrNotEqualsExpr(String name, String value) {
        super(name, value);
    }

    @Override
    public void accept(BooleanExprVisitor nodeVisitor) throws XPathException {
        nodeVisitor.visit(this);
    }

    @Override
    public String toString() {
        return describe("!=");
    }
}
