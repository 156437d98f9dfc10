/*
 * A less-than relational test on a named attribute and integer value that passes itself to a
 * visitor and prints with the "<" operator.
 */
package com.valvira.panqq;

public class AttrLessExpr extends AttrRelationalExpr {
    public AttrLessExpr(String name, int value) {
        super(name, value);
    }

    @Override
    public void accept(BooleanExprVisitor visitor) throws XPathException {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return describe("<");
    }
}
