/*
 * Holds the integer operand of an attribute comparison; subclasses pass their operator text to
 * describe.
 */
package com.valvira.panqq;

public abstract class AttrRelationalExpr extends AttrExpr {
    private final int value;

    AttrRelationalExpr(String name, int value) {
        super(name);
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    /**
     * Builds "[", the inherited text, op, then the value in single quotes and "]".
     */
    protected String describe(String op) {
        return new StringBuffer()
                .append("[")
                .append(super.toString())
                .append(op)
                .append("'")
                .append(value)
                .append("']")
                .toString();
    }
}
