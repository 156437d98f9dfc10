package com.valvira.panqq;

public class AttrNotEqualsExpr extends AttrCompareExpr {
    AttrNotEqualsExpr(String left, String right) {
        super(left, right);
    }

    @Override
    public void accept(BooleanExprVisitor nodeVisitor) throws XPathException {
        nodeVisitor.visitNotEquals(this);
    }

    @Override
    public String toString() {
        return describe("!=");
    }
}
