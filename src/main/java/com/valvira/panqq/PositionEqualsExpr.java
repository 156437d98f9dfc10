/*
 * Positional predicate node holding a fixed integer position; it hands itself to a
 * BooleanExprVisitor and renders as "[value]", e.g. 3 gives "[3]".
 */
package com.valvira.panqq;

public class PositionEqualsExpr extends BooleanExpr {
    private final int value;

    public PositionEqualsExpr(int value) {
        this.value = value;
    }

    @Override
    public void accept(BooleanExprVisitor nodeVisitor) throws XPathException {
        nodeVisitor.visit(this);
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("[").append(this.value).append("]").toString();
    }
}
