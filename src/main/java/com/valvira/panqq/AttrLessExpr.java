package com.valvira.panqq;

public class AttrLessExpr extends AttrRelationalExpr {
    public AttrLessExpr(String str, int i) {
        super(str, i);
    }

    @Override
    public void accept(BooleanExprVisitor visitor) throws XPathException {
        visitor.visitTagNode(this);
    }

    @Override
    public String toString() {
        return describe("<");
    }
}
